/*
 * Renders a throwable's stack frames, one tab-indented "at" line each, then each cause in turn
 * under "Caused by:". Frames a cause shares with the trace that encloses it are shortened to a
 * single "... n more" line.
 */
package oracle.dbtools.common.util;

public abstract class Throwables {

   public static String stackTrace(Throwable t) {
      final StringBuilder s = new StringBuilder();

      // A null throwable gives the empty string, so the Appendable form writes "null" and nothing
      // after it.
      if (t != null) {
         StackTraceElement[] trace = t.getStackTrace();

         for (StackTraceElement element : trace) {
            s.append("\tat " + element);
            s.append('\n');
         }

         final Throwable cause = t.getCause();

         if (cause != null)
            stackTraceAsCause(s, cause, trace);
      }

      return s.toString();
   }

   /**
    * Appends the throwable's own text and then its frame lines to out.
    */
   public static void stackTrace(Appendable out, Throwable t) throws java.io.IOException {
      out.append(String.valueOf(t));
      out.append('\n');
      out.append(stackTrace(t));
   }

   private static void stackTraceAsCause(StringBuilder s, Throwable t, StackTraceElement[] causedTrace) {
      final StackTraceElement[] trace = t.getStackTrace();

      // Locate the index of common stackframes
      int m = trace.length - 1;
      int n = causedTrace.length - 1;

      // Both traces are walked from their ends while the frames match. For example, a cause of 5
      // frames whose last 3 match and whose first 2 differ ends with m = 1, so frames 0 and 1
      // print, followed by "... 3 more".
      while (m >= 0 && n >= 0 && trace[m].equals(causedTrace[n])) {
         m--;
         n--;
      }

      int framesInCommon = trace.length - 1 - m;

      s.append("Caused by: " + t + "\n");

      for (int i = 0; i <= m; i++)
         s.append("\tat " + trace[i] + "\n");

      if (framesInCommon != 0)
         s.append("\t... " + framesInCommon + " more\n");

      // Recurse into the cause's own cause
      final Throwable cause = t.getCause();

      // The cause's own trace becomes the enclosing trace for the next level.
      if (cause != null)
         stackTraceAsCause(s, cause, trace);
   }

   private Throwables() {
      // unused
   }

}
