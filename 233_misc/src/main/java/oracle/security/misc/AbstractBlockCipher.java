/*
 * Encrypts and decrypts data a block at a time in CBC, ECB or CFB mode, with no padding, zero
 * padding, PKCS5 padding or a trailing marker byte, on top of the single-block primitive that
 * subclasses supply through encryptBlock and decryptBlock. setMode and setPadding must run before
 * init, because init reads chained and cipherMode. init checks the operation and hands the key and
 * parameters to the subclass, which must leave iv set for chained modes. reset then loads the
 * feedback register from iv. update runs whole blocks through encryptWithMode or decryptWithMode
 * and keeps any remainder in buffer, and doFinal flushes that remainder, adds or strips padding
 * and resets for reuse.
 */
package oracle.security.misc;

import static oracle.security.misc.CryptoCipher.DECRYPT_MODE;
import static oracle.security.misc.CryptoCipher.ENCRYPT_MODE;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

abstract class AbstractBlockCipher extends CipherEngine
{
  /**
   * Bytes per cipher block, defaulting to 8; buffer, feedback, padding and output sizes are all
   * derived from it.
   */
  protected int blockSize = 8;

  /**
   * reset copies the first blockSize bytes of this array into feedback for chained modes and
   * throws InternalError if it is still null, so initSpec or initParams must set it whenever
   * chained is true.
   */
  protected byte iv[];

  /**
   * True for CBC and CFB, which carry state between blocks through feedback; it decides whether
   * reset needs an IV and whether setOpMode demands parameters for decryption.
   */
  protected boolean chained;

  protected Random random;

  /**
   * Spec reported back by getParameters; the key-only init clears it to null before delegating.
   */
  protected AlgorithmParameterSpec paramSpec;

  private int opMode;

  /**
   * Stays CBC when setMode is never called, consistent with chained starting true.
   */
  private int cipherMode = 0;

  private int paddingMode = 1;

  /**
   * Holds input left over between calls: a partial block, the held-back last block when decrypting
   * with zero or PKCS5 padding, or the marker byte when decrypting with marker padding.
   */
  private byte buffer[];

  private int bufferedLength;

  /**
   * Copy of the output written by the latest update, compared with the next input; setOpMode
   * clears it.
   */
  private byte lastInput[];

  /**
   * Chaining register holding the previous ciphertext block in CBC and CFB, seeded from iv by
   * reset.
   */
  private byte feedback[];

  private static final int MODE_CBC = 0;

  private static final int MODE_ECB = 1;

  private static final int MODE_CFB = 2;

  private static final int PAD_NONE = 0;

  private static final int PAD_ZEROES = 1;

  private static final int PAD_PKCS5 = 2;

  /**
   * Zero-fills the last block and appends one extra byte holding the pad length plus one.
   */
  private static final int PAD_ORACLE = 3;

  /**
   * The boolean is true when the primitive will run forward, which is encryption or any use of
   * CFB.
   */
  abstract protected void initSpec(Key key,
                                   AlgorithmParameterSpec params,
                                   boolean encryption)
      throws InvalidAlgorithmParameterException, InvalidKeyException;

  abstract protected void initParams(Key key, AlgorithmParameters algparams,
                                     boolean encryption)
      throws InvalidAlgorithmParameterException, InvalidKeyException;

  abstract protected String getAlgorithmName();

  abstract protected void encryptBlock(byte input[], byte output[]);

  abstract protected void decryptBlock(byte input[], byte output[]);

  public AbstractBlockCipher()
  {
    chained = true;
  }

  @Override
  protected void setMode(String modename) throws NoSuchAlgorithmException
  {
    // Names are compared exactly, so lower-case "cbc" is rejected.
    if (modename.equals("CBC"))
    {
      cipherMode = MODE_CBC;
      chained = true;
    }
    else if (modename.equals("ECB"))
    {
      cipherMode = MODE_ECB;
      chained = false;
    }
    else if (modename.equals("CFB"))
    {
      cipherMode = MODE_CFB;
      chained = true;
    }
    else
      throw new NoSuchAlgorithmException("Mode " + modename
                                         + " is unsupported");
  }

