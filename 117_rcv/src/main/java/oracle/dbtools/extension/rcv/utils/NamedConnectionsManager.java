package oracle.dbtools.extension.rcv.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;
import oracle.dbtools.core.connections.util.ConnectionsSupport;
import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.jdbc.wallet.TNSEntry;
import oracle.dbtools.jdbc.wallet.TNSNames;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext;
import oracle.dbtools.runner.SqlClCommandsRunner;

public class NamedConnectionsManager {
    /**
     * Lists named database connections.
     * @param connectionName The name of the connection to list
     * @return A list of ConnectionDefinition objects
     */
    public static List<ConnectionDefinition> getConnectionDefinitions(String connectionName){
        // Loads every stored connection to compare names exactly and case-sensitively; returns an
        // empty list if none match.
        return ConnectionStorage.instance().listConnectionDirectories().stream()
                .map(ConnectionStorage.instance()::loadConnection)
                .filter(cd -> cd.getConnectionName().equals(connectionName))
                .collect(Collectors.toList());
    }

    /**
     * Retrieves an existing connection definition by its name.
     * Attempts to find and validate the connection definition by checking each one in sequence.
     * A connection definition is considered valid if it can successfully establish a database connection.
     *
     * @param connectionName The name of the connection to find
     * @return Optional containing the valid ConnectionDefinition if found and successfully validated,
     *         or Optional.empty() if:
     *         - no matching connections are found
     *         - a connection cannot be established
     *         - there's a database error
     *
     */
    public static Optional<ConnectionDefinition> getConnectionDefinition(String connectionName) {
        List<ConnectionDefinition> definitions = getConnectionDefinitions(connectionName);
        ConnectionsSupport support = ConnectionsSupport.builder().build();

        // Returns the first definition that opens a connection. A SQLException on a candidate
        // moves the search on to the next one.
        for (ConnectionDefinition def : definitions) {
            try {
                ConfigurationProperties dbtoolsProps =  def.getDbtoolsProperties();
                ConfigurationProperties ojdbcProps = def.getOjdbcProperties();
                String username = dbtoolsProps.getProperty("userName");
                TextSecret password = def.getWallet().getPassword();
                String role = ojdbcProps.getProperty("internal_logon");
                // The connection exists only to prove the credentials work and is closed before
                // the definition is returned.
                try (Connection conn = support.openConnection(
                        connectionName,
                        username,
                        password,
                        role)) {
                    if (conn != null) {
                        return Optional.of(def);
                    }
                }
            } catch (SQLException e) {
                continue;
            }
        }
        return Optional.empty();
    }

    public static Connections.Identifier getConnectionDefinitionId(String connectionName) {
        Optional<ConnectionDefinition> existingConnectionDefinition = getConnectionDefinition(connectionName);
        // Returns null, not an empty Optional, when no definition validates.
        return existingConnectionDefinition.map(ConnectionDefinition::getIdentifier).orElse(null);
    }

    /**
     * Determines if a named connection exists by attempting to retrieve it.
     *
     * @param connectionName The name of the connection to check
     * @return true if the connection exists and can be established, false otherwise
     */
    public static boolean connectionExists(String connectionName) {
        return getConnectionDefinition(connectionName).isPresent();
    }

    /**
     * Retrieves an optional Connection object for a given connection name.
     *
     * @param connectionName the name of the connection to retrieve
     * @return an Optional containing the Connection if it exists, or empty if not
     */
    public static Optional<Connection> getConnection(String connectionName) {
        ConnectionsSupport support = ConnectionsSupport.builder().build();
        try {
            return Optional.ofNullable(support.openConnection(connectionName));
        } catch (SQLException e) {
            return Optional.empty();
        }
    }

    public static void deleteConnection(String connectionName) {
        ConnectionStorage storage = ConnectionStorage.of(HomeFolder.builder().build());
        storage.deleteConnection(connectionName);
    }

