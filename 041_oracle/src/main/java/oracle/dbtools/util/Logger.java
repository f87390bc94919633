package oracle.dbtools.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * The Logger simplifies the logging output.
 * <p>
 * With a simple call to Logger.severe(), Logger.fine(), etc it allows
 * automatically calling the logger with the Level and logger name (based on the
 * class) and exception automatically.<br>
 * It simplifies the reporting of exceptions, if you want the full stack trace
 * of Exception, it writes the detail of the exception in the Level.INFO while
 * the given Exception message is shown at the given level
 * 
 * 
 *
 */
public class Logger
{
  /**
   * Substituted for the message when the exception has no stack frames, so the formatted text
   * never indexes an empty trace.
   */
  private static final String NO_THROWABLE_STACK_ELEMENT = "(Internal error) No Throwable Stack Element";
  /**
   * Substituted when format receives a null exception, so the message pattern still gets two
   * arguments.
   */
  private static final String NO_THROWABLE_OBJECT_FOUND = "(Internal error) No Throwable object found";
  private static final String NO_THROWABLE_OBJECT_THREAD_DIED =
    "(Internal error) Thread died because there is no throwable object";

  /**
   * Only static helpers are offered, so no instance may be created.
   */
  private Logger()
  {
    super();
  }

  /**
   * Calls the logger log method with {@link Level#FINE} writes the given caller
   * {@link Class} and a message function of the given exception
   * 
   * @param caller
   * @param thrown
   */
  public static void ignore(Class<?> caller, Throwable thrown)
  {
    // The "Logger_ignored" text wraps the same summary that fine(Class, Throwable) would log,
    // which marks the exception as deliberately dropped.
    String message = Messages.format("Logger_ignored", Logger.format(thrown));
    log(caller, Level.FINE, message, thrown);
  }

  /**
   * Calls the logger.log method {@link Level#FINEST} writes the given caller
   * {@link Class} and a message function of the given exception
   * 
   * @param caller
   * @param thrown
   */
  public static void finest(Class<?> caller, Throwable thrown)
  {
    // The message holds only the localized text and the top frame; the full trace travels with the
    // record as its Throwable.
    log(caller, Level.FINEST, format(thrown), thrown);
  }

  /**
   * Calls the logger.log method {@link Level#FINER} writes the given caller
   * {@link Class} and a message function of the given exception
   * 
   * @param caller
   * @param thrown
   */
  public static void finer(Class<?> caller, Throwable thrown)
  {
    log(caller, Level.FINER, format(thrown), thrown);
  }

  /**
   * Calls the logger.log method {@link Level#FINE} writes the given caller
   * {@link Class} and a message function of the given exception
   * 
   * @param caller
   * @param thrown
   */
  public static void fine(Class<?> caller, Throwable thrown)
  {
    log(caller, Level.FINE, format(thrown), thrown);
  }

  /**
   * Calls the logger.log method {@link Level#INFO} writes the given caller
   * {@link Class} and a message function of the given exception
   * 
   * @param caller
   * @param thrown
   */
  public static void info(Class<?> caller, Throwable thrown)
  {
    log(caller, Level.INFO, format(thrown), thrown);
  }

  /**
   * Calls the logger.log method {@link Level#WARNING} writes the given caller
   * {@link Class} and a message function of the given exception
   * 
   * @param caller
   * @param thrown
   */
  public static void warn(Class<?> caller, Throwable thrown)
  {
    log(caller, Level.WARNING, format(thrown), thrown);
  }

  /**
   * Calls the logger.log method {@link Level#SEVERE} writes the given caller
   * {@link Class} and a message function of the given exception
   * 
   * @param caller
   * @param thrown
   */
  public static void severe(Class<?> caller, Throwable thrown)
  {
    log(caller, Level.SEVERE, format(thrown), thrown);
  }

  /**
   * Calls the logger.log method with Level#FINEST and with the given message
   * 
   * @param caller
   * @param message
   */
  public static void finest(Class<?> caller, String message)
  {
    // A null Throwable leaves the record without an attached exception.
    log(caller, Level.FINEST, message, null);
  }

  /**
   * Calls the logger.log method with Level#FINER and with the given message
   * 
   * @param caller
   * @param message
   */
  public static void finer(Class<?> caller, String message)
  {
    log(caller, Level.FINER, message, null);
  }

  /**
   * Calls the logger.log method with Level#FINE and with the given message
   * 
   * @param caller
   * @param message
   */
  public static void fine(Class<?> caller, String message)
  {
    log(caller, Level.FINE, message, null);
  }

  /**
   * Calls the logger.log method with Level#INFO and with the given message
   * 
   * @param caller
   * @param message
   */
  public static void info(Class<?> caller, String message)
  {
    log(caller, Level.INFO, message, null);
  }

  /**
   * Calls the logger.log method with Level#WARNING and with the given message
   * 
   * @param caller
   * @param message
   */
  public static void warn(Class<?> caller, String message)
  {
    log(caller, Level.WARNING, message, null);
  }

  /**
   * Calls the logger.log method with Level#SEVERE and with the given message
   * 
   * @param caller
   * @param message
   */
  public static void severe(Class<?> caller, String message)
  {
    log(caller, Level.SEVERE, message, null);
  }

  /**
   * @param caller
   * @param message
   * @param thrown
   * 
   * @see #log(Class, Level, String, Throwable)
   */
  public static void finest(Class<?> caller, String message, Throwable thrown)
  {
    // The message combines the caller's text with the exception summary through "Logger_detail".
    log(caller, Level.FINEST, format(message, thrown), thrown);
  }

