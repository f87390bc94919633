package oracle.dbtools.auth.crypto;

import java.security.Key;
import java.util.Objects;

/**
 * Holds an encryption key and a message authentication key; two sets are equal when both keys are.
 */
public class CryptoKeysBase implements CryptoKeys {
	protected CryptoKeysBase(final Key encryptionKey, final Key macKey) {
		this.encryptionKey = encryptionKey;
		this.macKey = macKey;
	}

	@Override
	public Key encryptionKey() {
		return encryptionKey;
	}

	@Override
	public Key macKey() {
		return macKey;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof CryptoKeys)) {
			return false;
		}
		final CryptoKeys other = (CryptoKeys) obj;
		return Objects.equals(encryptionKey, other.encryptionKey()) && Objects.equals(macKey, other.macKey());
	}

	@Override
	public int hashCode() {
		return Objects.hash(encryptionKey, macKey);
	}

	private final Key encryptionKey;
	private final Key macKey;
}
