package oracle.dbtools.core.oci;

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
import com.oracle.bmc.model.BmcException;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.wallet.OracleWalletArchive;
import oracle.dbtools.core.proxy.ProxyChecker;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * Client for database connections.
 * <p>
 * Instances can be created using {@link Builder}.
 *
 */
public final class OCIDatabaseClient extends OCIClient {

    private final static String JDBC_ORACLE_THIN = "jdbc:oracle:thin:@";
    private final static String JDBC_ORACLE_THICK = "jdbc:oracle:oci:@";

    private final DatabaseToolsClient dbToolsClient;
    private final OCISecretsClient secretsClient;
    private final OCIDatabaseServiceClient dbClient;
    private final boolean useThick;
    private final ProxyChecker proxyChecker;

    /**
     * Builder for {@link OCIDatabaseClient}.
     */
    public static final class Builder extends OCIClient.Builder<Builder, OCIDatabaseClient> {

        private ProxyChecker proxy;
        private boolean useThick = false;
        private OCISecretsClient secretsClient;
        private OCIDatabaseServiceClient databaseClient;

        private Builder(AuthenticationProvider profile) {
            super(profile);
        }

        /**
         * Sets the proxy checker to use.
         *
         * @param proxy proxy checker
         * @return builder
         */
        public Builder proxy(ProxyChecker proxy) {
            this.proxy = proxy;
            return this;
        }

        /**
         * If this is set to {@code true} a JDBC OCI (thick) URL is generated
         * instead of a thin one.
         *
         * @param useThick {@code true} if using thick JDBC driver, {@code false}
         *                 if using thin driver
         * @return builder
         */
        public Builder useThick(boolean useThick) {
            this.useThick = useThick;
            return this;
        }

        /**
         * Sets the secrets client to use.
         *
         * @param secretsClient secrets client
         * @return builder
         */
        public Builder secretsClient(OCISecretsClient secretsClient) {
            this.secretsClient = secretsClient;
            return this;
        }

        /**
         * Sets the database client to use.
         *
         * @param databaseClient database client
         * @return builder
         */
        public Builder databaseClient(OCIDatabaseServiceClient databaseClient) {
            this.databaseClient = databaseClient;
            return this;
        }

        @Override
        public OCIDatabaseClient build() {
            return new OCIDatabaseClient(this);
        }
    }

    /**
     * Creates a builder for {@link OCIDatabaseClient}.
     *
     * @param profile authentication profile to use
     * @return builder
     */
    public static Builder builder(AuthenticationProvider profile) {
        return new Builder(profile);
    }

    /**
     * Creates a Database client for a profile and a region name.
     * <p>
     * All clients share the tenant and authentication settings
     * from the profile.
     *
     * @param profile      profile to use for authentication settings
     * @param regionName   region identifier, or {@code null}
     *
     * @return database client
     */
    public static OCIDatabaseClient of(OCIProfile profile, String regionName) {
        Builder builder = builder(profile);
        if (regionName != null)
          builder.region(regionName);
        return builder.build();
    }

    /**
     * Creates a database client from a builder.
     *
     * @param builder builder from which to create the client
     */
    private OCIDatabaseClient(Builder builder) {
        super(builder);
        this.dbToolsClient = createClient(DatabaseToolsClient.builder());
        this.secretsClient = builder.secretsClient != null ? builder.secretsClient
                : createChildClient(OCISecretsClient::builder).build();
        this.dbClient = builder.databaseClient != null ? builder.databaseClient
                : createChildClient(OCIDatabaseServiceClient::builder).build();
        this.proxyChecker = builder.proxy != null ? builder.proxy : ProxyChecker.builder().build();
        this.useThick = builder.useThick;
    }