  @Override
  protected void setPadding(String paddingname) throws NoSuchPaddingException {
    // "ZeroesPadding" and "Zeroes" select the same mode.
    if (paddingname.equals("PKCS5Padding"))
      paddingMode = PAD_PKCS5;
    else if (paddingname.equals("NoPadding"))
      paddingMode = PAD_NONE;
    else if (paddingname.equals("ZeroesPadding"))
      paddingMode = PAD_ZEROES;
    else if (paddingname.equals("Zeroes"))
      paddingMode = PAD_ZEROES;
    else if (paddingname.equals("OraclePadding"))
      paddingMode = PAD_ORACLE;
    else
      throw new NoSuchPaddingException("Padding " + paddingname +
                                       " is unsupported");
  }

  @Override
  protected int getBlockSize() {
    return blockSize;
  }

  @Override
  protected int getOutputSize(int inputLen) {
    int fulllen = inputLen + bufferedLength;
    if (opMode == ENCRYPT_MODE) {
      // Encryption always rounds up to the next block and adds a whole block when already aligned:
      // 5 bytes give 8 and 8 give 16, which leaves room for PKCS5 padding. Decryption returns the
      // input length plus the buffered bytes.
      fulllen += blockSize - fulllen % blockSize;
      // Room for the marker byte, so 5 bytes give 9.
      if (paddingMode == PAD_ORACLE)
        fulllen++;
    }
    return fulllen;
  }

  @Override
  protected byte [] getIV()
  {
    if (iv == null)
      return null;
 
    // Returns a copy, so callers cannot alter the IV that reset reuses.
    byte niv[] = new byte[iv.length];
    System.arraycopy(iv, 0, niv, 0, iv.length);

    return niv;
  }

  @Override
  protected AlgorithmParameters getParameters() {
    if (paramSpec == null)
      return (AlgorithmParameters) null;
    else {
      try {
        // Any failure to get or initialize parameters for getAlgorithmName becomes InternalError.
        AlgorithmParameters ap = AlgorithmParameters.getInstance(
                                                     getAlgorithmName());
        ap.init(paramSpec);
        return ap;
      } catch (Exception e) {
        throw new InternalError("Unsupport AlgorithmParameters");
      }
    }
  }

  @Override
  protected void init(int op, Key key, Random random)
      throws InvalidKeyException
  {
    try {
      paramSpec = null;
      // A null spec makes chained decryption fail in setOpMode, and that failure is reported here
      // as InvalidKeyException.
      init(op, key, paramSpec, random);
    } catch (InvalidAlgorithmParameterException e) {
      throw new InvalidKeyException("Algorithm Parameter needed for"
                                    + " this cipher");
    }
  }

  @Override
  protected void init(int op, Key key, AlgorithmParameterSpec params,
                      Random random) throws InvalidAlgorithmParameterException,
      InvalidKeyException
  {
    setOpMode(op, random, params == null);

    // CFB decrypts by encrypting the feedback register, so the subclass always prepares the
    // forward direction for CFB.
    initSpec(key, params, cipherMode == MODE_CFB ? true
                          : opMode == ENCRYPT_MODE);
    // Must follow initSpec, because it reads the iv that the subclass has just set.
    reset();
  }

  @Override
  protected void init(int op, Key key, AlgorithmParameters params,
                      Random random) throws InvalidAlgorithmParameterException,
      InvalidKeyException
  {
    setOpMode(op, random, params == null);

    initParams(key, params, cipherMode == MODE_CFB ? true
                            : opMode == ENCRYPT_MODE);
    reset();
  }

  @Override
  protected byte[] update(byte[] input, int inputOffset, int inputLen)
  {
    byte output[] = null;
    try {
      // The array is sized for the worst case and then trimmed to the count update actually wrote.
      byte [] tmpoutput = new byte[getOutputSize(inputLen)];
      int outlen = update(input, inputOffset, inputLen, tmpoutput, 0);
      output = new byte[outlen];
      System.arraycopy(tmpoutput, 0, output, 0, outlen);
    } catch (CipherException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }

    return output;
  }

