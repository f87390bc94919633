/*
 * Creates and checks salted SHA-512 password hashes for the file-based users. A stored value is
 * the tag {SSHA-512} followed by the Base64 of the 64-byte hash with the salt appended; encode
 * builds that string and decode splits it back. A hash is the SHA-512 digest of the password's
 * UTF-8 bytes followed by the salt, and verify recomputes it with the stored salt and compares.
 * All hashing goes through one shared MessageDigest under a class lock.
 */
package oracle.dbtools.rt.authentication.file;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.Identifiers;

/**
 * ssha password generation for users
 * 
 */
class SSHA {

  /**
   * @param encoded
   *          the encoded value, prefixed with the SSHA tag
   * @param hashResult
   *          a buffer to store the hash - the caller must allocate a buffer of length equal to {@link #HASH_LENGTH}.
   * @return the salt
   */
  static byte[] decode(final String encoded, final byte[] hashResult) {
    // Whatever follows the first 64 decoded bytes is the salt: an 8-byte salt gives 72 decoded
    // bytes, or 96 Base64 characters. Fewer than 64 decoded bytes makes the salt length negative
    // and throws NegativeArraySizeException.
    final String ssha = encoded.substring(SSHA_TAG.length());
    byte[] result = Base64.base64ToByteArray(ssha);
    final byte[] salt = new byte[result.length - HASH_LENGTH];
    System.arraycopy(result, 0, hashResult, 0, HASH_LENGTH);
    System.arraycopy(result, HASH_LENGTH, salt, 0, result.length - HASH_LENGTH);
    return salt;
  }

  static String encode(final byte[] salt, final byte[] hash) {
    assert (hash.length == HASH_LENGTH);
    byte[] res = new byte[HASH_LENGTH+salt.length];
    System.arraycopy(hash, 0, res, 0, HASH_LENGTH);
    System.arraycopy(salt, 0, res, HASH_LENGTH, salt.length);
    final String encoded = Base64.byteArrayToBase64(res);
    final String out = SSHA_TAG + encoded;
    return out;
  }

  static byte[][] encode(final char[] credentials) {
    final SecureRandom rng = Identifiers.rng();
    final byte[] salt = new byte[SALT_SIZE];
    // Fresh salts are always 8 random bytes, returned with the hash so the caller can pass both to
    // the two-argument encode.
    rng.nextBytes(salt);
    byte[] hash = compute(salt, bytes(credentials));
    return new byte[][] { salt, hash };
  }

  static boolean verify(final byte[] salt, final byte[] hash, final char[] credentials) {
    final byte[] newHash = compute(salt, bytes(credentials));
    return Arrays.equals(hash, newHash);
  }

  private static byte[] bytes(final char[] credentials) {
    final CharBuffer charBuf = CharBuffer.wrap(credentials);
    // Only the encoded bytes are copied out of the encoder's buffer, which can be longer than
    // the encoded content.
    final ByteBuffer byteBuf = UTF8.encode(charBuf);
    final byte[] bytes = new byte[byteBuf.remaining()];
    byteBuf.get(bytes);
    return bytes;
  }

  private static byte[] compute(final byte[] salt, final byte[] password) {
    final byte[] buff = new byte[password.length + salt.length];
    System.arraycopy(password, 0, buff, 0, password.length);
    System.arraycopy(salt, 0, buff, password.length, salt.length);
    byte[] hash = null;
    // MessageDigest is not safe for concurrent use, so the shared instance is locked and reset
    // before each digest.
    synchronized (SSHA.class) {
      md.reset();
      hash = md.digest(buff);
    }
    return hash;
  }

  private static MessageDigest messageDigest() {
    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance("SHA-512");
    } catch (NoSuchAlgorithmException exc) {
    }
    return md;
  }

  static final int HASH_LENGTH = 64;
  static final Charset UTF8 = Charset.forName("UTF-8");
  private static final MessageDigest md = messageDigest();
  private static final int SALT_SIZE = 8;
  private static final String SSHA_TAG = "{SSHA-512}";

}
