/*
 * Turns a Database Tools connection OCID into a configured JDBC DataSource, using several OCI
 * services along the way. createDBToolsConnection fetches the connection record first.
 * createDataSource then fills the caller's DataSourceBuilder, but only for Oracle Database
 * connections, and in a fixed order: user and secret-store password, advanced properties, an
 * Autonomous Database wallet, then either a bastion tunnel for a private endpoint or an HTTPS
 * proxy, and finally the JDBC URL. The three service clients are built once per instance from the
 * profile's authentication provider, and every call shares them. Request failures reach callers as
 * IOException.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.database.DatabaseClient;
import com.oracle.bmc.database.model.GenerateAutonomousDatabaseWalletDetails;
import com.oracle.bmc.database.requests.GenerateAutonomousDatabaseWalletRequest;
import com.oracle.bmc.database.requests.GetAutonomousDatabaseRequest;
import com.oracle.bmc.database.responses.GenerateAutonomousDatabaseWalletResponse;
import com.oracle.bmc.database.responses.GetAutonomousDatabaseResponse;
import com.oracle.bmc.databasetools.DatabaseToolsClient;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnection;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnectionOracleDatabase;
import com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint;
import com.oracle.bmc.databasetools.model.DatabaseToolsRelatedResource;
import com.oracle.bmc.databasetools.model.DatabaseToolsUserPassword;
import com.oracle.bmc.databasetools.model.DatabaseToolsUserPasswordSecretId;
import com.oracle.bmc.databasetools.model.LifecycleState;
import com.oracle.bmc.databasetools.model.RelatedResourceEntityType;
import com.oracle.bmc.databasetools.requests.GetDatabaseToolsConnectionRequest;
import com.oracle.bmc.databasetools.requests.GetDatabaseToolsPrivateEndpointRequest;
import com.oracle.bmc.databasetools.responses.GetDatabaseToolsConnectionResponse;
import com.oracle.bmc.databasetools.responses.GetDatabaseToolsPrivateEndpointResponse;
import com.oracle.bmc.http.client.Options;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.secrets.SecretsClient;
import com.oracle.bmc.secrets.model.Base64SecretBundleContentDetails;
import com.oracle.bmc.secrets.model.SecretBundle;
import com.oracle.bmc.secrets.requests.GetSecretBundleRequest;
import com.oracle.bmc.secrets.responses.GetSecretBundleResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.stream.IntStream;

import javax.sql.DataSource;

import oracle.dbtools.core.proxy.ProxyChecker;
import oracle.dbtools.jdbc.DataSourceBuilder;
import oracle.dbtools.jdbc.wallet.OracleWalletArchive;

/**
 * Client to create {@link javax.sql.DataSource}s for OCI databases
 */
public final class OCIDatabaseClient extends OCIClient {
    // URL prefixes for getting the connection
    private static final String JDBC_ORACLE_THIN = "jdbc:oracle:thin:@";
    /**
     * Used instead of the thin prefix when the builder's useThick is set; the connect string is
     * appended unchanged after the @.
     */
    private static final String JDBC_ORACLE_THICK = "jdbc:oracle:oci:@";

    /**
     * Field initializers run after super(builder) returns, so getProfile() and configureClient
     * already see the profile here; each client is created once per instance and reused for every
     * request.
     */
    private final DatabaseToolsClient dbToolsClient = createClient(DatabaseToolsClient.builder());
    private final SecretsClient secretsClient = createClient(SecretsClient.builder());
    private final DatabaseClient dbClient = createClient(DatabaseClient.builder());

    private final boolean useThick;

    private final ProxyChecker proxyChecker;

    /**
     * Builder for {@link OCIDatabaseClient}s
     *
     * @see #builder(OCIProfile)
     */
    public static final class Builder extends OCIClient.Builder<Builder, OCIDatabaseClient> {

