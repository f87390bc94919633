package oracle.security.misc;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The salt and iteration count from which the password-based ciphers derive their key and IV.
 */
public class PbeParamSpec implements AlgorithmParameterSpec
{
    private final byte[] salt;
    private final int iterationCount;

    public PbeParamSpec(byte[] salt, int iterationCount)
    {
        this.salt = salt.clone();
        this.iterationCount = iterationCount;
    }

    public byte[] getSalt()
    {
        return salt.clone();
    }

    public int getIterationCount()
    {
        return iterationCount;
    }
}
