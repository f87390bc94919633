package oracle.dbtools.auth.crypto;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

/**
 * A set of encryption and message authentication keys.
 */
public interface CryptoKeys
{
  /**
   * May be null when no key is configured.
   */
  public Key encryptionKey();

  @Override
  public boolean equals(Object obj);

  @Override
  public int hashCode();
  
  public Key macKey();

  /**
   * @return a builder of keys given as their bytes (an AES encryption key, an HmacSHA512 key)
   */
  public static Builder builder()
  {
    return new Builder();
  }

  public static final class Builder
  {
    Builder()
    {
    }

    public CryptoKeys build()
    {
      return new CryptoKeysBase(encryptionKey, macKey);
    }

    public Builder encryptionKey(byte[] key)
    {
      encryptionKey = key == null ? null : new SecretKeySpec(key, "AES");
      return this;
    }

    public Builder macKey(byte[] key)
    {
      macKey = key == null ? null : new SecretKeySpec(key, "HmacSHA512");
      return this;
    }

    private Key encryptionKey;
    private Key macKey;
  }
}
