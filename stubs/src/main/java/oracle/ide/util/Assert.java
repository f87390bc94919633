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

  /** Starts timing a task for the trace; the stand-in keeps no timings. */
  public static void startTiming(String key, String message, boolean print) {
  }

  /** Ends timing a task: the message is printed when asked to. */
  public static void endTiming(String key, String message, String indent, boolean print) {
    if (print) {
      println(indent + message);
    }
  }
}
