package oracle.dbtools.auth.crypto;

import oracle.dbtools.common.util.MultiAssociativeArray;

/**
 * A payload of names and values, and its ciphertext (the message's text).
 */
public interface CryptoMessage {
	MultiAssociativeArray<String, String> payload();

	/** @return the encrypted, signed payload, URL safe */
	String ciphertext();

	interface Builder {
		Builder add(String name, String value);

		Builder add(MultiAssociativeArray<String, String> values);

		CryptoMessage build();
	}
}
