package oracle.security.misc;

import javax.crypto.spec.PBEParameterSpec;

/**
 * The salt and iteration count from which the password-based ciphers derive their key and IV
 * (a PBEParameterSpec, so that the platform's "PBE" AlgorithmParameters take it).
 */
public class PbeParamSpec extends PBEParameterSpec
{
    public PbeParamSpec(byte[] salt, int iterationCount)
    {
        super(salt, iterationCount);
    }
}