        /**
         * Optional; if it is left null, the client constructor builds a default ProxyChecker, so
         * the client's checker is never null.
         */
        private ProxyChecker proxy;
        /**
         * False selects the thin driver URL prefix.
         */
        private boolean useThick = false;

        private Builder(OCIProfile profile) {
            super(profile);
        }

        /**
         * Only consulted for connections without a private endpoint, since tunnelled connections
         * skip the proxy step.
         */
        public Builder proxy(ProxyChecker proxy) {
            this.proxy = proxy;
            return this;
        }

        /**
         * Switches the URL prefix from thin to thick; nothing else in the client changes with it.
         */
        public Builder useThick(boolean useThick) {
            this.useThick = useThick;
            return this;
        }

        @Override
        public OCIDatabaseClient build() {
            return new OCIDatabaseClient(this);
        }
    }

    /**
     * Creates a new builder
     *
     * @param profile    the connection information to access OCI services
     * @return a new builder to configure new {@link OCIDatabaseClient}s
     */
    public static Builder builder(OCIProfile profile) {
        return new Builder(profile);
    }

    private OCIDatabaseClient(Builder builder) {
        super(builder);
        this.proxyChecker = builder.proxy != null ? builder.proxy : ProxyChecker.builder().build();
        this.useThick = builder.useThick;
    }

    /**
     * Gets the connection information for the DatabaseTools Connection ID
     *
     * @param dbToolsConnectionOCID the DatabaseTools Connection ID
     * @return the connection information
     * @throws IOException if any problems occur
     */
    public OCIDBToolsConnection createDBToolsConnection(String dbToolsConnectionOCID) throws IOException {
        // The OCID is passed through as given; the service decides whether it is valid.
        GetDatabaseToolsConnectionRequest connectionRequest = GetDatabaseToolsConnectionRequest.builder()
            .databaseToolsConnectionId(dbToolsConnectionOCID).build();

        GetDatabaseToolsConnectionResponse connectionResponse;
        try {
            OCIUtils.info("Fetching DatabaseTools Connection info (OCID: {0})", dbToolsConnectionOCID);
            connectionResponse = dbToolsClient.getDatabaseToolsConnection(connectionRequest);
        } catch (BmcException be) {
            OCIUtils.warn("Error fetching DatabaseTools Connection (OCID: {0}; error: {1})", dbToolsConnectionOCID, be.getUnmodifiedMessage());
            // A BmcException that carries an underlying cause is handed to rethrow; the return
            // null only runs if that call returns normally.
            Throwable cause = be.getCause();
            if (cause != null) {
                rethrow(cause);
                return null;
            }

            // With no cause, the service message and a localized invalid-OCID hint are joined by a
            // newline and raised as one IOException.
            StringBuilder sb = new StringBuilder(be.getUnmodifiedMessage()).append("\n");
            sb.append(Messages.getString("OCI_INVALID_OCID"));
            throw new IOException(sb.toString());
        }

        DatabaseToolsConnection dbToolsConn = connectionResponse.getDatabaseToolsConnection();
        // The result keeps both the OCID and the raw connection model, so createDataSource can log
        // the OCID and inspect the model later.
        return OCIDBToolsConnection.builder().ocid(dbToolsConnectionOCID).dbtoolsConnection(dbToolsConn).build();
    }

    /**
     * Creates a new {@link DataSource} for the {@link OCIDBToolsConnection}
     *
     * @param builder the builder used to configure the datasource for connection
     * @param connection the connection information for the database
     * @return a datasource for the database
     * @throws SQLException if any problems occur obtaining the datasource
     * @throws IOException if any problems occur obtaining the datasource
     */
    public DataSource createDataSource(DataSourceBuilder builder, OCIDBToolsConnection connection) throws SQLException, IOException {
        OCIUtils.info("Creating a datasource for {0}", connection.getOCID());

        DatabaseToolsConnection dbToolsConn = connection.getDbtoolsConnection();
        // Only Oracle Database connections are configured here; any other type reaches build()
        // with only what the caller already set on the builder.
        if (dbToolsConn instanceof DatabaseToolsConnectionOracleDatabase)
            processOracleDatabase(builder, (DatabaseToolsConnectionOracleDatabase)dbToolsConn);

        return builder.build();
    }

