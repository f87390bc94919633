package oracle.adf.share.common.impl;

import java.beans.Beans;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Logger;

/**
 * Utility class for determining the type of Operating System where a process is running.
 */
public class PlatformUtil {

  private static final Logger logger = Logger.getLogger(PlatformUtil.class.getName());

  /**
   * Holds "false". It is compared ignoring case, so "FALSE" or "False" also switch the URL file
   * system off.
   */
  private static final String FALSE = Boolean.FALSE.toString();
  
  private static final String OS_NAME = "os.name";
  private static final String WINDOWS_LOWER = "windows";
  private static final String LINUX_LOWER = "linux";
  private static final String MAC_LOWER = "mac";
  private static final String OSX_LOWER = "os x";
  private static final String USE_URLFS_PARAM = "adflib.useURLFileSystem";
  
  // Lazily set by init() on first query.
  private Boolean windows;
  private Boolean linux;
  private Boolean macosx;
  private Boolean unix;
  
  /**
   * All four flags start null. The first query of any one of them runs init, which sets all four
   * together.
   */
  public PlatformUtil() {
    windows = null; linux = null; macosx = null; unix = null;
  }
  
  /**
   * Return Boolean true if the Operating System is Windows
   * 
   * @return true if Windows, else false
   */
  public final boolean isWindows() {
    // Once init has set the flags they are never null again, so init runs at most once per query
    // path.
    if (windows == null) init();
    return windows.booleanValue();
  }

  /**
   * Return Boolean true if the Operating System is Linux
   * 
   * @return true if Linux, else false
   */
  public final boolean isLinux() {
    if (linux == null) init();
    return linux.booleanValue();
  }
  
  /**
   * Return Boolean true if the Operating System is MacOs, or OSX
   * 
   * @return true if MacOs or OSX, else false
   */
  public final boolean isMacOrOSX() {
    if (macosx == null) init();
    return macosx.booleanValue();
  }
  
  /**
   * Return Boolean true if the Operating System is UNIX like
   * 
   * @return true if Unix, else false
   */
  public final boolean isUnix() {
    if (unix == null) init();
    return unix.booleanValue();
  }

  /**
   * Returns false if "adflib.useURLFileSystem" is set to "false", true if it is set to any other value,
   * and the value of Beans#isDesignTime() if it is not set or cannot be read.
   *
   * @return true if the URL file system should be used, else false
   */
  public final boolean useURLFileSystem() {

      try {
        String useURLFS = getSystemProperty(USE_URLFS_PARAM);
        if (useURLFS != null) {
          // Any other non-null value, even "no" or an empty string, means true.
          return !FALSE.equalsIgnoreCase(useURLFS);
        }
      } catch (Exception e) {
      } // Do nothing

      // Reached when the property is unset or cannot be read.
      return Beans.isDesignTime();
  }

  /**
   * Initialize the fields with the results of Operating System type checks
   * 
   * First we check the System property "os.name", and then check some File properties
   * <ul>
   * <li> /  = Unix-like
   * <li> D:\= Windows
   * <li> ; or \ = Windows
   * <li> : or / = Unix-like
   * </ul>
   * Otherwise the results are all set to false
   */
  private void init() {

      String osName = "unknown";
      try {
          osName = getSystemProperty(OS_NAME);
          if (osName != null) {
              // Lowercased so that values such as "Windows 10" or "Mac OS X" match the lowercase
              // constants.
              osName = osName.toLowerCase();
              // The first match wins. Each branch sets all four flags and returns, so Windows is
              // checked before the others.
              if (osName.contains(WINDOWS_LOWER)) {
                  setWindows();
                  return;
              } else if (osName.contains(LINUX_LOWER)) {
                  setLinux();
                  return;
              } else if (osName.contains(MAC_LOWER) || osName.contains(OSX_LOWER)) {
                  setMacosx();
                  return;
              }
          }
      
      } catch (Exception e) {
          ;  // fall back to the file system checks below
      }
    
      //
      // work thru File roots to determine platform
      //
      for (File rt : File.listRoots()) {
          // The first root decides. A root of "/" means Unix-like, and a three-character root such
          // as "C:\" means Windows.
          String absPath = rt.getAbsolutePath();
          if (absPath != null) {
            if ("/".equals(absPath)) {  
              setUnix();
              return; 
            } else if (absPath.length() == 3 && absPath.endsWith(":\\")) { 
              setWindows();
              return; 
            } // if
          } // if
      } // for
    
      // The separator characters are the last resort, used only when os.name and the roots give no
      // answer.
      if (File.pathSeparatorChar == ';' || File.separatorChar == '\\') {
          setWindows();
      } else if (File.pathSeparatorChar == ':' || File.separatorChar == '/') {
          setUnix();
      } else {
          logger.fine("Couldn't make any associations to the platform\n" +
                      "   os.name="+osName+
                      "   roots="+File.listRoots());
          // The flags are set to non-null values here as well, so an unknown platform does not
          // make init run again.
          windows = Boolean.FALSE; linux = Boolean.FALSE; macosx = Boolean.FALSE;  unix = Boolean.FALSE;
      } // else
    
  }
  
  private final void setWindows() {
    windows = Boolean.TRUE; linux = Boolean.FALSE; macosx = Boolean.FALSE;  unix = Boolean.FALSE;
  }

  private final void setLinux() {
    // Linux is also reported as Unix.
    windows = Boolean.FALSE; macosx = Boolean.FALSE; linux = Boolean.TRUE;  unix = Boolean.TRUE;
  }

  private final void setMacosx() {
    // Mac is also reported as Unix.
    windows = Boolean.FALSE; linux = Boolean.FALSE; macosx = Boolean.TRUE;  unix = Boolean.TRUE;
  }

  private final void setUnix() {
    // Generic Unix leaves linux and macosx false. A Linux host recognised only through its "/"
    // root therefore reports isLinux() as false.
    windows = Boolean.FALSE; macosx = Boolean.FALSE; linux = Boolean.FALSE;  unix = Boolean.TRUE;
  }

  // Method to retrieve system property within doPrivileged block
  private String getSystemProperty(final String name) { 
    if (System.getSecurityManager() == null) {   
      return System.getProperty(name);
    } else {
      return AccessController.doPrivileged(
          new PrivilegedAction<String>() {
             @Override
             public String run() {
              return System.getProperty(name);
             }
          });
    }    
  }
  
} // class
