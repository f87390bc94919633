package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * Raised by the command parameter framework for a parameter checked against the database while there is no usable connection; the message is the one shown to the
 * user.
 */
public class ConnectionNotValidException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConnectionNotValidException(String message) {
        super(message);
    }

    public ConnectionNotValidException(String message, Throwable cause) {
        super(message, cause);
    }
}
