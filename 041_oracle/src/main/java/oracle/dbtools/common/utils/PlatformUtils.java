/*
 * Classifies the running operating system once, when the class loads, and probes whether the file
 * system treats names that differ only in case as distinct files. The static block reads the
 * os.name and os.version system properties, maps them to one of the integer codes, and stores that
 * code and the probe result in private static fields that nothing else assigns. Every public
 * method only reads those fields. The family and at-least checks rely on the codes being ordered,
 * with Mac codes from 2 to 9 and Windows codes from 10 upward.
 */
package oracle.dbtools.common.utils;

import java.io.File;
import java.io.IOException;

/****************************************************************
 * PlatformUtils *
 ****************************************************************/
/**
 * Determine the type of platform we are on                      <BR>
 **/
/***************************************************************/
public final class PlatformUtils
{
  // This part is to do with Platform name/version
      
  static private String _osName;
  /**
   * Like _osName, this is set to an empty string in the static block when the system property is
   * absent, so the getters never return null.
   */
  static private String _osVersion;
  
  // These are my known Platforms
  
  public static final int OS_UNKNOWN    = 0;
  /**
   * Linux and the unknown code sit below OS_MAC, so isMac and isWindows both return false for
   * them.
   */
  public static final int OS_LINUX      = 1;

  /**
   * Codes 2 to 9 form the Mac range that isMac tests as at least OS_MAC and below OS_WINDOWS; a
   * new Mac code placed at 10 or above would be counted as Windows.
   */
  public static final int OS_MAC        = 2;
  public static final int OS_MAC_PANTHER = 3;
  public static final int OS_MAC_TIGER = 4;
  public static final int OS_MAC_LEOPARD    = 5;
  public static final int OS_MAC_SNOW_LEOPARD   = 6;
  public static final int OS_MAC_LION   = 7;
  public static final int OS_MAC_MOUNTAIN_LION   = 8;
  public static final int OS_MAC_MAVERICKS   = 9;
  
  /**
   * Codes from 10 upward are all Windows, and isWindows tests only this lower bound, so any code
   * added after OS_WINDOWS_8 would also count as Windows.
   */
  public static final int OS_WINDOWS    = 10; // Default for any windows
  public static final int OS_WINDOWS_NT = 11;
  public static final int OS_WINDOWS_2K = 12;
  public static final int OS_WINDOWS_XP = 13;
  /**
   * These three are private, yet isWindowsVista, isWindows7 and isWindows8 still let callers test
   * for them.
   */
  private static final int OS_WINDOWS_VISTA = 14;
  private static final int OS_WINDOWS_7 = 15;
  private static final int OS_WINDOWS_8 = 16;
  
  /**
   * This initializer runs before the static block below, which overwrites the value only for
   * Linux, Mac and Windows names.
   */
  static private int _platform = OS_UNKNOWN;
  
  static 
  {    
    _osName = System.getProperty( "os.name" );
    if ( _osName == null )
        _osName = "";

    _osVersion = System.getProperty( "os.version" );
    if ( _osVersion == null )
        _osVersion = "";
      
    // Only the name is lowercased; the Mac version string is matched exactly as read.
    String lowerOsName = _osName.toLowerCase();

    if (lowerOsName.startsWith("linux"))
    {
      _platform = OS_LINUX;
    }
    else if (lowerOsName.startsWith("mac os x"))
    {
      // A version such as 10.10.5 matches none of these prefixes and falls to plain OS_MAC, code
      // 2, which isMac accepts but isAtLeastMacPanther rejects because 2 is below 3.
      if (_osVersion.startsWith("10.9"))
        _platform = OS_MAC_MAVERICKS;
      else if (_osVersion.startsWith("10.8"))
        _platform = OS_MAC_MOUNTAIN_LION;
      else if (_osVersion.startsWith("10.7"))
        _platform = OS_MAC_LION;
      else if (_osVersion.startsWith("10.6"))
        _platform = OS_MAC_SNOW_LEOPARD;
      else if (_osVersion.startsWith("10.5"))
        _platform = OS_MAC_LEOPARD;
      else if (_osVersion.startsWith("10.4"))
        _platform = OS_MAC_TIGER;
      else if (_osVersion.startsWith("10.3"))
        _platform = OS_MAC_PANTHER;
      else
        _platform = OS_MAC;
    }
    else if (lowerOsName.startsWith("windows"))
    {
      // These prefixes are tested against the lowercased name. A Windows name not listed here ends
      // as OS_WINDOWS, code 10, which passes isWindows but fails every isAtLeastWindows check,
      // whose lowest threshold is 11.
      if (lowerOsName.startsWith("windows xp"))
        _platform = OS_WINDOWS_XP;
      else if (lowerOsName.startsWith("windows 2000"))
        _platform = OS_WINDOWS_2K;
      else if (lowerOsName.startsWith("windows nt"))
        _platform = OS_WINDOWS_NT;
      else if (lowerOsName.startsWith("windows vista"))
        _platform = OS_WINDOWS_VISTA;
      else if (lowerOsName.startsWith("windows 7"))
        _platform = OS_WINDOWS_7;
      else if (lowerOsName.startsWith("windows 8"))
        _platform = OS_WINDOWS_8;
      else
        _platform = OS_WINDOWS;
    }

    boolean caseSensitive;
    try
    {
      // The prefix contains upper-case letters, so the lowercased path is always a different
      // string from the real one.
      File temp = File.createTempFile( "ABC", null );
      // The probe file stays on disk until the JVM exits.
      temp.deleteOnExit();
      File lowerCase = new File( temp.getPath().toLowerCase() );
      // Where case is ignored, the lowercased path names the same file and exists, giving false;
      // otherwise no such file exists, giving true.
      caseSensitive = !lowerCase.exists();
    }
    catch ( IOException e )
    {
      // When no temp file can be made, this falls back on File.equals, which compares paths using
      // the platform's own rules for case.
      caseSensitive = !new File( "A" ).equals( new File( "a" ) );
    }

    caseSensitiveFileSystem = caseSensitive;
  }
  
