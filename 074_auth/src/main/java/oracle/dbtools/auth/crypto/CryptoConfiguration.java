/*
 * Reads encryption and MAC keys and their algorithm names from a string property map, falling back
 * to AES/CBC/PKCS5Padding and HmacSHA512 when no algorithm is named. The constructor resolves both
 * keys once and passes them to the base class. cipher() and mac() look the algorithm up again on
 * each call. The nested builder collects generated or supplied key text into a new map, and its
 * build() gives a configuration whose properties() can be written back to the store.
 */
package oracle.dbtools.auth.crypto;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.Passwords;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * A set of encryption and message authentication keys, and
 * the algorithms associated with those keys.
 */
@Provides(CryptoConfiguration.class)
public class CryptoConfiguration extends CryptoKeysBase
{
  /**
   * The source map. It may be null, in which case every lookup falls back to a default or to null.
   */
  private final AssociativeArray<String, String> conf;

  /**
   * Appended to an algorithm property name to form the name of the property holding that key, e.g.
   * security.crypto.mac.password.
   */
  private static final String _KEY_SUFFIX = ".password";


  private static final String DEFAULT_ENC_ALGORITHM = "AES/CBC/PKCS5Padding";
  private static final String DEFAULT_MAC_ALGORITHM = "HmacSHA512";

  /**
   * The name of the property for the encryption algorithm, also the
   * prefix of the encryption key property.
   */
  private static final String ENC_ALGORITHM = "security.crypto.enc";

  /**
   * The key size (in bytes) for generated keys.
   */
  private static final int KEY_SIZE = 16;

  
  /**
   * The name of the property in the defaults configuration
   * for the message authentication algorithm, used to create
   * the MAC for encrypted data.  If not present, {@value #DEFAULT_MAC_ALGORITHM}
   * is used. 
   * 
   */
  private static final String MAC_ALGORITHM = "security.crypto.mac";

  public CryptoConfiguration(AssociativeArray<String, String> conf)
  {
    // Keys are resolved before the field is set, so key() reads conf directly. Either key is null
    // when its property is absent.
    super(key(conf,ENC_ALGORITHM), key(conf,MAC_ALGORITHM));
    
    this.conf = conf;
  }
  
  @Inject
  CryptoConfiguration(@Optional Configuration conf)
  {
    // A null Configuration becomes a null map, which the lookups treat as empty.
    this(toAssociativeArray(conf));
  }
  
  /**
   * The returned builder starts empty and copies nothing from this configuration, so build() holds
   * only the keys added to it.
   */
  public Builder builder()
  {
    return new Builder();
  }
  
  /**
   * Returns only the two key properties under their full names, each value null when this
   * configuration lacks it. Algorithm properties are left out.
   */
  public AssociativeArray<String, String> properties()
  {
    String encKeyName = encryptionKeyProperty();
    String encKeyValue = get(conf, encKeyName, null);
    
    String macKeyName = macKeyProperty();
    String macKeyValue = get(conf, macKeyName, null);
    
    AssociativeArray<String,String> props = 
        
    AssociativeArrays.
    asArray(new String[] {
                           encKeyName, encKeyValue,
                           
                           macKeyName, macKeyValue
                           });
    
    return props;
  }

  Cipher cipher() throws NoSuchAlgorithmException, NoSuchPaddingException  
  {
    // A new Cipher is requested on every call rather than one shared instance.
    String algo = get(conf, ENC_ALGORITHM, ALGOS.get(ENC_ALGORITHM));
    Cipher result = Cipher.getInstance(algo);
    
    return result;
  }
  
  Mac mac() throws NoSuchAlgorithmException
  {
    String algo = get(conf, MAC_ALGORITHM, ALGOS.get(MAC_ALGORITHM));
    Mac result = Mac.getInstance(algo);
    return result;
  }

  /**
   * Key text is URL-safe Base64. Text with a leading @ has the @ removed and goes through
   * Passwords.comingIn before decoding.
   */
  private static byte[] decodeKey(String value)
  {
    // decrypt if starts with "@"
    if( value!=null && value.startsWith("@") ) {
      value = value.substring(1);
      value = Passwords.comingIn(value);
    }
    return Base64.safeBase64ToByteArray(value);
  }

  /**
   * Reduces a transformation to the name a SecretKeySpec needs: AES/CBC/PKCS5Padding gives AES,
   * and HmacSHA512, which has no slash, is returned whole.
   */
  private static String family(String algo)
  {
    int slash = algo.indexOf('/');
    if( slash==-1 ) {
      return algo;
    }
    return algo.substring(0,slash);
  }
  
