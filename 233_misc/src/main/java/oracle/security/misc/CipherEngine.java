/*
 * Declares the operations that CryptoCipher forwards to an algorithm engine: choosing mode and
 * padding, initializing with a key, optional parameters and a random source, then streaming data
 * through update and finishing with doFinal. CryptoCipher's lookupEngine calls setMode and
 * setPadding with the parts of an "algorithm/mode/padding" name before any init. CryptoCipher
 * refuses update and doFinal until an init has succeeded. wrap, unwrap and getKeySize have default
 * bodies that throw, so only engines that override them support those calls.
 */
package oracle.security.misc;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

public abstract class CipherEngine
{
  /**
   * Unknown names must throw; lookupEngine turns an unknown padding into NoSuchAlgorithmException.
   */
  protected abstract void setMode(String mode) throws NoSuchAlgorithmException;
  protected abstract void setPadding(String paddingmode)
                                             throws NoSuchPaddingException;

  protected abstract int getBlockSize();
  protected abstract int getOutputSize(int inputLength);
  protected abstract byte[] getIV();
  protected abstract AlgorithmParameters getParameters();

  protected abstract void init(int mode, Key key, Random random)
                                                      throws InvalidKeyException;
  protected abstract void init(int mode, Key key, AlgorithmParameterSpec params,
                               Random random)
      throws InvalidAlgorithmParameterException, InvalidKeyException;
  protected abstract void init(int mode, Key key, AlgorithmParameters params,
                               Random random)
    throws InvalidAlgorithmParameterException, InvalidKeyException;

  protected abstract byte[] update(byte[] input, int inputOffset, int inputLen);
  protected abstract int update(byte[] input, int inputOffset,
                                int inputLen, byte[] output,
                                int outputOffset)
                                throws CipherException;
  /**
   * The array-returning forms return exactly the bytes produced, and the offset forms write into
   * output and return the count.
   */
  protected abstract byte[] doFinal(byte[] input, int inputOffset, int inputLen)
                      throws BadPaddingException, IllegalBlockSizeException;
  protected abstract int doFinal(byte[] input, int inputOffset, int inputLen,
                                 byte[] output, int outputOffset)
                        throws BadPaddingException,
                               IllegalBlockSizeException,
                               CipherException;
  protected byte[] wrap(Key key) throws InvalidKeyException
  {
    throw new InvalidKeyException("KeyWrap is not supported");
  }

  protected Key unwrap(byte[] wrappedKey, String wrappedAlgorithm,
          int wrappedType) throws NoSuchAlgorithmException
  {
    throw new NoSuchAlgorithmException("KeyUnwrap is not supported");
  }

  protected int getKeySize(Key key) throws InvalidKeyException
  {
    throw new InvalidKeyException("GetKeySize is not supported");
  }
}
