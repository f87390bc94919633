/*
 * Turns a DatabaseTools connection OCID into a configured JDBC DataSourceBuilder.
 * createDBToolsConnection fetches the connection record. createDataSource then applies it when it
 * is an Oracle database connection: it fills in the user and a vault password when the builder has
 * no credentials, copies the advanced properties, and builds an SSL context from one or two key
 * stores held as vault secrets. It then either tunnels through a bastion for a private endpoint or
 * applies a proxy, and finally sets the URL. The DatabaseTools, secrets and database-service
 * clients are created once in the constructor and shared by every call.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.databasetools.DatabaseToolsClient;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnection;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnectionOracleDatabase;
import com.oracle.bmc.databasetools.model.DatabaseToolsKeyStore;
import com.oracle.bmc.databasetools.model.DatabaseToolsKeyStoreContent;
import com.oracle.bmc.databasetools.model.DatabaseToolsKeyStoreContentSecretId;
import com.oracle.bmc.databasetools.model.DatabaseToolsKeyStorePassword;
import com.oracle.bmc.databasetools.model.DatabaseToolsKeyStorePasswordSecretId;
import com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint;
import com.oracle.bmc.databasetools.model.DatabaseToolsRelatedResource;
import com.oracle.bmc.databasetools.model.DatabaseToolsUserPassword;
import com.oracle.bmc.databasetools.model.DatabaseToolsUserPasswordSecretId;
import com.oracle.bmc.databasetools.model.KeyStoreType;
import com.oracle.bmc.databasetools.model.LifecycleState;
import com.oracle.bmc.databasetools.model.RelatedResourceEntityType;
import com.oracle.bmc.databasetools.requests.GetDatabaseToolsConnectionRequest;
import com.oracle.bmc.databasetools.requests.GetDatabaseToolsPrivateEndpointRequest;
import com.oracle.bmc.databasetools.responses.GetDatabaseToolsConnectionResponse;
import com.oracle.bmc.databasetools.responses.GetDatabaseToolsPrivateEndpointResponse;
import com.oracle.bmc.model.BmcException;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLContext;

import oracle.dbtools.jdbc.DataSourceBuilder;
import oracle.dbtools.core.oci.tls.SSLContextProvider;
import oracle.dbtools.core.proxy.ProxyChecker;
import oracle.dbtools.core.secrets.BinarySecret;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * A higher level wrapper that couples the DatabaseTools Service with the OCI Vault service (secrets) for
 * handling secrets retrieval. This class uses both the OCIDatabaseServiceClient and the OCISecretsClient
 * and can determine a connect string associated with a DatabaseTools Connection OCID.
 */
public final class OCIDatabaseClient extends OCIClient {

    /**
     * URL prefixes; processOracleDatabase puts one of them in front of the final connect string,
     * chosen by useThick.
     */
    private static final String JDBC_ORACLE_THIN = "jdbc:oracle:thin:@";
    private static final String JDBC_ORACLE_THICK = "jdbc:oracle:oci:@";

    private final DatabaseToolsClient dbToolsClient;
    /**
     * Resolves every user-password and key-store secret ID; it is the builder's instance when one
     * was supplied, otherwise one built through createChildClient.
     */
    private final OCISecretsClient secretsClient;
    /**
     * Used only in createEndpointTunnel, to look up the private endpoint IP of a related
     * Autonomous Database.
     */
    private final oracle.dbtools.core.oci.OCIDatabaseServiceClient dbClient;
    private final boolean useThick;

    /**
     * All collaborators are optional; the constructor replaces any left null with a default, and
     * useThick defaults to false, which gives thin URLs.
     */
    public static final class Builder extends OCIClient.Builder<Builder, OCIDatabaseClient> {

        private ProxyChecker proxy;
        private boolean useThick = false;
        private OCISecretsClient secretsClient;
        private OCIDatabaseServiceClient databaseClient;

        // supplies an existing secrets client instead of creating one
        public Builder secretsClient(OCISecretsClient secretsClient) {
            this.secretsClient = secretsClient;
            return this;
        }

        public Builder databaseClient(OCIDatabaseServiceClient databaseClient) {
            this.databaseClient = databaseClient;
            return this;
        }

        public Builder proxy(ProxyChecker proxy) {
            this.proxy = proxy;
            return this;
        }
        public Builder useThick(boolean useThick) {
            this.useThick = useThick;
            return this;
        }

        @Override
        public OCIDatabaseClient build() {
            return new OCIDatabaseClient(this);
        }

