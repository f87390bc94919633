package oracle.dbtools.util;

/**
 * Handles an exception the program cannot recover from where it happened.
 */
public interface IExceptionHandler {
    void handleException(Throwable t);
}
