package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * Raised by the command parameter framework for a parameter value a command or its caller cannot use; the message is the one shown to the
 * user.
 */
public class InvalidParameterException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidParameterException(String message) {
        super(message);
    }

    public InvalidParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
