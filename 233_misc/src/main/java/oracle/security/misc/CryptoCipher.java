package oracle.security.misc;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

/**
   This class encrypts and decrypts data with the given key and algorithm.
*/
public class CryptoCipher {

    /* Operation mode constants passed to init()   */
    public static final int ENCRYPT_MODE = 1;
    public static final int DECRYPT_MODE = 2;
    public static final int WRAP_MODE = 3;
    public static final int UNWRAP_MODE = 4;

    /* KeyType constants   */
    public static final int PUBLIC_KEY_MODE = 5;
    public static final int PRIVATE_KEY_MODE = 6;
    public static final int SECRET_KEY_MODE = 7;

    private static final String PROVIDER_NAME = "Oracle";
    private final CipherEngine engine;
    private boolean initialized = false;
    private String algorithm;

    protected CryptoCipher(CipherEngine engine, String algorithm)
    {
      this.engine = engine;
      this.algorithm = algorithm;
    }

    @Override
    public String toString()
    {
      return "Cipher object:" + algorithm;
    }

   /**
    * Returns the algorithm name of this Cipher object.
    */
    public String getAlgorithm()
    {
      return this.algorithm;
    }

   /**
    * Returns the provider name of this Cipher object.
    */
    public String getProvider()
    {
      return PROVIDER_NAME;
    }

    /**
     Creates a Cipher object; only PBE, DES and DESede
     algorithms are supported.
     @param algorithm   Algorithm of encryption and decryption
    */
    public static CryptoCipher getInstance(String algorithm)
       throws NoSuchAlgorithmException
    {
      try {
        // keeps the provider catch below valid for the compiler
        if (false)
          throw (NoSuchProviderException) null;
        return getInstance(algorithm, PROVIDER_NAME);
      } catch (NoSuchProviderException e) {
        throw new NoSuchAlgorithmException("Algorithm not found. [Cipher."
                                            + algorithm + "]");
      }
    }

    public static CryptoCipher getInstance(String algorithm, String provider)
       throws NoSuchAlgorithmException
    {
        CipherEngine engine = lookupEngine(algorithm);

        if (engine != null)
            return new CryptoCipher(engine, algorithm);
        else
            throw new NoSuchAlgorithmException("Unknown algorithm");
    }

     /**
      * Unwraps a key, given its encrypted bytes, and the algorithm
      * associated with the key. <code>wrappingKey</code> is the
      * key with which the to-be-unwrapped key was wrapped.
      *
      * @param wrappedKey the bytes of the key to be unwrapped
      * @param wrappedKeyAlgorithm the algorithm associated with the wrapped key
      * @param wrappedKeyType one of <code>SECRET_KEY</code>,
      *  <code>PRIVATE_KEY</code>,
      * or <code>PUBLIC_KEY</code>
      *
      * @return the unwrapped key
      */
  public final Key unwrap(byte[] wrappedKey, String wrappedKeyAlgorithm,
                          int wrappedKeyType) throws NoSuchAlgorithmException
  {
    return engine.unwrap(wrappedKey, wrappedKeyAlgorithm, wrappedKeyType);
  }

     /**
      * Wraps the given key.
      *
      * @param key the key to wrap
      */
  public final byte[] wrap(Key key) throws InvalidKeyException
  {
    return engine.wrap(key);
  }

  /**
   * Returns the BlockSize of this Cipher object
  */

  public final int getBlockSize()
  {
    return engine.getBlockSize();
  }

    /**
      Returns the appropriate output buffer needed for update and
      doFinal.

      @param inputLen   Input buffer size
      @return  Output buffer size of update and doFinal method
    */
  public final int getOutputSize(int inputLen)
  {
    if(!initialized)
      throw new IllegalStateException("Object has not been initialized");

    if(inputLen < 0)
      throw new IllegalArgumentException("Input size must be >= 0");

    return engine.getOutputSize(inputLen);
  }

  /**
   * Returns the InitVector of this Cipher object
  */

  public final byte[] getIV()
  {
    return engine.getIV();
  }

  /**
   * Returns the parameters of this Cipher object
  */

  public final AlgorithmParameters getParameters()
  {
    return engine.getParameters();
  }

  /**
   Initializes the Cipher object

   @param  mode   The operation mode
   @param  key The secret key
  */
  public final void init(int mode, Key key) throws InvalidKeyException
  {
    engine.init(mode, key, new SecureRandom());
    initialized = true;
  }

  /**
   Initializes the Cipher object

   @param  mode       The operation mode
   @param  key        The secret key
   @param  random     The Random Number Generator
  */
  public final void init(int mode, Key key, Random random)
        throws InvalidKeyException
  {
    engine.init(mode, key, random);
    initialized = true;
  }

