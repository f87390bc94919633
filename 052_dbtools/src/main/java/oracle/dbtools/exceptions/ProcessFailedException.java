package oracle.dbtools.exceptions;

/**
 * A step of the migration advisor that failed: the message to show and the exception behind it.
 */
public class ProcessFailedException extends Exception {

    private static final long serialVersionUID = 1L;
    private final String message;
    private final Exception originalException;

    public ProcessFailedException(Exception e, String message) {
        this.message = message;
        this.originalException = e;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public Exception getOriginalException() {
        return originalException;
    }
}
