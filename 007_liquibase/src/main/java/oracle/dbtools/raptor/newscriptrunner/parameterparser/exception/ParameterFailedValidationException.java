package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * Raised by the command parameter framework for a parameter's value that its validator rejects; the message is the one shown to the
 * user.
 */
public class ParameterFailedValidationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ParameterFailedValidationException(String message) {
        super(message);
    }

    public ParameterFailedValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
