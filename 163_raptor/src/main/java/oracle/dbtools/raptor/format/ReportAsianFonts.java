/*
 * Lists the CJK fonts of the vendor Asian font jar with the CMap name each uses and a localized
 * display name, and looks entries up between these. The ASIAN_FONTS enum is the only table. Each
 * static lookup scans values() in declaration order and returns the first match, or null or false
 * when nothing matches. getAsianFontStyle appends a style suffix to a font name. The two message
 * helpers build user text that points to a patch directory, which differs on Windows. Display
 * names are read from FormatterResources when the enum initializes.
 */
package oracle.dbtools.raptor.format;

import java.util.ArrayList;

import oracle.javatools.util.PlatformUtils;

public class ReportAsianFonts
{
  /**
   * isVendorAsianJar matches either name as a substring, so a path such as "/lib/itext-asian.jar"
   * counts.
   */
  public static final String[] VENDOR_ASIAN_JAR_FILE = {"itext-asian.jar", "iTextAsian.jar" };
  public static final String VENDOR_CJK_PROPERTIES = "/com/itextpdf/text/pdf/fonts/cjkfonts.properties";
  /**
   * getAsianFontStyle concatenates its own literals rather than these fields, so editing a
   * constant here does not change the styled names.
   */
  public static final String BOLD = ",Bold";
  public static final String ITALIC = ",Italic";
  public static final String BOLDITALIC = ",BoldItalic";
  public static final String STSONG_LIGHT_FONT = "STSong-Light";
  public static final String STSONGSTD_LIGHT_FONT = "STSongStd-Light";
  public static final String MHEI_MEDIUM_FONT = "MHei-Medium";
  public static final String MSUNG_LIGHT_FONT = "MSung-Light";
  public static final String MSUNGSTD_LIGHT_FONT = "MSungStd-Light";
  public static final String HEISEIMIN_W3_FONT = "HeiseiMin-W3";
  public static final String HEISEIKAKUGO_W5_FONT = "HeiseiKakuGo-W5";
  public static final String KOZMINPRO_REGULAR_FONT = "KozMinPro-Regular";
  public static final String HYGOTHIC_MEDIUM_FONT = "HYGoThic-Medium";
  public static final String HYSMYEONGJOSTD_FONT = "HYSMyeongJoStd";
  public static final String HYSMYEONGJO_MEDIUM_FONT = "HYSMyeongJo-Medium";
  public static final String CHINESE_SIMPLIFIED_H_CMAP = "UniGB-UCS2-H";
  public static final String CHINESE_TRADITIONAL_H_CMAP = "UniCNS-UCS2-H";
  public static final String JAPANESE_H_CMAP = "UniJIS-UCS2-H";
  public static final String KOREAN_H_CMAP = "UniKS-UCS2-H";
  
  /**
   * Each constant pairs a base font name with its CMap, which is stored as fontDirection, and a
   * localized name fetched once at class initialization.
   */
  public static enum ASIAN_FONTS
  {
    FONT_STSONG_LIGHT("STSong-Light",  //$NON-NLS-1$
    
      "UniGB-UCS2-H",  //$NON-NLS-1$
      FormatterResources.getString("STSONG_LIGHT_FONT")),  //$NON-NLS-1$
    
    FONT_STSONGSTD_LIGHT("STSongStd-Light",  //$NON-NLS-1$
    
      "UniGB-UCS2-H",  //$NON-NLS-1$
      FormatterResources.getString("STSONGSTD_LIGHT_FONT")),  //$NON-NLS-1$
    
    FONT_MHEI_MEDIUM("MHei-Medium",  //$NON-NLS-1$
    
      "UniCNS-UCS2-H",  //$NON-NLS-1$
      FormatterResources.getString("MHEI_MEDIUM_FONT")),  //$NON-NLS-1$
    
    FONT_MSUNG_LIGHT("MSung-Light",  //$NON-NLS-1$
    
      "UniCNS-UCS2-H",  //$NON-NLS-1$
      FormatterResources.getString("MSUNG_LIGHT_FONT")),  //$NON-NLS-1$
    