    /**
     * Saves a connection to a database with the given connection name and metadata.
     *
     * @param connectionName the name of the connection to save
     * @param connectString the connection string
     * @param userName the username to use for the connection
     * @param password the password to use for the connection
     * @param privilege the privilege to use for the connection (e.g. SYSDBA), or null for none
     */
    public static void saveConnection(String connectionName, String connectString, String userName, String password, String privilege) {
        List<ConnectionDefinition> connectionDefinitions = getConnectionDefinitions(connectionName);
        // Deletes by name once per matching definition, so every duplicate is gone before the new
        // one is stored.
        for (int i = 0; i < connectionDefinitions.size(); i++) {
            deleteConnection(connectionName);
        }

        ConnectionStorage storage = ConnectionStorage.of(HomeFolder.builder().build());
        final ConnectionsSupport cs = ConnectionsSupport.of(storage);

        final ConnectionDefinition def = cs.createOracleConnectionDefinition(
                connectionName, connectString, userName, Secrets.instance().of(password.toCharArray(), true));
        cs.storeConnection(def);

        final ConfigurationProperties.Builder ojdbcOptions = ConfigurationProperties.builder();
        if (privilege != null) {
            ojdbcOptions.put("internal_logon", privilege);
        }

        // Written even when privilege is null, so the stored ojdbc.properties is replaced with an
        // empty set and any earlier role is dropped.
        storage.storeObject(def.getIdentifier(), "ojdbc.properties",
                ojdbcOptions.build(), (props, out) -> ConnectionDefinition.outputProperties(props, out));

    }

    /**
     * Register a database connection with a name for future use.
     *
     * @param conn           Database Connection to be stored
     * @param ctx            Script Runner Context for the SQLcl script engine
     * @param connectionName name assigned to the connection for future use
     */
    public static void saveConnection(Connection conn, ScriptRunnerContext ctx, String connectionName) {
        // Returns without doing anything when there is no live session to save from.
        if (conn == null || ctx == null || ctx.getCurrentConnection() == null) return;
        try {
            Optional<ConnectionDefinition> existingConnectionDefinition = NamedConnectionsManager.getConnectionDefinition(connectionName);

            if (existingConnectionDefinition.isPresent()) {
                ConnectionContext connectionContext = ctx.getService(ConnectionContext.class);
                // A connection opened from the store already matches the saved one, so it is not
                // saved again.
                if (connectionContext != null && connectionContext.getCurrentConnectorType() != null && connectionContext.getCurrentConnectorType().getName().equalsIgnoreCase("STORE")) {
                    return;
                }
            }

            if (existingConnectionDefinition.isEmpty()) {
                SqlClCommandsRunner commandsRunner = SqlClCommandsRunner.builder()
                        .connection(ctx.getCurrentConnection())
                        .context(ctx)
                        .build();
                // Saving uses the SQLcl command on the current session; "-replace" is needed when
                // a definition with this name already exists.
                commandsRunner.run("conn -save " + connectionName + " -savepwd");
            } else {
                SqlClCommandsRunner commandsRunner = SqlClCommandsRunner.builder()
                        .connection(ctx.getCurrentConnection())
                        .context(ctx)
                        .build();
                commandsRunner.run("conn -save " + connectionName + " -savepwd -replace");
            }

            // Looked up again because the save command may have created a new identifier.
            existingConnectionDefinition = NamedConnectionsManager.getConnectionDefinition(connectionName);

            if (existingConnectionDefinition.isPresent()) {
                ConnectionDefinition connectionDefinition = existingConnectionDefinition.get();
                try {
                    String url = conn.getMetaData().getURL();

                    // Only thin-driver URLs are rewritten; any other URL leaves the saved connect
                    // string as the alias.
                    if (!url.strip().startsWith("jdbc:oracle:thin:@")) return;

                    url = url.substring("jdbc:oracle:thin:@".length());
                    String tnsnamesPath = TnsnamesHelper.getDefaultTnsnamesFile(RCVCommandBase.getDbUniqueName(conn));

                    if (Files.exists(Paths.get(tnsnamesPath))) {
                        TNSNames tnsNames = TnsnamesHelper.getTnsNames(tnsnamesPath);

                        for (String alias: tnsNames.nsNames()) {
                            // The part after "@" is treated as a tnsnames alias and swapped for
                            // its full descriptor, so the saved connection works without that
                            // tnsnames file.
                            if (alias.equalsIgnoreCase(url)) {
                                TNSEntry entry = tnsNames.getTNSEntry(alias);
                                String descriptors = entry.getConnectionDescriptor();

                                ConfigurationProperties properties = existingConnectionDefinition.get().getDbtoolsProperties();
                                properties = properties.withProperty("connectionString", descriptors);

                                ConnectionStorage.instance().storeObject(
                                        connectionDefinition.getIdentifier(), "dbtools.properties", properties, (props, out) -> ConnectionDefinition.outputProperties(props, out));
                                break;
                            }
                        }
                    }
                } catch (SQLException e) {
                    // SQLExceptions become unchecked here, while IOExceptions become a
                    // named-connection save failure below.
                    throw new RuntimeException(e);
                }
            }

        } catch (IOException e) {
            throw Result.namedConnectionSaveException(connectionName, e);
        }

    }

