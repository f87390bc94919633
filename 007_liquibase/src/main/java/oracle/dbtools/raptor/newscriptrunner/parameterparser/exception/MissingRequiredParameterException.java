package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * Raised by the command parameter framework for a required parameter that the command line does not give; the message is the one shown to the
 * user.
 */
public class MissingRequiredParameterException extends Exception {
    private static final long serialVersionUID = 1L;

    public MissingRequiredParameterException(String message) {
        super(message);
    }

    public MissingRequiredParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