    FONT_MSUNGSTD_LIGHT("MSungStd-Light",  //$NON-NLS-1$
    
      "UniCNS-UCS2-H",  //$NON-NLS-1$
      FormatterResources.getString("MSUNGSTD_LIGHT_FONT")),  //$NON-NLS-1$
    
    FONT_HEISEIMIN_W3("HeiseiMin-W3",  //$NON-NLS-1$
    
      "UniJIS-UCS2-H",  //$NON-NLS-1$
      FormatterResources.getString("HEISEIMIN_W3_FONT")),  //$NON-NLS-1$
    
    FONT_HEISEIKAKUGO_W5("HeiseiKakuGo-W5",  //$NON-NLS-1$
    
      "UniJIS-UCS2-H",  //$NON-NLS-1$
      FormatterResources.getString("HEISEIKAKUGO_W5_FONT")),  //$NON-NLS-1$
    
    FONT_KOZMINPRO_REGULAR("KozMinPro-Regular",  //$NON-NLS-1$
    
      "UniJIS-UCS2-H",  //$NON-NLS-1$
      FormatterResources.getString("KOZMINPRO_REGULAR_FONT")),  //$NON-NLS-1$
    
    FONT_HYGOTHIC_MEDIUM("HYGoThic-Medium",  //$NON-NLS-1$
    
      "UniKS-UCS2-H",  //$NON-NLS-1$
      FormatterResources.getString("HYGOTHIC_MEDIUM_FONT")),  //$NON-NLS-1$
    
    FONT_HYSMYEONGJO_MEDIUM("HYSMyeongJo-Medium",  //$NON-NLS-1$
    
      "UniKS-UCS2-H",  //$NON-NLS-1$
      FormatterResources.getString("HYSMYEONGJO_MEDIUM_FONT")),  //$NON-NLS-1$
    
    FONT_HYSMYEONGJOSTD("HYSMyeongJoStd",  //$NON-NLS-1$
    
      "UniKS-UCS2-H",  //$NON-NLS-1$
      FormatterResources.getString("HYSMYEONGJOSTD_FONT"));  //$NON-NLS-1$
    
    private String font;
    private String fontNLSName;
    private String fontDirection;
    
    /**
     * The arguments arrive in the order font, CMap, display name, which differs from the field
     * declaration order.
     */
    private ASIAN_FONTS(String font, String fontDirection, String fontNLSName)
    {
      this.font = font;
      this.fontDirection = fontDirection;
      this.fontNLSName = fontNLSName;
    }
    


    public String getFont()
    {
      return this.font;
    }
    


    public String getFontDirection()
    {
      return this.fontDirection;
    }
    


    public String getNLSName()
    {
      return this.fontNLSName;
    }
  }
  






  public ReportAsianFonts() {}
  






  /**
   * Returns the 11 display names in declaration order as a new array. getAsianFont maps a chosen
   * name back to its font.
   */
  public static String[] getVendorAsianFonts()
  {
    ArrayList<String> list = new ArrayList();
    ASIAN_FONTS[] fonts = ASIAN_FONTS.values();int count = fonts.length;
    for (int index = 0; index < count; index++) { ASIAN_FONTS font = fonts[index];
      list.add(font.getNLSName());
    }
    String[] ss = new String[list.size()];
    list.toArray(ss);
    return ss;
  }
  




  /**
   * The match is exact and case-sensitive against base names only, so "STSong-Light,Bold" is not
   * recognised. A null name returns false.
   */
  public static boolean isVendorAsianFont(String fontName)
  {
    ASIAN_FONTS[] fonts = ASIAN_FONTS.values();int count = fonts.length;
    for (int index = 0; index < count; index++) { ASIAN_FONTS font = fonts[index];
      if (font.getFont().equals(fontName)) {
        return true;
      }
    }
    return false;
  }
  