  @Override
  protected int update(byte[] input, int inputOffset, int inputLen,
                       byte[] output, int outputOffset) throws CipherException
  {
    // Null or empty input writes nothing and leaves the buffered bytes untouched.
    if (inputLen == 0 || input == null || output == null)
      return 0;

    if ((inputLen + inputOffset) > input.length ||
        outputOffset > output.length)
      throw new CipherException("Invalid input from the parameters");

    if (output.length - outputOffset < getOutputSize(inputLen))
      throw new CipherException("Output buffer is too short for"
                                    + " this operation");

    // Rejects input longer than a block whose leading bytes equal the previous update's output.
    if (inputLen > blockSize && matchesLastInput(input,inputOffset,inputLen))
      throw new CipherException("Illegal operation - double encryption "
                                +"detected");

    int totallen = inputLen + bufferedLength;

    // Padded decryption needs more than one block before it decrypts anything, so that the last
    // block can be kept for doFinal. For example, exactly 8 bytes stay buffered.
    int minlen = blockSize;
    if (opMode == DECRYPT_MODE && paddingMode != PAD_NONE && 
        paddingMode != PAD_ORACLE)
      minlen++;

    if (totallen < minlen)
    {
      System.arraycopy(input, inputOffset, buffer, bufferedLength, inputLen);
      bufferedLength += inputLen;
      return 0;
    }

    // Joins the buffered bytes and the new input so that blocks can span calls.
    byte srcbuf[] = new byte[totallen];

    System.arraycopy(buffer, 0, srcbuf, 0, bufferedLength);
    System.arraycopy(input, inputOffset, srcbuf, bufferedLength, inputLen);

    int i = 0;
    for (i = 0; i <= totallen - blockSize; i += blockSize)
    {
      byte current[] = new byte[blockSize];
      System.arraycopy(srcbuf, i, current, 0, blockSize);
      bufferedLength = 0;

      if (opMode == ENCRYPT_MODE)
        encryptWithMode(current, cipherMode, output, outputOffset + i);
      else
      {
        // When the input ends exactly on this block, it is stored undecrypted in buffer. For
        // example, 16 bytes decrypt the first 8 and keep the last 8, and this path leaves
        // lastInput unchanged.
        if (paddingMode != PAD_NONE && paddingMode != PAD_ORACLE &&
            totallen == i + blockSize)
        {
          System.arraycopy(srcbuf, i, buffer, 0, blockSize);
          bufferedLength = blockSize;
          return i;
        }
        decryptWithMode(current, cipherMode, output, outputOffset + i);
      }
    }

    /*
     * save this output in order to detect and prevent it being fed back
     * in (double encryption)
     */
    lastInput = new byte[i];
    System.arraycopy(output, outputOffset, lastInput, 0, i);

    // i is now the largest multiple of blockSize not above totallen, so 19 bytes leave 3 in
    // buffer.
    bufferedLength = totallen % blockSize;

    if (bufferedLength > 0)
      System.arraycopy(srcbuf, i, buffer, 0, bufferedLength);

    return i;
  }

