package oracle.javatools.util;

/**
 * Which operating system the program runs on.
 */
public final class PlatformUtils {
  private static final String OS = System.getProperty("os.name", "").toLowerCase();

  private PlatformUtils() {
  }

  public static boolean isWindows() { return OS.startsWith("windows"); }
  public static boolean isMac() { return OS.startsWith("mac"); }
  public static boolean isLinux() { return OS.startsWith("linux"); }
  /** Windows of the NT line (every Windows since 2000). */
  public static boolean isWindowsNT() { return isWindows() && !OS.matches("windows (95|98|me)"); }
}
