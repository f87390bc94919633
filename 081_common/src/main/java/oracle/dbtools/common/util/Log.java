/*
 * Thin wrapper over a java.util.logging.Logger, obtained per class through get. Each level method
 * checks isLoggable before building a LogRecord. It then fills in the source class and method from
 * the stack, so handlers report the application's caller rather than this wrapper. console
 * bypasses logging and writes a line to standard output.
 */
package oracle.dbtools.common.util;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class Log
{
   private Log (Logger target)
   {
      super ();
      this.target = target;
   }
   
   /**
    * Writes to the System.out captured when the class loaded, whatever the logger's level.
    */
   public void console (String msg)
   {
      CONSOLE.append (msg);
      CONSOLE.append ('\n');
   }
   
   public void fine (String msg)
   {
      log (FINE, msg);
   }

   public void fine (Throwable t)
   {
      log (FINE, t);
   }
   
   public void finest (String msg)
   {
      log (Level.FINEST, msg);
   }

   public void info (String msg)
   {
      log (Log.INFO, msg);
   }
   
   public void info (Throwable t)
   {
      log (Log.INFO, t);
   }
   
   public boolean isLoggable (Level level)
   {
      return target.isLoggable (level);
   }
   
   public void severe (String msg)
   {
      log (Log.SEVERE, msg);
   }
   
   public void severe (Throwable t)
   {
      log (Log.SEVERE, t);
   }
   
   public void warning (String msg)
   {
      log (Log.WARNING, msg);
   }

   public void warning (Throwable t)
   {
      log (Log.WARNING, t);
   }

   /**
    * CALLER_STACK_DEPTH counts frames from here: 0 is inferCaller, 1 the private log, 2 the public
    * level method such as info, and 3 that method's caller. Any extra frame added between them,
    * such as a helper, shifts which method gets named.
    */
   private void inferCaller (LogRecord lr)
   {
      Throwable t = new Throwable ();
      StackTraceElement methodCaller = t.getStackTrace()[CALLER_STACK_DEPTH]; 
      lr.setSourceClassName(methodCaller.getClassName());
      lr.setSourceMethodName(methodCaller.getMethodName());
   }
   
   private void log (Level level, String msg)
   {
      if (isLoggable (level))
      {
        LogRecord lr = new LogRecord (level, msg);
        inferCaller (lr);
        target.log (lr);
      }
   }

   /**
    * The record's message is the throwable's message, which may be null; the throwable itself is
    * attached for handlers to print.
    */
   private void log (Level level, Throwable t)
   {
      if (isLoggable (level))
      {
         LogRecord lr = new LogRecord (level, t.getMessage ());
         lr.setThrown (t);
         inferCaller (lr);
         target.log (lr);
      }
   }
   
   private final Logger target;
   
   /**
    * Each call makes a new wrapper; the underlying Logger is looked up by the class's fully
    * qualified name.
    */
   public static Log get (Class<?> clazz)
   {
      Logger target = Logger.getLogger (clazz.getName());
      return new Log (target);
   }

   public static final Level FINE = Level.FINE;
   public static final Level INFO = Level.INFO;
   public static final Level SEVERE = Level.SEVERE;
   public static final Level WARNING = Level.WARNING;
   // Depth in the stack trace of the method that called the logger
   private static final int CALLER_STACK_DEPTH = 3;
   private static final PrintStream CONSOLE = System.out;

}