    // Handles the creation of an Oracle DB connection
    private void processOracleDatabase(DataSourceBuilder builder, DatabaseToolsConnectionOracleDatabase oracleDatabase) throws IOException, SQLException {
        OCIUtils.info("Processing Oracle DatabaseTools Connection");
        // Kept in a local because the private-endpoint step may replace it with a tunnel connect
        // string before the URL is built.
        String connString = oracleDatabase.getConnectionString();

        // get credentials
        String username = oracleDatabase.getUserName();
        DatabaseToolsUserPassword dbToolsPwd = oracleDatabase.getUserPassword();
        // Only a secret-backed password can be resolved; any other password type, or none at all,
        // yields null and no password is set.
        String secretID = dbToolsPwd instanceof DatabaseToolsUserPasswordSecretId
            ? ((DatabaseToolsUserPasswordSecretId)dbToolsPwd).getSecretId()
            : null;

        processCredentials(builder, username, secretID);

        // grab any advanced properties
        Map<String, String> advProps = oracleDatabase.getAdvancedProperties();
        // Each entry is copied into a Properties object and handed to the builder in one call; a
        // null map skips this step.
        if (advProps != null) {
            OCIUtils.info("Processing advanced properties set on connection");
            Properties props = new Properties();
            advProps.entrySet().forEach(e -> props.setProperty(e.getKey(), e.getValue()));
            builder.connectionProperties(props);
        }

        // wallet for autonomous
        DatabaseToolsRelatedResource relatedResource = oracleDatabase.getRelatedResource();
        if (relatedResource != null) {
            OCIUtils.info("relatedResource set: {0} ", relatedResource.getEntityType());
            // Only Autonomous Database resources trigger a wallet download; other entity types are
            // just logged.
            if (RelatedResourceEntityType.Autonomousdatabase.equals(relatedResource.getEntityType())) {
                String identifier = relatedResource.getIdentifier();
                handleAutonomousDatabase(builder, identifier);
            }
        }

        // endpoint
        String privateEndpointId = oracleDatabase.getPrivateEndpointId();
        // A private endpoint routes the connection through a bastion tunnel, so the proxy step
        // runs only in the else branch.
        if (!OCIUtils.isEmpty(privateEndpointId)) {
            OCIUtils.info("Found private endpoint (privateEndpointId: {0})", privateEndpointId);
            String tunnelConnString = createEndpointTunnel(oracleDatabase, privateEndpointId, connString);
            // A null tunnel connect string is reported as an unsupported connect string, quoting
            // the original value.
            if (tunnelConnString == null) {
                throw new IOException(Messages.format("ENDPOINT_ERROR_UNSUPPORTED_CONNECT_STRING", connString));
            }
            connString = tunnelConnString;
        } else {
            // not a private endpoint, use proxy if defined
            processProxy(builder, connString);
        }

        // Example: connString "host:1521/svc" with useThick false gives
        // "jdbc:oracle:thin:@host:1521/svc".
        builder.url((useThick ? JDBC_ORACLE_THICK : JDBC_ORACLE_THIN) + connString);
    }

