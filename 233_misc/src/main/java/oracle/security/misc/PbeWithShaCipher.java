/*
 * Password-based triple DES cipher. init turns a password key, a salt and an iteration count into
 * 32 bytes through a chain of HMAC-SHA1 calls. It takes the first 24 bytes as the key and the last
 * 8 as the CBC IV, and initializes an inner 3DES/CBC/PKCS5Padding engine with them. Every other
 * operation forwards to that engine, so init must run first. The HMAC code reuses SHA-1 digest
 * objects through a static pool shared by all instances.
 */
package oracle.security.misc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.EmptyStackException;
import java.util.Random;
import java.util.Stack;

public class PbeWithShaCipher extends CipherEngine
{
    private CryptoCipher engine;

    private AlgorithmParameters params;

    /**
     * KEY_LENGTH is the triple DES key size taken from the front of the derived bytes, BLOCK_SIZE
     * is the IV size taken from their end, and DIGEST_LENGTH is the SHA-1 output size.
     */
    private static final int KEY_LENGTH    = 24;
    private static final int BLOCK_SIZE    = 8;
    private static final int DIGEST_LENGTH = 20;

    /**
     * Pool of MessageDigest objects that hmacSha1 pops from and pushes back to, so repeated HMAC
     * calls avoid fresh getInstance lookups.
     */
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
        // Parameters come from the inner engine, not from the params field set by init.
        return this.engine.getParameters();
    }

    /**
     * Inits this Cipher with the key.
     */
    @Override
    protected void init(int mode, Key key, Random random) throws InvalidKeyException
    {
        try {
            // A null spec passes the type check and leads to a random salt, so a parameter failure
            // here is reported as InternalError.
            this.init(mode, key, (AlgorithmParameterSpec)null, random);
        } catch (InvalidAlgorithmParameterException e) {
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * Inits the cipher object with / key and parameter.
     */
    @Override
    protected void init(int mode, Key key,
                        AlgorithmParameterSpec params, Random random)
        throws InvalidAlgorithmParameterException, InvalidKeyException
    {
        if (key == null) {
            throw new InvalidKeyException("Missing password");
        }

        if (params != null && !(params instanceof PbeParamSpec)) {
            throw new InvalidAlgorithmParameterException("parameter is not PBEParameterSpec");
        }

        // Any failure in the engine lookup, the derivation or the engine init becomes an
        // InvalidAlgorithmParameterException carrying the original message; this includes an
        // iteration count below 1, which breaks the array of per-iteration results.
        try {
            this.engine = CryptoCipher.getInstance("3DES/CBC/PKCS5Padding");

            // Without a spec, the salt is one engine block of random bytes, taken from a new
            // SecureRandom if none is given, and the iteration count is 12.
            if (params == null) {
                if (random == null)
                    random = new SecureRandom();

                byte[] salt = new byte[this.engine.getBlockSize()];
                random.nextBytes(salt);

                params = new PbeParamSpec(salt, 12);
            }

            byte[] key_iv_bits = deriveKeyBytes (key, (PbeParamSpec) params);

            IvSpec ivSpec = extractIv(key_iv_bits);
            DesedeKey derivedKey = toDesKey(key_iv_bits);

            this.engine.init(mode, derivedKey, ivSpec, random);

        } catch (Exception e) {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }
    }

    /**
     * Inits the cipher object with / key and parameter.
     */
    @Override
    protected void init(int mode, Key key, AlgorithmParameters params, Random random)
        throws InvalidAlgorithmParameterException, InvalidKeyException
    {
        if (params != null && !params.getAlgorithm().equals("PBE")) {
            throw new InvalidAlgorithmParameterException("AlgorithmParameter is not of PBE");
        }
        try {
            // The given parameters are kept in the params field, and their salt and iteration
            // count are copied into a PbeParamSpec for the spec-based init; null parameters fall
            // through to random salt generation.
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
     */
    @Override
    protected byte[] update(byte[] input, int offset, int len)
    {
        return this.engine.update(input, offset, len);
    }

    /**
     * Continues a multiple-part encryption or decryption,
     * depending on how this cipher was initialized, storing
     * the result in the output buffer.
     */
    @Override
    protected int update(byte[] input, int offset, int len, byte[] output, int outEp)
        throws CipherException
    {
        return this.engine.update(input, offset, len, output, outEp);
    }

    /**
     * Finalize the operation, inputs point is processed.
     */
    @Override
    protected byte[] doFinal(byte[] input, int offset, int len)
        throws BadPaddingException, IllegalBlockSizeException
    {
        return this.engine.doFinal(input, offset, len);
    }

    /**
     * Finalize the operation, inputs point is processed.
     */
    @Override
    protected int doFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
        throws BadPaddingException, IllegalBlockSizeException, CipherException
    {
        return this.engine.doFinal(input, offset, len, output, outputOffset);
    }

    /**
     * Derives key and iv bytes by chaining HMAC-SHA1 over the salt and a
     * block counter (starting at 0), XOR-ing all iteration results per block.
     */
    private byte[] deriveKeyBytes(Key passwordKey, PbeParamSpec param) throws IOException, NoSuchAlgorithmException {
        byte[] salt     = param.getSalt();
        byte[] password = passwordKey.getEncoded();
        int iterations  = param.getIterationCount();

        // With an 8-byte engine block, 32 bytes are needed: that is ceil(32/20) = 2 digest blocks,
        // and only 32 - 20 = 12 bytes of the second block are used.
        int numberOfBytesNeeded = KEY_LENGTH + this.engine.getBlockSize();
        int numberOfDigestBlocks = (int)Math.ceil((double)numberOfBytesNeeded/DIGEST_LENGTH);
        int lastDigestBytes = numberOfBytesNeeded - (numberOfDigestBlocks -1)*DIGEST_LENGTH;

        byte[] key      = new byte[numberOfBytesNeeded];
        byte[][] t      = new byte[numberOfDigestBlocks][DIGEST_LENGTH];
        // u keeps every iteration's HMAC for the current block, one row per iteration, and t keeps
        // each block's XOR of those rows.
        byte[][] u      = new byte[iterations][DIGEST_LENGTH];
        byte[] concatedSaltAndCount = new byte[salt.length+4];

        for (int i=0; i<salt.length; i++) {
            concatedSaltAndCount[i] = salt[i];
        }
        for (int i = 0; i < numberOfDigestBlocks; i++) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(4);
            // The block index is written after the salt as a 4-byte big-endian integer, starting
            // from 0 for the first block.
            new DataOutputStream(baos).writeInt(i);
            byte[] counter = baos.toByteArray();

            for (int j=0; j<4; j++) {
                concatedSaltAndCount[salt.length + j] = counter[j];
            }
            // The first HMAC covers the salt plus the counter, and each later one covers the
            // previous HMAC output; all of them are keyed by the password.
            u[0] = hmacSha1(password, concatedSaltAndCount);

            for (int j = 1; j < iterations; j++) {
                u[j] = hmacSha1(password, u[j -1]);
            }

            for (int k = 0; k < DIGEST_LENGTH; k++) {
                t[i][k] = u[0][k];
            }

            // Each output block is the XOR of all iteration outputs, so a count of 1 yields just
            // u[0].
            for (int j = 1; j < iterations; j++) {
                for (int k = 0; k < DIGEST_LENGTH; k++) {
                    t[i][k] ^= u[j][k];
                }
            }
        }

        // The decrement turns the block count into the index of the last block: the blocks before
        // it are copied whole, and only lastDigestBytes are taken from it.
        numberOfDigestBlocks--;
        int pos = 0;
        for (int i=0; i<numberOfDigestBlocks; i++) {
            for (int j=0; j<DIGEST_LENGTH; j++) {
                key[pos++]=t[i][j];
            }
        }
        for (int i=0; i<lastDigestBytes; i++) {
            key[pos++] = t[numberOfDigestBlocks][i];
        }

        return key;
    }

    private DesedeKey toDesKey(byte[] key_iv_bits) {
        byte[] keyBits = new byte[KEY_LENGTH];
        // The first 24 derived bytes form the key; in a 32-byte buffer, bytes 24 to 31 are left
        // for the IV.
        System.arraycopy(key_iv_bits, 0, keyBits, 0, KEY_LENGTH);
        return new DesedeKey(keyBits);
    }

    private IvSpec extractIv(byte[] key_iv_bits) {
        // The IV is the last 8 bytes of the derived buffer, whatever its length.
        return new IvSpec(key_iv_bits, key_iv_bits.length - BLOCK_SIZE, BLOCK_SIZE);
    }

    /**
     * HMAC-SHA1 of data under keyBytes, using a pooled digest.
     */
    static byte[] hmacSha1(byte[] keyBytes, byte[] data) throws NoSuchAlgorithmException
    {
        MessageDigest sha = null;

        // empty() and pop() are separate calls on a pool shared between threads, so another thread
        // may drain it in between; the caught EmptyStackException then leaves sha null and a new
        // digest is made.
        try {
            if (!digestPool.empty()) {
                sha = (MessageDigest)digestPool.pop();
            }
        } catch (EmptyStackException e) {}

        if (sha == null) {
            // "SHA" is the standard Java name for SHA-1, which gives the 20-byte output that the
            // outer pad expects.
            sha = MessageDigest.getInstance("SHA");
        } else {
            sha.reset();
        }

        byte[] k_ipad = new byte[64 + data.length];
        byte[] k_opad = new byte[DIGEST_LENGTH + 64];

        // As HMAC requires, a key longer than the 64-byte SHA-1 block is first hashed down to 20
        // bytes.
        if (keyBytes.length > 64) {
            sha.reset();
            keyBytes = sha.digest(keyBytes);
        }
        for (int i=0; i<keyBytes.length; i++) {
            k_ipad[i] = (byte) (keyBytes[i]^0x36);
            k_opad[i] = (byte) (keyBytes[i]^0x5C);
        }
        // A shorter key is padded with zeros to 64 bytes, and after the XOR those positions hold
        // the pad constants themselves.
        for (int i=keyBytes.length; i<64; i++) {
            k_ipad[i] = 0x36;
            k_opad[i] = 0x5C;
        }

        // The inner input is (key XOR 0x36) followed by the data; its hash is then appended to
        // (key XOR 0x5C) to form the 84-byte outer input.
        for (int i =0; i< data.length; i++ ) {
            k_ipad[i+64] = data[i];
        }

        sha.reset();
        byte[] h_k_ipad_m = sha.digest(k_ipad);

        int j=0;
        for (int i=64; i<k_opad.length; i++) {
            k_opad[i] = h_k_ipad_m[j++];
        }

        sha.reset();
        byte[] h_k_opad_h_k_ipad_m = sha.digest(k_opad);

        // Returns the digest to the shared pool for the next call.
        digestPool.push(sha);

        return h_k_opad_h_k_ipad_m;
    }
}
