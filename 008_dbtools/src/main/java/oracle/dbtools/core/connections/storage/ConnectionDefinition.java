/*
 * Holds one named connection as an immutable set: its identifier, the DBTools and JDBC property
 * sets, a wallet, whether a certificate wallet file was found, and the directory it was read from.
 * createConnectionDefinition reads a connection directory through ConnectionStorage.loadProperties
 * and fills a Builder, whose build produces the final object; builder(identifier) starts one with
 * no directory. write sends the non-empty property sets and the wallet back through
 * ConnectionStorage.storeObject, with outputProperties and Wallet.writeWallet as the stream
 * writers.
 */
package oracle.dbtools.core.connections.storage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.util.Logger;
import oracle.security.pki.OracleWallet;

/**
 * Facade for query and load of named connection configurations.
 */
public final class ConnectionDefinition implements PropertyNames {

    /**
     * Read as the JDBC properties file only when ojdbc.properties is not a regular file in the
     * connection directory.
     */
    public static final String CONNECTION_PROPERTIES = "connection.properties";

    /* Certificate wallet file */
    public static final String WALLET_FILE = "cwallet.sso";

    /**
     * Preferred over cwallet.sso as the wallet source when both exist, and the file name write
     * always stores the wallet under.
     */
    public static final String CREDENTIALS_FILE = "credentials.sso";

    public static final String TNSNAMES_FILE = "tnsnames.ora";

    private final Connections.Identifier identifier;

    private final ConfigurationProperties dbtoolsProperties;

    private final ConfigurationProperties ojdbcProperties;

    private final Wallet                 wallet;

    /**
     * True when cwallet.sso was found while loading, even if the wallet itself was read from
     * credentials.sso.
     */
    private final boolean                hasCertWallet;

    /**
     * Null for definitions started with builder(identifier), and kept as is by withNewIdentifier.
     */
    private final Path connectionDirectory;

    public static class Builder {

        /**
         * Each call of dbtoolsProperties or ojdbcProperties adds to what earlier calls put into
         * these builders rather than starting over.
         */
        private final ConfigurationProperties.Builder dbtools = ConfigurationProperties.builder();

        private final ConfigurationProperties.Builder ojdbc = ConfigurationProperties.builder();

        private Wallet           wallet;

        private final Connections.Identifier identifier;

        private Path connectionDirectory;

        private boolean hasCertWallet;

        /**
         * The identifier comes from the directory's last path element, so a directory ending in
         * "prod" yields the identifier created from "prod".
         */
        private Builder(Path dir) {
            this.connectionDirectory = dir;
            this.identifier = ConnectionIdentifiers.createIdentifier(this.connectionDirectory.getFileName().toString());
        }

        private Builder(Connections.Identifier identifier) {
            this.identifier = identifier;
        }

        /**
         * Set DBTools-specific properties.
         * 
         * @param props
         * @return
         */
        public Builder dbtoolsProperties(ConfigurationProperties props) {
            this.dbtools.putAll(props);
            return this;
        }

        /**
         * Set JDBC configuration specific properties.
         * 
         * @param props
         * @return
         */
        public Builder ojdbcProperties(ConfigurationProperties props) {
            this.ojdbc.putAll(props);
            return this;
        }

        /**
         * Set wallet from credentials path.
         * 
         * @param wallet
         * @return
         * @throws IOException
         */
        public Builder wallet(Path wallet) throws IOException {
            this.wallet = Wallet.createWallet(wallet);
            return this;
        }

        /**
         * Set wallet instance.
         * 
         * @param wallet
         * @return
         * @throws IOException
         */
        public Builder wallet(OracleWallet wallet) throws IOException {
            this.wallet = Wallet.createWallet(wallet);
            return this;

        }

        /** A wallet holding the user name and password of the connect string. */
        public Builder credentials(String spec, String username, TextSecret password) throws IOException {
            // The password's characters are cloned into a new array before Wallet.createWallet
            // receives them.
            this.wallet = Wallet.createWallet(spec, username, password.map(char[]::clone));
            return this;
        }

        public Builder hasCertWallet(boolean hasCertWallet) {
            this.hasCertWallet = hasCertWallet;
            return this;
        }

        public ConnectionDefinition build() {
            // A built definition always carries a wallet: when none was set an empty one is used,
            // so write can store credentials.sso without a null check.
            Wallet defWallet = this.wallet != null ? this.wallet : Wallet.createEmptyWallet();
            return new ConnectionDefinition(identifier, connectionDirectory, dbtools.build(), ojdbc.build(), hasCertWallet,
                    defWallet);
        }
    }

    public static Builder builder(Connections.Identifier identifier) {
        return new Builder(identifier);
    }