    /**
     * Resolves the remote address, checks that the endpoint is Active, finds a bastion on the
     * endpoint's subnet, opens a local tunnel and returns the connect string rewritten to the
     * tunnel's local port.
     */
    private String createEndpointTunnel(DatabaseToolsConnectionOracleDatabase oracleDatabase, String privateEndpointId, String connectString) throws IOException {
        // get private endpoint IP (if on autonomous)
        String dbIP = null;
        DatabaseToolsRelatedResource relatedResource = oracleDatabase.getRelatedResource();
        // For an Autonomous Database, its own private endpoint IP is looked up so that it can be
        // preferred over the Database Tools endpoint IP.
        if (relatedResource != null && RelatedResourceEntityType.Autonomousdatabase.equals(relatedResource.getEntityType())) {
            String autonomousID = relatedResource.getIdentifier();
            GetAutonomousDatabaseRequest autonomousDatabaseRequest = GetAutonomousDatabaseRequest.builder()
                .autonomousDatabaseId(autonomousID).build();
            GetAutonomousDatabaseResponse autonomousDatabaseResponse = executeRequest(() -> dbClient.getAutonomousDatabase(autonomousDatabaseRequest));
            dbIP = autonomousDatabaseResponse.getAutonomousDatabase().getPrivateEndpointIp();
        }

        // get private endpoint details
        GetDatabaseToolsPrivateEndpointRequest privateEndpointRequest = GetDatabaseToolsPrivateEndpointRequest.builder()
            .databaseToolsPrivateEndpointId(privateEndpointId).build();
        GetDatabaseToolsPrivateEndpointResponse privateEndpointResponse = executeRequest(() -> dbToolsClient.getDatabaseToolsPrivateEndpoint(privateEndpointRequest));
        DatabaseToolsPrivateEndpoint privateEndpoint = privateEndpointResponse.getDatabaseToolsPrivateEndpoint();
        LifecycleState state = privateEndpoint.getLifecycleState();
        OCIUtils.info("Verifying private endpoint state (privateEndpointId: {0}; state: {1}", privateEndpointId, state);
        // Any state other than Active, including null, stops here before any bastion lookup or
        // session is attempted.
        if (LifecycleState.Active != state) {
            throw new IOException(Messages.format("ENDPOINT_ERROR_INACTIVE_STATE", state));
        }

        // get endpoint subnet ID
        String subnetID = privateEndpoint.getSubnetId();
        OCIUtils.info("private endpoint subnet: {0} ", subnetID);

        // find bastion that is using same subnet
        OCIBastionClient bastionClient = (OCIBastionClient) createFrom(OCIBastionClient.builder(getProfile()));
        String bastionID = bastionClient.findBastion(oracleDatabase.getCompartmentId(), subnetID);
        // No bastion on the endpoint's subnet in the connection's compartment means no tunnel can
        // be opened.
        if (bastionID == null) {
            throw new IOException(Messages.format("ENDPOINT_ERROR_NO_MATCHING_BASTION", subnetID));
        }

        // determine remote address; if dbIP is available, then we use the IP; otherwise the endpoint's IP
        String endpointIP = !OCIUtils.isEmpty(dbIP) ? dbIP : privateEndpoint.getPrivateEndpointIp();
        OCIUtils.info("determining remote address to use (endpointIP: {0}; dbIP: {1})", privateEndpoint.getPrivateEndpointIp(), dbIP);

        PrivateEndpointConfiguration endpointConfig = PrivateEndpointConfiguration.builder()
            .endpointIP(endpointIP)
            .originalConnectString(connectString)
            .build();

        try {
            // create session / open tunnel
            OCIBastionClient.SessionDetails sessionDetails = bastionClient.findOrCreateSession(bastionID, endpointConfig);
            int localPort = bastionClient.openTunnel(endpointConfig, sessionDetails);

            // now configure the url/port to point to the tunnel
            connectString = endpointConfig.updateConnectStringWithPort(localPort);
        } catch (GeneralSecurityException e) {
            // Security errors from session or tunnel setup are wrapped, so callers see only
            // IOException.
            throw new IOException(e);
        }

        return connectString;
    }

