package oracle.security.misc;

import java.security.spec.AlgorithmParameterSpec;

/**
 * <p><font face="verdana" size=-1>
 *
 * Holds initialization vector.
 */
public class IvSpec implements AlgorithmParameterSpec
{
    private final byte[] iv;

    /**
     * Constructs an initialization vector from the byte array.
     *
     * @param iv a byte array containing the iv.
     *        The {@code iv} array is cloned before it is stored in
     *        the new {@code IvSpec} object.
     */
    public IvSpec(byte[] iv) {
       this.iv = iv.clone();
    }

    /**
     * Constructs an IvSpec from the specified sub-array of
     * bytes from the input array.
     *
     * @param iv the buffer with the iv value
     *
     * @param offset the offset in {@code iv} where the iv
     * starts
     *
     * @param len the number of bytes of iv to be copied
     */
    public IvSpec(byte[] iv, int offset, int len) {
       this.iv = new byte[len];
       System.arraycopy(iv, offset, this.iv, 0, len);
    }

    /**
     * Returns the Initialization Vector.
     * @return the initialization vector by a newly
     * allocated array.
     */
    public byte[] getIv() {
        return iv.clone();
    }
}
