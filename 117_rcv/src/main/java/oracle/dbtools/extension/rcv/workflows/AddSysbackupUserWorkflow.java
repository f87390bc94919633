/*
 * Creates a backup database user by running a generated script through sqlplus as SYSDBA on a
 * local instance, then stores a named connection that logs in as that user with a newly generated
 * password. run works out the db_unique_name, SID and Oracle home from several sources in turn:
 * the command options, the current connection, a stored full configuration, oratab and the
 * environment. It then hands the result to createSysbackupUser. createSysbackupUser reuses an
 * existing named connection if there is one; otherwise it runs the script, checks its output, and
 * saves a connection whose URL comes from getConnectString and whose user name comes from
 * getUserName.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.models.RCVContext;
import oracle.dbtools.extension.rcv.models.SCAN;
import oracle.dbtools.extension.rcv.models.SCANListener;
import oracle.dbtools.extension.rcv.models.database.DatabaseConfig;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.FullDatabaseConfig;
import oracle.dbtools.extension.rcv.models.database.Oratab;
import oracle.dbtools.extension.rcv.models.database.SimpleDatabaseConfig;
import oracle.dbtools.extension.rcv.models.ora.Node;
import oracle.dbtools.extension.rcv.models.ora.OraConfig;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.ScriptFactory;
import oracle.dbtools.extension.rcv.utils.TnsnamesHelper;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class AddSysbackupUserWorkflow extends Workflow {

    /**
     * The plain name is sent to the creation script on standard input, while getUserName adds the
     * c## prefix for multitenant databases when the connection is saved.
     */
    private static final String SYSBACKUP_USER = "rcv_sysbackup";
    private Connection conn;
    /**
     * These start as the command option values, or null when an option was not given; run fills in
     * missing ones, taking the db_unique_name from the connection and the SID from the
     * environment.
     */
    private String dbUniqueName;
    private String oracleSid;
    private String oracleHome;

    public AddSysbackupUserWorkflow(ParsedCommand command, Connection conn, ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.ADD_SYSBACKUP_USER, conn, ctx);
        this.conn = conn;
        this.dbUniqueName = command.getOptionValue(RCVOptions.Options.DB_UNIQUE_NAME);
        this.oracleSid = command.getOptionValue(RCVOptions.Options.ORACLE_SID);
        this.oracleHome = command.getOptionValue(RCVOptions.Options.ORACLE_HOME);
    }

    /**
     * Returns the result of the createSysbackupUser call it makes, or FAILED when a needed value
     * can't be found. With no connection and no db_unique_name it throws an invalid-option
     * exception instead of returning.
     */
    @Override
    public Result run(boolean verbose) {
        WorkflowLogger logger = getWorkflowLogger();
        if (verbose) {
            logger.log(Level.INFO, "Log file: " + logger.getLogFile());
        }

        Result result = new Result(Status.SUCCESS);
        boolean allOptionsGiven = this.dbUniqueName != null && this.oracleSid != null && this.oracleHome != null;

        // When all three options are given, the user is created here and the lookup below is
        // skipped.
        if (allOptionsGiven) {
            result = createSysbackupUser(new SimpleDatabaseConfig(this.dbUniqueName, this.oracleSid, this.oracleHome), logger.getLogger());
        }

        // This check still runs after the early creation above; when all options were given, the
        // db_unique_name is already set, so nothing here fails.
        if (this.conn == null) {
            if (this.dbUniqueName == null) {
                String error = "Please either specify a db_unique_name or connect to the database you want to create the sysbackup for.";
                throw Result.invalidOptionException(error);
            }
        } else {
            if (this.dbUniqueName == null) {
                this.dbUniqueName = DatabaseUtils.getDbUniqueName(this.conn);
                if (this.dbUniqueName == null) {
                    String error = String.format("Failed to get the db_unique_name. Please specify it using the option -%s <name>", RCVOptions.Options.DB_UNIQUE_NAME);
                    return new Result(Status.FAILED, error);
                }
            }
        }

        // A stored full configuration for this db_unique_name is preferred over the oratab and
        // environment lookups for the SID and home.
        Optional<FullDatabaseConfig> dbConfigOptional = FullDatabaseConfig.getDatabaseConfig(this.dbUniqueName);
        if (allOptionsGiven) {
            // Already created above from the command line options
        } else if (dbConfigOptional.isPresent()) {
            result = createSysbackupUser(dbConfigOptional.get(), logger.getLogger());
        } else {
            // No stored configuration for this database
            if (this.oracleSid == null) {
                // The environment is read only when no SID option was given.
                this.oracleSid = System.getenv("ORACLE_SID");
                if (this.oracleSid == null) {
                    String error = String.format("Failed to find ORACLE_SID. Please specify it by using the -%s option", RCVOptions.Options.ORACLE_SID);
                    return new Result(Status.FAILED, error);
                }
            }

            // oratab is searched by both name and SID; if there is no match, the home comes from
            // RCVCommandBase.getOracleHome(), and FAILED is returned when that is null too.
            Optional<String> oracleHomeOptional = Oratab.getOracleHome(this.dbUniqueName, this.oracleSid);
            if (oracleHomeOptional.isPresent()) {
                result = createSysbackupUser(new SimpleDatabaseConfig(this.dbUniqueName, this.oracleSid, oracleHomeOptional.get()), logger.getLogger());
            } else {
                String oracleHome = RCVCommandBase.getOracleHome();
                if (oracleHome == null) {
                    String error = String.format("Failed to find ORACLE_HOME. Please provide it using the -%s option.", RCVOptions.Options.ORACLE_HOME);
                    return new Result(Status.FAILED, error);
                }
                result = createSysbackupUser(new SimpleDatabaseConfig(this.dbUniqueName, this.oracleSid, RCVCommandBase.getOracleHome()), logger.getLogger());
            }
        }

        Status status = result.getStatus();
        // SKIPPED means an existing named connection was kept, so the message says the user exists
        // rather than that it was created; FAILED results get no message here.
        if (status.equals(Status.SUCCESS) || status.equals(Status.SKIPPED)) {
            // Without verbose, the message is logged at FINE rather than INFO.
            Level logLevel = verbose ? Level.INFO : Level.FINE;
            String userStatus = status.equals(Status.SUCCESS) ? "Successfully created sysbackup user" : "Sysbackup user already exists";
            // The name is lower-cased for the connection lookup, as createSysbackupUser does, so
            // ORCL and orcl report the same connection.
            String msg = String.format("%s. You can login to the database as the sysbackup user by running \"sql -name %s\".",
                    userStatus, FleetAgentContext.get(this.dbUniqueName.toLowerCase()).getConnectionName());
            logger.log(logLevel, msg);
        }

        return result;
    }

    /**
     * Static so callers can create the user from any DatabaseConfig; a null logger falls back to
     * the command logger. It returns SKIPPED when one named connection already exists, and SUCCESS
     * after merging duplicate connections or after a script run with no error lines. It returns
     * FAILED when sqlplus exits non-zero or prints an ORA- or ERROR line.
     */
    public static Result createSysbackupUser(DatabaseConfig databaseConfig, Logger logger) {
        if (logger == null) {
            logger = RCVCommandBase.getLogger().getLogger();
        }
        // The lower-cased name is used both for the connection name and for the script input, so
        // ORCL and orcl map to the same connection.
        String dbUniqueName = databaseConfig.getDbUniqueName().toLowerCase();
        // A new random password is made on each call but is used only when the script runs; output
        // lines that contain it are masked with *** before they are logged.
        String sysbackupPassword = new String(Utils.generateRandomPassword(15));
        String scriptsDirectory = String.join(File.separator, RCVCommandBase.getAgentBaseDirectory(), "scripts");
        String script = ScriptFactory.generateCreateSysbackupScript(scriptsDirectory);

        String connectionName = FleetAgentContext.getConnectionName(dbUniqueName);
        // An existing named connection means the user was set up earlier, so the script is not run
        // again and the stored password is kept.
        if (NamedConnectionsManager.connectionExists(connectionName)) {
            Optional<ConnectionDefinition> definitionOptional = NamedConnectionsManager.getConnectionDefinition(connectionName);
            // If the name exists but no definition can be read, control falls through and the user
            // is created as if there were no connection.
            if (definitionOptional.isPresent()) {
                logger.log(Level.FINE, "Named connection for sysbackup user already exists");
                ConnectionDefinition definition = definitionOptional.get();
                List<ConnectionDefinition> allMatchingDefintions = NamedConnectionsManager.getConnectionDefinitions(connectionName);
                ConfigurationProperties properties = definition.getDbtoolsProperties();

                String username = properties.getProperty("userName");
                String connectString = properties.getProperty("connectionString");

                // The existing wallet password is reused so that a re-saved connection still
                // matches the user already in the database.
                TextSecret textSecret = definition.getWallet().getPassword();

                // With duplicates, deleteConnection is called once per matching definition, and
                // then one connection is saved with the stored user, connect string and password;
                // for example, two matches give two deletes and one save.
                if (allMatchingDefintions.size() > 1) {
                    // Remove the duplicates and save a single connection with the existing password
                    for (int i = 0; i < allMatchingDefintions.size(); i++) {
                        NamedConnectionsManager.deleteConnection(connectionName);
                    }

                    // The save runs inside the TextSecret callback, which supplies the stored
                    // password as secret.
                    textSecret.set(secret -> NamedConnectionsManager.saveConnection(connectionName, connectString, username, secret, "sysbackup"));
                    return new Result(Status.SUCCESS);
                } else {
                    // A single existing definition is left unchanged and reported as SKIPPED.
                    return new Result(Status.SKIPPED);
                }
            }
        }

        // ORACLE_HOME and ORACLE_SID are set for the child process, so the "/ as sysdba"
        // OS-authenticated logon reaches this instance.
        SystemCommand sqlplusCommand = new SystemCommand().logger(logger)
                .setEnvironmentVariable("ORACLE_HOME", databaseConfig.getOracleHome())
                .setEnvironmentVariable("ORACLE_SID", databaseConfig.getOracleSid());
        String sqlplus = String.join(File.separator, databaseConfig.getOracleHome(), "bin", "sqlplus");
        // The script receives three lines on standard input: the db_unique_name, the base user
        // name and the password. The -L flag makes sqlplus try to log on only once instead of
        // prompting again.
        SystemCommand.ExecutionResult execResult = sqlplusCommand.run(List.of(sqlplus, "-L", "/", "as", "sysdba", "@" + script),dbUniqueName + "\n" + SYSBACKUP_USER + "\n" + sysbackupPassword);

        // The exit code alone is not relied on; a zero exit still has its output scanned for lines
        // containing ORA- or ERROR.
        if (execResult.getReturnCode() == 0) {
            String[] lines = execResult.getOutput().split("\n");
            for (String line : lines) {
                String maskedLine = line.contains(sysbackupPassword) ? line.replace(sysbackupPassword, "***") : line;
                logger.log(Level.FINE, maskedLine);
            }

            List<String> errors = Arrays.stream(lines).filter(s -> s.contains("ORA-") || s.contains("ERROR")).collect(Collectors.toList());
            if (!errors.isEmpty()) {
                // ORA-20001 in any error line is reported as an invalid db_unique_name; any other
                // error gives the generic message that points to the log.
                List<String> invalidDbUniqueName = errors.stream().filter(s -> s.contains("ORA-20001")).collect(Collectors.toList());
                String error;
                if (!invalidDbUniqueName.isEmpty()) {
                    error = String.format("An invalid db_unique_name of %s was specified.", dbUniqueName);
                } else {
                    error = "Failed to create sysbackup user for database " + databaseConfig.getDbUniqueName() +
                            ". Please see log for details.";
                }
                return new Result(Status.FAILED, error);
            }

            // The connection is saved only after a clean run; it uses the c##-prefixed name on
            // multitenant databases and the URL from getConnectString.
            String sysbackupUserName = getUserName(databaseConfig);
            NamedConnectionsManager.saveConnection(connectionName, getConnectString(databaseConfig), sysbackupUserName, sysbackupPassword, "sysbackup");

            return new Result(Status.SUCCESS);
        } else {
            String error = "Failed to create sysbackup user for database " + databaseConfig.getDbUniqueName()
                    + ". Please check the log file for details.";
            // On a non-zero exit, any output is logged line by line with the password masked, and
            // FAILED is returned.
            if (execResult.getOutput() != null) {
                List<String> lines = Arrays.stream(execResult.getOutput().split("\n"))
                        .map(s -> s.contains(sysbackupPassword) ? s.replace(sysbackupPassword, "***") : s).collect(Collectors.toList());
                for (String line : lines) {
                    logger.log(Level.FINE, line);
                }
            }
            return new Result(Status.FAILED, error);
        }
    }

    /**
     * Asks DatabaseUtils whether the instance is multitenant; if so, it returns the common-user
     * name c##rcv_sysbackup, otherwise rcv_sysbackup.
     */
    private static String getUserName(DatabaseConfig databaseConfig) {
        boolean isMultitenant = DatabaseUtils.isMultitenant(databaseConfig.getOracleHome(), databaseConfig.getOracleSid());
        if (isMultitenant) {
            return "c##" + SYSBACKUP_USER;
        } else {
            return SYSBACKUP_USER;
        }
    }

    public static String getConnectString(DatabaseConfig databaseConfig) {
        String oracleHome = databaseConfig.getOracleHome();
        String dbUniqueName = databaseConfig.getDbUniqueName();
        int port = 1521;
        String host = null;

        Optional<SCAN> scanOptional = SCAN.getInstance(oracleHome);
        if (scanOptional.isPresent()) {
            SCAN scan = scanOptional.get();
            int networkNum = scan.getNetworkNum();
            // The listener is matched by the SCAN's network number; if none matches, the SCAN name
            // is kept with port 1521.
            Optional<SCANListener> listenerOptional = SCANListener.getListenerWithNetworkNum(oracleHome, networkNum);
            host = scan.getName();
            if (listenerOptional.isPresent()) {
                port = listenerOptional.get().getPort();
            }
        } else {
            String listenerOraFile = String.join(File.separator, TnsnamesHelper.getDefaultTnsAdmin(dbUniqueName), "listener.ora");
            if (Files.exists(Paths.get(listenerOraFile))) {
                OraConfig listenerOra = OraConfig.load(listenerOraFile);
                // The break exits only the address loop, so each later entry that has a TCP
                // address with HOST and PORT replaces the values found before it.
                for (Node<String> entry : listenerOra.getEntries()) {
                    List<Node<String>> addressEntries = entry.getAllNodes("ADDRESS");
                    if (!addressEntries.isEmpty()) {
                        for (Node<String> addressEntry : addressEntries) {
                            Node<String> protocolEntry = addressEntry.getNode("PROTOCOL");
                            // Addresses with no PROTOCOL, or with a protocol other than TCP
                            // (matched ignoring case), are skipped.
                            if (protocolEntry != null && listenerOra.getParameterValue(protocolEntry).equalsIgnoreCase("TCP")) {
                                Node<String> hostEntry = addressEntry.getNode("HOST");
                                Node<String> portEntry = addressEntry.getNode("PORT");
                                if (hostEntry != null && portEntry != null) {
                                    host = listenerOra.getParameterValue(hostEntry);
                                    // The PORT value is stripped before parsing; a non-numeric
                                    // value throws NumberFormatException out of this method.
                                    port = Integer.parseInt(listenerOra.getParameterValue(portEntry).strip());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Host and port are set together above, so when the host falls back to the local host, the
        // port is still 1521.
        if (host == null) {
            host = RCVContext.getLocalHost(true);
        }
        return "jdbc:oracle:thin:@" + host + ":" + port + ":" + databaseConfig.getOracleSid();
    }
}
