package oracle.jdevimpl.db.adapter;

import oracle.dbtools.connections.StringReferencePair;
import oracle.dbtools.connections.security.ReferenceWorker;
import oracle.dbtools.connections.security.SecureReferenceData;
import oracle.dbtools.connections.security.SecureReferencePair;

/**
 * Implements the legacy obfuscation scheme,
 *  used to decode old passwords.
 */
public class LegacyWorker 
       extends ReferenceWorker<char[]> 
{
  /**
   * Create a worker solely for decoding.
   * 
   * @return new worker; not null
   */
  public static ReferenceWorker<char[]> createLegacyWorker() {
    return new LegacyWorker();
  }

  /**
   * Create an instance of the worker.
   */
  private LegacyWorker() {
    super();
  }

  /**
   * Obfuscate the data.
   * 
   * @param key key; not null
   * @param data value; not null
   * @return obfuscated value
   */
  protected SecureReferenceData<char[]> encryptValue(final String key,
                                                     final char[] data,
                                                     final String providerName)
  {
    final String result;

    // Values are stored in string form, so the char array becomes a String for the duration of
    // encoding.
    result = DatabaseProviderHelperImplementation.goingOut(new String(data));
    return (SecureReferencePair.convertToSecureReference(new StringReferencePair(key, result)).getValue());
  }

  /**
   * Deobfuscate the data.
   * 
   * @param key key for the encrypted reference; not null
   * @param data encrypted value; not null
   * @return decrypted value, might be null
   */
  protected char[] decryptValue(final String key,
                                final SecureReferenceData<char[]> data,
                                final String providerName)
  {
    final String depass;
    final char[] result;

    // The inverse of goingOut; may yield null, which is passed on as a null result instead of an
    // empty array.
    depass = 
      DatabaseProviderHelperImplementation.comingIn(new String(data.getValue()));
    result = depass == null ? null : depass.toCharArray();
    return result;
  }
}
