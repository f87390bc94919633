/*
 * Hands out message builders that share one serializer, the encryption flag and the
 * CryptoProvider, and decodes incoming message text. A message is URL-safe Base64 of the encrypted
 * payload, a tilde, and URL-safe Base64 of its MAC. decode checks the MAC over the still-encrypted
 * bytes before decrypting, then parses the plaintext with the string serializer into a
 * multi-valued map.
 */
package oracle.dbtools.auth.crypto;

import java.io.ByteArrayInputStream;

import javax.inject.Inject;

import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.MultiAssociativeArray;
import oracle.dbtools.common.util.MultiAssociativeArrays;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Encrypts and signs payloads 
 */
@Provides
public class CryptoMessagesProvider implements CryptoMessages
{
  
  private final boolean encrypt;
  private final CryptoProvider crypto;
  private final MultiAssociativeArrays.Serializer<String, String> serializer = 
      MultiAssociativeArrays.stringSerializer();
  private final Log log;
  
  @Inject
  CryptoMessagesProvider(Log log, CryptoProvider crypto)
  {
    this.log = log;
    this.crypto = crypto;
    // Fixed to true, so decode always decrypts and every builder is told to encrypt.
    this.encrypt = true;
  }

  @Override
  public CryptoMessage.Builder builder()
  {
    return new CryptoMessageBuilder(serializer, encrypt, crypto);
  }

  @Override
  public CryptoMessage.Builder builder(CryptoMessage existing)
  {
    // The copy starts from a fresh builder and takes over the existing message's payload.
    CryptoMessage.Builder builder = builder();
    
    builder.add(existing.payload());
    
    return builder;
  }

  @Override
  public CryptoMessage decode(String ciphertext)
  {
    // expect the ciphertext to be the payload, followed
    // by a tilde separator, followed by the encoded MAC. 
    // The tilde is not a character in the Base64 URL safe alphabet
    String[] sections = ciphertext.split("~");
    // Input that does not split into exactly two sections returns null instead of throwing.
    if( sections.length==2 ) {
      byte[] payload = Base64.safeBase64ToByteArray(sections[0]);
      byte[] hmac = Base64.safeBase64ToByteArray(sections[1]);
      
      // A MAC mismatch returns null. Only failures after the MAC passes, in decrypting or parsing,
      // are thrown as CryptoMessageException.
      if( crypto.verify(payload, hmac) ) {
        
        try {
          byte[] plaintext = encrypt ? crypto.decrypt(payload) : payload;
          MultiAssociativeArray<String, String> values = 
              serializer.read(new ByteArrayInputStream(plaintext));
          return new CryptoMessageImpl(ciphertext, values);
        } catch (Throwable t) {          
          throw new CryptoMessageException(t);
        }
      }
      else {
        log.fine("failed to verify the ciphertext's hmac");
      }
    }
    else {
      log.fine("ciphertext missing ~ delimiter, could not decode");
    }
    return null;
  }
}
