package oracle.security.misc;

import java.security.GeneralSecurityException;

/**
 * Thrown when the padding of decrypted data is not what the padding mode expects.
 */
public class BadPaddingException extends GeneralSecurityException
{
    private static final long serialVersionUID = 1L;

    public BadPaddingException(String message)
    {
        super(message);
    }
}