    /**
     * Load a named connection definition from its connection directory.
     * 
     * @param connectionDirectory directory holding the connection files
     * @return loaded definition, or {@code null} if no DBTools properties are present or the
     *         wallet file cannot be loaded
     */
    public static ConnectionDefinition createConnectionDefinition(Path connectionDirectory) {
        ConnectionDefinition definition = null;

        String identifier = connectionDirectory.getFileName().toString();

        Path dbTools = connectionDirectory.resolve(ConnectionDefinition.DBTOOLS_PROPERTIES);
        ConfigurationProperties dbToolsProps = ConnectionStorage.loadProperties(dbTools);

        // An empty or missing dbtools.properties means the directory holds no connection, and null
        // is returned without reading any other file.
        if (!dbToolsProps.isEmpty()) {
            Builder builder = new Builder(connectionDirectory).
                    dbtoolsProperties(ConnectionStorage.loadProperties(dbTools));

            // ojdbc.properties wins; if neither file is a regular file, loadProperties gives empty
            // properties and the JDBC set stays empty.
            Path connectionProperties = connectionDirectory.resolve(ConnectionDefinition.OJDBC_PROPERTIES);
            if (!Files.isRegularFile(connectionProperties)) {
                connectionProperties = connectionDirectory.resolve(ConnectionDefinition.CONNECTION_PROPERTIES);
            }
            builder = builder.ojdbcProperties(ConnectionStorage.loadProperties(connectionProperties));

            Path credentials = connectionDirectory.resolve(ConnectionDefinition.CREDENTIALS_FILE);
            Path certs = connectionDirectory.resolve(ConnectionDefinition.WALLET_FILE);
            Path walletFile = null;
            // With credentials.sso and cwallet.sso both present, credentials.sso is loaded and
            // hasCertWallet is still set; with only cwallet.sso, that file is loaded as the
            // wallet; with neither, build supplies an empty wallet.
            if (Files.isRegularFile(credentials)) {
                walletFile = credentials;
            }
            if (Files.isRegularFile(certs)) {
                builder.hasCertWallet(true);
                if (walletFile == null) {
                    walletFile = certs;
                }
            }
            if (walletFile != null) {
                try {
                    builder = builder.wallet(walletFile);
                } catch (IOException e) {
                    // The failure is logged against ConnectionStorage and the properties already
                    // read are dropped.
                    Logger.severe(ConnectionStorage.class, e);
                    return null;
                }
            }
            definition = builder.build();
        }
        return definition;
    }

    private ConnectionDefinition(Connections.Identifier identifier, Path connectionDirectory,
            ConfigurationProperties dbToolsProperties, ConfigurationProperties ojdbcProperties, boolean hasCertWallet,
            Wallet wallet) {
        this.identifier = identifier;
        this.connectionDirectory = connectionDirectory;
        this.dbtoolsProperties = dbToolsProperties;
        this.ojdbcProperties = ojdbcProperties;
        this.hasCertWallet = hasCertWallet;
        this.wallet = wallet;
    }

    public Connections.Identifier getIdentifier() {
        return identifier;
    }

    public ConfigurationProperties getDbtoolsProperties() {
        return dbtoolsProperties;
    }

    public ConfigurationProperties getOjdbcProperties() {
        return ojdbcProperties;
    }

    public Wallet getWallet() {
        return wallet;
    }
    
    public Path getConnectionDirectory() {
        return connectionDirectory;
    }

    public boolean hasCertificateWallet() {
        return hasCertWallet;
    }

    public String getConnectionType() {
        String type = null;
        if (dbtoolsProperties != null) {
            type = dbtoolsProperties.getProperty("type");
        }
        // A missing property set or a missing type key both give "UNKNOWN", so the result is never
        // null.
        return type != null ? type : "UNKNOWN";
    }

    public String getConnectionName() {
        String name = null;
        if (dbtoolsProperties != null) {
            name = dbtoolsProperties.getProperty("name");
        }
        // Falls back to the identifier's string form when the name key is absent.
        return name != null ? name : identifier.toString();
    }

    /**
     * Empty property sets are skipped so no file is written for them, while credentials.sso is
     * written every time. Each storeObject call creates the connection directory if needed and
     * throws StoreException on a failed write, leaving files written by earlier calls in place.
     */
    void write(ConnectionStorage store) throws StoreException {
        if (!ojdbcProperties.isEmpty()) {
            store.storeObject(identifier, "ojdbc.properties", ojdbcProperties, ConnectionDefinition::outputProperties);
        }
        if (!dbtoolsProperties.isEmpty()) {
            store.storeObject(identifier, "dbtools.properties", dbtoolsProperties, ConnectionDefinition::outputProperties);
        }
        store.storeObject(identifier, "credentials.sso", wallet, Wallet::writeWallet);
    }

    /**
     * Write properties to the output stream, if there are any.
     *
     * @param props properties to write
     * @param out   destination stream
     */
    public static void outputProperties(ConfigurationProperties props, OutputStream out) throws IOException {
        // storeObject has already opened the file before this runs, so called directly with an
        // empty set it leaves an empty file.
        if (!props.isEmpty()) {
            props.store(out);
        }
    }

    /** This definition under another identifier, its name property set to the name given. */
    public ConnectionDefinition withNewIdentifier(Connections.Identifier newIdentifier, String name) {
        // Only the name key changes; the JDBC set, the wallet, the certificate flag and the
        // directory are passed as they are, so the result still refers to this definition's
        // directory.
        ConfigurationProperties props = dbtoolsProperties.toBuilder().set(DISPLAY_NAME_KEY, name).build();
        return new ConnectionDefinition(newIdentifier, connectionDirectory, props, ojdbcProperties, hasCertWallet, wallet);
    }

    public ConnectionDefinition clone(String newIdentifier) {
        copyDefinition(newIdentifier);
        return null;
    }

    public ConnectionDefinition clone(String newIdentifier, String username, char[] pwd) {
        copyDefinition(newIdentifier);
        return null;
    }
    
    private void copyDefinition(String newIdentifier) {
        
    }
}
