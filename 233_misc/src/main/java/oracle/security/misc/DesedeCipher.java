/*
 * Triple DES block engine built on the DES base class. An init method first reads or generates the
 * CBC IV when the cipher is chained, and then loadKeys splits the encoded key into 8-byte DES keys
 * and schedules each one. encryptBlock and decryptBlock run the DES block function three times on
 * one 8-byte block, with the keys in opposite orders. A key of 16 to 23 bytes selects two-key
 * mode, in which the first key is used again in place of the third; init must run before any block
 * call.
 */
package oracle.security.misc;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

/**
 * <p><font face="verdana" size=-1>
 *
 * TripleDES engine.
 *
 * This class only holds algorithm specific information
 * and the algorithm implementation.
 *
 */
class DesedeCipher extends DesCipher
{
    private int[] keyOne;
    private int[] keyTwo;
    private int[] keyThree;
    /**
     * Starts true, but each loadKeys call resets it from the key length.
     */
    private boolean threeKeyMode = true;

    public DesedeCipher()
    {
    }

    @Override
    protected String algorithmName()
    {
        return "DESede";
    }
    /**
     * Init the object with a keySpec
     */
    @Override
    protected void initWithSpec(Key key, AlgorithmParameterSpec params, boolean forEncryption)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        // IV handling applies only to chained modes; an unchained cipher just loads the keys.
        if (this.chained) {
            if (params != null && !(params instanceof IvSpec))
                throw new InvalidAlgorithmParameterException("Invalid parameter. Expecting IvParameterSpec");

            if (params != null) {
                this.paramSpec = params;
                this.iv        = ((IvSpec)params).getIv();
            }

            // With no usable IV, decryption cannot proceed, but encryption makes a fresh random
            // one and records it in paramSpec.
            if (params == null || this.iv == null) {
                if (!forEncryption)
                    throw new InvalidAlgorithmParameterException("IV required for decryption");
                generateIv();
            }
        }
        loadKeys(key, forEncryption);
    }

    /**
     * Init the object with a Parameters
     */
    @Override
    protected void initWithParams(Key key, AlgorithmParameters params, boolean forEncryption)
        throws InvalidAlgorithmParameterException, InvalidKeyException
    {
        if (this.chained) {
            if (params != null && ! params.getAlgorithm().equals("DESede")) {
                throw new InvalidAlgorithmParameterException("Invalid parameter. Expecting DESede AlgorithmParameters");
            }

            if (params != null) {
                try {
                    // The IV is fetched by reflection on IvParameterSpec and its getIV method, so
                    // any failure along the way becomes the same
                    // InvalidAlgorithmParameterException, including a missing class or parameters
                    // that hold no IV spec.
                    AlgorithmParameterSpec spec = params.getParameterSpec(Class.forName("javax.crypto.spec.IvParameterSpec").asSubclass(AlgorithmParameterSpec.class));
                    this.iv        = (byte[]) spec.getClass().getMethod("getIV").invoke(spec);
                    this.paramSpec = new IvSpec(this.iv);
                } catch (Exception e) {
                    throw new InvalidAlgorithmParameterException("IvParameterSpec not from the specified parameters");
                }
            }

            if (params == null || this.iv == null) {
                if (!forEncryption)
                    throw new InvalidAlgorithmParameterException("IV required for decryption");
                generateIv();
            }
        }
        loadKeys(key, forEncryption);
    }

    /**
     * Block encrypt
     */
    @Override
    protected void encryptBlock(byte[] input, byte[] output)
    {
        // Copying first lets the three DES passes work in place on output and leaves input
        // unchanged; both arrays need at least 8 bytes.
        System.arraycopy(input,0,output,0,8);
        desBlock(output, keyOne);
        desBlock(output, keyTwo);

        if (threeKeyMode) {
            desBlock(output, keyThree);
        } else {
            desBlock(output, keyOne);
        }
    }

    /**
     * Block decrypt
     */
    @Override
    protected void decryptBlock(byte[] input, byte[] output)
    {
        System.arraycopy(input,0,output,0,8);

        // Decryption applies the keys in reverse order: the third key (or the first, in two-key
        // mode), then the second, then the first.
        if (threeKeyMode) {
            desBlock(output, keyThree);
        } else {
            desBlock(output, keyOne);
        }

        desBlock(output, keyTwo);
        desBlock(output, keyOne);
    }

    /**
     * Generate the iv if needed
     */
    private void generateIv()
    {
        this.iv        = new byte[this.blockSize];
        this.random.nextBytes(iv);
        this.paramSpec = new IvSpec(iv);
    }

    /**
     * Generate the keys
     */
    private void loadKeys(Key key, boolean forEncryption) throws InvalidKeyException {
        byte[] keyBits = key.getEncoded();

        // Fewer than 16 bytes cannot supply two DES keys, and only the first 24 bytes of a longer
        // key are used. For example, a 16-byte key gives keys at offsets 0 and 8, sets two-key
        // mode and leaves keyThree as it was.
        if (keyBits.length < 16) {
            throw new InvalidKeyException("Invalid key length. DESede requires 24 byte key");
        }

        threeKeyMode = (keyBits.length >= 24);
        int keyLength = 8;

        keyOne = generateSubkeys(new DesKey(keyBits, 0 * keyLength, keyLength),
                                 forEncryption);
        // The middle key is scheduled with the negated forEncryption flag, unlike the two outer
        // keys.
        keyTwo = generateSubkeys(new DesKey(keyBits, 1 * keyLength, keyLength),
                                 !forEncryption);
        if (threeKeyMode) {
            keyThree = generateSubkeys(new DesKey(keyBits, 2 * keyLength, keyLength),
                                       forEncryption);
        }
    }
}
