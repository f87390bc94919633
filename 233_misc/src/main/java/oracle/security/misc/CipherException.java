package oracle.security.misc;

import java.security.GeneralSecurityException;

/**
 * Thrown when the cipher is used in a way it cannot serve (bad input range, short output buffer).
 */
public class CipherException extends GeneralSecurityException
{
    private static final long serialVersionUID = 1L;

    public CipherException(String message)
    {
        super(message);
    }
}
