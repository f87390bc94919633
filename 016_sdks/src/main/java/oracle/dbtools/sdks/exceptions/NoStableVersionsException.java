package oracle.dbtools.sdks.exceptions;

/**
 * A library has no released (not snapshot or pre-release) version.
 */
public class NoStableVersionsException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoStableVersionsException(String message) {
        super(message);
    }

    public NoStableVersionsException(String message, Throwable cause) {
        super(message, cause);
    }
}
