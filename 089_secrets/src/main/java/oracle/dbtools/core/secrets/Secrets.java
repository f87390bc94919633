package oracle.dbtools.core.secrets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;

/**
 * Simple APIs to enforce as much protection as possible at every stage in the
 * life of those secrets.
 *
 */
public class Secrets {
    /**
     * Algorithm used to encrypt data and generate initialization vectors and keys.
     */
    private static final KeyAlgorithm ENCRYPTION_ALGORITHM = KeyAlgorithm.AES_GCM;

    /**
     * The master key is created once per JVM, and everything sealed by this instance can only be
     * decrypted in the same process.
     */
    private static final Secrets INSTANCE = new Secrets();

    public static Secrets instance() {
        return INSTANCE;
    }

    private final SecureRandom initializationVector;

    private final Key masterKey;

    /**
     * The key is random and never stored, so protected data cannot outlive the process.
     */
    private Secrets() {
        masterKey = ENCRYPTION_ALGORITHM.generate();
        initializationVector = new SecureRandom();
    }

    /**
     * Decrypts cipher text back to plain text.
     *
     * @param cipherText encrypted content
     * @return original content that we encrypted
     */
    private byte[] decrypt(byte[] cipherText) {
        KeyAlgorithm algo = ENCRYPTION_ALGORITHM;
        // The IV length is the key size, 16 bytes, and encrypt writes it at the front of the
        // cipher text.
        int ivSize = algo.keySize();
        // Layout: the first 16 bytes are the IV, the rest is cipher text plus tag. Input shorter
        // than 16 bytes makes copyOfRange pad with zeros and doFinal fail.
        byte[] iv = Arrays.copyOfRange(cipherText, 0, ivSize);
        AlgorithmParameterSpec parameterSpec = algo.parameterSpec(iv);
        try {
            Cipher cipher = algo.cipher();
            cipher.init(Cipher.DECRYPT_MODE, masterKey, parameterSpec);
            // GCM checks the tag here, so altered cipher text throws and comes back wrapped as
            // SecretException.
            return cipher.doFinal(cipherText, ivSize, cipherText.length - ivSize);
        } catch (GeneralSecurityException e) {
            throw SecretException.of(e);
        }
    }

    /**
     * Encrypts plain text into protected byte array.
     *
     * @param plainText original content to be protected
     * @return ciphered version of original content
     */
    private byte[] encrypt(byte[] plainText) {
        KeyAlgorithm algo = ENCRYPTION_ALGORITHM;
        ByteArrayOutputStream ciphertext = new ByteArrayOutputStream();
        // A fresh random IV is drawn for each encryption, since GCM must never reuse an IV under
        // the same key.
        byte[] iv = new byte[algo.keySize()];
        initializationVector.nextBytes(iv);
        AlgorithmParameterSpec parameterSpec = algo.parameterSpec(iv);
        try {
            Cipher cipher = algo.cipher();
            cipher.init(Cipher.ENCRYPT_MODE, masterKey, parameterSpec);
            // The IV goes first so decrypt can find it at offset 0.
            ciphertext.write(iv);
            // The output is the 16-byte IV plus the plain text length plus a 16-byte tag; for
            // example, 5 plain bytes give 37 bytes.
            ciphertext.write(cipher.doFinal(plainText));
            return ciphertext.toByteArray();
        } catch (GeneralSecurityException | IOException e) {
            throw SecretException.of(e);
        }
    }

    /**
     * Protect a textual secret.
     *
     * @param secret clear text to protect
     * @return synthetic parameter {@code secret} represents the same information
     *         but without making it available anymore. Note that internally, the
     *         same underlying object is used; don't edit it anymore to avoid
     *         inconsistent behavior.
     */
    public TextSecret of(final char[] secret, boolean erase) {
        // A null input gives the shared none() constant, and the erase flag is ignored.
        if (secret == null) {
            return TextSecret.none();
        }
        // We want to erase this as soon as possible, and hence we re-use the
        // API with untyped data.
        byte[] utf8 = utf8(secret);
        try {
            // The bytes are encrypted without being erased here; the finally block erases this
            // temporary buffer itself.
            TextSecret s = of(utf8, false).asText();
            // this will really ensure extra copies of text do not
            // persist in main memory, and memory erasure will reduce further the chances of
            // persisting in some ugly places like garbage-collection (best effort).
            if (erase) {
                // erase the source secret (it's now useless, hence this fits the idea of this
                // api, ensuring it cannot be used for instance in some log content)
                BinarySecret.erase(secret);
            }
            // The caller's char array is only erased if encryption succeeded; on failure it is
            // left intact.
            return s;
        } finally {
            // regardless of the outcome, we made it our responsibility to make sure that
            // there's no obvious trace of this plain text data in main memory.
            BinarySecret.erase(utf8);
        }
    }

    /**
     * Protect a binary secret.
     *
     * @param secret clear data to protect
     * @return synthetic parameter {@code secret} represents the same information
     *         but without making it available anymore. Note that internally, the
     *         same underlying object is used; don't edit it anymore to avoid
     *         inconsistent behavior.
     */
    public BinarySecret of(byte[] secret, boolean erase) {
        if (secret == null) {
            return BinarySecret.none();
        }
        // compute the hashCode to keep the same (wrong) implementation of equals
        int hashCode = Arrays.hashCode(secret);
        // hide the secret in the object, so it is not directly available to any module
        byte[] obfuscated = encrypt(secret);
        // Each secret keeps a reference to this instance's decrypt, so it can only be read back
        // with this master key.
        BinarySecret s = new BinarySecret(hashCode, obfuscated, this::decrypt);
        if (erase) {
            // erase the source secret (it's now useless, hence this fits the idea of this
            // api, ensuring it cannot be used for instance in some log content)
            BinarySecret.erase(secret);
        }
        return s;
    }

    /**
     * Convert clear text to UTF-8 bytes.
     *
     * @param text clear text to protect
     * @return UTF-8 encoded version
     */
    private byte[] utf8(char[] text) {
        CharBuffer chars = CharBuffer.wrap(text);
        ByteBuffer utf8 = StandardCharsets.UTF_8.encode(chars);
        // The encoder's backing array can be longer than the encoded data, so it is cut to
        // limit(). The larger buffer itself is not erased here.
        return Arrays.copyOf(utf8.array(), utf8.limit());
    }

}
