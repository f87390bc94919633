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
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.database.DatabaseConfig;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.FullDatabaseConfig;
import oracle.dbtools.extension.rcv.models.database.Oratab;
import oracle.dbtools.extension.rcv.models.database.SimpleDatabaseConfig;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.workflows.AddSysbackupUser;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext;
import oracle.dbtools.runner.SqlClCommandsRunner;

/**
 * Class to manage the named connections, aka sqlcl connections.
 * It is used to do the operations on the named connections.
 */
public class NamedConnectionsManager {

    /**
     * Find all connection definitions with the given name
     *
     * @param connectionName The name of the connection
     * @return The matching connection definitions
     */
    public static List<ConnectionDefinition> getConnectionDefinitions(String connectionName) {
        // Every stored directory is loaded and compared by exact, case-sensitive name, so several
        // definitions may share one name and all of them are returned in storage listing order.
        return ConnectionStorage.instance().listConnectionDirectories().stream()
                .map(ConnectionStorage.instance()::loadConnection)
                .filter(cd -> cd.getConnectionName().equals(connectionName))
                .collect(Collectors.toList());
    }

    /**
     * Find a valid connection definition by name
     * If there are multiple connection definitions with the same name, the method retrieves the valid one
     * @param connectionName
     * @return an Optional<ConnectionDefinition>
     */
    public static Optional<ConnectionDefinition> getConnectionDefinition(String connectionName) {
        // The first definition that actually opens a connection wins, so each lookup may open one
        // database connection per stored duplicate before returning.
        for(ConnectionDefinition definition : getConnectionDefinitions(connectionName)) {
            if(isConnectionDefinitionValid(connectionName, definition)) {
                return Optional.of(definition);
            }
        }
        return Optional.empty();
    }

    /**
     * Validates a connection definition based on user name and password
     * @param connectionName the name of the connection definition
     * @param definition the connection definition to verify
     * @return true if the connection is valid, false otherwise
     */
    private static boolean isConnectionDefinitionValid(String connectionName, ConnectionDefinition definition) {
        // A valid definition is one whose stored user, wallet password and internal_logon role can
        // log in right now; any SQLException counts as invalid rather than as a failure.
        ConnectionsSupport support = ConnectionsSupport.builder().build();

        try {
            ConfigurationProperties dbtoolsProps = definition.getDbtoolsProperties();
            ConfigurationProperties ojdbcProps = definition.getOjdbcProperties();

            String username = dbtoolsProps.getProperty("userName");
            TextSecret password = definition.getWallet().getPassword();

            String role = ojdbcProps.getProperty("internal_logon");
            // The connection is opened only to prove the credentials work and is closed at once by
            // try-with-resources.
            try (Connection conn = support.openConnection(connectionName, username, password, role)) {
                return conn != null;
            }
        } catch (SQLException e) {
            //this error can be ignored here since it means the connection definition is not valid
            //this is how the database responds when we try to connect to it
            return false;
        }
    }

    /**
     * Find the identifier of a valid connection definition by name
     *
     * @param connectionName The name of the connection
     * @return The connection definition identifier, or null if none is found
     */
    public static Connections.Identifier getConnectionDefinitionId(String connectionName) {
        Optional<ConnectionDefinition> existingConnectionDefinition = getConnectionDefinition(connectionName);
        return existingConnectionDefinition.map(ConnectionDefinition::getIdentifier).orElse(null);
    }

    /**
     * Check if a connection exists
     * @param connectionName the name of the connection
     * @return true if the connection exists, false otherwise
     */
    public static boolean connectionExists(String connectionName) {
        // Existence only checks stored names and never tries to connect, so an invalid definition
        // still counts as existing here.
        return !getConnectionDefinitions(connectionName).isEmpty();
    }