    /**
     * Creates a database tools connection object for a DBTools Connection OCID.
     *
     * @param ocid OCID that uniquely identifies the resource
     *
     * @return database tools connection, never {@code null}
     *
     * @throws oracle.dbtools.core.oci.OCIClientException.Exception.NotFound
     *         if there is no resource for the OCID
     * @throws oracle.dbtools.core.oci.OCIClientException.Exception.Authorization
     *         if the resource exists but cannot be accessed
     * @throws oracle.dbtools.core.oci.OCIClientException.Exception.IO
     *         an IO problem occurred
     * @throws oracle.dbtools.core.oci.OCIClientException
     *         the request was rejected by the service
     */
    public OCIDBToolsConnection createDBToolsConnection(String ocid) {
        GetDatabaseToolsConnectionRequest connectionRequest = GetDatabaseToolsConnectionRequest.builder()
                .databaseToolsConnectionId(ocid)
                .build();

        GetDatabaseToolsConnectionResponse connectionResponse;
        try {
            OCIUtils.fine("Fetching DatabaseTools Connection info (OCID: {0})", ocid);
            connectionResponse = dbToolsClient.getDatabaseToolsConnection(connectionRequest);
        } catch (BmcException be) {
            // The service message is logged before deciding what to throw, so it reaches the log
            // even when the cause replaces it in the exception.
            OCIUtils.warn("Error fetching DatabaseTools Connection (OCID: {0}; error: {1})", ocid, be.getUnmodifiedMessage());
            // An Error cause is rethrown unwrapped so it still surfaces as an Error; any other
            // cause becomes the exception's root, and only a cause-less failure gets the
            // invalid-OCID hint appended.
            Throwable cause = be.getCause();
            if (cause instanceof Error)
              throw (Error) cause;
            if (cause != null)
              throw OCIClientException.of(cause);
            StringBuilder sb = new StringBuilder(be.getUnmodifiedMessage()).append("\n");
            sb.append(Messages.getString("OCI_INVALID_OCID"));
            throw OCIClientException.of(sb.toString());
        }
        DatabaseToolsConnection dbToolsConn = connectionResponse.getDatabaseToolsConnection();
        return OCIDBToolsConnection.builder().ocid(ocid).dbtoolsConnection(dbToolsConn).build();
    }

    /**
     * Populate a data source builder from a database tools connection.
     *
     * @param builder        data source builder to populate
     * @param ocidbToolsConnection    database tools connection to use
     *
     * @return data source builder
     *
     * @throws SQLException the DataSource could not be created
     * @throws IOException  if a connection string exists and is invalid or an I/O occurs (for example wallet lookup)
     * @throws oracle.dbtools.core.oci.OCIClientException.Exception.NotFound
     *         if there is no resource for the OCID
     * @throws oracle.dbtools.core.oci.OCIClientException.Exception.Authorization
     *         if the resource exists but cannot be accessed
     * @throws oracle.dbtools.core.oci.OCIClientException.Exception.IO
     *         an IO problem occurred
     * @throws oracle.dbtools.core.oci.OCIClientException
     *         the request was rejected by the service
     */
    public DataSourceBuilder createDataSource(DataSourceBuilder builder, OCIDBToolsConnection ocidbToolsConnection)
            throws SQLException, IOException {
        OCIUtils.fine("Creating a datasource for {0}", ocidbToolsConnection.getOCID());

        // Only Oracle Database connections are handled; for any other connection type the builder
        // is returned unchanged.
        DatabaseToolsConnection dbToolsConn = ocidbToolsConnection.getDbtoolsConnection();
        if (dbToolsConn instanceof DatabaseToolsConnectionOracleDatabase)
          processOracleDatabase((DataSourceBuilder)builder, (DatabaseToolsConnectionOracleDatabase)dbToolsConn);
        return builder;
    }

    private void processOracleDatabase(
            DataSourceBuilder builder,
            DatabaseToolsConnectionOracleDatabase oracleDatabase)
            throws IOException, SQLException {
        OCIUtils.fine("Processing Oracle DatabaseTools Connection");
        final String connString = oracleDatabase.getConnectionString();

        //Handle authentication
        if (!builder.hasCredentials()) {
            final String username = oracleDatabase.getUserName();
            final DatabaseToolsUserPassword dbToolsPwd = oracleDatabase.getUserPassword();
            // Only a secret-id password yields a value; any other password kind leaves the secret
            // id null and only the user name is applied.
            final String secretID =  dbToolsPwd instanceof DatabaseToolsUserPasswordSecretId
                    ? ((DatabaseToolsUserPasswordSecretId)dbToolsPwd).getSecretId() : null ;
            processCredentials(builder, username, secretID);
        }

        Map<String,String> advProps = oracleDatabase.getAdvancedProperties();
        if (advProps != null) {
            OCIUtils.fine("Processing advanced properties set on connection");
            Properties props = new Properties();
            // Each advanced property is copied as-is; Properties rejects null keys and values, so
            // a null entry in the map fails here.
            advProps.entrySet().forEach(e -> props.setProperty(e.getKey(),e.getValue()));
            builder.connectionProperties(props);
        }

        DatabaseToolsRelatedResource  relatedResource = oracleDatabase.getRelatedResource();
        if (relatedResource != null) {
          OCIUtils.fine("relatedResource set: {0} ", relatedResource.getEntityType());
          // For an Autonomous Database the wallet is fetched and applied before the URL is set, so
          // wallet settings on the builder are in place by the time the URL is built.
          if (RelatedResourceEntityType.Autonomousdatabase.equals(relatedResource.getEntityType())) {
            String identifier =  relatedResource.getIdentifier();
            handleAutonomousDatabase(builder, identifier);
          }

        }

        String  privateEndpointId = oracleDatabase.getPrivateEndpointId();
        String actualConnectString = connString;
        // With a private endpoint the proxy check is skipped, because traffic goes through a
        // bastion tunnel instead of an HTTPS proxy.
        if (!OCIUtils.isEmpty(privateEndpointId)) {
          OCIUtils.fine("Found private endpoint (privateEndpointId: {0})", privateEndpointId);
          actualConnectString = createEndpointTunnel(oracleDatabase, privateEndpointId, connString);
          // A null result is turned into an IOException that names the original connect string.
          if (actualConnectString == null)
            throw new IOException(Messages.format("ENDPOINT_ERROR_UNSUPPORTED_CONNECT_STRING", connString));
        } else {
          processProxy(builder, connString);
        }
        // The prefix depends only on the builder's useThick flag; the connect string is appended
        // unchanged unless a tunnel rewrote it.
        builder.url((useThick ? JDBC_ORACLE_THICK : JDBC_ORACLE_THIN) + actualConnectString);
    }

