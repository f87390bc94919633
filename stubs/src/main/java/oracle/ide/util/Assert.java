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

  public static void println(Object message) {
    System.err.println(message);
  }
}
