/*
 * A Logger keeps the class given to its constructor and offers message methods at the debug, info,
 * warn, fine, finer and error levels, each taking an object and optionally a throwable or a stack
 * frame. The instance error method with a throwable builds a text from the exception's message, or
 * its toString, plus its top stack frame. The static error methods build a text from an optional
 * object, the exception message and its cause. isDebugEnabled and isInfoEnabled always report
 * true.
 */
package oracle.dbtools.crest.util.logging;

public class Logger {

    /**
     * May be null; the methods that read it then use Logger's own class name instead.
     */
    private final Class<?> component;

    public Logger(final Class<?> component)
    {
        this.component = component;
    }

    public void debug(final Object o, final Throwable t)
    {
    }

    public void debug(final Object o) {
    }

    public void error(final Object o)
    {
    }

    public void error(final Object o, final Throwable e)
    {
            String cl = Logger.class.getName();
            if (component != null) {
                cl = component.getName();
            }
            // Falls back from getMessage to toString and then to the empty string, so t is never
            // null when the frame is appended. Example: an exception with a null message and top
            // frame F gives its toString, a newline, then F.
            String t = e.getMessage();
            if (t == null) {
                try {
                    t = e.toString();
                } catch (Exception ex) {
                }
            }
            if (t == null) {
                t = "";
            }
            // Only st[0] is appended, which is the frame where the throwable was filled in.
            final StackTraceElement[] st = e.getStackTrace();
            if (st != null && st.length > 0) {
                t = t + "\n" + st[0].toString();
            }
    }

    public void info(final Object o, final Throwable t)
    {
        String cl = Logger.class.getName();
        if (component != null) {
            cl = component.getName();
        }
    }

    public void info(final Object o)
    {
    }

    public void warn(final Object o)
    {
    }

    public void finer(final Object o)
    {
    }

    public void fine(final Object o)
    {
    }

    public void fine(StackTraceElement trace)
    {
    }
    public void info(StackTraceElement trace)
    {
    }
    public void error(StackTraceElement trace, String errorMessage)
    {
        if (errorMessage != null && !errorMessage.isEmpty()) {

        }
    }

    /**
     * Returns the first frame in the array whose class name and method name both equal those of
     * el, ignoring line numbers. Returns null when no frame matches or the array is empty.
     */
    private static StackTraceElement getRelatedStackTraceElement(StackTraceElement el, StackTraceElement[] errorStackTraceElements)
    {
        for (StackTraceElement trace : errorStackTraceElements)
        {

                if (!el.getClassName().equals(trace.getClassName())) {
                    continue;
                }
                if (!el.getMethodName().equals(trace.getMethodName())) {
                    continue;
                }
                return trace;
            }
            return null;
    }

    public static void error(Throwable e)
    {
        error_(null, e);
    }
    
    /**
     * The object's text comes first and the exception message goes on the next line. Java string
     * concatenation turns a null message into "null", so obj "x" with no message gives "x\nnull".
     * Any exception thrown while building the text is caught here.
     */
    public static void error_(Object obj, Throwable e)
    {
        try {
            String message = null;
            if (obj != null) {
                message = obj.toString();
                message = message + "\n" + e.getMessage();
            } else {
                message = e.getMessage();
            }
            Throwable cause = e.getCause();
            if (cause != null) {
                message = message + "\n" + cause.toString();
            }

            StackTraceElement[] errorStackTraceElements = e.getStackTrace();
            // The frame at index 2 is read only when at least three frames exist, so shorter
            // traces never index out of range.
            if (errorStackTraceElements.length >= 3) {
                StackTraceElement error = errorStackTraceElements[2];
            }
        }
        catch (Exception ex) {
        }
    }

    public void warn(final Object o, final Throwable t)
    {
        String cl = Logger.class.getName();
        if (component != null) {
            cl = component.getName();
        }
    }

    public boolean isDebugEnabled() {
            return true;
    }
    public boolean isInfoEnabled() {
        return true;
    }

}
