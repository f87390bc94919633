package oracle.dbtools.standalone;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * Salted SHA-512 password hashes, written as {@code {SSHA-512}} followed by the base64 of the
 * 64-byte hash and then the salt.
 */
public final class SSHA {
    static final Charset UTF8 = StandardCharsets.UTF_8;

    private SSHA() {
    }

    /**
     * @return the base64 text of hash followed by salt, with its prefix
     */
    static String encode(final byte[] salt, final byte[] hash) {
        final byte[] both = Arrays.copyOf(hash, hash.length + salt.length);
        System.arraycopy(salt, 0, both, hash.length, salt.length);
        return PREFIX + Base64.getEncoder().encodeToString(both);
    }

    /**
     * @return a new random salt and the hash of the password with it
     */
    static byte[][] encode(final char[] password) {
        final byte[] salt = new byte[SALT_LENGTH];
        RANDOM.nextBytes(salt);
        return new byte[][] { salt, hash(password, salt) };
    }

    /**
     * Reads text made by {@link #encode(byte[], byte[])}.
     *
     * @param hash receives the hash; its length is the hash length
     * @return the salt
     */
    public static byte[] decode(final String text, final byte[] hash) {
        final byte[] both = Base64.getDecoder().decode(text.startsWith(PREFIX) ? text.substring(PREFIX.length()) : text);
        System.arraycopy(both, 0, hash, 0, hash.length);
        return Arrays.copyOfRange(both, hash.length, both.length);
    }

    public static byte[] hash(final char[] password, final byte[] salt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-512");
            final ByteBuffer bytes = UTF8.encode(CharBuffer.wrap(password));
            digest.update(bytes);
            digest.update(salt);
            return digest.digest();
        } catch (final NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String PREFIX = "{SSHA-512}";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int SALT_LENGTH = 16;
}