    /**
     * Get connection by name
     * @param connectionName the name of the connection
     * @return the connection
     */
    public static Optional<Connection> getConnection(String connectionName) {
        ConnectionsSupport support = ConnectionsSupport.builder().build();
        try {
            // Any failure, including a checked or runtime exception from the open call, is
            // reported as an empty result instead of being thrown.
            return Optional.ofNullable(support.openConnection(connectionName));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Delete connection by name
     * @param connectionName the name of the connection
     */
    public static void deleteConnection(String connectionName) {
        ConnectionStorage storage = ConnectionStorage.of(HomeFolder.builder().build());
        storage.deleteConnection(connectionName);
    }

    public static void saveConnection(String connectionName, String connectString, String userName, TextSecret password, String privilege) {
        ConnectionStorage storage = ConnectionStorage.of(HomeFolder.builder().build());
        ConnectionsSupport connectionsSupport = ConnectionsSupport.of(storage);
        saveConnection(storage, connectionsSupport, connectionName, connectString, userName, password, privilege);
    }

    /**
     * Save the connection to the sqlcl connections storage
     * @param connectionName
     * @param connectString
     * @param userName
     * @param password
     * @param privilege 
     */
    static void saveConnection(ConnectionStorage storage, ConnectionsSupport connectionsSupport, String connectionName, String connectString, String userName, TextSecret password, String privilege) {
    	// All stored definitions with this name are counted first so that deleteConnection, which
    	// takes a name, can be called once per duplicate and leave none behind before the new one
    	// is created.
    	List<ConnectionDefinition> connectionDefinitions = storage.listConnectionDirectories().stream()
                .map(storage::loadConnection)
                .filter(cd -> cd.getConnectionName().equals(connectionName))
                .collect(Collectors.toList());
        for (int i = 0; i < connectionDefinitions.size(); i++) {
            storage.deleteConnection(connectionName);
        }
        // The definition is built from a copy of the password, and only that copy is closed
        // afterwards, so the caller's secret stays usable.
        TextSecret storedPassword = TextSecret.copyOf(password);
        ConnectionDefinition def;
        try {
            def = connectionsSupport.createOracleConnectionDefinition(connectionName, connectString, userName, storedPassword);
        } finally {
            storedPassword.close();
        }
        // The definition must be stored before ojdbc.properties is written, because that file is
        // placed under the identifier of the stored definition.
        connectionsSupport.storeConnection(def);
        ConfigurationProperties.Builder builder = ConfigurationProperties.builder();
        // With a null privilege an empty ojdbc.properties is still written, which replaces any
        // role the stored definition had.
        if (privilege != null) {
            builder.put("internal_logon", privilege);
        }
        storage.storeObject(def.getIdentifier(), "ojdbc.properties", builder.build(), (object, output) -> ConnectionDefinition.outputProperties((ConfigurationProperties) object, output));
    }

    /**
     * Saves a sqlcl connection back to storage.
     * Does nothing if the connection, the context or its current connection is null.
     */
    public static void saveConnection(Connection conn, ScriptRunnerContext ctx, String connectionName) {
        // The save command runs against the context's current connection, so without one there is
        // nothing to save.
        if (conn == null || ctx == null || ctx.getCurrentConnection() == null) return;
        try {

            Optional<ConnectionDefinition> existingConnectionDefinition = getConnectionDefinition(connectionName);
            if(existingConnectionDefinition.isPresent()){
                ConnectionContext connectionContext = ctx.getService(ConnectionContext.class);
                //if connected from store manager, don't save it
                if(connectionContext != null && connectionContext.getCurrentConnectorType() != null &&
                connectionContext.getCurrentConnectorType().getName().equalsIgnoreCase("STORE")) {
                        return;
                }
            }
            if(!existingConnectionDefinition.isPresent()) {
                SqlClCommandsRunner commandsRunner = SqlClCommandsRunner.builder().connection(ctx.getCurrentConnection()).context(ctx).build();
                // A new save fails on empty output or an "already exists" message, meaning a
                // definition that was stored but could not connect makes this branch throw.
                String output = commandsRunner.run("conn -save " + connectionName + " -savepwd");
                if (output == null || output.isEmpty() || output.contains("already exists")) {
                    throw Result.namedConnectionSaveSqlclException(connectionName);
                }
            }
            else
            {
                SqlClCommandsRunner commandsRunner = SqlClCommandsRunner.builder().connection(ctx.getCurrentConnection()).context(ctx).build();
                // Replacing only fails on empty output, since overwriting an existing name is
                // expected here.
                String output = commandsRunner.run("conn -save " + connectionName + " -savepwd -replace");
                if (output == null || output.isEmpty()) {
                    throw Result.namedConnectionSaveSqlclException(connectionName);
                }
            }

            // The definition is looked up again because the save command above may have replaced
            // it with a new identifier.
            existingConnectionDefinition = getConnectionDefinition(connectionName);
            if(existingConnectionDefinition.isPresent()){
                ConnectionDefinition connectionDefinition = existingConnectionDefinition.get();
                //check if descriptor is present. If not, find it in tnsnames.ora.
                //If found, replace the connection string in the dbtools.properties file with the descriptor.
                try {
                    String url = conn.getMetaData().getURL();
                    // Only thin URLs are rewritten, and the part after "@" is treated as a
                    // possible tnsnames alias; for example "jdbc:oracle:thin:@ORCL" gives the
                    // alias "ORCL".
                    if (!url.strip().startsWith("jdbc:oracle:thin:@")) return;
                    url = url.substring("jdbc:oracle:thin:@".length());
                    String dbUniqueName = RCVCommandBase.getDbUniqueName(conn);
                    String tnsnamesPath = TnsnamesHelper.getDefaultTnsnamesFile(dbUniqueName);
                    if(Files.exists(Paths.get(tnsnamesPath))) {
                        TNSNames tnsNames = TnsnamesHelper.getTnsNames(tnsnamesPath);
                        for(String alias : tnsNames.nsNames()) {
                            // Aliases are compared case-insensitively, and only the first match is
                            // written before the loop stops.
                            if(!alias.equalsIgnoreCase(url)) continue;
                            TNSEntry entry = tnsNames.getTNSEntry(alias);
                            String descriptors = entry.getConnectionDescriptor();
                            ConfigurationProperties properties = existingConnectionDefinition.get().getDbtoolsProperties();
                            properties = properties.withProperty("connectionString", descriptors);
                            // The stored connect string is replaced with the full descriptor so
                            // the saved connection no longer depends on tnsnames.ora being
                            // present.
                            ConnectionStorage.instance().storeObject(connectionDefinition.getIdentifier(), "dbtools.properties", properties,
                                    (object, output) -> ConnectionDefinition.outputProperties((ConfigurationProperties) object, output));
                            break;
                        }
                    }
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            }
        } catch (IOException e) {
            throw Result.namedConnectionSaveException(connectionName, e);
        }
    }

    public static void createSysbackupNamedConnection(String dbUniqueName, WorkflowLogger workflowLogger) {
        String connectionName = FleetAgentContext.getConnectionName(dbUniqueName);
        // The sysbackup user is only created when no definition with the derived name is stored;
        // an invalid stored one is not recreated.
        if (!NamedConnectionsManager.connectionExists(connectionName)) {
            Optional<DatabaseConfig> databaseConfig = resolveDatabaseConfig(dbUniqueName);
            // When no database config can be resolved, the method returns without creating the
            // user and without logging anything.
            if(databaseConfig.isEmpty()) return;
            AddSysbackupUser addSysbackupUser = new AddSysbackupUser.Builder(null, null).
                dbConfig(databaseConfig.get()).
                build();
            if(workflowLogger != null) {
                addSysbackupUser.setLogger(workflowLogger);
            }
            addSysbackupUser.run();
        }
    }

    public static void propagateSysbackupNamedConnectionToRemoteNodes(String dbUniqueName, List<SshHelper> sshConnections) {
        if(dbUniqueName == null || dbUniqueName.isBlank()) return;
        String connectionName = FleetAgentContext.getConnectionName(dbUniqueName);
        // Only a definition that can currently connect is copied to the remote nodes.
        if(NamedConnectionsManager.getConnectionDefinition(connectionName).isPresent()) {
            NamedConnectionsManager.propagateNamedConnectionToRemoteNodes(connectionName, sshConnections);
        }
    }

    /**
     * Resolve a DatabaseConfig from the given dbUniqueName.
     * <p>Priority order:
     * <ol>
     *   <li>Find entry with matching dbUniqueName in the database configs storage</li>
     *   <li>Fall back to SimpleDatabaseConfig using ORACLE_SID from the environment</li>
     * </ol>
     *
     * @param dbUniqueName The database unique name to look for
     * @return Optional containing DatabaseConfig if found, empty otherwise
     */
    private static Optional<DatabaseConfig> resolveDatabaseConfig(String dbUniqueName) {
        // 1. Find in stored configs
        Optional<FullDatabaseConfig> fullDatabaseConfig = FullDatabaseConfig.getDatabaseConfig(dbUniqueName);
        if(fullDatabaseConfig.isPresent()) return Optional.of(fullDatabaseConfig.get());
        // 2. Look for ORACLE_SID in the env
        String oracleSid = System.getenv("ORACLE_SID");
        // The SID and home come from this process's environment, so the fallback only fits a
        // database on the local host.
        if (oracleSid != null && !oracleSid.isBlank()) {
            // 3. Resolve ORACLE_HOME: prefer the value resolved by oratab lookup,
            //    falling back to getOracleHome()
            Optional<String> oracleHome = Oratab.getOracleHome(oracleSid);
            if (oracleHome.isPresent()) {
                return Optional.of(new SimpleDatabaseConfig(dbUniqueName, oracleSid, oracleHome.get()));
            }
            String fallbackOracleHome = RCVCommandBase.getOracleHome();
            if (fallbackOracleHome != null && !fallbackOracleHome.isBlank()) {
                return Optional.of(new SimpleDatabaseConfig(dbUniqueName, oracleSid, fallbackOracleHome));
            }
        }
        return Optional.empty();
    }

    public static void propagateNamedConnectionToRemoteNodes(String connectionName, List<SshHelper> sshConnections) {
        for (SshHelper sshConnection : sshConnections) {
            propagateNamedConnection(connectionName, sshConnection);
        }
    }
    public static void propagateNamedConnection(String connectionName, SshHelper sshConnection) {
        String connectionFolder = getConnectionFolder(connectionName);
        String sqlclHome = System.getenv("SQL_HOME");
        // SQL_HOME is assumed to point at the sqlcl install whose bin/sql exists at the same path
        // on every remote node.
        String sqlPath = String.join(File.separator, sqlclHome, "bin", "sql");
        //move connection folder
        if(connectionFolder != null) {
            //check connection exists on remote node
            SystemCommand.ExecutionResult executionResult = sshConnection.executeCommand(String.format("echo 'cm list' | %s /nolog", sqlPath));
            if (executionResult.getReturnCode() == 0) {
                //delete it
                StringBuilder sb = new StringBuilder();
                String[] lines = executionResult.getOutput().split("\n");
                for (String line : lines) {
                    // Any output line containing the name causes a delete, so a single line can
                    // trigger it for a name that merely contains it as a substring.
                    if (line.contains(connectionName)) {
                        sb.append("cm delete -conn ").append(connectionName).append(";\n");
                    }
                }
                if (sb.length() > 0) {
                    // All deletes are piped in one sqlcl session; echo -e makes the "\n"
                    // separators real newlines.
                    sshConnection.executeCommand(String.format("echo -e '%s' | %s /nolog", sb, sqlPath));
                }
            }
            // The local connection folder is copied to the same absolute path on the remote node,
            // so both hosts must share the connections layout.
            sshConnection.copy(connectionFolder, connectionFolder);
        }
    }

    /**
     * Get the connection folder path
     * @param connectionName the name of the connection
     * @return the connection folder path
     */
    public static String getConnectionFolder(String connectionName) {
        // Only the first directory whose definition has this name is used, whether or not it can
        // connect.
        Optional<String> id = ConnectionStorage.instance().listConnectionDirectories().stream().filter(dir -> {
            ConnectionDefinition cd = ConnectionStorage.instance().loadConnection(dir);
            return cd.getConnectionName().equals(connectionName);
        }).findFirst();
        if(id.isPresent()) {
            return HomeFolder.ofSystem().connectionsPath().resolve(id.get()).toString();
        }
        return null;
    }

    /**
     * Get the password for a connection
     * @param connectionName the name of the connection
     * @return the password
     */
    public static TextSecret getPasswordForConnection(String connectionName) {
        Optional<ConnectionDefinition> definition = getConnectionDefinition(connectionName);
        // If there is no valid definition, the result is null and only the assertion, when
        // enabled, catches it.
        TextSecret secret = definition.map((connectionDefinition) -> connectionDefinition.getWallet().getPassword()).orElse(null);
        assert secret != null;
        // The copied characters are not used; the method returns the wallet's own secret.
        char[] passwordChars = secret.map((chars) -> Arrays.copyOf(chars, chars.length));
        return secret;
    }
}
