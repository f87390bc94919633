package oracle.dbtools.standalone;

/**
 * The standalone server could not be set up or started; the message is a key of the standalone
 * messages with its arguments.
 */
public class StandaloneException extends Exception {
    private static final long serialVersionUID = 1L;

    public StandaloneException(final String key, final Throwable cause, final Object... arguments) {
        super(StandaloneMessages.format(key, arguments), cause);
    }
}