  @Override
  protected int doFinal(byte[] input, int inputOffset, int inputLen,
                        byte[] output, int outputOffset)
      throws BadPaddingException, IllegalBlockSizeException, CipherException
  {
    // These checks are skipped when there is no input, since doFinal() passes a null array.
    if (inputLen > 0 && (inputOffset > input.length ||
                         inputOffset + inputLen > input.length ||
                         outputOffset > output.length))
      throw new CipherException("Invalid input from the parameters");

    if (output.length - outputOffset < getOutputSize(inputLen))
      throw new CipherException("Output buffer is too short for"
                                    + " this operation");

    int outlen = 0;

    // Runs the input through update first, so only a partial block, a held-back block or a marker
    // byte remains.
    if (inputLen > 0)
      outlen = update(input, inputOffset, inputLen, output, outputOffset);

    if (paddingMode == PAD_NONE && bufferedLength > 0 &&
        opMode == ENCRYPT_MODE)
      throw new IllegalBlockSizeException("Padding not required but the"
                                          +" buffer still remains");

    // When nothing is left, zero, no and marker padding finish without another block. PKCS5 falls
    // through and encrypts a full block of padding.
    if (bufferedLength == 0 && (paddingMode == PAD_ZEROES ||
                               paddingMode == PAD_NONE ||
                               paddingMode == PAD_ORACLE))
    {
      // append marker byte
      if (paddingMode == PAD_ORACLE && opMode == ENCRYPT_MODE)
      {
        // A marker of 1 means zero pad bytes.
        output[outputOffset + outlen] = 1;
        outlen++;
      }

      reset();
      return outlen;
    }

    if (opMode == ENCRYPT_MODE)
    {
      // Marker padding uses the zero-fill branch of addPadding. With 5 bytes left, 3 zero bytes
      // are added, the block is encrypted and a marker of 4 follows it.
      int padlen = addPadding(buffer);
      encryptWithMode(buffer, cipherMode, output, outputOffset + outlen);

      // append marker byte holding the padding length plus one
      if (paddingMode == PAD_ORACLE)
      {
        output[outputOffset + outlen + blockSize] = (byte)(padlen+1);
        outlen++;
      }

      reset();
      return outlen + blockSize;
    }
    else
    {
      if (paddingMode == PAD_ORACLE)
      {
        if (bufferedLength != 1)
          throw new IllegalBlockSizeException("Decrypted data length is"
                                        + " not 1+ multiple of 8");
        // For example, 9 input bytes decrypt to 8, and a marker of 4 means 3 pad bytes, so 8 + 1 -
        // 4 = 5 bytes are returned.
        byte padlen = buffer[0];
        if (padlen < 1 || padlen > blockSize || padlen > outlen + 1)
          throw new BadPaddingException("Invalid padding length");
        reset();
        return outlen + 1 - padlen;
      }
      else
      {
        // Zero and PKCS5 decryption expect either nothing left or exactly one held-back block.
        if (bufferedLength != 0 && bufferedLength != blockSize)
          throw new BadPaddingException("Decrypted data length is not multiple"
                                      + " of 8");

        if (bufferedLength == 0)
          return outlen;

        // Decrypts the held-back block after the bytes already written, and removePadding then
        // reads the tail ending at outputOffset + totallen.
        decryptWithMode(buffer, cipherMode, output, outputOffset + outlen);
        int totallen = outlen + blockSize;
        if (totallen > 0)
        {
          int padlen = removePadding(output, outputOffset + totallen);
          reset();
          return totallen - padlen;
        }
      }
    }

    return 0;
  }

  @Override
  protected byte[] doFinal(byte[] input, int inputOffset, int inputLen)
      throws BadPaddingException, IllegalBlockSizeException
  {
    byte output[] = null;
    try {
      byte[] tmpoutput = new byte[getOutputSize(inputLen)];
      int outlen = doFinal(input, inputOffset, inputLen, tmpoutput, 0);
      output = new byte[outlen];
      System.arraycopy(tmpoutput, 0, output, 0, outlen);
    } catch (CipherException e) {
      throw new IllegalBlockSizeException(e.toString());
    }

    return output;
  }

  /*
   * private utility methods
   */

  private void setOpMode(int op, Random random, boolean is_null_param)
      throws InvalidAlgorithmParameterException, InvalidKeyException
  {
    // Only encryption and decryption are accepted, so wrap and unwrap modes are refused.
    if (op != ENCRYPT_MODE && op != DECRYPT_MODE)
      throw new InvalidKeyException("operation is not supported");

    opMode = op;
    lastInput = null;

    this.random = random;

    if (chained)
    {
      // Chained decryption is refused without parameters, while encryption may proceed without
      // them.
      if (is_null_param && op == DECRYPT_MODE)
        throw new InvalidAlgorithmParameterException("Parameters is"
                                                + " required for this mode");

      // fall back to a new SecureRandom when none is given
      if (random == null)
      {
        try {
          this.random = new SecureRandom();
        } catch (Exception e) {
          throw new InternalError("Cannot find Random");
        }
      }
    }
  }

  /**
   * Runs at the end of init and when doFinal finishes. It clears buffered input and restarts
   * chaining from the same iv, which must hold at least blockSize bytes.
   */
  private void reset() {
    buffer = new byte[blockSize];
    bufferedLength = 0;

    if (chained) {
      feedback = new byte[blockSize];
      if (iv == null)
        throw new InternalError("IV is required but not initialized");
      System.arraycopy(iv, 0, feedback, 0, blockSize);
    }
  }

