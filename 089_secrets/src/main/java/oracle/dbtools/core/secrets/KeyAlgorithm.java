package oracle.dbtools.core.secrets;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Mappings to facilitate {@link Key} handling and management in the Secret API.
 */
enum KeyAlgorithm {

    /**
     * A 128-bit key gives 16 bytes. The same byte count also sizes the IV and, once multiplied
     * back by Byte.SIZE, the GCM tag length.
     */
    AES_GCM("AES/GCM/NoPadding", 128 / Byte.SIZE);

    private final String algorithm;
    private final int keySize;

    KeyAlgorithm(String algorithm, int keySize) {
        this.algorithm = algorithm;
        this.keySize = keySize;
    }

    /**
     * Extract algorithm family from full algorithm description.
     *
     * @param algo algorithm description
     * @return algorithm name (such as {@code "AES"})
     */
    private static String family(String algo) {
        // With no slash the whole string is taken as the family, so a bare name such as "AES" maps
        // to itself.
        int slash = algo.indexOf('/');
        return slash == -1 ? algo : algo.substring(0, slash);
    }

    /**
     * Creates and initializes the cipher algorithm.
     *
     * @return fully qualified Java crypto cipher object
     * @throws NoSuchPaddingException   unsupported algorithm (for this JVM)
     * @throws NoSuchAlgorithmException unsupported algorithm (for this JVM)
     */
    public Cipher cipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        // Each call returns a new Cipher, so callers never share cipher state between threads.
        return Cipher.getInstance(algorithm);
    }

    /**
     * Returns parameters specification based on initialization vector.
     *
     * @param iv initialization vector
     * @return Java generic representation of parameter spec
     */
    public AlgorithmParameterSpec parameterSpec(byte[] iv) {
        // The tag length is in bits: 16 bytes times 8 gives a 128-bit tag. The IV length is
        // whatever the caller passes in.
        return new GCMParameterSpec(keySize * Byte.SIZE, iv);
    }

    /**
     * Generate a new random key.
     *
     * @return Java crypto object that represents a new key
     */
    public Key generate() {
        // Key material is keySize random bytes, 16 for AES_GCM.
        byte[] keyMaterial = new byte[keySize];
        SecureRandom random = new SecureRandom();
        random.nextBytes(keyMaterial);
        return toKey(keyMaterial);
    }

    /**
     * Get key size.
     *
     * @return size of each key for this algorithm
     */
    public int keySize() {
        return keySize;
    }

    /**
     * Creates a fully qualified key from key material.
     *
     * @param keyMaterial raw (random) content for the key
     * @return Java crypto object that represents the key
     */
    public Key toKey(byte[] keyMaterial) {
        String algoFamily = family(algorithm);
        // SecretKeySpec wants the family name, such as "AES", not the full "AES/GCM/NoPadding"
        // transformation.
        return new SecretKeySpec(keyMaterial, algoFamily);
    }

}
