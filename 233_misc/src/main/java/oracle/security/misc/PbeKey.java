/*
 * Holds a password as raw bytes for the password-based ciphers and reports algorithm PBE and
 * format RAW.
 */
package oracle.security.misc;

import java.security.Key;

public class PbeKey implements Key
{

    private byte[] passwordBytes;

    public PbeKey(char[] passwordChars)
    {
        this.passwordBytes = new byte[passwordChars.length];
        for (int i=0;i<passwordChars.length; i++) {
            // Each char keeps only its low 8 bits, so a character above 255 loses its high byte.
            this.passwordBytes[i] = (byte)passwordChars[i];
        }
    }

    public PbeKey(byte[] passwordBytes)
    {
        // Keeps the caller's array itself rather than a copy; getEncoded still hands out copies.
        this.passwordBytes = passwordBytes;
    }

    @Override
    public String getAlgorithm()
    {
        return new String("PBE");
    }

    @Override
    public String getFormat()
    {
        return new String("RAW");
    }

    @Override
    public byte[] getEncoded()
    {
        if (this.passwordBytes == null) {
            return null;
        } else {
            byte[] passwordBytesCopy = new byte[this.passwordBytes.length];
            System.arraycopy(this.passwordBytes, 0, passwordBytesCopy, 0, this.passwordBytes.length);
            return passwordBytesCopy;
        }
    }
}
