package oracle.security.misc;

import java.security.Key;

/**
 * <p><font face="verdana" size=-1>
 *
 * The <code>DesedeKey</code> class holds a TripleDES key.
 *
 * <p>A triple DES key consists of either two or three subkeys.  If two keys are
 * used, the first and third are the same.  Three key triple DES is sometimes
 * referred to as <i>EDE3</i> or <i>DES-EDE3</i>;
 * <i>EDE2</i> or <i>DES-EDE2</i> refer to two key triple DES.
 *
 * <p>A <code>DesedeKey</code> object contains a triple DES key value.
 * The <code>DesedeKey</code> class stores the key in either 14 or 24 bytes.
 * The <code>setKey</code> method takes a desired key length as a parameter, and
 * stores the key of the desired length.
 *
 * @see	java.security.Key
 * @see DesKey
 *
 */

public class DesedeKey implements Key
{
    private byte[] keyBytes;

    protected static final int SHORT_KEY_LENGTH   = 14;
    protected static final int FULL_KEY_LENGTH    = 24;

    /**
     * Constructs a <code>DesedeKey</code> object. If passed in a 24 byte key
     * value, it creates a length-24 byte key. Otherwise it creates a
     * length-14 byte key.
     *
     * @param keyBytes		The three-key triple DES key.
     */
    public DesedeKey(byte[] keyBytes)
    {
        if (keyBytes.length >= FULL_KEY_LENGTH)
            setKey(keyBytes, FULL_KEY_LENGTH);
        else
            setKey(keyBytes, SHORT_KEY_LENGTH);
    }

    /**
     * Constructs a <code>DesedeKey</code> object.
     * If <code>keyLength</code> is FULL_KEY_LENGTH or more, a length-24 byte
     * key is stored, otherwise a length-14 byte key.
     *
     * @param keyBytes		The three-key triple DES key.
     * @param keyLength		The length of the desired key.
     */
    public DesedeKey(byte[] keyBytes, int keyLength)
    {
        setKey(keyBytes, keyLength);
    }

    /**
     * Sets the DesedeKey. If passed in a keyLength of FULL_KEY_LENGTH, it
     * creates a length-24 byte key. Otherwise it creates a length-14 byte
     * key.
     *
     * @param keyBytes	The three-key triple DES key.
     * @param keyLength		The size of the key to be generated.
     */
    public void setKey(byte[] keyBytes, int keyLength)
    {
        if (keyLength >= FULL_KEY_LENGTH)
            this.keyBytes = new byte[FULL_KEY_LENGTH];
        else
            this.keyBytes = new byte[SHORT_KEY_LENGTH];

        if (keyBytes.length <= this.keyBytes.length) {
            System.arraycopy(keyBytes, 0, this.keyBytes, 0, keyBytes.length);
        } else {
            System.arraycopy(keyBytes, 0, this.keyBytes, 0, this.keyBytes.length);
        }
    }

    /**
     * Returns the name of the algorithm for this key. The name of the
     * algorithm for a <code>DesedeKey</code> is &quot;<code>DESede</code>&quot;.
     */
    @Override
    public String getAlgorithm()
    {
        return new String("DESede");
    }

    /**
     * Returns the encoding format of this key.
     *
     * @return the key format &quot;<code>RAW</code>&quot;
     *
     * @see java.security.Key
     */
    @Override
    public String getFormat()
    {
        return new String("RAW");
    }

    /**
     * Returns a copy of the key bytes.
     */
    @Override
    public byte[] getEncoded() {
        if (keyBytes == null) {
            return null;
        } else {
            byte[] keyBytesCopy = new byte[keyBytes.length];
            System.arraycopy(keyBytes, 0, keyBytesCopy, 0, keyBytes.length);
            return keyBytesCopy;
        }
    }
}