        /**
         * Private so that instances come only from builder(profile), with the authentication
         * provider fixed up front.
         */
        private Builder(AuthenticationProvider profile) {
            super(profile);
        }
    }

    public static Builder builder(AuthenticationProvider profile) {
        return new Builder(profile);
    }

    /**
     * A null regionName skips the region call and leaves the builder's region as the base builder
     * sets it.
     */
    public static OCIDatabaseClient of(OCIProfile profile, String regionName) {
        Builder builder = builder(profile);
        if (regionName != null) {
            builder.region(regionName);
        }
        return builder.build();
    }

    /**
     * Consulted only when the connection has no private endpoint.
     */
    private final ProxyChecker proxyChecker;

    /**
     * super(builder) runs first, and then each collaborator is taken from the builder or, when
     * null, created fresh, so later calls never see a null client.
     */
    private OCIDatabaseClient(final Builder builder) {
        super(builder);
        dbToolsClient = createClient(DatabaseToolsClient.builder());
        this.secretsClient = builder.secretsClient != null
                ? builder.secretsClient :
                createChildClient(OCISecretsClient::builder).build();
        this.dbClient = builder.databaseClient != null
                ?  builder.databaseClient :
                createChildClient(OCIDatabaseServiceClient::builder).build();
        this.proxyChecker = builder.proxy != null ? builder.proxy : ProxyChecker.builder().build();
        this.useThick = builder.useThick;
    }


    /**
     * Fetch the secret ocid embedded in the keystore content.
     */
    private static String getKeystoreSecretID(DatabaseToolsKeyStoreContent content) {
        // Precondition: content must be the secret-ID variant; any other variant makes the cast
        // throw ClassCastException.
        DatabaseToolsKeyStoreContentSecretId contentsID = (DatabaseToolsKeyStoreContentSecretId) content;
        return contentsID.getSecretId();
    }

    /**
     * Fetch the password secret ocid for the keystore's password.
     */
    private static String getPasswordeSecretID(DatabaseToolsKeyStorePassword password) {
        // Same precondition as above: a password that is not the secret-ID variant fails the cast.
        DatabaseToolsKeyStorePasswordSecretId passwordId = (DatabaseToolsKeyStorePasswordSecretId) password;
        return passwordId.getSecretId();
    }

    /**
     * Fetches the DatabaseTools connection associated with the given OCID.
     *
     * @param ocid An OCID representing a DatabaseTools connection
     * @return the fetched DatabaseTools connection
     */
    public OCIDBToolsConnection createDBToolsConnection(String ocid) {
        GetDatabaseToolsConnectionRequest connectionRequest = GetDatabaseToolsConnectionRequest.builder()
                .databaseToolsConnectionId(ocid)
                .build();
        // Stays null only inside the catch block, and every path there throws, so the dereference
        // below always has a response.
        GetDatabaseToolsConnectionResponse connectionResponse = null;
        try {
            OCIUtils.fine("Fetching DatabaseTools Connection info (OCID: {0})", ocid);
            connectionResponse = dbToolsClient.getDatabaseToolsConnection(connectionRequest);
        }
        catch (BmcException be) {
            OCIUtils.warn("Error fetching DatabaseTools Connection (OCID: {0}; error: {1})",
                    ocid,
                    be.getUnmodifiedMessage());
            // An underlying Error is rethrown unchanged and any other cause is wrapped. With no
            // cause at all, the service message is followed by the localized invalid-OCID hint, on
            // the assumption that a bad identifier is the likely reason.
            Throwable cause = be.getCause();
            if (cause instanceof Error) {
                throw (Error)cause;
            }
            if (cause != null) {
                throw OCIClientException.of(cause);
            }
            StringBuilder sb = new StringBuilder(be.getUnmodifiedMessage()).append("\n");
            sb.append(Messages.getString("OCI_INVALID_OCID"));
            throw OCIClientException.of(sb.toString());
        }

        DatabaseToolsConnection dbToolsConn = connectionResponse.getDatabaseToolsConnection();

        // Keeps the OCID alongside the raw connection so createDataSource can log it later.
        return OCIDBToolsConnection.builder()
                .ocid(ocid)
                .dbtoolsConnection(dbToolsConn)
                .build();
    }

