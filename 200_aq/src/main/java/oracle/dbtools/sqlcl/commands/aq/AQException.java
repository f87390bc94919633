package oracle.dbtools.sqlcl.commands.aq;

/**
 * A failure of an AQ command: a missing option, a bad value or the database's error; the message
 * is shown to the user.
 */
public class AQException extends Exception {
    private static final long serialVersionUID = 1L;

    public AQException(Throwable cause, String message) {
        super(message, cause);
    }
}
