package oracle.security.misc;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.EmptyStackException;
import java.util.Random;
import java.util.Stack;

/**
 * <p><font face="verdana" size=-1>
 *
 * This class is used by the transformation layer to handle
 * Password Based encryption/decryption
 */

class PbeCipher extends CipherEngine
{
    private CryptoCipher engine;
    private MessageDigest digest = null;
    private AlgorithmParameters params;
    private static int BLOCK_SIZE = 8;

    static Stack digestPool = new Stack();

    /**
     * Modes is used only for the compatibility with the
     * transformation layer.
     */
    @Override
    protected void setMode(String mode) {}

    /**
     * Same as above, but for paddings.
     */
    @Override
    protected void setPadding(String padding) {}

    /**
     * Returns the block size in bytes.
     */
    @Override
    protected int getBlockSize()
    {
        return this.engine.getBlockSize();
    }

    /**
     * Returns,if decrypting, the number of bytes that would be
     * produced by a "process" or finale on the next input of
     * inputLen bytes.
     * When encrypting, returns the exact number of bytes that
     * would be  produced by a "process" or finale on the next
     * input  of inputLen bytes. This includes padding.
     * @param inputLen the size of the next update input
     */
    @Override
    protected int getOutputSize(int inputLen)
    {
        return this.engine.getOutputSize(inputLen);
    }

    /**
     * Returns the Initialization Vector.
     */
    @Override
    protected byte[] getIV()
    {
        return this.engine.getIV();
    }

    /**
     * Returns the parameter used to initialize this cipher.
     */
    @Override
    protected AlgorithmParameters getParameters()
    {
        return this.engine.getParameters();
    }

    /**
     * Always fails: this cipher requires algorithm parameters.
     */
    @Override
    protected void init(int mode, Key key, Random random) throws InvalidKeyException
    {
        throw new InvalidKeyException("AlgorithmParameter is required.");
    }

    /**
     * Inits the cipher object with / key and parameter.
     */
    @Override
    protected void init(int mode, Key key,
                        AlgorithmParameterSpec params, Random random)
        throws InvalidAlgorithmParameterException, InvalidKeyException
    {
        if (key == null || !(key instanceof PbeKey || key instanceof DesKey)) {
            throw new InvalidKeyException("Missing password");
        }

        if (params != null && !(params instanceof PbeParamSpec)) {
            throw new InvalidAlgorithmParameterException("parameter is not PBEParameterSpec");
        }

        try {
            try {
                if (!digestPool.empty()) {
                    this.digest = (MessageDigest)digestPool.pop();
                }
            }
            catch (EmptyStackException e) {}

            if (this.digest == null) {
                this.digest = MessageDigest.getInstance("MD5");
            } else {
                this.digest.reset();
            }

            this.engine = CryptoCipher.getInstance("DES/CBC/PKCS5Padding");

            if (params == null) {
                if (random == null)
                    random = new SecureRandom();

                byte[] salt = new byte[this.engine.getBlockSize()];
                random.nextBytes(salt);

                params = new PbeParamSpec(salt, 12);
            }

            if (this.params == null) {
                this.params = AlgorithmParameters.getInstance("PBE");
                this.params.init(params);
            }

            byte[] key_iv_bits = deriveKeyBytes (key, (PbeParamSpec) params);

            IvSpec ivSpec = extractIv(key_iv_bits);
            DesKey derivedKey = toDesKey(key_iv_bits);

            this.engine.init(mode, derivedKey, ivSpec, random);

        } catch (Exception e) {
            throw new InvalidAlgorithmParameterException("cannot initialize PBE");
        }
    }

