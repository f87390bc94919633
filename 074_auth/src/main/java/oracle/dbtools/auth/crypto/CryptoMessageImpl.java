/*
 * Pairs a message's text with the payload it was made from or decoded to, both held as given;
 * toString returns the text, not the payload pairs.
 */
package oracle.dbtools.auth.crypto;

import oracle.dbtools.common.util.MultiAssociativeArray;

class CryptoMessageImpl implements CryptoMessage {
	CryptoMessageImpl(final String ciphertext, final MultiAssociativeArray<String, String> payload) {
		this.ciphertext = ciphertext;
		this.payload = payload;
	}

	@Override
	public MultiAssociativeArray<String, String> payload() {
		return payload;
	}

	@Override
	public String ciphertext() {
		return ciphertext;
	}

	@Override
	public String toString() {
		return ciphertext;
	}

	private final String ciphertext;
	private final MultiAssociativeArray<String, String> payload;
}