    private void handleAutonomousDatabase(DataSourceBuilder builder, String identifier) throws IOException, SQLException {
        OCIUtils.info("fetching wallet");
        // Turns off the SDK's automatic closing of response streams so the wallet stream can still
        // be read below; the try-with-resources then closes it.
        Options.shouldAutoCloseResponseInputStream(false);
        GenerateAutonomousDatabaseWalletResponse walletResponse = executeRequest(() -> dbClient.generateAutonomousDatabaseWallet(
            GenerateAutonomousDatabaseWalletRequest.builder()
                .autonomousDatabaseId(identifier)
                .generateAutonomousDatabaseWalletDetails(
                    GenerateAutonomousDatabaseWalletDetails.builder()
                    .password(generatePassword())
                    .build())
                .build()));

        // The wallet archive is read and applied to the builder while the stream is open; the
        // stream is closed afterwards even if configure fails.
        try (InputStream is = walletResponse.getInputStream()) {
            OracleWalletArchive.Builder walletBuilder = OracleWalletArchive.builder(is);
            OracleWalletArchive wallet = walletBuilder.build();
            wallet.configure(builder);
        }
    }

    private void processProxy(DataSourceBuilder builder, String connectString) {
        // apply proxy (if necessary)
        URI proxy = proxyChecker.getProxy(connectString);
        if (proxy != null) {
            Properties props = new Properties();
            // Only host and port are passed on, as Oracle Net HTTPS proxy properties.
            props.setProperty("oracle.net.httpsProxyHost", proxy.getHost());
            props.setProperty("oracle.net.httpsProxyPort", Integer.toString(proxy.getPort()));
            builder.connectionProperties(props);
        }
    }

    private void processCredentials(DataSourceBuilder builder, String username, String secretID) throws IOException {
        // A null username leaves the builder's user untouched, and a null secret id skips the
        // password lookup entirely.
        if (username != null) {
            builder.user(username);
        }

        if (secretID != null) {
            OCIUtils.info("Looking up password from secret store");
            GetSecretBundleResponse secretResponse = executeRequest(() -> secretsClient.getSecretBundle(GetSecretBundleRequest.builder().secretId(secretID).build()));
            SecretBundle secretBundle = secretResponse.getSecretBundle();
            // The secret content is read as Base64; for example, stored content "cGFzcw==" decodes
            // to the password "pass".
            String enc = ((Base64SecretBundleContentDetails)secretBundle.getSecretBundleContent() ).getContent();
            // The decoded bytes are turned into a String as UTF-8.
            String password = new String(Base64.getDecoder().decode(enc.getBytes()), StandardCharsets.UTF_8);
            builder.password(password);
        }
    }

    private <T extends RegionalClientBuilder, C> C createClient(RegionalClientBuilder<T, C> builder) {
        // The SDK builder is first given this client's common settings by configureClient, then
        // built with the profile's authentication provider.
        return configureClient(builder).build(getProfile().getAuthenticationProvider());
    }

    /**
     * Builds a random wallet password of 26 characters: two '@', two '#', two digits, eight
     * upper-case and twelve lower-case letters; it is used inline in the wallet request and not
     * kept.
     */
    private static String generatePassword() {
        Random random = new SecureRandom();
        List<Character> chars = new ArrayList<>();

        // two @ and two #
        for (int i = 0; i < 2 ; i++) {
            chars.add('@');
            chars.add('#');
        }

        // two digits
        IntStream ints = random.ints(2, '0', '9');
        ints.forEach(c -> chars.add((char)c));

        // 8 upper-case letters
        IntStream upperAlphas = random.ints(8, 'A', 'Z');
        upperAlphas.forEach(c -> chars.add((char)c));

        // 12 lower-case letters
        StringBuilder buff = new StringBuilder();
        IntStream lowerAlphas = random.ints(12, 'a', 'z');
        // The first lower-case letter goes straight into the buffer so the password starts with a
        // letter; the other 11 join the pool.
        lowerAlphas.forEach(c -> {
            // need to set the first char to an alpha
            if (buff.length() == 0) {
                buff.append((char)c);
            } else {
                // add the rest as characters
                chars.add((char)c);
            }
        });

        // pick a random order
        Collections.shuffle(chars, random);
        for (char ch : chars) {
            buff.append(ch);
        }

        return buff.toString();
    }
}