  /**
   * Initialize the Cipher object.

   @param  mode   The operation mode
   @param  key The secret key
   @param  params  The Algorithm Parameters
  */
  public final void init(int mode, Key key, AlgorithmParameterSpec params)
         throws InvalidAlgorithmParameterException, InvalidKeyException
  {
    engine.init(mode, key, params, new SecureRandom());
    initialized = true;
  }

  /**
   * Initialize the Cipher object.

   @param  mode       The operation mode
   @param  key        The secret key
   @param  params     The Algorithm Parameters
   @param  random     The Random Number Generator
  */
  public final void init(int mode, Key key, AlgorithmParameterSpec params,
                         Random random)
        throws InvalidAlgorithmParameterException, InvalidKeyException
  {
    engine.init(mode, key, params, random);
    initialized = true;
  }

  /**
   * Initialize the Cipher object.

   @param  mode       The operation mode
   @param  key        The secret key
   @param  params     The Algorithm Parameters
  */

  public final void init(int mode, Key key, AlgorithmParameters params)
    throws InvalidAlgorithmParameterException, InvalidKeyException
  {
    engine.init(mode, key, params, new SecureRandom()); 
    initialized = true;
  }

  /**
   * Initialize the Cipher object.
   */

  public final void init(int mode, Key key, AlgorithmParameters params, 
                          Random random)
    throws InvalidAlgorithmParameterException, InvalidKeyException
  {
    engine.init(mode, key, params, random);
    initialized = true;
  }

  /**
   * Initialize a object with Certificate.

   @param  mode       The operation mode
   @param  certificate  The Certificate
  */
  public final void init(int mode, Certificate certificate)
          throws InvalidKeyException
  {
    init(mode, certificate, new SecureRandom());
    initialized = true;
  }

  /**
   * Initialize a object with Certificate.

   @param  mode       The operation mode
   @param  certificate  The Certificate
   @param  random        The Random Number Generator
  */
  public final void init(int mode, Certificate certificate, Random random)
          throws InvalidKeyException
  {
    if (certificate instanceof X509Certificate) {
      boolean[] keyUsage = ((X509Certificate)certificate).getKeyUsage();

      if (keyUsage != null)
      {
        if (keyUsage[7] && mode == DECRYPT_MODE)
            throw new InvalidKeyException(
                                "Certificate key usage is encipherOnly");

        if (keyUsage[8] && mode == ENCRYPT_MODE)
          throw new InvalidKeyException("Certificate key"
                                          +" usage is decipherOnly");
      }
    }

    engine.init(mode, certificate.getPublicKey(), random);
    initialized = true;
  }

    /*
      Encrypts or decrypts a single buffer of data.

      @param input      the input Data
      @return           the output Data
    */

  public final byte[] update(byte[] input)
  {
    if(!initialized)
      throw new IllegalStateException("Cipher has not been "
                                      +"initialized.");

    return engine.update(input, 0, input.length);
  }

    /*
      Encrypts or decrypts a single buffer of data.
      @param input      the input buffer
      @param inputOffset the offset in <code>input</code> where the input
      starts

      @param inputLen   the input buffer length
      @return           the output Data
    */

  public final byte[] update(byte[] input, int inputOffset, int inputLen)
  {
    if(!initialized)
      throw new IllegalStateException("Cipher has not been "
                                      +"initialized.");
    return engine.update(input, inputOffset, inputLen);
  }

   /*
      Encrypts or decrypts a single buffer of data.

      @param input  the input buffer
      @param inputOffset the offset in <code>input</code> where the input
      starts
      @param inputLen   the input buffer length
      @param output     output buffer

      @return      the number of bytes stored in output
    */

  public final int update(byte[] input, int inputOffset, int inputLen,
                          byte[] output) throws CipherException
  {
    if(!initialized)
      throw new IllegalStateException("Cipher has not been "
                                      +"initialized.");

    return engine.update(input, inputOffset, inputLen, output, 0);
  }

   /*
      Encrypts or decrypts a single buffer of data.

      @param input  the input buffer
      @param inputOffset the offset in <code>input</code> where the input
      starts
      @param inputLen   the input buffer length
      @param output     output buffer
      @param outputOffset the offset in <code>output</code> where the output
      starts
      @return      the number of bytes stored in output
    */

  public final int update(byte[] input, int inputOffset,
                          int inputLen, byte[] output,
                          int outputOffset) throws CipherException
  {
    if(!initialized)
      throw new IllegalStateException("Cipher has not been "
                                      +"initialized.");

    return engine.update(input, inputOffset, inputLen, output, outputOffset);
  }

   /**
    * Finishes the operation and returns the output data.

    @return  the output Data
   */
  public final byte[] doFinal() throws BadPaddingException,
                                       IllegalBlockSizeException
  {
    if(!initialized)
      throw new IllegalStateException("Cipher has not been "
                                      +"initialized.");

    return engine.doFinal(null, 0, 0);
  }

