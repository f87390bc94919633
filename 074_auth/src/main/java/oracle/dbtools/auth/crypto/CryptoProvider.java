package oracle.dbtools.auth.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Provides the cryptographic primitives (decrypt, encrypt, mac and verify)
 * used to encrypt and sign messages with the configured keys.
 */
@Provides()
public class CryptoProvider
{
  private final CryptoConfiguration conf;
  private final SecureRandom initializationVector;
  private final CryptoKeys keys; 
  
  /**
   * 16 bytes, the AES block size required for a CBC initialization vector.
   */
  static final int IV_KEY_SIZE = 16;
  
  @Inject
  CryptoProvider(CryptoConfiguration conf, CryptoKeys keys)
  {
    // Failing here prevents operations with a null key later.
    if( keys.encryptionKey()==null || keys.macKey()==null ) {
      throw new IllegalArgumentException();
    }
    this.keys = keys;    
    this.initializationVector = new SecureRandom();
    this.conf = conf;
  }
  
  /**
   * Decrypts the given data, whose first {@link #IV_KEY_SIZE} bytes
   * are the initialization vector.
   *  
   * @param ciphertext
   * @return The plaintext encoded in the ciphertext.
   */
  byte[] decrypt(byte[] ciphertext)
  {
    // Layout is IV followed by the encrypted bytes, as written by encrypt.
    byte[] iv = Arrays.copyOfRange(ciphertext, 0, IV_KEY_SIZE);
    IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
    
    try {
      Cipher cipher = conf.cipher();
      cipher.init(Cipher.DECRYPT_MODE, keys.encryptionKey(), ivParameterSpec);
      
      byte[] plaintext = cipher.doFinal(ciphertext, IV_KEY_SIZE, ciphertext.length-IV_KEY_SIZE);
      
      return plaintext;
    }
    catch (GeneralSecurityException e) {
      throw wrap(e); 
    }
  }
  
  /**
   * Encrypts the given data with a random initialization vector,
   * which is written in front of the encrypted bytes.
   * 
   * @param plaintext
   * @return The ciphertext encoding the plaintext.
   */
  byte[] encrypt(byte[] plaintext)
  {
    ByteArrayOutputStream ciphertext = new ByteArrayOutputStream();
    
    // A fresh random IV for every message, so equal plaintexts give different ciphertexts.
    byte[] iv = new byte[IV_KEY_SIZE];
    initializationVector.nextBytes(iv);
    IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
    
    try {
      Cipher cipher = conf.cipher();
      Key encryptionKey = keys.encryptionKey();
      cipher.init(Cipher.ENCRYPT_MODE, encryptionKey, ivParameterSpec);

      // The IV must come first, because decrypt reads it from the first IV_KEY_SIZE bytes.
      ciphertext.write(iv);
      ciphertext.write(cipher.doFinal(plaintext));
      
      return ciphertext.toByteArray();
    }
    catch (GeneralSecurityException e) {
      throw wrap(e); 
    } catch (IOException e) {
      throw wrap(e);
    }
  }

  
  byte[] mac(byte[] content)
  {
    try {
      Mac mac = conf.mac();
      Key macKey = keys.macKey();
      mac.init(macKey);
      byte[] digest = mac.doFinal(content);
      return digest;
    }
    catch (GeneralSecurityException e) {
      throw wrap(e); 
    } 
  }
  
  /**
   * Recomputes the MAC and compares it with MessageDigest.isEqual, so timing does not reveal how
   * many leading bytes matched.
   */
  boolean verify(byte[] content, byte[] digest)
  {
    try {
      Mac mac = conf.mac();
      Key macKey = keys.macKey();
      mac.init(macKey);
      byte[] expected = mac.doFinal(content);
      return MessageDigest.isEqual(expected, digest);
    }
    catch (GeneralSecurityException e) {
      throw wrap(e);
    }
  }
  
  private RuntimeException wrap(Throwable e)
  {
    return new RuntimeException(e);
  }
}
