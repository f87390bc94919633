package oracle.dbtools.auth.file;

/**
 * The salted hashes of the passwords of a credentials file, as standalone writes them (see
 * {@link oracle.dbtools.standalone.SSHA}).
 */
final class SSHA {
	private SSHA() {
	}

	/**
	 * @param hash filled with the hash of the encoded text
	 * @return the salt of the encoded text
	 */
	static byte[] decode(final String encoded, final byte[] hash) {
		return oracle.dbtools.standalone.SSHA.decode(encoded, hash);
	}

	static byte[] hash(final char[] password, final byte[] salt) {
		return oracle.dbtools.standalone.SSHA.hash(password, salt);
	}
}