    /**
     * Inits the cipher object with / key and parameter.
     */
    @Override
    protected void init(int mode,
                        Key key,
                        AlgorithmParameters params,
                        Random random)
        throws InvalidAlgorithmParameterException, InvalidKeyException
    {
        if (params != null && !params.getAlgorithm().equals("PBE")) {
            throw new InvalidAlgorithmParameterException("AlgorithmParameter is not of PBE");
        }
        try {
            this.params = params;
            AlgorithmParameterSpec spec = null;

            if (params != null) {
                javax.crypto.spec.PBEParameterSpec pbe = params.getParameterSpec(Class.forName("javax.crypto.spec.PBEParameterSpec").asSubclass(javax.crypto.spec.PBEParameterSpec.class));
                spec = new PbeParamSpec(pbe.getSalt(), pbe.getIterationCount());
            }
            init(mode, key, spec, random);
        } catch (InvalidParameterSpecException e) {
            throw new InvalidAlgorithmParameterException("AlgorithmParameter is not of PBE");
        } catch (ClassNotFoundException e1) {
            throw new InternalError("PBEParameterSpec is not found");
        }
    }

    /**
     * Continues a multiple-part encryption or decryption,
     * depending on how this cipher was initialized.
     * @param input the data.
     * @param offset first byte to consider
     * @param len number of byte to be processed
     * @return a new buffer with the result.
     */
    @Override
    protected byte[] update(byte[] input,
                            int offset,
                            int len)
    {
        return this.engine.update(input, offset, len);
    }

    /**
     * Continues a multiple-part encryption or decryption,
     * depending on how this cipher was initialized, storing
     * the result in the output buffer.
     * @param input the data.
     * @param offset first byte to consider
     * @param len number of byte to be processed
     * @param output buffer for the result
     * @param outEp offset in the output buffer
     * @return the number of bytes stored in output.
     */
    @Override
    protected int update(byte[] input,
                         int offset,
                         int len,
                         byte[] output,
                         int outEp)
        throws CipherException
    {
        return this.engine.update(input, offset, len, output, outEp);
    }

    /**
     * Finalize the operation, inputs point is processed.
     * @param input input bytes
     * @param offset offset where to start the processing
     * @param len number of byte to be processed
     * @return a new buffer with the result.
     */
    @Override
    protected byte[] doFinal(byte[] input,
                             int offset,
                             int len)
        throws BadPaddingException, IllegalBlockSizeException
    {
        return this.engine.doFinal(input, offset, len);
    }

    /**
     * Finalize the operation, inputs point is processed.
     * @param input the input data
     * @param offset the offset where to start
     * @param len number of byte to be processed
     * @param output buffer for the result
     * @param outputOffset offset in the output buffer
     * @return the number of bytes stored in output.
     */
    @Override
    protected int doFinal(byte[] input,
                          int offset,
                          int len,
                          byte[] output,
                          int outputOffset)
        throws BadPaddingException, IllegalBlockSizeException, CipherException
    {
        return this.engine.doFinal(input, offset, len, output, outputOffset);
    }

    /**
     * Derives a key to be used for encoding.
     */
    private byte[] deriveKeyBytes(Key passwordKey, PbeParamSpec param)
    {
        byte[] password = passwordKey.getEncoded();
        byte[] salt     = param.getSalt();
        int iterations  = param.getIterationCount();
        int digestLength= this.digest.getDigestLength();
        int length      = digestLength > password.length + salt.length ?
                          digestLength : password.length + salt.length;
        byte[] key      = new byte[length];

        System.arraycopy(password, 0, key, 0, password.length);
        System.arraycopy(salt,     0, key, password.length, salt.length);

        this.digest.reset();
        for (int i = 0; i < iterations; i++) {
            key = this.digest.digest(key);
        }

        digestPool.push(this.digest);
        this.digest = null;

        return key;
    }

    private DesKey toDesKey(byte[] key_iv_bits) {
        byte[] keyBits = new byte[BLOCK_SIZE];
        System.arraycopy(key_iv_bits, 0, keyBits, 0, BLOCK_SIZE);
        return new DesKey(keyBits);
    }

    private IvSpec extractIv(byte[] key_iv_bits) {
        return new IvSpec(key_iv_bits, key_iv_bits.length - BLOCK_SIZE, BLOCK_SIZE);
    }
}