  /**
   * Null or empty input returns false. The substring test is case-sensitive, so "ITEXT-ASIAN.JAR"
   * does not match.
   */
  public static boolean isVendorAsianJar(String fileName)
  {
    boolean isVendorJar = false;
    if ((fileName != null) && (!fileName.isEmpty())) {
      for (int i = 0; i < VENDOR_ASIAN_JAR_FILE.length; i++) {
        if (fileName.contains(VENDOR_ASIAN_JAR_FILE[i])) {
          isVendorJar = true;
          break;
        }
      }
    }
    return isVendorJar;
  }
  





  /**
   * Returns null for an unknown or styled font name. This is the inverse of getAsianFont.
   */
  public static String getAsianFontNLS(String fontName)
  {
    String nlsName = null;
    ASIAN_FONTS[] fonts = ASIAN_FONTS.values();int count = fonts.length;
    for (int index = 0; index < count; index++) { ASIAN_FONTS font = fonts[index];
      if (font.getFont().equals(fontName)) {
        nlsName = font.getNLSName();
        break;
      }
    }
    return nlsName;
  }
  






  /**
   * Matches on the localized name, so the result depends on the resource strings loaded at enum
   * initialization.
   */
  public static String getAsianFont(String nlsName)
  {
    String fontName = null;
    ASIAN_FONTS[] fonts = ASIAN_FONTS.values();int count = fonts.length;
    for (int index = 0; index < count; index++) { ASIAN_FONTS font = fonts[index];
      if (font.getNLSName().equals(nlsName)) {
        fontName = font.getFont();
        break;
      }
    }
    return fontName;
  }
  






  /**
   * Returns the CMap name, for example "MSung-Light" gives "UniCNS-UCS2-H". An unknown name gives
   * null.
   */
  public static String getFontDirection(String fontName)
  {
    String fontDirection = null;
    ASIAN_FONTS[] fonts = ASIAN_FONTS.values();int count = fonts.length;
    for (int index = 0; index < count; index++) { ASIAN_FONTS font = fonts[index];
      if (font.getFont().equals(fontName)) {
        fontDirection = font.getFontDirection();
        break;
      }
    }
    return fontDirection;
  }
  







  /**
   * For example, "HeiseiMin-W3" with BOLD gives "HeiseiMin-W3,Bold". Styles other than the three
   * listed return the name unchanged. A null style throws NullPointerException at the switch, and
   * a null fontName throws for the three suffixed styles.
   */
  public static String getAsianFontStyle(String fontName, ReportFormatOptions.FONT_STYLE style)
  {
    String styledName = "";
    switch (style) {
    case BOLD: 
      styledName = fontName.concat(",Bold");
      break;
    case ITALIC: 
      styledName = fontName.concat(",Italic");
      break;
    case BOLDITALIC: 
      styledName = fontName.concat(",BoldItalic");
      break;
    default: 
      styledName = fontName;
    }
    
    return styledName;
  }
  




  /**
   * Uses PATCH_DIR2 on Windows and PATCH_DIR1 elsewhere. It fills CJK_INFO with the jar path first
   * and the patch directory second.
   */
  public static String asianJarCopyMessage(String jarPath)
  {
    String patchDir = PlatformUtils.isWindows() ? 
      FormatterResources.getString("PATCH_DIR2") : FormatterResources.getString("PATCH_DIR1");
    return FormatterResources.format("CJK_INFO", new Object[] { jarPath, patchDir });
  }
  






  /**
   * Fills FILE_NOT_FOUND with the localized jar name and the patch directory, then adds a blank
   * line and the copy message. The patch directory is therefore looked up twice with the same
   * result.
   */
  public static String asianJarRequiredMessage(String jarPath)
  {
    String patchDir = PlatformUtils.isWindows() ? 
      FormatterResources.getString("PATCH_DIR2") : FormatterResources.getString("PATCH_DIR1");
    return FormatterResources.format("FILE_NOT_FOUND", new Object[] { FormatterResources.getString("ASIAN_JAR"), patchDir }).concat("\n\n").concat(asianJarCopyMessage(jarPath));
  }
}