  /**
   * Finishes the operation and stores the output data in the given buffer.

   @return      the number of bytes stored in output

   @exception  BadPaddingException When PKCS5 Padding is used and the
   last byte does not equals the length of the padding
   @exception  CipherException  Cipher internal Exception
   */

  public final int doFinal(byte[] output, int outputOffset)
                        throws BadPaddingException, IllegalBlockSizeException,
                               CipherException
  {
    if(!initialized)
      throw new IllegalStateException("Cipher has not been "
                                      +"initialized.");

    return engine.doFinal(null, 0, 0, output, outputOffset);
  }

    /**
    * Finishes the operation and return the new Data
    *
    * @param  input  the input Data
    * @return  the output Data
    */
  public final byte[] doFinal(byte[] input) throws BadPaddingException,
                                                   IllegalBlockSizeException
  {
    if(!initialized)
      throw new IllegalStateException("Cipher has not been "
                                      +"initialized.");

    return engine.doFinal(input, 0, input.length);
  }

    /**
    * Finishes the operation and return the new Data
    *
    * @param  input  the input Data
    * @param  inputOffset the offset in <code>input</code> where the input
    *         starts
    * @param  inputLen   the input buffer length

    * @return  the output Data
    */
  public final byte[] doFinal(byte[] input, int inputOffset, int inputLen)
                          throws BadPaddingException,
                                 IllegalBlockSizeException
  {
    if(!initialized)
      throw new IllegalStateException("Cipher has not been "
                                      +"initialized.");

    return engine.doFinal(input, inputOffset, inputLen);
  }

   /**
    * Finishes the operation and stores the output data in the given buffer.
    *
    * @param  input  the input Data
    * @param  inputOffset the offset in <code>input</code> where the input
    *         starts
    * @param  inputLen   the input buffer length
    * @param  output     output buffer

    * @return      the number of bytes stored in output

    * @exception  BadPaddingException When PKCS5 Padding is used and the
    * last byte does not equals the length of the padding
    * @exception  CipherException  Cipher internal Exception
    */

  public final int doFinal(byte[] input, int inputOffset, int inputLen,
                           byte[] output)
                      throws BadPaddingException,
                            IllegalBlockSizeException, CipherException
  {
    if(!initialized)
      throw new IllegalStateException("Cipher has not been "
                                      +"initialized.");

    return engine.doFinal(input, inputOffset, inputLen, output, 0);
  }

  /**
    * Finishes the operation and stores the output data in the given buffer.
    *
    * @param  input  the input Data
    * @param  inputOffset the offset in <code>input</code> where the input
    *         starts
    * @param  inputLen   the input buffer length
    * @param  output     output buffer
    * @param  outputOffset the offset in <code>output</code> where the output
    *         starts

    * @return      the number of bytes stored in output

    * @exception  BadPaddingException When PKCS5 Padding is used and the
    * last byte does not equals the length of the padding
    * @exception  CipherException  Cipher internal Exception
    */

    public final int doFinal(byte[] input, int inputOffset, int inputLen,
                             byte[] output, int outputOffset)
                        throws BadPaddingException,
                     IllegalBlockSizeException, CipherException
    {
      if(!initialized)
        throw new IllegalStateException("Cipher has not been "
                                        +"initialized.");

      return engine.doFinal(input, inputOffset, inputLen, output, outputOffset);
    }

    private static CipherEngine lookupEngine(String transform)
      throws NoSuchAlgorithmException
    {
      CipherEngine engine = (CipherEngine)createEngine(transform);

      if (engine == null)
        throw new NoSuchAlgorithmException("Only DES, DESede, PBE"
                                                  +" are supported");

      int s1 = transform.indexOf('/');
      int s2 = transform.indexOf('/', s1 + 1);

      if (s1 == -1) // only algorithm name
        return engine;

      if (s2 == -1)
        throw new NoSuchAlgorithmException(transform + "is not supported");

      try {
        String type  = transform.substring(0, s1);
        String mode  = transform.substring(s1 + 1, s2);
        String fill  = transform.substring(s2 + 1);

        engine.setMode(mode);
        engine.setPadding(fill);
      } catch (NoSuchPaddingException e) {
        throw new NoSuchAlgorithmException("Unknown padding from "
                                                  + transform);
      }

      return engine;
    }

    private static Object createEngine(String transform)
    {
      if (transform.startsWith("PBEwSH") ||
          transform.startsWith("hash"))
        return new PbeWithShaCipher();
      else if (transform.startsWith("PBE"))
        return new PbeCipher();
      else if (transform.startsWith("DESede")||
               transform.startsWith("TripleDES") ||
               transform.startsWith("3DES"))
        return new DesedeCipher();
      else if (transform.startsWith("DES"))
        return new DesCipher();

      return null;
    }
}
