package oracle.dbtools.auth.crypto;

/**
 * Makes and reads messages whose payload is encrypted and signed with the configured keys.
 */
public interface CryptoMessages {
	CryptoMessage.Builder builder();

	/** @return a builder holding the payload of the existing message */
	CryptoMessage.Builder builder(CryptoMessage existing);

	/** @return the message of the ciphertext, or null if its signature does not verify */
	CryptoMessage decode(String ciphertext);
}
