/*
 * Turns secret values into string addresses for a JNDI reference and back. Subclasses supply
 * encryptValue, and encrypt wraps its result in a StringRefAddr under the same key. decrypt only
 * unwraps StringRefAddr content before calling decryptValue, whose base version returns null. The
 * factory methods offer a worker that stores nothing, a legacy worker that delegates to
 * DatabaseProviderHelper, and a password-based worker keyed by a caller-supplied string.
 */
package oracle.jdevimpl.db.adapter;

import java.security.spec.AlgorithmParameterSpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.naming.RefAddr;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;
import javax.xml.bind.DatatypeConverter;

import oracle.javatools.annotations.Concealed;
import oracle.jdeveloper.db.adapter.DatabaseProviderFactory;

@Concealed
public abstract class ReferenceWorker {
  /**
   * The class name serves as the map key under which callers pass a worker in a parameter map.
   */
  public static final String KEY = ReferenceWorker.class.getName();

  public abstract String encryptValue(String key, char[] value, String name);
  public final RefAddr encrypt(String key, char[] value, String name) {
    return new StringRefAddr(key, encryptValue(key, value, name));
  }

  public char[] decryptValue(String key, String value, String name) {
    return null;
  }
  public final char[] decrypt(RefAddr addr, String name) {
    return addr instanceof StringRefAddr
      ? decryptValue(addr.getType(), (String)addr.getContent(), name) : null;
  }

  /**
   * The base and password-based workers report DatabaseProviderFactory1212, while the legacy
   * worker overrides this to DatabaseProviderFactory.
   */
  public Class<? extends ObjectFactory> getFactoryClass() {
    return DatabaseProviderFactory1212.class;
  }

  /**
   * encryptValue returns null, so encrypt gives a StringRefAddr with null content, and the
   * inherited decryptValue also returns null.
   */
  public static ReferenceWorker createNullWorker() {
    return new ReferenceWorker() {
      @Override
      public String encryptValue(String key, char[] value, String name) {
        return null;
      }
    };
  }

  public static ReferenceWorker createDefaultWorker(String key) {
    return new PBEWorker(key);
  }

  public static ReferenceWorker createLegacyWorker() {
    return new LegacyWorker();
  }

  private static class LegacyWorker extends ReferenceWorker {

    @Override
    public Class<? extends ObjectFactory> getFactoryClass() {
      return DatabaseProviderFactory.class;
    }

    @Override
    public char[] decryptValue(String key, String value, String name) {
      // comingIn may return null, which is passed on as null instead of being converted to chars.
      value = DatabaseProviderHelper.comingIn(value);
      return value == null ? null : value.toCharArray();
    }

    @Override
    public String encryptValue(String key, char[] value, String name) {
      return DatabaseProviderHelper.goingOut(new String(value));
    }

  }

  private static class PBEWorker extends ReferenceWorker {

    private final AlgorithmParameterSpec m_paramSpec;
    private final SecretKey m_key;

    /**
     * Each cipher is built and initialised on first use, then reused by later calls in the same
     * mode.
     */
    private Cipher m_encoder;
    private Cipher m_decoder;

    /**
     * Derives a PBEWithMD5AndDES key from the string, using a fixed salt and iteration count for
     * both the key and the cipher parameters. Any failure, including a null key, is logged and
     * leaves m_key null. After that, encryptValue returns null and decryptValue falls back to the
     * base null.
     */
    public PBEWorker(String key) {
      PBEParameterSpec paramSpec = null;
      SecretKey sk = null;
      try {
        byte[] salt = {
            (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
            (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
          };
        int iterations = 42;
        PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray(), salt, iterations);
        sk = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
        paramSpec = new PBEParameterSpec(salt, iterations);
      } catch (Exception ex) {
        DatabaseProviderHelper.getLogger().log(Level.SEVERE, "setup failure", ex);
      }
      m_paramSpec = paramSpec;
      m_key = sk;
    }

    @Override
    public String encryptValue(String key, char[] value, String name) {
      String result = null;
      if (m_key != null) {
        try {
          if (m_encoder == null) {
            m_encoder = Cipher.getInstance(m_key.getAlgorithm());
            m_encoder.init(Cipher.ENCRYPT_MODE, m_key, m_paramSpec);
          }
          // The text is encoded as UTF-8, encrypted, then printed as Base64, so the stored form is
          // plain text. decryptValue undoes these steps in reverse order.
          byte[] decoded = new String(value).getBytes("UTF8");
          byte[] encoded = m_encoder.doFinal(decoded);
          Thread thread = Thread.currentThread();
          ClassLoader copy = thread.getContextClassLoader();
          // The caller's context class loader is swapped out for this class's loader only around
          // the Base64 call. The finally block restores it even when conversion throws.
          try {
            // resolve DatatypeConverter through this class's loader
            thread.setContextClassLoader(getClass().getClassLoader());
            result = DatatypeConverter.printBase64Binary(encoded);
          } finally {
            thread.setContextClassLoader(copy);
          }
        } catch (Exception ex) {
          Logger log = DatabaseProviderHelper.getLogger();
          String msg = "Password encryption failed for connection " + name;
          log.severe(msg);
          log.log(Level.FINE, msg, ex);
          // Dropping the cipher after any failure makes the next call build and initialise a new
          // one instead of reusing this instance.
          m_encoder = null;
        }
      }
      return result;
    }

    @Override
    public char[] decryptValue(String key, String value, String name) {
      char[] result = null;
      if (m_key != null) {
        try {
          if (m_decoder == null) {
            m_decoder = Cipher.getInstance(m_key.getAlgorithm());
            m_decoder.init(Cipher.DECRYPT_MODE, m_key, m_paramSpec);
          }
          byte[] decoded;
          Thread thread = Thread.currentThread();
          ClassLoader copy = thread.getContextClassLoader();
          try {
            // resolve DatatypeConverter through this class's loader
            thread.setContextClassLoader(getClass().getClassLoader());
            decoded = DatatypeConverter.parseBase64Binary(value);
          } finally {
            thread.setContextClassLoader(copy);
          }
          byte[] encoded = m_decoder.doFinal(decoded);
          result = new String(encoded, "UTF8").toCharArray();
        } catch (Exception ex) {
          Logger log = DatabaseProviderHelper.getLogger();
          String msg = "Password decryption failed for connection " + name;
          log.severe(msg);
          log.log(Level.FINE, msg, ex);
          m_decoder = null;
        }
      }
      // When the key is missing, or decoding or decryption fails, the base decryptValue supplies
      // the result, which is null.
      if (result == null) {
        result = super.decryptValue(key, value, name);
      }
      return result;
    }

  }

}
