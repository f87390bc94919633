/*
 * Wraps a wallet's secret store so that secrets go in as Base64 text of their UTF-8 bytes and come
 * out decoded again, letting any character of a password survive the store. For example, a
 * password of one two-byte character becomes two bytes and then four Base64 characters.
 */
package oracle.dbtools.core.connections.storage;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.security.pki.OracleSecretStore;
import oracle.security.pki.OracleSecretStoreException;

/**
 * Secrets of a wallet's store kept as Base64 of their UTF-8 bytes, so that any character of a
 * password survives the store (aliases such as {@code dbtools.database.password.base64}).
 */
public final class UnicodeSafeWalletSecrets {
    private final OracleSecretStore store;

    private UnicodeSafeWalletSecrets(OracleSecretStore store) {
        this.store = store;
    }

    public static UnicodeSafeWalletSecrets of(OracleSecretStore store) {
        return new UnicodeSafeWalletSecrets(store);
    }

    public void write(String alias, TextSecret secret) throws OracleSecretStoreException {
        char[] encoded = secret.map(text -> {
            ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(text));
            // The encoder's backing array can be longer than the encoded bytes, so only up to the
            // limit is copied; the array is then zero-filled so the plain bytes do not stay in
            // memory.
            byte[] raw = Arrays.copyOf(bytes.array(), bytes.limit());
            Arrays.fill(bytes.array(), (byte) 0);
            return Base64.getEncoder().encodeToString(raw).toCharArray();
        });
        store.setSecret(alias, encoded);
    }

    /** The secret under the alias, or none. */
    public TextSecret read(String alias) {
        // An alias that is absent gives none rather than an exception from the store.
        if (!Collections.list(store.internalAliases()).contains(alias)) {
            return TextSecret.none();
        }
        try {
            byte[] raw = Base64.getDecoder().decode(new String(store.getSecret(alias)));
            CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(raw));
            return Secrets.instance().of(Arrays.copyOf(chars.array(), chars.limit()), true);
        } catch (OracleSecretStoreException | IllegalArgumentException e) {
            return TextSecret.none();
        }
    }
}
