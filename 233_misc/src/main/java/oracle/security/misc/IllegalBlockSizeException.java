package oracle.security.misc;

import java.security.GeneralSecurityException;

/**
 * Thrown when the data length does not fit the block size of the cipher.
 */
public class IllegalBlockSizeException extends GeneralSecurityException
{
    private static final long serialVersionUID = 1L;

    public IllegalBlockSizeException(String message)
    {
        super(message);
    }
}
