/*
 * Holds the settings a PDF export reads: document metadata, target PDF version, compression,
 * handling of BLOB values, password and permission flags, encryption scope, font locations, an
 * external library path and font embedding. Each instance field has a plain getter and setter with
 * no validation or cross-checks, so null and any enum value are stored as given. Defaults live in
 * the field initializers, since the constructor does nothing. The only real logic is font
 * directory resolution. getFontDirectories parses the user's location string as a URL path and
 * falls back to getDefaultFontLocations, which picks a platform list and keeps only entries that
 * exist as directories.
 */
package oracle.dbtools.raptor.format;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.ide.net.URLPath;
import oracle.javatools.util.PlatformUtils;

public class PDFFormatOptions
  extends ReportFormatOptions
{
  public enum PDF_COMPATIBILITY
  {
    VERSION_1_5,
    VERSION_1_6,
    VERSION_1_7;

    private PDF_COMPATIBILITY()
    {
    }
  }
  
  public enum COMPRESSION_LEVEL
  {
    NONE,  
    CONTENT,  
    ENTIRE_FILE;
    private COMPRESSION_LEVEL() {}
  }
  
  public enum BLOB_ACTION
  {
    EMBED,  
    LINK,  
    NONE;
    private BLOB_ACTION() {}
  }
  
  public enum ENCRYPTION_LEVEL
  {
    ENTIRE_CONTENT,
    EXCLUDE_METADATA;
    private ENCRYPTION_LEVEL() {}
  }
  
  /**
   * The Linux and Mac defaults join two directories with File.pathSeparator so
   * getDefaultFontLocations can split them back apart. On Linux the separator is ':', giving
   * "/usr/share/X11/fonts:/usr/share/fonts".
   */
  public static final String DEFAULT_FONT_DIRECTORY_LINUX = 
    "/usr/share/X11/fonts" + File.pathSeparator + "/usr/share/fonts";
  public static final String DEFAULT_FONT_DIRECTORY_WINDOWS = "c:/windows/fonts";
  public static final String DEFAULT_FONT_DIRECTORY_WINNT = "c:/winnt/fonts";
  
  public static final String DEFAULT_FONT_DIRECTORY_MAC = 
    "/Library/Fonts" + File.pathSeparator + "/System/Library/Fonts";
  public static final int MAX_HEADER_FOOTER_HEIGHT = 216;
  private String _author = null;
  private String _keywords = null;
  private String _subject = null;
  private String _title = null;
  /**
   * Initial state: PDF 1.7, content-only compression, no BLOB action and whole-content encryption.
   * Printing and copying are on; every other flag is off.
   */
  private PDFFormatOptions.PDF_COMPATIBILITY _supportedVersion = PDF_COMPATIBILITY.VERSION_1_7;
  
  private PDFFormatOptions.COMPRESSION_LEVEL _compressionLevel = COMPRESSION_LEVEL.CONTENT;
  
  private PDFFormatOptions.BLOB_ACTION _blobAction = BLOB_ACTION.NONE;
  private String _openPassword = null;
  private String _permissionPassword = null;
  private boolean _securityAllowed = false;
  private boolean _openPasswordRequired = false;
  private boolean _permissionsAllowed = false;
  private boolean _printingAllowed = true;
  private boolean _copyingAllowed = true;
  
  private boolean _updatingAllowed = false;
  private boolean _accessibleDevicesCopyingAllowed = false;
  /**
   * Null or empty means getFontDirectories uses the platform defaults instead of a user list.
   */
  private String _fontLocations = null;
  private String _externalLibrary = null;
  private PDFFormatOptions.ENCRYPTION_LEVEL _encryptionLevel = ENCRYPTION_LEVEL.ENTIRE_CONTENT;
  private boolean _embedFonts = false;
  
  public PDFFormatOptions() {}
  
  public void setAuthor(String author)
  {
    this._author = author;
  }
  
  public String getAuthor()
  {
    return this._author;
  }
  
  public void setKeywords(String keywords)
  {
    this._keywords = keywords;
  }
  
  public String getKeywords()
  {
    return this._keywords;
  }
  
  public void setSubject(String subject)
  {
    this._subject = subject;
  }
  
  public String getSubject()
  {
    return this._subject;
  }
  
  public void setTitle(String title)
  {
    this._title = title;
  }
  
  public String getTitle()
  {
    return this._title;
  }
  
  public void setSupportedVersion(PDFFormatOptions.PDF_COMPATIBILITY compatibility)
  {
    this._supportedVersion = compatibility;
  }
  
  public PDFFormatOptions.PDF_COMPATIBILITY getSupportedVersion()
  {
    return this._supportedVersion;
  }
  
  public void setCompressionLevel(PDFFormatOptions.COMPRESSION_LEVEL level)
  {
    this._compressionLevel = level;
  }
  
  public PDFFormatOptions.COMPRESSION_LEVEL getCompressionLevel()
  {
    return this._compressionLevel;
  }
  
  public void setBlobAction(PDFFormatOptions.BLOB_ACTION action)
  {
    this._blobAction = action;
  }
  
  public PDFFormatOptions.BLOB_ACTION getBlobAction()
  {
    return this._blobAction;
  }
  
  public void setOpenPassword(String password)
  {
    this._openPassword = password;
  }
  
  public String getOpenPassword()
  {
    return this._openPassword;
  }
  
  public void setPermissionPassword(String password)
  {
    this._permissionPassword = password;
  }
  
  public String getPermissionPassword()
  {
    return this._permissionPassword;
  }
  
  public void setSecurityAllowed(boolean allowed)
  {
    this._securityAllowed = allowed;
  }
  
  public boolean isSecurityAllowed()
  {
    return this._securityAllowed;
  }
  
  public void setOpenPasswordRequired(boolean required)
  {
    this._openPasswordRequired = required;
  }
  
  public boolean isOpenPasswordRequired()
  {
    return this._openPasswordRequired;
  }
  
  public void setPermissionsAllowed(boolean allowed)
  {
    this._permissionsAllowed = allowed;
  }
  
  public boolean isPermissionsAllowed()
  {
    return this._permissionsAllowed;
  }
  
  public void setPrintingAllowed(boolean allowed)
  {
    this._printingAllowed = allowed;
  }
  
  public boolean isPrintingAllowed()
  {
    return this._printingAllowed;
  }
  
  public void setCopyingAllowed(boolean allowed)
  {
    this._copyingAllowed = allowed;
  }
  
  public boolean isCopyingAllowed()
  {
    return this._copyingAllowed;
  }
  
  public void setUpdatingAllowed(boolean allowed)
  {
    this._updatingAllowed = allowed;
  }
  
  public boolean isUpdatingAllowed()
  {
    return this._updatingAllowed;
  }
  
  public void setAccessibleDevicesCopyingAllowed(boolean allowed)
  {
    this._accessibleDevicesCopyingAllowed = allowed;
  }
  
  public boolean isAccessibleDevicesCopyingAllowed()
  {
    return this._accessibleDevicesCopyingAllowed;
  }
  
  public void setEncryptionLevel(PDFFormatOptions.ENCRYPTION_LEVEL level)
  {
    this._encryptionLevel = level;
  }
  
  public PDFFormatOptions.ENCRYPTION_LEVEL getEncryptionLevel()
  {
    return this._encryptionLevel;
  }
  
  public void setFontLocations(String locations)
  {
    this._fontLocations = locations;
  }
  
  public String getFontLocations()
  {
    return this._fontLocations;
  }
  
  /**
   * Builds a new list on each call. An unrecognised platform gives an empty list, and defaults
   * missing on disk are dropped, so the result can also be empty on a known platform. For example,
   * a Mac with only /System/Library/Fonts present yields one entry.
   */
  public static ArrayList<String> getDefaultFontLocations()
  {
    ArrayList<String> locationList = new ArrayList();
    String locations = null;
    
    // The NT test comes first in the if-else chain, so an NT host takes the winnt path and never
    // reaches the generic Windows branch.
    if (PlatformUtils.isWindowsNT()) {
      locations = DEFAULT_FONT_DIRECTORY_WINNT;
    } else if (PlatformUtils.isWindows()) {
      locations = DEFAULT_FONT_DIRECTORY_WINDOWS;
    } else if (PlatformUtils.isLinux()) {
      locations = DEFAULT_FONT_DIRECTORY_LINUX;
    } else if (PlatformUtils.isMac()) {
      locations = DEFAULT_FONT_DIRECTORY_MAC;
    }
    if (locations != null)
    {
      // split takes a regex, but the separator is ';' on Windows and ':' elsewhere, and neither is
      // special in a regex.
      String[] directories = locations.split(File.pathSeparator);
      for (String directory : directories)
      {
        File fontDirectory = new File(directory);
        // isDirectory is false for a missing path, so absent defaults are skipped silently rather
        // than failing.
        if (fontDirectory.isDirectory()) {
          locationList.add(directory);
        }
      }
    }
    return locationList;
  }
  
  /**
   * Resolves the stored _fontLocations through the static overload below.
   */
  public ArrayList<String> getFontDirectories()
  {
    return getFontDirectories(getFontLocations());
  }
  
  /**
   * A null or empty string goes straight to the defaults. Otherwise each URL parsed from the
   * string contributes its path component, and these are not checked for existence, unlike the
   * defaults. If parsing yields no entries, the defaults are used, so a non-empty string never
   * produces an empty list unless the defaults are empty too.
   */
  public static ArrayList<String> getFontDirectories(String locations)
  {
    ArrayList<String> fontFolders = new ArrayList();
    if ((locations == null) || (locations.isEmpty()))
    {
      fontFolders = getDefaultFontLocations();
    }
    else
    {
      URLPath urlPath = URLPath.newURLPathFromString(locations);
      if (urlPath != null) {
        // The cast through a raw List views the result of asList as List<URL>. An element that is
        // not a URL would throw ClassCastException here. URL.getPath keeps percent-encoding, so a
        // space stays as "%20".
        for (URL url : (List<URL>) (List) urlPath.asList()) {
          fontFolders.add(url.getPath());
        }
      }
      // This check also covers a null urlPath, because nothing was added in that case.
      if (fontFolders.isEmpty()) {
        fontFolders = getDefaultFontLocations();
      }
    }
    return fontFolders;
  }
  
  public void setExternalLibrary(String library)
  {
    this._externalLibrary = library;
  }
  
  public String getExternalLibrary()
  {
    return this._externalLibrary;
  }
  
  public void setEmbedFonts(boolean embed)
  {
    this._embedFonts = embed;
  }
  
  public boolean isEmbedFonts()
  {
    return this._embedFonts;
  }
}