    /**
     * Tweaks the DataSourceBuilder with access connection information associated
     * with a DatabaseTools Connection (OCI)
     *
     * @param builder A partially configured builder with authentication and other attributes applied
     * @param ocidbToolsConnection the DatabaseTools connection to apply
     * @return A usable DSB for general connection to a database
     * @throws SQLException
     * @throws IOException
     */
    public DataSourceBuilder createDataSource(DataSourceBuilder builder, OCIDBToolsConnection ocidbToolsConnection) throws SQLException, IOException {
        OCIUtils.fine("Creating a datasource for {0}", ocidbToolsConnection.getOCID());

        DatabaseToolsConnection dbToolsConn = ocidbToolsConnection.getDbtoolsConnection();

        // Only Oracle database connections change the builder; any other connection type returns
        // it as given.
        if (dbToolsConn instanceof DatabaseToolsConnectionOracleDatabase) {
            processOracleDatabase(builder, (DatabaseToolsConnectionOracleDatabase) dbToolsConn);
        }

        return builder;
    }

    /**
     * Order matters here: credentials, advanced properties and TLS are applied first, then the
     * private endpoint or proxy step. The URL is set last because the tunnel step can replace
     * connString with one that points at a local port.
     */
    private void processOracleDatabase(DataSourceBuilder builder, DatabaseToolsConnectionOracleDatabase oracleDatabase) throws IOException, SQLException {
        OCIUtils.fine("Processing Oracle DatabaseTools Connection");
        String connString = oracleDatabase.getConnectionString();

        // for use in places where there is an optional user/password pair or a wallet is being used
        if (!builder.hasCredentials()) {
            String username = oracleDatabase.getUserName();
            DatabaseToolsUserPassword dbToolsPwd = oracleDatabase.getUserPassword();
            // A password is looked up only for the secret-ID variant; any other variant gives
            // null, and no password is set.
            String secretID = dbToolsPwd instanceof DatabaseToolsUserPasswordSecretId ?
                    ((DatabaseToolsUserPasswordSecretId)dbToolsPwd).getSecretId() :
                    null;
            processCredentials(builder, username, secretID);
        }

        // Add advanced properties as connection properties. This allows for a superset
        // of "Thin JDBC" properties to be expressed.
        Map<String, String> advProps = oracleDatabase.getAdvancedProperties();
        // Each map entry becomes one string property; for example {"k":"v"} becomes the property
        // k=v on the builder.
        if (advProps != null) {
            OCIUtils.fine("Processing advanced properties set on connection");
            Properties props = new Properties();
            advProps.entrySet().forEach(e -> props.setProperty(e.getKey(), e.getValue()));
            builder.connectionProperties(props);
        }

        configureTLS(builder, oracleDatabase);

        String privateEndpointId = oracleDatabase.getPrivateEndpointId();
        if (!OCIUtils.isEmpty(privateEndpointId)) {
            OCIUtils.fine("Found private endpoint (privateEndpointId: {0})", privateEndpointId);
            // With a private endpoint, connString becomes the tunnelled form, or stays the
            // original when no bastion matches. A null result, which can come from
            // updateConnectStringWithPort, is reported with the unchanged connection string.
            connString = createEndpointTunnel(oracleDatabase, privateEndpointId, connString);
            if (connString == null) {
                throw new IOException(Messages.format("ENDPOINT_ERROR_UNSUPPORTED_CONNECT_STRING", oracleDatabase.getConnectionString()));
            }
        } else {
            // proxy are ignored if private endpoint is in use
            processProxy(builder, connString);
        }
        // Example: thin mode with connString "host:1521/svc" yields
        // "jdbc:oracle:thin:@host:1521/svc".
        builder.url((useThick ?JDBC_ORACLE_THICK : JDBC_ORACLE_THIN) + connString);
    }

