/*
 * Pairs accumulate through either add(). build() can be called more than once, and each call
 * serializes all the pairs added so far.
 */
package oracle.dbtools.auth.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.MultiAssociativeArray;
import oracle.dbtools.common.util.MultiAssociativeArrays;
import oracle.dbtools.common.util.Pair;

/**
 * Builds a message: the payload, serialized, encrypted (when asked) and followed by a tilde and the
 * MAC of those bytes, each part in URL safe Base64; the form {@link CryptoMessagesProvider#decode}
 * reads.
 */
class CryptoMessageBuilder implements CryptoMessage.Builder {
	CryptoMessageBuilder(final MultiAssociativeArrays.Serializer<String, String> serializer, final boolean encrypt,
			final CryptoProvider crypto) {
		this.serializer = serializer;
		this.encrypt = encrypt;
		this.crypto = crypto;
	}

	@Override
	public CryptoMessage.Builder add(final String name, final String value) {
		values.add(name, value);
		return this;
	}

	@Override
	public CryptoMessage.Builder add(final MultiAssociativeArray<String, String> values) {
		// Each pair of the given array is added in the order values() yields it.
		for (final Pair<String, String> pair : values.values()) {
			add(pair.first(), pair.second());
		}
		return this;
	}

	@Override
	public CryptoMessage build() {
		final ByteArrayOutputStream plaintext = new ByteArrayOutputStream();
		try {
			// The output is in memory, so a failure here comes from the serializer. It is rethrown
			// unchecked because build() declares no checked exception.
			serializer.write(values.build(), plaintext);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
		final byte[] payload = encrypt ? crypto.encrypt(plaintext.toByteArray()) : plaintext.toByteArray();
		// The MAC covers the bytes actually sent, the ciphertext when encrypting, so a reader can
		// check the signature before it decrypts.
		final String ciphertext = Base64.byteArrayToSafeBase64(payload) + '~'
				+ Base64.byteArrayToSafeBase64(crypto.mac(payload));
		return new CryptoMessageImpl(ciphertext, values.build());
	}

	private final CryptoProvider crypto;
	private final boolean encrypt;
	private final MultiAssociativeArrays.Serializer<String, String> serializer;
	private final MultiAssociativeArrays.Builder<String, String> values = MultiAssociativeArrays.builder();
}
