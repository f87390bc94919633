/* Stand-in for the IDE platform's Assert: its trace output for developers, written to the
   standard error stream. */
package oracle.ide.util;

public final class Assert {
  private Assert() {
  }

  public static void printStackTrace(Throwable t) {
    t.printStackTrace();
  }

  public static void printStackTrace(String message) {
    new Throwable(message).printStackTrace();
  }

  /** Reports a failed check as printStackTrace(String) does; the work goes on. */
  public static void check(boolean condition, String message) {
    if (!condition) {
      printStackTrace(message);
    }
  }

  public static void println(Object message) {
    System.err.println(message);
  }
}
