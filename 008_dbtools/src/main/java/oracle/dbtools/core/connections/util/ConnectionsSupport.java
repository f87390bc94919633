package oracle.dbtools.core.connections.util;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.helpers.ConnectCredentials;
import oracle.dbtools.core.connections.helpers.ConnectionHelper;
import oracle.dbtools.core.connections.helpers.ConnectionHelperContext;
import oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.connections.storage.PropertyNames;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * Opens the connections of a connection store by name (through the helper of each one's type),
 * and makes new definitions to store. {@link #ofDefaultStore()} is the user's store.
 */
public class ConnectionsSupport extends StoredConnectionSupport {
    private final Properties productProperties;

    public static final class Builder {
        private ConnectionStorage storage;
        private final Properties productProperties = new Properties();

        private Builder() {
        }

        public Builder connectionStorage(ConnectionStorage storage) {
            this.storage = storage;
            return this;
        }

        /** A connection property every connection is opened with (v$session.program, ...). */
        public Builder productProperty(String name, String value) {
            productProperties.setProperty(name, value);
            return this;
        }

        public ConnectionsSupport build() {
            return new ConnectionsSupport(storage != null ? storage : ConnectionStorage.instance(), productProperties);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static ConnectionsSupport of(ConnectionStorage storage) {
        return builder().connectionStorage(storage).build();
    }

    public static ConnectionsSupport ofDefaultStore() {
        return builder().build();
    }

    private ConnectionsSupport(ConnectionStorage storage, Properties productProperties) {
        super(storage);
        this.productProperties = productProperties;
    }

    /** Opens the stored connection with its stored credentials. */
    public Connection openConnection(String name) throws SQLException {
        ConnectionHelper helper = helper(name);
        return helper.createConnection(helper.getCredentials(), new Properties(productProperties));
    }

    /** Opens the stored connection with the credentials given. */
    public Connection openConnection(String name, String username, TextSecret password, String role) throws SQLException {
        return helper(name).createConnection(ConnectCredentials.of(username, password, role), new Properties(productProperties));
    }

    /**
     * A definition of an Oracle connection by its connection string (a JDBC URL, a TNS alias or
     * descriptor, host:port/service), with the user and, when given, the password in its wallet.
     */
    public ConnectionDefinition createOracleConnectionDefinition(String name, String connectString, String username,
            TextSecret password) {
        ConfigurationProperties.Builder props = ConfigurationProperties.builder()
                .set(PropertyNames.DISPLAY_NAME_KEY, name)
                .set(PropertyNames.TYPE_KEY, PropertyNames.ADVANCED_ORACLE)
                .set(PropertyNames.CONNECTION_STRING_KEY, connectString)
                .set(PropertyNames.USER_NAME_KEY, username);
        ConnectionDefinition.Builder builder = ConnectionDefinition.builder(ConnectionIdentifiers.createIdentifier(name))
                .dbtoolsProperties(props.build());
        if (username != null && password != null && password.isPresent()) {
            try {
                builder.credentials(connectString, username, password);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return builder.build();
    }

    private ConnectionHelper helper(String name) throws SQLException {
        ConnectionDefinition definition = lookupConnection(name);
        if (definition == null) {
            throw new SQLException("Unknown connection " + name);
        }
        return ConnectionHelperFactory.findHelper(ConnectionHelperContext.builder(definition).build());
    }
}
