package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * Raised by the command parameter framework for a value or parameter that the command does not take; the message is the one shown to the
 * user.
 */
public class ExtraParameterException extends Exception {
    private static final long serialVersionUID = 1L;

    public ExtraParameterException(String message) {
        super(message);
    }

    public ExtraParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