    public static void propagateNamedConnectionToRemoteNodes(String connectionName, List<SshHelper> sshConnections) {
        String connectionFolder = getConnectionFolder(connectionName);
        // If SQL_HOME is unset the path starts with the text "null".
        String sqlclHome = System.getenv("SQL_HOME");
        String sqlPath = String.join(File.separator, sqlclHome, "bin", "sql");

        if (connectionFolder != null) {
            for(SshHelper sshConnection: sshConnections) {
                SystemCommand.ExecutionResult executionResult = sshConnection.executeCommand(String.format("echo 'cm list' | %s /nolog", sqlPath));
                // Any remote line that contains the name as a substring triggers a delete, so
                // similar names also cause deletes; the same delete is queued once per matching
                // line.
                if (executionResult.getReturnCode() == 0) {
                    StringBuilder sb = new StringBuilder();
                    String[] lines = executionResult.getOutput().split("\n");
                    for(String line: lines) {
                        if (line.contains(connectionName)) {
                            sb.append("cm delete -conn ").append(connectionName).append(";\n");
                        }
                    }
                    if (sb.length() > 0) {
                        // Escape single quotes so the commands stay inside the quoted shell argument
                        sshConnection.executeCommand(String.format("echo -e '%s' | %s /nolog", sb.toString().replace("'", "'\\''"), sqlPath));
                    }
                }
                // The copy runs even when the listing failed, using the same path on the remote
                // node as locally.
                sshConnection.copy(connectionFolder, connectionFolder);
            }
        }
    }

    public static String getConnectionFolder(String connectionName) {
        Optional<String> id =  ConnectionStorage.instance().listConnectionDirectories().stream()
                .filter(dir -> {
                    ConnectionDefinition cd = ConnectionStorage.instance().loadConnection(dir);
                    return cd.getConnectionName().equals(connectionName);
                })
                .findFirst();
        if(id.isPresent()) {
            // Returns the first match, while getConnectionDefinitions returns all of them.
            return HomeFolder.ofSystem().connectionsPath().resolve(id.get()).toString();
        }
        return null;
    }

    /**
     * Retrieves the password for a given connection name.
     *
     * @param connectionName The name of the connection for which to retrieve the password.
     * @return The password of the matching connection as a TextSecret.
     */
    public static TextSecret getPasswordForConnection(String connectionName) {
        Optional<ConnectionDefinition> definition = getConnectionDefinition(connectionName);
        TextSecret secret = definition.map(connectionDefinition -> connectionDefinition.getWallet().getPassword()).orElse(null);
        // With assertions off, a missing connection gives a NullPointerException on the next line
        // instead.
        assert secret != null;
        // The returned secret is the stored one; this copy is never used.
        char[] passwordChars = secret.map(chars -> Arrays.copyOf(chars, chars.length));
        return secret;
    }
}