    /**
     * Returns the connect string rewritten to point at a local tunnel port, or the original
     * connect string when no bastion serves the endpoint's subnet.
     */
    private String createEndpointTunnel(
            DatabaseToolsConnectionOracleDatabase oracleDatabase,
            String privateEndpointId,
            String connectString) throws IOException {


        String dbIP = null;
        DatabaseToolsRelatedResource  relatedResource = oracleDatabase.getRelatedResource();
        if (relatedResource != null && RelatedResourceEntityType.Autonomousdatabase.equals(relatedResource.getEntityType())) {
          String autonomousID = relatedResource.getIdentifier();
          // For an Autonomous Database its own private endpoint IP is looked up first and
          // preferred below over the tools endpoint's IP.
          dbIP = dbClient.getPrivateEndpointIp(autonomousID);
        }


        GetDatabaseToolsPrivateEndpointRequest privateEndpointRequest = GetDatabaseToolsPrivateEndpointRequest.builder()
                .databaseToolsPrivateEndpointId(privateEndpointId)
                .build();
        final GetDatabaseToolsPrivateEndpointResponse privateEndpointResponse =
                executeRequest(() ->dbToolsClient.getDatabaseToolsPrivateEndpoint(privateEndpointRequest));

        DatabaseToolsPrivateEndpoint privateEndpoint = privateEndpointResponse.getDatabaseToolsPrivateEndpoint();
        LifecycleState state = privateEndpoint.getLifecycleState();
        OCIUtils.fine("Verifying private endpoint state (privateEndpointId: {0}; state: {1}", privateEndpointId, state);
        // Any state other than Active fails before a bastion is searched for, so no session is
        // created for an endpoint that is not ready.
        if (LifecycleState.Active != state)
          throw new IOException(Messages.format("ENDPOINT_ERROR_INACTIVE_STATE", state));

        String subnetID = privateEndpoint.getSubnetId();
        OCIUtils.fine("private endpoint subnet: {0} ", subnetID);

        //Find a Bastion that can be connected via this private endpoint
        OCIBastionClient bastionClient = (OCIBastionClient) createFrom(OCIBastionClient.builder(getAuthenticationProvider()));
        String bastionID = bastionClient.findBastion(oracleDatabase.getCompartmentId(), subnetID);
        // With no matching bastion the unchanged connect string is returned and the caller
        // connects directly, with no tunnel and no proxy settings.
        if (bastionID == null){
          OCIUtils.fine(Messages.format("ENDPOINT_ERROR_NO_MATCHING_BASTION", subnetID));
          return connectString;
        }
        String endpointIP;
        // An empty or null database IP falls back to the private endpoint's own IP.
        if (!OCIUtils.isEmpty(dbIP))
          endpointIP = dbIP;
        else
          endpointIP = privateEndpoint.getPrivateEndpointIp();

        OCIUtils.fine("determining remote address to use (endpointIP: {0}; dbIP: {1})", privateEndpoint.getPrivateEndpointIp(), dbIP);

        PrivateEndpointConfiguration endpointConfig = PrivateEndpointConfiguration.builder()
                .endpointIP(endpointIP)
                .originalConnectString(connectString)
                .build();

        // Find or create a bastion session for the endpoint.
        try {
          OCIBastionClient.SessionDetails sessionDetails = bastionClient.findOrCreateSession(bastionID, endpointConfig);
          
          // Open the tunnel and get the local port it listens on
          int localPort = bastionClient.openTunnel(endpointConfig, sessionDetails);
          // Point the connect string at the local tunnel port
          connectString = endpointConfig.updateConnectStringWithPort(localPort);
          return connectString;
        } catch (GeneralSecurityException e) {
          // Security failures from session setup or tunnelling are reported to callers as
          // IOException.
          throw new IOException(e);
        }
    }

    private void handleAutonomousDatabase(DataSourceBuilder builder, String identifier) throws IOException, SQLException {
      OCIUtils.fine("fetching wallet");
      OracleWalletArchive wallet = dbClient.getWallet(identifier);
      wallet.configure(builder);

    }

