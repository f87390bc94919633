package oracle.adf.share.connection;

/**
 * Thrown when a connection type cannot be registered.
 */
public class ConnectionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ConnectionException(String message)
    {
        super(message);
    }
}
