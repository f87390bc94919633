/*
 * Supplies localized UI strings for common buttons, option-pane answers and file-chooser labels
 * through a ListResourceBundle. Java's ResourceBundle lookup picks this class for the locale named
 * by its _vi suffix. The string constants after the table repeat each key, so callers can look
 * entries up without retyping the key text.
 */
package oracle.bali.ewt.olaf2;

import java.util.ListResourceBundle;

public class OLAFBundle_vi
  extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this when it first needs the entries and builds its key lookup from
   * the rows. Returning the static array hands over the same table on every call rather than a
   * copy.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row is a key followed by its value. A key that is looked up but absent here falls back to
   * the parent bundle; if no bundle has it, getString throws MissingResourceException.
   */
  static final Object[][] contents =
  {
    /**
     * Common
     */
    { "COMMON.CANCEL", "Hu\u0309y" },
    { "COMMON.HELP","&Tr\u01a1\u0323 giu\u0301p" },
    { "COMMON.OK", "\u0110\u00f4\u0300ng y\u0301" },

    /**
     * OptionPane
     */
    { "OPTIONPANE.NO", "&Kh\u00f4ng" },
    { "OPTIONPANE.YES", "&C\u00f3" },

    /**
     * FileChooser
     */
    { "FILECHOOSER.OPEN", "&M\u1edf" },
    { "FILECHOOSER.SAVE", "&L\u01b0u" },
    { "FILECHOOSER.LOOKIN", "&V\u1ecb tr\u00ed:" },
    { "FILECHOOSER.FILETYPES", "&Lo\u1ea1i t\u00e2\u0323p tin:" },
    { "FILECHOOSER.UP", "Di chuy\u00ea\u0309n l\u00ean m\u00f4\u0323t c\u00e2\u0301p \u0111\u00f4\u0323" },
    { "FILECHOOSER.HOME", "Home" },
    { "FILECHOOSER.FOLDER", "Ta\u0323o th\u01b0 mu\u0323c m\u01a1\u0301i" },
    { "FILECHOOSER.PREVIEW", "Xem tr\u01b0\u01a1\u0301c" },
    { "FILECHOOSER.LIST", "Danh sa\u0301ch" },
    { "FILECHOOSER.DETAILS", "Chi ti\u00ea\u0301t" },
    { "FILECHOOSER.FILENAME", "&T\u00ean t\u1eadp tin:" },
    { "FILECHOOSER.FILES", "T\u1ead&p tin:" },
    { "FILECHOOSER.PREVIEW_LABEL", "Xem tr\u01b0\u01a1\u0301c:" },
    { "FILECHOOSER.NAME", "T\u00ean" },
    { "FILECHOOSER.SIZE", "Ki\u0301ch th\u01b0\u01a1\u0301c" },
    { "FILECHOOSER.TYPE", "Loa\u0323i" },
    { "FILECHOOSER.DATE", "\u0110a\u0303 s\u01b0\u0309a \u0111\u00f4\u0309i" },
    { "FILECHOOSER.ATTR", "Thu\u00f4\u0323c ti\u0301nh" },
     /**
     * Mnemonics for Attributes
     * DO NOT NEED TO BE TRANSLATED
     */
    { "FILECHOOSER.READONLY", "R" },
    { "FILECHOOSER.HIDDEN", "H" },
    { "FILECHOOSER.READONLY_AND_HIDDEN", "RH" }
  };


  /**
   * Common
   */
  public static final String COMMON_CANCEL = "COMMON.CANCEL";
  /**
   * Each constant's text must equal a key in the contents table character for character, because
   * lookups made with it match on the exact string.
   */
  public static final String COMMON_HELP   = "COMMON.HELP";
  public static final String COMMON_OK     = "COMMON.OK";


  /**
   * OptionPane
   */
  public static final String OPTIONPANE_NO     = "OPTIONPANE.NO";
  /**
   * Like the COMMON constants, these mirror rows in contents, so a new entry that callers reach by
   * constant needs both a row and a constant.
   */
  public static final String OPTIONPANE_YES    = "OPTIONPANE.YES";


  /**
   * FileChooser
   */
  public static final String FILECHOOSER_OPEN          = "FILECHOOSER.OPEN";
  public static final String FILECHOOSER_SAVE          = "FILECHOOSER.SAVE";
  public static final String FILECHOOSER_LOOKIN        = "FILECHOOSER.LOOKIN";
  public static final String FILECHOOSER_FILETYPES     = "FILECHOOSER.FILETYPES";
  public static final String FILECHOOSER_UP            = "FILECHOOSER.UP";
  public static final String FILECHOOSER_HOME          = "FILECHOOSER.HOME";
  public static final String FILECHOOSER_FOLDER        = "FILECHOOSER.FOLDER";
  public static final String FILECHOOSER_PREVIEW       = "FILECHOOSER.PREVIEW";
  public static final String FILECHOOSER_LIST          = "FILECHOOSER.LIST";
  public static final String FILECHOOSER_DETAILS       = "FILECHOOSER.DETAILS";
  public static final String FILECHOOSER_FILENAME      = "FILECHOOSER.FILENAME";
  public static final String FILECHOOSER_FILES         = "FILECHOOSER.FILES";
  public static final String FILECHOOSER_PREVIEW_LABEL = "FILECHOOSER.PREVIEW_LABEL";
  public static final String FILECHOOSER_NAME          = "FILECHOOSER.NAME";
  public static final String FILECHOOSER_SIZE          = "FILECHOOSER.SIZE";
  public static final String FILECHOOSER_TYPE          = "FILECHOOSER.TYPE";
  public static final String FILECHOOSER_DATE          = "FILECHOOSER.DATE";
  public static final String FILECHOOSER_ATTR          = "FILECHOOSER.ATTR";
  /**
   * These three keys map to short Latin letters kept untranslated in the table, unlike the
   * translated file-chooser entries above them.
   */
  public static final String FILECHOOSER_READONLY      = "FILECHOOSER.READONLY";
  public static final String FILECHOOSER_HIDDEN        = "FILECHOOSER.HIDDEN";
  public static final String FILECHOOSER_READONLY_AND_HIDDEN = "FILECHOOSER.READONLY_AND_HIDDEN";
}