  /**
   * @param caller
   * @param message
   * @param thrown
   * 
   * @see #log(Class, Level, String, Throwable)
   */
  public static void finer(Class<?> caller, String message, Throwable thrown)
  {
    log(caller, Level.FINER, format(message, thrown), thrown);
  }

  /**
   * @param caller
   * @param message
   * @param thrown
   * 
   * @see #log(Class, Level, String, Throwable)
   */
  public static void fine(Class<?> caller, String message, Throwable thrown)
  {
    log(caller, Level.FINE, format(message, thrown), thrown);
  }

  /**
   * @param caller
   * @param message
   * @param thrown
   * 
   * @see #log(Class, Level, String, Throwable)
   */
  public static void info(Class<?> caller, String message, Throwable thrown)
  {
    log(caller, Level.INFO, format(message, thrown), thrown);
  }

  /**
   * @param caller
   * @param message
   * @param thrown
   * 
   * @see #log(Class, Level, String, Throwable)
   */
  public static void warn(Class<?> caller, String message, Throwable thrown)
  {
    log(caller, Level.WARNING, format(message, thrown), thrown);
  }

  /**
   * Appends the exception stack trace at Level Level#INFO.
   * 
   * @param caller
   * @param message
   * @param thrown
   * 
   * @see #log(Class, Level, String, Throwable)
   */
  public static void severe(Class<?> caller, String message, Throwable thrown)
  {
    // The record is written twice when thrown is non-null: once at SEVERE with the summary, then
    // at INFO with the full printed trace.
    log(caller, Level.SEVERE, format(message, thrown), thrown);
    if (thrown != null)
    {
      StringWriter out = new StringWriter();
      thrown.printStackTrace(new PrintWriter(out));
      // The INFO record carries the printed trace as its message and also keeps the Throwable, so
      // a handler that prints attached exceptions shows the trace twice.
      Logger.log(caller, Level.INFO, out.toString(), thrown);
    }
  }

  /**
   * Format the exception
   * 
   * @param exception
   * @return
   */
  private static String format(Throwable exception)
  {
    // A null exception still gives a message, so callers may pass null without a check.
    if (exception == null)
    {
      return Messages.format("Logger_exception", NO_THROWABLE_OBJECT_FOUND,
        NO_THROWABLE_OBJECT_THREAD_DIED);
    }
    // Some exceptions carry no StackTraceElement
    if (exception.getStackTrace().length == 0)
    {
      return Messages.format("Logger_exception", exception.getLocalizedMessage(),
        NO_THROWABLE_STACK_ELEMENT);
    }
    // Only the first frame is kept, for example "pkg.Cls.method(Cls.java:42)", to keep the line
    // short.
    String firstElement = exception.getStackTrace()[0].toString();
    return Messages.format("Logger_exception", exception.getLocalizedMessage(), firstElement);
  }

  /**
   * Format the details in a String message + Exception
   * 
   * @param message
   * @param exception
   * @return
   */
  private static String format(String message, Throwable exception)
  {
    // Takes the summary from format(Throwable), so a null exception yields the "no throwable" text
    // rather than failing.
    return Messages.format("Logger_detail", message, format(exception));
  }

  /**
   * Logs the given message, exception at the given level.
   * <p>
   * With the following data: <li>Logger name based on the class
   * <li>SourceClassName and SourceMethodName taken from the first stack frame
   * outside this class
   * <li>Level, message and Throwable as parameters
   * 
   * @param caller
   * @param level
   * @param message
   * @param thrown
   */
  public static void log(Class<?> caller, Level level, String message, Throwable thrown)
  {
    // A null caller falls back to this class's logger name rather than failing on getName.
    if (null == caller)
    {
      caller = Logger.class;
    }
    final LogRecord lr = new LogRecord(level, message);
    lr.setThrown(thrown);
    // The source class and method are set before publishing; otherwise java.util.logging would
    // infer them itself and could report this class.
    inferCaller(lr);
    // The logger is looked up by the caller's class name, so per-class level settings apply.
    java.util.logging.Logger.getLogger(caller.getName()).log(lr);
  }

  /**
   * Computes the SourceClassName and SourceMethodName from the first stack
   * frame outside this class
   * 
   * @param lr
   */
  private static void inferCaller(LogRecord lr)
  {
    // A fresh Throwable captures the current stack, with this method and log among the first
    // frames.
    StackTraceElement[] stack = (new Throwable()).getStackTrace();
    int i = 0;
    // The first loop moves to the first frame of this class, skipping any frames of the runtime
    // that sit above it.
    for (; i < stack.length; i++)
    {
      StackTraceElement eThrowable = stack[i];
      String classNameThrowable = eThrowable.getClassName();
      if (classNameThrowable.equals(Logger.class.getName()))
      {
        break;
      }
    }
    // The second loop skips every consecutive frame of this class, so the first frame left is the
    // code that called a Logger method.
    for (; i < stack.length; i++)
    {
      StackTraceElement sThrowable = stack[i];
      String classNameThrowable = sThrowable.getClassName();
      if (!classNameThrowable.equals(Logger.class.getName()))
      {
        lr.setSourceClassName(classNameThrowable);
        lr.setSourceMethodName(sThrowable.getMethodName());
        return;
      }
    }
    // If no frame outside this class exists, the source fields stay unset.
    return;
  }

}
