package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * Raised by the command parameter framework for a parameter set that the context does not hold; the message is the one shown to the
 * user.
 */
public class UnknownPropertySetNameException extends Exception {
    private static final long serialVersionUID = 1L;

    public UnknownPropertySetNameException(String message) {
        super(message);
    }

    public UnknownPropertySetNameException(String message, Throwable cause) {
        super(message, cause);
    }
}
