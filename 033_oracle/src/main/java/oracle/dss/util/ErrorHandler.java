package oracle.dss.util;

/**
 * Receives the errors and messages that the view, format and condition classes report instead of
 * throwing. The caller that owns those objects hands in its own handler through setErrorHandler.
 */
public interface ErrorHandler
{
    /**
     * Reports a message.
     * @param message what went wrong
     * @param className the class that reports it
     * @param methodName the method that reports it
     */
    void log(String message, String className, String methodName);

    /**
     * Reports an exception that was caught.
     * @param throwable the exception
     * @param className the class that reports it
     * @param methodName the method that reports it
     */
    void error(Throwable throwable, String className, String methodName);

    /** A message for those who follow the work closely; logged as {@link #log} does by default. */
    default void trace(String message, String className, String methodName)
    {
        log(message, className, methodName);
    }
}
