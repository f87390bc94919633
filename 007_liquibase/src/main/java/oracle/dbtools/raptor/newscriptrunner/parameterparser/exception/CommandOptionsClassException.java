package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * Raised by the command parameter framework for an options class that cannot be used as a command's model; the message is the one shown to the
 * user.
 */
public class CommandOptionsClassException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandOptionsClassException(String message) {
        super(message);
    }

    public CommandOptionsClassException(String message, Throwable cause) {
        super(message, cause);
    }
}