    /**
     * Steps: pick the remote IP, check that the endpoint is Active, find a bastion for the
     * endpoint's subnet, then find or create a session, open a local tunnel and rewrite the
     * connect string to use the local port.
     */
    private String createEndpointTunnel(DatabaseToolsConnectionOracleDatabase oracleDatabase,
                                              String privateEndpointId, String connectString) throws IOException {
        String dbIP = null;
        DatabaseToolsRelatedResource relatedResource = oracleDatabase.getRelatedResource();
        // When the related resource is an Autonomous Database, its own private endpoint IP is
        // fetched; it takes precedence over the endpoint's IP further down.
        if (relatedResource != null &&
                RelatedResourceEntityType.Autonomousdatabase.equals(relatedResource.getEntityType())) {
            String autonomousID = relatedResource.getIdentifier();
            dbIP = dbClient.getPrivateEndpointIp(autonomousID);
        }

        GetDatabaseToolsPrivateEndpointRequest privateEndpointRequest =
                GetDatabaseToolsPrivateEndpointRequest.builder()
                        .databaseToolsPrivateEndpointId(privateEndpointId)
                        .build();

        GetDatabaseToolsPrivateEndpointResponse privateEndpointResponse =
                executeRequest(() -> dbToolsClient.getDatabaseToolsPrivateEndpoint(privateEndpointRequest));
        DatabaseToolsPrivateEndpoint privateEndpoint = privateEndpointResponse.getDatabaseToolsPrivateEndpoint();
        LifecycleState state = privateEndpoint.getLifecycleState();

        OCIUtils.fine("Verifying private endpoint state (privateEndpointId: {0}; state: {1}", privateEndpointId, state);

        // an inactive endpoint raises an exception
        if (LifecycleState.Active != state) {
            throw new IOException(Messages.format("ENDPOINT_ERROR_INACTIVE_STATE", state));

        }

        String subnetID = privateEndpoint.getSubnetId();
        OCIUtils.fine("private endpoint subnet: {0} ", subnetID);
        // A new bastion client is built on each call, using this client's authentication provider.
        OCIBastionClient bastionClient = createFrom(OCIBastionClient.builder(getAuthenticationProvider()));

        String bastionID = bastionClient.findBastion(oracleDatabase.getCompartmentId(), subnetID);
        // With no bastion for the compartment and subnet, the original connect string is returned,
        // so the caller builds a direct URL with no tunnel.
        if (bastionID == null) {
                OCIUtils.fine(Messages.format("ENDPOINT_ERROR_NO_MATCHING_BASTION", subnetID));
                return connectString;
        }

        String endpointIP;
        // A non-empty database IP wins; otherwise the endpoint's own private IP is the tunnel
        // target.
        if (!OCIUtils.isEmpty(dbIP)) {
            endpointIP = dbIP;
        }
        else {
            endpointIP = privateEndpoint.getPrivateEndpointIp();
        }

        // Logs both candidate addresses, the endpoint IP and the database IP, not only the one
        // chosen.
        OCIUtils.fine("determining remote address to use (endpointIP: {0}; dbIP: {1})",
                privateEndpoint.getPrivateEndpointIp(),
                dbIP);

        PrivateEndpointConfiguration endpointConfig =
                PrivateEndpointConfiguration.builder()
                                            .endpointIP(endpointIP)
                                            .originalConnectString(connectString)
                                            .build();
        try {
            // GeneralSecurityException from session or tunnel setup is wrapped as IOException to
            // fit this method's signature.
            OCIBastionClient.SessionDetails sessionDetails = bastionClient.findOrCreateSession(bastionID, endpointConfig);
            int localPort = bastionClient.openTunnel(endpointConfig, sessionDetails);
            connectString = endpointConfig.updateConnectStringWithPort(localPort);
        }
        catch (GeneralSecurityException e) {
            throw new IOException(e);
        }

        return connectString;
    }

    private void processProxy(DataSourceBuilder builder, String connectString) {
        // A null URI means the checker chose no proxy for this connect string, and no proxy
        // properties are added.
        URI proxy = proxyChecker.getProxy(connectString);
        if (proxy != null) {
            Properties props = new Properties();
            props.setProperty("oracle.net.httpsProxyHost", proxy.getHost());
            // getPort() returns -1 when the proxy URI has no port; the default port of its scheme
            // is passed instead.
            int port = proxy.getPort() == -1 ? ("http".equalsIgnoreCase(proxy.getScheme()) ? 80 : 443) : proxy.getPort();
            props.setProperty("oracle.net.httpsProxyPort", Integer.toString(port));
            builder.connectionProperties(props);
        }
    }

    /**
     * Username and secret ID are applied independently; either may be null, and that part is then
     * left as it was.
     */
    private void processCredentials(DataSourceBuilder builder, String username, String secretID) {
        if (username != null) {
            builder.user(username);
        }
        if (secretID != null) {
            OCIUtils.fine("Looking up password from secret store");
            TextSecret secret = getSecret(secretID);
            builder.password(secret);
        }
    }

    /**
     * In the DEVELOPMENT stage, a secretID that names an existing file is read from disk instead
     * of the vault; otherwise the secrets client fetches it.
     */
    public TextSecret getSecret(String secretID) {
        TextSecret secret = TextSecret.none();
        OCIUtils.fine("Looking up password from secret store");
        if (DbToolsStage.is(Stage.DEVELOPMENT) && isFile(secretID)) {
            return getFileBasedTextSecret(secretID);
        }
        secret = secretsClient.getSecret(secretID);

        return secret;
    }

