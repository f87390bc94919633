/*
 * Runs DES on single 8-byte blocks for the chaining code in AbstractBlockCipher. Either init path
 * (a parameter spec or platform AlgorithmParameters) first settles the IV when the cipher is
 * chained, then turns the key into a schedule kept in the key field. Every later block call reads
 * that schedule, so init must run first, and the direction fixed at init holds until the next
 * init.
 */
package oracle.security.misc;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES block cipher (8-byte blocks, 8-byte key). The chaining, padding and IV handling are those of
 * AbstractBlockCipher; this class supplies the key schedule and the block operation, which
 * DesedeCipher chains three times. A key schedule is the key's eight bytes followed by the
 * direction (1 encrypt, 0 decrypt); the block operation itself is the platform's DES.
 */
class DesCipher extends AbstractBlockCipher
{
    /**
     * The 9-int schedule from generateSubkeys; null until initSpec or initParams has run.
     */
    private int[] key;

    public DesCipher()
    {
    }

    /**
     * getAlgorithmName is final and returns this, so a subclass changes the reported name by
     * overriding this method.
     */
    protected String algorithmName()
    {
        return "DES";
    }

    @Override
    protected final String getAlgorithmName()
    {
        return algorithmName();
    }

    @Override
    protected final void initSpec(Key key, AlgorithmParameterSpec params, boolean encryption)
        throws InvalidAlgorithmParameterException, InvalidKeyException
    {
        initWithSpec(key, params, encryption);
    }

    @Override
    protected final void initParams(Key key, AlgorithmParameters algparams, boolean encryption)
        throws InvalidAlgorithmParameterException, InvalidKeyException
    {
        initWithParams(key, algparams, encryption);
    }

    protected void initWithSpec(Key key, AlgorithmParameterSpec params, boolean forEncryption)
        throws InvalidAlgorithmParameterException, InvalidKeyException
    {
        // IV handling applies only to chained modes; an unchained cipher goes straight to loadKey.
        if (this.chained) {
            if (params != null && !(params instanceof IvSpec))
                throw new InvalidAlgorithmParameterException("Invalid parameter. Expecting IvParameterSpec");
            if (params != null) {
                this.paramSpec = params;
                this.iv = ((IvSpec)params).getIv();
            }
            // A null spec, or an IvSpec holding a null IV, gets a random IV of blockSize bytes,
            // and paramSpec is rebuilt to match it.
            if (params == null || this.iv == null)
                generateIv();
        }
        loadKey(key, forEncryption);
    }

    protected void initWithParams(Key key, AlgorithmParameters params, boolean forEncryption)
        throws InvalidAlgorithmParameterException, InvalidKeyException
    {
        if (this.chained) {
            if (params != null && !params.getAlgorithm().equals("DES"))
                throw new InvalidAlgorithmParameterException("Invalid parameter. Expecting DES AlgorithmParameters");
            if (params != null) {
                try {
                    // Any failure to extract an IvParameterSpec, including a wrong spec type, is
                    // reported as InvalidAlgorithmParameterException.
                    this.iv = params.getParameterSpec(javax.crypto.spec.IvParameterSpec.class).getIV();
                    this.paramSpec = new IvSpec(this.iv);
                } catch (Exception e) {
                    throw new InvalidAlgorithmParameterException("IvParameterSpec not from the specified parameters");
                }
            }
            if (params == null || this.iv == null)
                generateIv();
        }
        loadKey(key, forEncryption);
    }

    private void generateIv()
    {
        this.iv = new byte[this.blockSize];
        this.random.nextBytes(iv);
        this.paramSpec = new IvSpec(iv);
    }

    private void loadKey(Key key, boolean forEncryption) throws InvalidKeyException
    {
        byte[] keyBits = key.getEncoded();
        // Only the first 8 bytes are used, so a 24-byte key is accepted and its bytes 0 to 7
        // become the DES key.
        if (keyBits == null || keyBits.length < 8)
            throw new InvalidKeyException("Invalid key length. DES requires 8 byte key");
        this.key = generateSubkeys(new DesKey(keyBits, 0, 8), forEncryption);
    }

    @Override
    protected void encryptBlock(byte[] input, byte[] output)
    {
        System.arraycopy(input, 0, output, 0, 8);
        // Direction comes from schedule[8], set at init, not from which of encryptBlock or
        // decryptBlock is called.
        desBlock(output, key);
    }

    @Override
    protected void decryptBlock(byte[] input, byte[] output)
    {
        System.arraycopy(input, 0, output, 0, 8);
        // The same as encryptBlock; the stored schedule decides whether this encrypts or decrypts.
        desBlock(output, key);
    }

    /**
     * @return the schedule for key in the given direction
     */
    protected int[] generateSubkeys(DesKey key, boolean encrypt)
    {
        byte[] bits = key.getEncoded();
        int[] schedule = new int[9];
        for (int i = 0; i < 8; i++)
            schedule[i] = bits[i] & 0xff;
        schedule[8] = encrypt ? 1 : 0;
        return schedule;
    }

    /**
     * Encrypts or decrypts (as the schedule says) the first eight bytes of block in place.
     */
    protected void desBlock(byte[] block, int[] schedule)
    {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++)
            bits[i] = (byte)schedule[i];
        try {
            // A new platform cipher is created for every block, and any GeneralSecurityException
            // becomes an IllegalStateException.
            Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
            des.init(schedule[8] == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(bits, "DES"));
            // Transforms block[0..7] in place, so block must hold at least 8 bytes.
            des.doFinal(block, 0, 8, block, 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("DES is not available", e);
        }
    }
}
