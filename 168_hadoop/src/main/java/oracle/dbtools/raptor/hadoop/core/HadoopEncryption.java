package oracle.dbtools.raptor.hadoop.core;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class HadoopEncryption
{

  static final String OSCH_CONN_SYSTEM_ID = "oracle.hadoop.connection.system.id";
  static final String OSCH_CONN_ENCRYPTED_PASSWORD =
    "oracle.hadoop.connection.encryptedPassword";
  static final String OSCH_CONN_PASSWORD = "oracle.hadoop.connection.password";

  static final String OLH_CONN_PASSWORD = "oracle.hadoop.loader.connection.password";
  static final String OLH_CONN_SYSTEM_ID = "oracle.hadoop.loader.connection.system.id";
  static final String OLH_CONN_ENCRYPTED_PASSWORD =
    "oracle.hadoop.loader.connection.encryptedPassword";

  static final String BDA_COPY_CONN_PASSWORD = "oracle.hadoop.ctoh.connection.password";
  static final String BDA_COPY_SYSTEM_ID = "oracle.hadoop.ctoh.connection.systemId";
  static final String BDA_COPY_CONN_ENCRYPTED_PASSWORD =
    "oracle.hadoop.ctoh.connection.encrypted.password";

  public static boolean isNullOrEmpty(String arg)
  {
    return arg == null || arg.isEmpty();
  }

  public static String getRandomUUID()
  {
    return UUID.randomUUID().toString();
  }

  public static String encryptPassword(String password, String randomID, byte[] salt)
  {
      if (HadoopEncryption.isNullOrEmpty(password) ||
          HadoopEncryption.isNullOrEmpty(randomID) ||
          null == salt || salt.length == 0) {
          throw new RuntimeException("null input args");
      }
    // build the wrapper from the secret and the given salt
    Wrapper wrapper = null;
    try
    {
      wrapper = Wrapper.newInstance(randomID, salt);
      // encrypt password
      return wrapper.encrypt(password.toCharArray());
    }
    catch (InvalidKeySpecException | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | CharacterCodingException | IllegalBlockSizeException | BadPaddingException e)
    {
      throw new RuntimeException("Unable to encrypt password: ", e);
    }

  }

    public static final class Wrapper {

        private Cipher m_encoder;
        private Cipher m_decoder;
        private AlgorithmParameterSpec m_paramSpec;
        private SecretKey m_key;
        private CharsetEncoder m_charEnc;
        private CharsetDecoder m_charDec;
        private static final int ITERATION_COUNT = 42;

        public static Wrapper newInstance(final String secret, final byte[] salt)
            throws InvalidKeySpecException, NoSuchAlgorithmException {
            if (null == secret || null == salt) {
                throw new IllegalArgumentException("null arguments");
            }
            return new Wrapper(secret, salt);
        }

        /**
         * wrapper's encapsulates both encryption and decryption classes
         *
         * @param secret password token representing the
         *               secret to be used for obfuscation and
         *               de-obfuscation of passwords.
         * @param salt   byte-array (of 8 bytes) to be used
         *               for salting the encryption and de-cryption
         *               algorithms. This array needs to be the same
         *               at both ends and cannot be random as that
         *               defeats the purpose of the salt.
         * @throws java.security.spec.InvalidKeySpecException
         * @throws java.security.NoSuchAlgorithmException
         */

        private Wrapper(final String secret, final byte[] salt) throws InvalidKeySpecException, NoSuchAlgorithmException {
            final KeySpec keySpec = new PBEKeySpec(secret.toCharArray(), salt, ITERATION_COUNT);
            this.m_key =
                SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
            this.m_paramSpec = new PBEParameterSpec(salt, ITERATION_COUNT);
        }

        /**
         * @param secret password to be encrypted
         * @throws InvalidKeyException                if the given key is
         *                                            inappropriate for initializing this cipher
         * @throws InvalidAlgorithmParameterException if the given algorithm parameters are inappropriate for this cipher.
         * @throws NoSuchAlgorithmException           if transformation is null, empty, in an invalid format, or if no Provider supports a
         *                                            CipherSpi implementation for the specified algorithm.
         * @throws NoSuchPaddingException             if transformation contains a padding scheme that is not available.
         * @throws CharacterCodingException           thrown on char set error
         * @throws IllegalBlockSizeException          if this cipher is a block cipher and no padding has been requested
         *                                            (including in Cipher getInstance), but the overall input length is not a multiple
         *                                            of blocksize; if the provider requires input which cannot be processed in this call
         *                                            etc.
         * @throws BadPaddingException                if this cipher is in decryption mode and the input is not properly padded.
         * @returns base64 encoded cipher text (to be supplied back
         *          down stream); and can be decoded with decrypt
         */
        public String encrypt(final char[] secret)
            throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException,
            CharacterCodingException, IllegalBlockSizeException, BadPaddingException {
            if (null == secret || secret.length == 0) {
                throw new IllegalArgumentException("null input value");
            }
            String encryptedText =  null;
            if (m_encoder == null) {
                m_encoder = Cipher.getInstance(m_key.getAlgorithm());
                m_encoder.init(Cipher.ENCRYPT_MODE, m_key, m_paramSpec);
            }
            if (m_charEnc == null) {
                m_charEnc = StandardCharsets.UTF_8.newEncoder();
            }
                // convert the passed in cleartext into a byte array
            ByteBuffer buf = m_charEnc.encode(CharBuffer.wrap(secret));
            byte[] bytes = new byte[buf.limit()];
            buf.get(bytes);
            final byte[] cipherData = m_encoder.doFinal(bytes);
            return Base64.getEncoder().encodeToString(cipherData);
        }

        /**
         * @param secret cipher-text to be decrypted
         * @throws NoSuchAlgorithmException           if transformation is null, empty, in an invalid format, or if no Provider supports a
         *                                            CipherSpi implementation for the specified algorithm.
         * @throws NoSuchPaddingException             if transformation contains a padding scheme that is not available.
         * @throws InvalidKeyException                if the given key is                                             inappropriate for initializing this cipher
         * @throws InvalidAlgorithmParameterException if the given algorithm parameters are inappropriate for this cipher.
         * @throws IllegalBlockSizeException          if this cipher is a block cipher and no padding has been requested                                             (including in Cipher getInstance), but the overall input length is not a multiple                                             of blocksize; if the provider requires input which cannot be processed in this call                                             etc.
         * @throws BadPaddingException                if this cipher is in decryption mode and the input is not properly padded.
         * @throws CharacterCodingException           thrown on char set error
         * @returns cleartext password to the decryption call
         */

        public char[] decrypt(final String secret)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, CharacterCodingException {
            if (isNullOrEmpty(secret)) {
                throw new IllegalArgumentException("null input string");
            }
            if (m_decoder == null) {
                m_decoder = Cipher.getInstance(m_key.getAlgorithm());
                m_decoder.init(Cipher.DECRYPT_MODE, m_key, m_paramSpec);
            }
            // convert the passed in secret into a byte array
            final byte[] bytes = Base64.getDecoder().decode(secret);
            final byte[] ptext = m_decoder.doFinal(bytes);
            if (m_charDec == null) {
                m_charDec = StandardCharsets.UTF_8.newDecoder();
            }
            CharBuffer buf = m_charDec.decode(ByteBuffer.wrap(ptext));
            char[] password = new char[buf.limit()];
            buf.get(password);
            return password;
        }
    }

    public static byte[] getOLHSalt(String name, String passwd) {
        if (isNullOrEmpty(name) || isNullOrEmpty(passwd)) {
            throw new IllegalStateException("cannot construct salt from null values");
        }
        byte[] salt = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        int saltLen = salt.length;
        for (int i = 0; i < name.length(); i++) {
            salt[i % saltLen] = (byte) (name.charAt(i) ^ salt[i % saltLen]);
        }
        for (int i = 0; i < passwd.length(); i++) {
            salt[i % saltLen] = (byte) (passwd.charAt(i) ^ salt[i % saltLen]);
        }
        return salt;
    }

    public static byte[] getOSCHSalt(String instance) {
        if (isNullOrEmpty(instance)) {
            throw new IllegalStateException("null or empty table name");
        }
        byte[] salt = new byte[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        int saltLen = salt.length;
        for (int i = 0; i < instance.length(); i++) {
            salt[i % saltLen] = (byte) (instance.charAt(i) ^ salt[i % saltLen]);
        }
        return salt;
    }

    public static byte[] getCTOHSalt(String inp1, String inp2) {
        String[] comp = {inp1, inp2};
        for (int i = 0; i < comp.length; i++) {
            if (comp[i] == null || comp[i].trim().length() == 0) {
                throw new IllegalStateException("cannot construct salt from null values");
            }
        }
        byte[] salt = new byte[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        int saltLen = salt.length;
        for (String comp1 : comp) {
            byte[] uname = comp1.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < uname.length; i++) {
                salt[i % saltLen] = (byte) (uname[i] ^ salt[i % saltLen]);
            }
        }
        return salt;
    }

}