  private void encryptWithMode(byte input[], int mode, byte[] output,
                               int outputOffset)
  {
    byte block[] = new byte[blockSize];

    switch (mode)
    {
    case MODE_CBC:
      // XORs the plaintext in place into the caller's scratch block and encrypts it into feedback,
      // so the ciphertext is both the output and the next chaining value.
      xorBlock(input, feedback, input, 0);
      encryptBlock(input, feedback);
      break;
    case MODE_CFB:
      // Encrypts the register and XORs in the plaintext, which leaves the ciphertext in feedback.
      encryptBlock(feedback, block);
      xorBlock(input, block, feedback, 0);
      break;
    // ECB writes straight to output and returns, skipping the feedback copy below.
    default: // ECB
      encryptBlock(input, block);
      System.arraycopy(block, 0, output, outputOffset, blockSize);
      return;
    }

    System.arraycopy(feedback, 0, output, outputOffset, blockSize);
  }

  private void decryptWithMode(byte input[], int mode, byte[] output,
                               int outputOffset)
  {
    byte block[] = new byte[blockSize];

    switch (mode)
    {
    case MODE_CBC:
      // The ciphertext is saved as the next register only after the XOR has used the previous one.
      decryptBlock(input, block);
      xorBlock(feedback, block, output, outputOffset);
      System.arraycopy(input, 0, feedback, 0, blockSize);
      break;
    case MODE_CFB:
      encryptBlock(feedback, block);
      xorBlock(input, block, output, outputOffset);
      System.arraycopy(input, 0, feedback, 0, blockSize);
      break;
    case MODE_ECB:
      decryptBlock(input, block);
      System.arraycopy(block, 0, output, outputOffset, blockSize);
      break;
    default: // ECB
      decryptBlock(input, block);
      System.arraycopy(block, 0, output, outputOffset, blockSize);
      break;
    }
  }

  private void xorBlock(byte src1[], byte src2[], byte[] dest, int destOffset)
  {
    // Only the first blockSize bytes are combined, and dest may also be a source.
    for (int i = 0; i < blockSize; i++)
      dest[i + destOffset] = (byte)(src1[i] ^ src2[i]);
  }

  private int addPadding(byte[] blockdata)
  {
    int padlen = 0;

    switch (paddingMode)
    {
    case PAD_NONE:
      break;

    // Each pad byte holds the pad count, and an empty buffer gets a whole block: 3 buffered bytes
    // get five bytes of 5, and none get eight bytes of 8.
    case PAD_PKCS5:
      padlen = blockSize - bufferedLength;
      for (int i = 0; i < padlen; i++)
        blockdata[bufferedLength + i] = (byte) padlen;
      break;

    default: // ZEROES
      // Also serves marker padding; the returned count is what the marker records.
      padlen = (bufferedLength == 0) ? 0 : blockSize - bufferedLength;
      for (int i = 0; i < padlen; i++)
        blockdata[bufferedLength + i] = 0;
      break;
    }

    return padlen;
  }

  private int removePadding(byte[] blockdata, int offset)
      throws BadPaddingException
  {
    int padlen = 0;

    switch (paddingMode)
    {
    case PAD_NONE:
      break;

    case PAD_PKCS5:
      // The byte is signed, so values above 127 become negative and fail the range check.
      padlen = blockdata[offset - 1];
      if (padlen < 1 || padlen > blockSize)
        throw new BadPaddingException("Invalid padding - pad exceeds blocksize");
      offset = offset - padlen;
      for (int i = 0; i < padlen; i++)
      {
        if (blockdata[offset + i] != padlen)
          throw new BadPaddingException("Invalid pattern in PKCS5Padding");
      }
      break;

    case PAD_ZEROES:
      // A nonzero last byte means nothing is stripped. Otherwise trailing zeros are counted, so a
      // block ending in three zeros gives 3, and blockSize or more zeros are rejected.
      padlen = blockdata[offset - 1];
      if (padlen != 0)
        return 0;

      while (offset > 0)
      {
        if (blockdata[--offset] != 0)
          break;
        padlen++;
      }
      if (padlen >= blockSize)
        throw new BadPaddingException("Invalid padding pattern");
      break;

    default: // just raise an exception
      throw new BadPaddingException("Unsupported padding mode");
    }

    return padlen;
  }

  private boolean matchesLastInput(byte input[], int offset, int len)
  {
    if (lastInput == null)
      return false;

    // A longer input matches when it starts with the whole previous output.
    int len2 = (len > lastInput.length) ? lastInput.length : len;

    for (int i = 0; i < len2; i++)
      if (lastInput[i] != input[offset + i])
        return false;

    return true;
  }
}