    /**
     * Adds HTTPS proxy host and port properties only when the checker returns a proxy for this
     * connect string; otherwise nothing is set.
     */
    private void processProxy(DataSourceBuilder builder, String connectString) {
        URI proxy = proxyChecker.getProxy(connectString);
        if (proxy != null) {
             Properties props = new Properties();
             props.setProperty("oracle.net.httpsProxyHost", proxy.getHost());
             // A URI without an explicit port gives -1 here, and that value is passed through as
             // the port property.
             props.setProperty("oracle.net.httpsProxyPort", Integer.toString(proxy.getPort()));
             builder.connectionProperties(props);
        }
    }

    /**
     * User and password are set independently; a null user name or a null secret id leaves that
     * part of the builder untouched.
     */
    private void processCredentials(DataSourceBuilder builder, String username, String secretID) {
        if (username != null)
          builder.user(username);
        if (secretID != null) {
            OCIUtils.fine("Looking up password from secret store");
            TextSecret secret = getSecret(secretID);
            builder.password(secret);
        }
    }


    /**
     * Get a Secret using a secret OCID. In the development stage the
     * identifier may also be the path of an existing file holding the secret.
     *
     * @param secretID a secret OCID
     *
     * @return text secret
     *
     * @throws oracle.dbtools.core.oci.OCIClientException.Exception.NotFound
     *         if there is no resource for the OCID
     * @throws oracle.dbtools.core.oci.OCIClientException.Exception.Authorization
     *         if the resource exists but cannot be accessed
     * @throws oracle.dbtools.core.oci.OCIClientException.Exception.IO
     *         an IO problem occurred
     * @throws oracle.dbtools.core.oci.OCIClientException
     *         the request was rejected by the service
     */
    public TextSecret getSecret(String secretID) {
      TextSecret secret = TextSecret.none();
      OCIUtils.fine("Looking up password from secret store");


      // A file path is accepted as the secret id only in the development stage; in every other
      // stage the id always goes to the secrets service.
      if (DbToolsStage.is(Stage.DEVELOPMENT)) {
  
        // If no file exists at that path the id falls through to the secrets service.
        if (isFile(secretID)) {
          return getFileBasedTextSecret(secretID);
        }
      }
      secret = secretsClient.getSecret(secretID);
      return secret;
    }

    /**
     * Get a password secret from a DB Tools Connection
     *
     * @param ocidbToolsConnection database tools connection containing a password secret
     *
     * @return text secret of password, or none() otherwise.
     *
     * @throws oracle.dbtools.core.oci.OCIClientException.Exception.NotFound
     *         if there is no resource for the OCID
     * @throws oracle.dbtools.core.oci.OCIClientException.Exception.Authorization
     *         if the resource exists but cannot be accessed
     * @throws oracle.dbtools.core.oci.OCIClientException.Exception.IO
     *         an IO problem occurred
     * @throws oracle.dbtools.core.oci.OCIClientException
     *         the request was rejected by the service
     */
    public TextSecret getPassword(OCIDBToolsConnection ocidbToolsConnection) {
      // Non-Oracle connections and non-secret passwords yield TextSecret.none() rather than null.
      TextSecret secret = TextSecret.none();

      DatabaseToolsConnection dbToolsConn = ocidbToolsConnection.getDbtoolsConnection();
      if (dbToolsConn instanceof DatabaseToolsConnectionOracleDatabase ) {
        DatabaseToolsConnectionOracleDatabase oracleDatabase = (DatabaseToolsConnectionOracleDatabase)dbToolsConn;
      
        final DatabaseToolsUserPassword dbToolsPwd = oracleDatabase.getUserPassword();
        final String secretID =  dbToolsPwd instanceof DatabaseToolsUserPasswordSecretId
                ? ((DatabaseToolsUserPasswordSecretId)dbToolsPwd).getSecretId() : null ;
        if (secretID != null) {
          secret = getSecret(secretID);
        } 
      }
      return secret;
    }

    private boolean isFile(String path) {
      // Null or blank input, or a string that is not a valid path, counts as "not a file" instead
      // of raising an error.
      if (path == null || path.isBlank())
        return false;
      Path p;
      try {
        p = Path.of(path);
      } catch (InvalidPathException e) {
        return false;
      }
      return Files.exists(p);
    }

    private TextSecret getFileBasedTextSecret(String path) {
      String content;
      try {
        // The whole file is used as the secret in UTF-8, including any trailing newline.
        content = Files.readString(Path.of(path), StandardCharsets.UTF_8);
      } catch (IOException e) {
        // A read failure after the existence check is reported as an unchecked
        // IllegalStateException.
        throw new IllegalStateException("secretId cannot be read", e);
      }
      return Secrets.instance().of(content.toCharArray(), true);
    }
}
