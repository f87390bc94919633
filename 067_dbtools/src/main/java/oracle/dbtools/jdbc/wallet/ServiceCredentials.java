package oracle.dbtools.jdbc.wallet;

import java.io.IOException;

import oracle.dbtools.jdbc.DataSourceBuilder;
import oracle.security.pki.OracleSecretStore;
import oracle.security.pki.OracleSecretStoreException;

/**
 * The user name and password a wallet's secret store holds for one connect string: the entries
 * numbered {@code index} (oracle.security.client.username{index}, ...password{index}).
 */
final class ServiceCredentials {
    private static final String USER = "oracle.security.client.username";
    private static final String PASSWORD = "oracle.security.client.password";

    private final String user;
    private final char[] password;

    /** Reads the entries; an unreadable store fails with its exception or an IOException. */
    ServiceCredentials(OracleSecretStore store, int index) throws OracleSecretStoreException, IOException {
        this.user = store.containsAlias(USER + index) ? new String(store.getSecret(USER + index)) : null;
        this.password = store.containsAlias(PASSWORD + index) ? store.getSecret(PASSWORD + index) : null;
    }

    String user() {
        return user;
    }

    char[] password() {
        return password == null ? null : password.clone();
    }

    /** Sets the user and password on the builder. */
    void configure(DataSourceBuilder<?> builder) {
        if (user != null) {
            builder.user(user);
        }
        if (password != null) {
            builder.password(new String(password));
        }
    }
}
