package oracle.dbtools.core.util;

/**
 * A failure of the command line's tools that is reported to the user by its message.
 */
public class DbtoolsException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DbtoolsException(String message) {
        super(message);
    }

    public DbtoolsException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public DbtoolsException(String message, Throwable cause) {
        super(message, cause);
    }
}