    /**
     * Fetches the password secret for a given DatabaseTools connection
     * @param ocidbToolsConnection the OCID connection
     * @return the associated password
     */
    public TextSecret getPassword(OCIDBToolsConnection ocidbToolsConnection) {
        // Returns TextSecret.none() when the connection is not an Oracle database or carries no
        // secret-ID password.
        TextSecret secret = TextSecret.none();
        DatabaseToolsConnection dbToolsConn = ocidbToolsConnection.getDbtoolsConnection();
        if (dbToolsConn instanceof DatabaseToolsConnectionOracleDatabase) {
            DatabaseToolsConnectionOracleDatabase oracleDatabase = (DatabaseToolsConnectionOracleDatabase)dbToolsConn;

            DatabaseToolsUserPassword dbToolsPwd = oracleDatabase.getUserPassword();
            String secretID = dbToolsPwd instanceof DatabaseToolsUserPasswordSecretId ?
                    ((DatabaseToolsUserPasswordSecretId)dbToolsPwd).getSecretId() :
                    null;
            if (secretID != null) {
                secret = getSecret(secretID);
            }
        }
        return secret;
    }

    /**
     * Null, blank or unparseable strings give false instead of throwing, so a vault OCID falls
     * through to the vault lookup.
     */
    private boolean isFile(String text) {
        if (text == null || text.isBlank()) {
            return false;
        }
        try {
            Path p = Path.of(text);
            return Files.exists(p);
        } catch (InvalidPathException e) {
            // e.g. characters not allowed for the FS
            return false;
        }
    }

    /**
     * The whole file is read as UTF-8 and used verbatim, including any trailing newline. A read
     * failure becomes IllegalStateException.
     */
    private TextSecret getFileBasedTextSecret(String path) {
        try {
            String content = Files.readString(Path.of(path), StandardCharsets.UTF_8);
            return Secrets.instance().of(content.toCharArray(), true);
        }
        catch(IOException e) {
            throw new IllegalStateException("secretId cannot be read", e);
        }
    }

