package oracle.security.misc;

import java.security.GeneralSecurityException;

/**
 * Thrown when a padding mode is asked for that the cipher does not know.
 */
public class NoSuchPaddingException extends GeneralSecurityException
{
    private static final long serialVersionUID = 1L;

    public NoSuchPaddingException(String message)
    {
        super(message);
    }
}
