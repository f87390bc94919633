package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * Raised by the command parameter framework for an options class whose help cannot be made; the message is the one shown to the
 * user.
 */
public class CommandHelpClassException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandHelpClassException(String message) {
        super(message);
    }

    public CommandHelpClassException(String message, Throwable cause) {
        super(message, cause);
    }
}