  /**
   * Makes KEY_SIZE (16) random bytes, i.e. a 128-bit key, as URL-safe Base64 text in the form
   * decodeKey reads.
   */
  private static String generatedKey()
  {
    byte[] bytes = new byte[KEY_SIZE];
    
    new SecureRandom().nextBytes(bytes);
    
    return Base64.byteArrayToSafeBase64(bytes);
  }

  
  /**
   * A null map and a missing entry both yield defaultValue.
   */
  private static String get(AssociativeArray<String, String> conf, String name, String defaultValue)
  {
    String value = null;
    if( conf!=null ) {
      value = conf.get(name);
    }
    if( value==null ) {
      value = defaultValue;
    }
    return value;
  }

  /**
   * The algorithm, configured or default, fixes the key's family, and the .password property holds
   * the key. With security.crypto.enc unset, the family is AES and the bytes come from
   * security.crypto.enc.password. Returns null when the map or that property is missing.
   */
  private static Key key(AssociativeArray<String, String> conf, String name)
  {
    String algo = get(conf, name, ALGOS.get(name));
    
    String algoFamily = family(algo);
    
    if( conf!=null ) {
      String text = conf.get(keyName(name));
      if( text!=null ) {
        byte[] keyBytes = decodeKey(text);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, algoFamily);
        return keySpec;
      }
    }
    
    return null;
  }
  

  private static String keyName(String name)
  {
    String propName = name+_KEY_SUFFIX;
    return propName;
  }

  
  /**
   * Reuses the object itself when it is already a map; otherwise copies every named property into
   * a new one.
   */
  private static AssociativeArray<String, String> toAssociativeArray(Configuration conf)
  {

    if( conf==null ) {
      return null;
    }
    
    // if its already an associative array, we don't need a copy
    if( conf instanceof AssociativeArray ) {
      @SuppressWarnings("unchecked")
      AssociativeArray<String,String> properties = (AssociativeArray<String, String>) conf;
      
      return properties;
    }
    
    AssociativeArrays.Builder<String, String> props = AssociativeArrays.builder();
    
    for( String name : conf.propertyNames() ) {
      String value = conf.get(name);
      props.add(name, value);
    }
    
    return props.build();
  }

  static String encryptionKeyProperty()
  {
    return keyName(ENC_ALGORITHM);
  }
  
  static String macKeyProperty()
  {
    return keyName(MAC_ALGORITHM);
  }
  
  /**
   * Default algorithm for each algorithm property, used by get() whenever the map names none.
   */
  private static final AssociativeArray<String,String> ALGOS =
      
  AssociativeArrays.<String,String>builder()
  .add(ENC_ALGORITHM, DEFAULT_ENC_ALGORITHM)
  .add(MAC_ALGORITHM, DEFAULT_MAC_ALGORITHM)
  .build();
  

  public static class Builder
  {
    Builder()
    {
      
    }
    
    public CryptoConfiguration build()
    {
      return new CryptoConfiguration(properties.build());
    }
    
    public Builder generateEncryptionKey()
    {
      return generateKey(ENC_ALGORITHM);
    }
    
    public Builder generateMacKey()
    {
      return generateKey(MAC_ALGORITHM);
    }
    
    public boolean modified()
    {
      return !properties.isEmpty();
    }
    
    private Builder generateKey(String name)
    {
      String propName = keyName(name);
      String generatedKey = generatedKey();
      
      properties.add(propName, generatedKey);
      
      return this;
    }
    
    public Builder encryptionKey(String value)
    {
      String propName = encryptionKeyProperty();
      
      properties.add(propName, value);
      
      return this;
    }
    
    /**
     * Raw bytes are stored as URL-safe Base64, the text form decodeKey turns back into bytes.
     */
    public Builder encryptionKey(byte[] value)
    {
      String text = Base64.byteArrayToSafeBase64(value);
      return encryptionKey(text);
    }

    public Builder macKey(byte[] value)
    {
      String text = Base64.byteArrayToSafeBase64(value);
      return macKey(text);
    }
    
    public Builder macKey(String value)
    {
      String propName = macKeyProperty();
      
      properties.add(propName, value);
      
      return this;
    }
    
    private final AssociativeArrays.Builder<String, String> properties = AssociativeArrays.builder();
  }
}