    /**
     * Dispatches on the primary store's type. Sso needs only wallet content, and Pkcs12 needs
     * content plus a password. JavaKeyStore requires a JavaTrustStore secondary, and
     * JavaTrustStore takes an optional JavaKeyStore secondary. Every fetched secret is opened in
     * try-with-resources, so it is closed as soon as the SSLContextProvider factory call returns.
     */
    private SSLContextProvider createSSLContextProvider(
            DatabaseToolsKeyStore primaryDbtoolsKeyStore,
            DatabaseToolsKeyStore secondaryDbtoolsKeyStore) {
        SSLContextProvider sslContextProvider = null;
        KeyStoreType keyStoreType = primaryDbtoolsKeyStore.getKeyStoreType();
        switch (keyStoreType) {
            case Sso: {
                try (BinarySecret walletData =
                             secretsClient.getBinarySecret(
                                     getKeystoreSecretID(primaryDbtoolsKeyStore.getKeyStoreContent()))) {
                    sslContextProvider = SSLContextProvider.sso(walletData);
                }
                break;
            }
            case Pkcs12: {
                try (BinarySecret trustData =
                             secretsClient.getBinarySecret(
                                     getKeystoreSecretID(primaryDbtoolsKeyStore.getKeyStoreContent()));
                     TextSecret trustPassword =
                             secretsClient.getSecret(
                                     getPasswordeSecretID(primaryDbtoolsKeyStore.getKeyStorePassword()))) {
                    sslContextProvider = SSLContextProvider.pkcs12(trustData, trustPassword);
                }
                break;
            }
            case JavaKeyStore: {
                // For example, a lone keystore.jks with no truststore is rejected before any
                // secret is fetched.
                if (secondaryDbtoolsKeyStore == null) {
                    throw OCIConnectionException
                            .illegalState("Cannot initialize SSL", "keystore.jks without truststore.jks");
                }
                // Only JavaTrustStore may pair with JavaKeyStore; for example, a Pkcs12 secondary
                // is rejected, with its type named in the message.
                if (secondaryDbtoolsKeyStore.getKeyStoreType() != KeyStoreType.JavaTrustStore) {
                    throw OCIConnectionException.illegalState("Cannot initialize SSL",
                            "invalid wallet type paired with keystore.jks: " +
                                    secondaryDbtoolsKeyStore.getKeyStoreType().toString());
                }
                // Here the secondary supplies the trust material and the primary supplies the key
                // material, the reverse of the JavaTrustStore case below.
                try (BinarySecret trustData =
                             secretsClient.getBinarySecret(
                                     getKeystoreSecretID(secondaryDbtoolsKeyStore.getKeyStoreContent()));
                     TextSecret trustPassword =
                             secretsClient.getSecret(
                                     getPasswordeSecretID(secondaryDbtoolsKeyStore.getKeyStorePassword()));
                     BinarySecret keyData =
                             secretsClient.getBinarySecret(
                                     getKeystoreSecretID(primaryDbtoolsKeyStore.getKeyStoreContent()));
                     TextSecret keyPassword =
                             secretsClient.getSecret(
                                     getPasswordeSecretID(primaryDbtoolsKeyStore.getKeyStorePassword()))) {
                    sslContextProvider = SSLContextProvider.jks(trustData, trustPassword, keyData, keyPassword);
                }
                break;
            }
            case JavaTrustStore: {
                try (BinarySecret trustData =
                             secretsClient.getBinarySecret(
                                     getKeystoreSecretID(primaryDbtoolsKeyStore.getKeyStoreContent()));
                     TextSecret trustPassword =
                             secretsClient.getSecret(
                                     getPasswordeSecretID(primaryDbtoolsKeyStore.getKeyStorePassword()))) {
                    // A secondary of any type other than JavaKeyStore is ignored, which gives a
                    // trust-only context.
                    DatabaseToolsKeyStore jksKeyStore = null;
                    if (secondaryDbtoolsKeyStore != null) {
                        jksKeyStore =
                                secondaryDbtoolsKeyStore.getKeyStoreType() == KeyStoreType.JavaKeyStore ?
                                        secondaryDbtoolsKeyStore : null;
                    }
                    if (jksKeyStore == null) {
                        sslContextProvider = SSLContextProvider.jks(trustData, trustPassword);
                    } else {
                        try (BinarySecret keyData =
                                     secretsClient.getBinarySecret(getKeystoreSecretID(jksKeyStore.getKeyStoreContent()));
                             TextSecret keyPassword =
                                     secretsClient.getSecret(
                                             getPasswordeSecretID(jksKeyStore.getKeyStorePassword()))) {
                            sslContextProvider = SSLContextProvider.jks(trustData, trustPassword, keyData, keyPassword);
                        }
                    }
                }
                break;
            }
            // Any other key store type is rejected with its name in the message.
            default:
                throw OCIConnectionException
                        .illegalState("Cannot initialize SSL", "Unsupported wallet type: " + keyStoreType.toString());
        }
        return sslContextProvider;
    }

    /**
     * Zero stores, or a null list, leaves TLS unconfigured, and more than two is an SQLException.
     * List order decides which store is primary: index 0 is primary and index 1 is secondary.
     */
    private void configureTLS(DataSourceBuilder dataSourceBuilder,
                              DatabaseToolsConnectionOracleDatabase oracleDatabase) throws IOException, SQLException {
        List<DatabaseToolsKeyStore> keyStores = oracleDatabase.getKeyStores();
        if (keyStores == null || keyStores.isEmpty()) {
            return;
        }
        int keyStoreCount = keyStores.size();
        if (keyStoreCount > 2) {
            throw new SQLException("Invalid key store configuration: too many key stores");
        }
        DatabaseToolsKeyStore primaryDbtoolsKeyStore = keyStores.get(0);
        DatabaseToolsKeyStore secondaryDbtoolsKeyStore = keyStoreCount == 2 ? keyStores.get(1) : null;
        // The provider is closed after the SSLContext has been taken from it and handed to the
        // builder.
        try (SSLContextProvider sslContextProvider = createSSLContextProvider(primaryDbtoolsKeyStore,
                secondaryDbtoolsKeyStore)) {
            SSLContext sslContext = sslContextProvider.getSSLContextForTLS();
            dataSourceBuilder.sslContext(sslContext);
            Properties properties = new Properties();
            // Requires the server certificate DN to match and pins TLS 1.2; the keystore type
            // reported by the provider is passed on as well.
            properties.setProperty("oracle.net.ssl_server_dn_match", "true");
            properties.setProperty("oracle.net.ssl_version", "1.2");
            properties.setProperty("javax.net.ssl.keyStoreType", sslContextProvider.getKeyStoreType());
            dataSourceBuilder.connectionProperties(properties);
        } catch (OCIConnectionException e) {
            throw new SQLException(e);
        }
    }
}
