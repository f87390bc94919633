/*
 * Holds a DES key as a private copy of exactly 8 bytes, reported with algorithm "DES" and format
 * "RAW". Each constructor copies 8 bytes from the given position and ignores any extra bytes.
 * getEncoded hands out a fresh copy, so neither the caller's array nor the returned one can change
 * the stored key.
 */
package oracle.security.misc;

import java.security.Key;

/**
   DES secret key class for java.security.Key implementations.
   */
public class DesKey implements Key
{
  private static final int KEY_BITS = 40;

  protected static final int KEY_LENGTH = 8;

  private byte keyBytes[] = new byte[KEY_LENGTH];

  public DesKey(byte bkey[]) {
    this(bkey,0,bkey.length);
  }

  public DesKey(byte[] bkey, int offset) {
    if (bkey.length < KEY_LENGTH) {
        throw new InternalError("DESKey must be longer than "
                                +KEY_LENGTH+" bytes");
    }
    System.arraycopy(bkey, offset, keyBytes, 0, KEY_LENGTH);
  }

  /**
   * A longer length is accepted, but a 24-byte array yields only its first 8 bytes.
   */
  public DesKey(byte[] bkey, int key_offset, int length) {
    if (length < KEY_LENGTH) {
        throw new InternalError("DES requires key longer than "
                                +KEY_LENGTH+" bytes");
    }
    System.arraycopy(bkey, key_offset, keyBytes, 0, KEY_LENGTH);
  }

  @Override
  public String getAlgorithm() {
    return new String("DES");
  }

  @Override
  public String getFormat() {
    return new String("RAW");
  }

  @Override
  public byte [] getEncoded() {
    if (keyBytes == null)
      return null;

    byte key[] = new byte[keyBytes.length];

    System.arraycopy(keyBytes, 0, key, 0, keyBytes.length);
    return key;
  }
}
