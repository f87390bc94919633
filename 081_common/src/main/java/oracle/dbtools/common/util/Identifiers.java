package oracle.dbtools.common.util;

import java.security.SecureRandom;

/**
 * Makes identifiers.
 */
public abstract class Identifiers {

  private static final SecureRandom RNG = new SecureRandom();
  private static final char[] DIGITS = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();

  /**
   * @return a new random identifier: 22 letters and digits (over 110 random bits)
   */
  public static String randomIdentifier() {
    final char[] id = new char[22];
    for (int i = 0; i < id.length; i++) {
      id[i] = DIGITS[RNG.nextInt(DIGITS.length)];
    }
    return new String(id);
  }
}
