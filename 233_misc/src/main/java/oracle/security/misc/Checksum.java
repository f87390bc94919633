package oracle.security.misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests of byte data.
 */
public class Checksum
{
    private Checksum()
    {
    }

    /**
     * @param data the bytes to digest
     * @param more bytes digested after data, or null
     * @return the 16-byte MD5 digest
     */
    public static byte[] MD5(byte[] data, byte[] more)
    {
        return digest("MD5", data, more);
    }

    /**
     * @param data the bytes to digest
     * @param more bytes digested after data, or null
     * @return the 20-byte SHA-1 digest
     */
    public static byte[] SHA(byte[] data, byte[] more)
    {
        return digest("SHA-1", data, more);
    }

    private static byte[] digest(String algorithm, byte[] data, byte[] more)
    {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(data);
            if (more != null)
                md.update(more);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(algorithm + " is not available", e);
        }
    }
}
