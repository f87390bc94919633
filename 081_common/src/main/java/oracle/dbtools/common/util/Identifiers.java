package oracle.dbtools.common.util;

import java.security.SecureRandom;

/**
 * Random identifiers, usable in names of files and the like.
 */
public final class Identifiers {
	private Identifiers() {
	}

	/**
	 * @return 16 random characters from [a-z0-9]
	 */
	public static String randomIdentifier() {
		final StringBuilder b = new StringBuilder(16);
		for (int i = 0; i < 16; i++) {
			b.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
		}
		return b.toString();
	}

	/**
	 * @return the source of the random identifiers
	 */
	public static java.util.Random rng() {
		return RANDOM;
	}

	private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();
}