  /**
   * The field is declared after the static block and has no initializer, so the value assigned
   * there stands; adding an initializer here would run after the block and overwrite it.
   */
  private static boolean caseSensitiveFileSystem;
  
  /**
   * The platform name
   *
   * @return The platform name
   *
   */
  static public String osName()
  {
    return( _osName );
  }

  /**
   * The platform version
   *
   * @return The platform version
   *
   */
  static public String osVersion()
  {
    return( _osVersion );
  }

  /**
   * The platform we resolved
   *
   * @return One of the supplied integers
   *
   */
  static public int getPlatform()
  {
    return( _platform );
  }
  
  /**
   * The result reflects only the default temporary-file directory where the probe ran at class
   * load.
   */
  static public boolean isCaseSensitiveFileSystem()
  {
    return caseSensitiveFileSystem;
  }

    /**
   * Is the platform known to us
   *
   * @return true if it is, false otherwise
   *
   */
  static public boolean isKnown()
  {
    return( _platform != OS_UNKNOWN );
  }
    
  /**
   * Is the platform Linux
   *
   * @return false if it is not
   *
   */
  static public boolean isLinux()
  {
    return( _platform == OS_LINUX );
  }
  
  /**
   * Is the platform any version of Mac OS X
   *
   * @return false if it is not
   *
   */
  static public boolean isMac()
  {
    return( _platform >= OS_MAC && _platform < OS_WINDOWS );
  }

  static public boolean isMacPanther()
  {
    return( _platform == OS_MAC_PANTHER );
  }
  
  static public boolean isMacTiger()
  {
    return( _platform == OS_MAC_TIGER );
  }
  
  static public boolean isMacLeopard()
  {
    return( _platform == OS_MAC_LEOPARD );
  }
  
  static public boolean isMacSnowLeopard()
  {
    return( _platform == OS_MAC_SNOW_LEOPARD );
  }
  
  static public boolean isMacLion()
  {
    return( _platform == OS_MAC_LION );
  }
  
  static public boolean isMacMountainLion()
  {
    return( _platform == OS_MAC_MOUNTAIN_LION );
  }
  
  static public boolean isMacMavericks()
  {
    return( _platform == OS_MAC_MAVERICKS );
  }
  /**
   * Is the platform any version of Windows
   *
   * @return false if it is not
   *
   */
  static public boolean isWindows()
  {
    // No upper bound is needed because the Windows codes are the highest.
    return( _platform >= OS_WINDOWS );
  }

  static public boolean isWindowsNT()
  {
    return( _platform == OS_WINDOWS_NT );
  }

  static public boolean isWindows2K()
  {
    return( _platform == OS_WINDOWS_2K );
  }

  static public boolean isWindowsXP()
  {
    return( _platform == OS_WINDOWS_XP );
  }
  
  static public boolean isWindowsVista()
  {
    return( _platform == OS_WINDOWS_VISTA );
  }
  
  static public boolean isWindows7()
  {
    return( _platform == OS_WINDOWS_7 );
  }
    
  static public boolean isWindows8()
  {
    return( _platform == OS_WINDOWS_8 );
  }
  
  /**
   * Plain OS_MAC, code 2, is excluded, so a Mac whose version matched no prefix counts as older
   * than Panther.
   */
  static public boolean isAtLeastMacPanther()
  {
    return( _platform >= OS_MAC_PANTHER && _platform < OS_WINDOWS );
  }
  
  static public boolean isAtLeastMacTiger()
  {
    return( _platform >= OS_MAC_TIGER && _platform < OS_WINDOWS );
  }
  
  /**
   * A lower bound alone is enough, since Linux, unknown and Mac codes are all below 10.
   */
  static public boolean isAtLeastWindowsNT()
  {
    return( _platform >= OS_WINDOWS_NT );
  }

  static public boolean isAtLeastWindows2K()
  {
    return( _platform >= OS_WINDOWS_2K );
  }

  static public boolean isAtLeastWindowsXP()
  {
    return( _platform >= OS_WINDOWS_XP );
  }
  
  static public boolean isAtLeastWindowsVista()
  {
    return( _platform >= OS_WINDOWS_VISTA );
  }
  
  static public boolean isAtLeastWindows7()
  {
    return( _platform >= OS_WINDOWS_7 );
  }
    
  static public boolean isAtLeastWindows8()
  {
    return( _platform >= OS_WINDOWS_8 );
  }
      
  
}
