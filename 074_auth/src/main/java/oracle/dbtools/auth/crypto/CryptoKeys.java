package oracle.dbtools.auth.crypto;

import java.security.Key;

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
}
