package oracle.dbtools.auth.crypto;

/**
 * A ciphertext whose signature verified could not be decrypted or read.
 */
public class CryptoMessageException extends RuntimeException {
	CryptoMessageException(final Throwable cause) {
		super(cause);
	}

	private static final long serialVersionUID = 1L;
}
