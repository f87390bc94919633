/*
 * Creates a SYSBACKUP-privileged database user for one database and records its credentials both
 * as a named connection and in the database's wallet. The Builder reads command options or a
 * supplied DatabaseConfig, checks them, and constructs the workflow. run then fills in any missing
 * db_unique_name, ORACLE_SID and ORACLE_HOME and hands the result to createSysbackupUser. That
 * method either reuses a single existing named connection or creates the user: locally through
 * SQL*Plus as SYSDBA, or, on a physical standby, through a SYSDBA connection to the primary
 * followed by polling the standby password file. Primary-connection settings live in static fields
 * that the Builder writes and the standby path reads and overwrites, so they carry over between
 * builds in one process.
 */
package oracle.dbtools.extension.rcv.workflows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
import oracle.dbtools.extension.rcv.controller.DataGuardManager;
import oracle.dbtools.extension.rcv.models.ConnectString;
import oracle.dbtools.extension.rcv.models.DatabaseUser;
import oracle.dbtools.extension.rcv.models.WalletEntry;
import oracle.dbtools.extension.rcv.models.database.DataGuardConfig;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.DatabaseConfig;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.FullDatabaseConfig;
import oracle.dbtools.extension.rcv.models.database.Oratab;
import oracle.dbtools.extension.rcv.models.database.SimpleDatabaseConfig;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.utils.ConnectStringUtils;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.utils.JDBCUtils;
import oracle.dbtools.extension.rcv.utils.NamedConnectionsManager;
import oracle.dbtools.extension.rcv.utils.ScriptFactory;
import oracle.dbtools.extension.rcv.utils.SqlPlusUtils;
import oracle.dbtools.extension.rcv.utils.TnsnamesHelper;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.extension.rcv.utils.WalletManager;
import oracle.dbtools.extension.rcv.utils.console.ConsoleBase;
import oracle.dbtools.extension.rcv.utils.console.Processing;
import oracle.dbtools.extension.rcv.utils.console.Prompts;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

public class AddSysbackupUser extends Workflow<DatabaseUser> {

    /**
     * Base user name. getUserName adds a "c##" prefix for multitenant databases, and the standby
     * path appends "_" plus the db_unique_name.
     */
    private static final String SYSBACKUP_USER = "rcv_sysbackup";
    private static final String PRIMARY_CONNECTION_SYSDBA_USER = "SYS";

    /**
     * Values the standby switch branches on. The prompt lists the manual option first and the
     * wallet option second, with manual as its default.
     */
    private static final int INPUT_TYPE_MANUAL = 1;
    private static final int INPUT_TYPE_WALLET = 2;

    /**
     * Lists users holding SYSBACKUP in the password file; the standby path polls it to see whether
     * a user created on the primary has reached the standby.
     */
    private static final String GET_SYSBACKUP_USERS = "SELECT username FROM v$pwfile_users WHERE sysbackup='TRUE'";

    // Exception messages
    private static final String DB_UNIQUE_NAME_REQUIRED = "Please either specify a db_unique_name or connect to the database you want to " +
            "create the sysbackup for.";
    private static final String DB_CONFIG_REQUIRED = "Database configuration must include db_unique_name, oracle_sid, and oracle_home.";

    /**
     * Null here means "not given"; resolveDatabaseConfig then fills the missing value from the
     * connection, stored configuration, oratab or the environment.
     */
    private Connection conn;
    private String dbUniqueName;
    private String oracleSid;
    private String oracleHome;

    /**
     * These static fields are shared by Builder.readCommandInputs, validateInputs and
     * createSysbackupUserOnStandby. The standby path may replace them with values from a stored
     * primary connection or from prompts.
     */
    private static String primarySYSDBAUser = null;
    private static String primaryConnectionDescriptor = null;
    private static String wallet = null;
    private static String alias = null;
    /**
     * When true, the standby path copies the primary password file without asking. It changes only
     * when the option is present on the command, so otherwise it keeps any earlier value.
     */
    private static boolean syncPasswordFile = false;
    /**
     * Starts as manual entry. validateInputs sets it to wallet or back to manual on each build, and
     * the standby prompt may replace it.
     */
    private static int selection = 1;

    /**
     * Only stores the connection; the three database settings stay null until the five-argument
     * constructor sets them.
     */
    private AddSysbackupUser(Connection conn,
                             ScriptRunnerContext ctx) {
        super(RCVCommand.SubCommand.ADD_SYSBACKUP_USER, conn, ctx);
        this.conn = conn;
    }

    /**
     * Used by Builder.build; any of the three settings may be null and is then resolved in run.
     */
    private AddSysbackupUser(Connection conn,
                             ScriptRunnerContext ctx,
                             String dbUniqueName,
                             String oracleSid,
                             String oracleHome) {
        this(conn, ctx);
        this.dbUniqueName = dbUniqueName;
        this.oracleSid = oracleSid;
        this.oracleHome = oracleHome;
    }

    /**
     * Collects inputs in two layers, command options first and an explicit DatabaseConfig second,
     * so a supplied config overrides the db_unique_name, oracle_sid and oracle_home options.
     */
    public static class Builder extends Workflow.Builder<AddSysbackupUser.Builder> {

        private final ScriptRunnerContext context;
        private DatabaseConfig databaseConfig;
        /**
         * Separates "dbConfig was never called" from "dbConfig was called with null or partial
         * data"; only the second case makes readDatabaseConfig reject the input.
         */
        private boolean databaseConfigProvided;
        private String dbUniqueName;
        private String oracleSid;
        private String oracleHome;

        public Builder(ParsedCommand command,
                       Connection conn,
                       ScriptRunnerContext context) {
            super(command, conn, context);
            this.context = context;
        }

        public Builder(Connection conn,
                       ScriptRunnerContext context) {
            super(conn, context);
            this.context = context;
        }

        /**
         * Marks the config as provided even when config is null, so a null argument fails at build
         * time with DB_CONFIG_REQUIRED and is not silently ignored.
         */
        public AddSysbackupUser.Builder dbConfig(DatabaseConfig config) {
            this.databaseConfig = config;
            this.databaseConfigProvided = true;
            return this;
        }

        @Override
        public AddSysbackupUser build() {
            getParsedCommand();
            // Order matters: options are read first, a supplied config then overwrites the three
            // database fields, and validation runs last on the merged values.
            readCommandInputs();
            readDatabaseConfig();

            // Perform workflow-specific input validation
            validateInputs();

            return new AddSysbackupUser(
                    getConnection(),
                    this.context,
                    this.dbUniqueName,
                    this.oracleSid,
                    this.oracleHome);
        }

        @Override
        public AddSysbackupUser.Builder self() {
            return this;
        }

        /**
         * Returns without touching anything when there is no parsed command, so the static primary
         * and wallet fields keep whatever a previous build left in them.
         */
        private void readCommandInputs() {
            ParsedCommand command = getParsedCommand();
            if (command == null) {
                return;
            }

            // normalize turns missing or whitespace-only option values into null, so later checks
            // only need to test for null.
            this.dbUniqueName = normalize((String) command.getOptionValue(RCVOptions.Options.DB_UNIQUE_NAME));
            this.oracleSid = normalize((String) command.getOptionValue(RCVOptions.Options.ORACLE_SID));
            this.oracleHome = normalize((String) command.getOptionValue(RCVOptions.Options.ORACLE_HOME));
            primaryConnectionDescriptor = normalize((String) command.getOptionValue(RCVOptions.Options.PRIMARY_CONNECTION_DESCRIPTOR));
            primarySYSDBAUser = normalize((String) command.getOptionValue(RCVOptions.Options.PRIMARY_SYSDBA_USER));
            wallet = normalize((String) command.getOptionValue(RCVOptions.Options.WALLET));
            alias = normalize((String) command.getOptionValue(RCVOptions.Options.ALIAS));
            // Reads the flag only when the option is present, because unboxing a null option value
            // to boolean would throw.
            if (command.getOptionValue(RCVOptions.Options.SYNC_PASSWORD_FILE) != null) {
                syncPasswordFile = (boolean) command.getOptionValue(RCVOptions.Options.SYNC_PASSWORD_FILE);
            }
        }

        /**
         * Does nothing unless dbConfig was called. Otherwise all three values are required, and
         * each is trimmed before it replaces the option-derived value.
         */
        private void readDatabaseConfig() {
            if (!this.databaseConfigProvided) {
                return;
            }

            // A config missing any one of db_unique_name, oracle_sid or oracle_home is rejected as
            // a whole; partial configs are never merged with options.
            if (this.databaseConfig == null ||
                    isBlank(this.databaseConfig.getDbUniqueName()) ||
                    isBlank(this.databaseConfig.getOracleSid()) ||
                    isBlank(this.databaseConfig.getOracleHome())) {
                throw Result.invalidOptionException(DB_CONFIG_REQUIRED);
            }

            this.dbUniqueName = normalize(this.databaseConfig.getDbUniqueName());
            this.oracleSid = normalize(this.databaseConfig.getOracleSid());
            this.oracleHome = normalize(this.databaseConfig.getOracleHome());
        }

        /**
         * Enforces three rules before building: either a connection or a db_unique_name must
         * exist, manual primary options cannot be mixed with wallet options, and a primary
         * descriptor that JDBCUtils.isTLS accepts is refused. It then sets the static selection.
         */
        private void validateInputs() {
            if (getConnection() == null && isBlank(dbUniqueName)) {
                throw Result.invalidOptionException(DB_UNIQUE_NAME_REQUIRED);
            }

            // Perform mutually exclusive input validation
            if ((primaryConnectionDescriptor != null || primarySYSDBAUser != null) &&
                    (wallet != null || alias != null)) {
                throw Result.invalidOptionException(
                        RcvMessages.format("WF_INVALID_MUTUALLY_EXCLUSIVE4"));
            }

            if (JDBCUtils.isTLS(primaryConnectionDescriptor)) {
                throw Result.invalidOptionException(
                        RcvMessages.format("WF_INVALID_CONNECTION_DESCRIPTOR"));
            }

            // Either wallet field alone is enough to choose wallet input; any missing piece is
            // prompted for later in the standby path.
            if (wallet != null || alias != null) {
                selection = INPUT_TYPE_WALLET;
            } else {
                selection = INPUT_TYPE_MANUAL;
            }
        }

        /**
         * Example: "  orcl  " becomes "orcl", while null, "" and "   " all become null.
         */
        private static String normalize(String value) {
            return isBlank(value) ? null : value.trim();
        }

        private static boolean isBlank(String value) {
            return value == null || value.isBlank();
        }
    }

    /**
     * Resolves the three database settings, logs them at FINE, creates or reuses the sysbackup
     * user, and tells the user which named connection to log in with.
     */
    @Override
    public DatabaseUser run() {
        WorkflowLogger logger = getLogger();
        logger.log(Level.INFO, "Log file: " + logger.getLogFile());

        DatabaseConfig databaseConfig = resolveDatabaseConfig();
        logger.log(Level.FINE, "db_unique_name: " + databaseConfig.getDbUniqueName());
        logger.log(Level.FINE, "oracle_sid: " + databaseConfig.getOracleSid());
        logger.log(Level.FINE, "oracle_home: " + databaseConfig.getOracleHome());

        DatabaseUser sysbackupUser = createSysbackupUser(databaseConfig, logger.getLogger());
        String msg = String.format("You can login to the database as the sysbackup user by running " +
                        "\"sql -name %s\".",
                FleetAgentContext.get(databaseConfig.getDbUniqueName().toLowerCase()).getConnectionName());
        logger.info(msg);
        return sysbackupUser;
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    /**
     * Fallback order: all three given values, then a stored FullDatabaseConfig for the resolved
     * name, then a SID and a home found one at a time. Each missing value raises a missing-option
     * error that names the option to supply.
     */
    DatabaseConfig resolveDatabaseConfig() {
        // With all three values given, nothing is looked up and no stored configuration is
        // consulted.
        if (hasCompleteDatabaseConfig()) {
            return new SimpleDatabaseConfig(dbUniqueName, oracleSid, oracleHome);
        }

        Optional<String> resolvedDbUniqueName = resolveDbUniqueName();
        if (resolvedDbUniqueName.isEmpty()) {
            throw Result.missingOptionException(DB_UNIQUE_NAME_REQUIRED);
        }

        // A stored configuration for the name wins over any oracle_sid or oracle_home given
        // without the other values.
        Optional<FullDatabaseConfig> databaseConfig =
                FullDatabaseConfig.getDatabaseConfig(resolvedDbUniqueName.get());
        if (databaseConfig.isPresent()) {
            return databaseConfig.get();
        }

        Optional<String> resolvedOracleSid = resolveOracleSid(resolvedDbUniqueName.get());
        if (resolvedOracleSid.isEmpty()) {
            throw Result.missingOptionException(
                    String.format("Failed to find ORACLE_SID. Please specify it by using the -%s option",
                            RCVOptions.Options.ORACLE_SID));
        }

        Optional<String> resolvedOracleHome = resolveOracleHome(resolvedOracleSid.get());
        if (resolvedOracleHome.isEmpty()) {
            throw Result.missingOptionException(String.format(
                    "Failed to find ORACLE_HOME. Please provide it using the -%s option.",
                    RCVOptions.Options.ORACLE_HOME));
        }

        return new SimpleDatabaseConfig(
                resolvedDbUniqueName.get(),
                resolvedOracleSid.get(),
                resolvedOracleHome.get());
    }

    private boolean hasCompleteDatabaseConfig() {
        return dbUniqueName != null && oracleSid != null && oracleHome != null;
    }

    /**
     * Uses the given name; otherwise it asks the connection for its db_unique_name and trims the
     * result.
     */
    private Optional<String> resolveDbUniqueName() {
        if (!isBlank(dbUniqueName)) {
            return Optional.of(dbUniqueName);
        }

        String resolvedDbUniqueName = DatabaseUtils.getDbUniqueName(conn);
        return Optional.of(resolvedDbUniqueName.trim());
    }

    /**
     * Tries the given SID first, then the connected database's cached SID, but only when that
     * database's name matches dbUniqueName ignoring case. Last comes the ORACLE_SID environment
     * variable, which may be absent and yield an empty result.
     */
    private Optional<String> resolveOracleSid(String dbUniqueName) {
        if (!isBlank(oracleSid)) {
            return Optional.of(oracleSid);
        }

        if (conn != null) {
            Database db = RCVCommandBase.getDatabase(conn);
            // The name check keeps the SID of the connected database from being used for a
            // different db_unique_name given on the command line.
            if (db.getDbUniqueName().equalsIgnoreCase(dbUniqueName)) {
                String resolvedOracleSid = db.getDatabaseMetadataCache().getOracleSid();
                if (!isBlank(resolvedOracleSid)) {
                    return Optional.of(resolvedOracleSid);
                }
            }
        }

        return Optional.ofNullable(System.getenv("ORACLE_SID"));
    }

    /**
     * Tries the given home, then the oratab entry for the SID (trimmed and ignored if empty), then
     * RCVCommandBase.getOracleHome(); an empty result makes the caller fail.
     */
    private Optional<String> resolveOracleHome(String resolvedOracleSid) {
        if (!isBlank(oracleHome)) {
            return Optional.of(oracleHome);
        }

        Optional<String> oracleHomeFromOratab = Oratab.getOracleHome(resolvedOracleSid)
                .map(String::trim)
                .filter(home -> !home.isEmpty());
        if (oracleHomeFromOratab.isPresent()) {
            return oracleHomeFromOratab;
        }

        return Optional.ofNullable(RCVCommandBase.getOracleHome());
    }

    /**
     * Returns a DatabaseUser for the sysbackup account. If exactly one named connection already
     * exists it is reused, after its connect string is refreshed if needed. Otherwise the user is
     * created: on a physical standby through the primary, elsewhere by running the generated
     * script locally. Success also stores the password in the database wallet.
     */
    public static DatabaseUser createSysbackupUser(DatabaseConfig databaseConfig, Logger logger) {
        if (logger == null) {
            logger = RCVCommandBase.getLogger().getLogger();
        }
        // The lower-cased name is used for the named connection, the script input and error
        // messages, so "ORCL" and "orcl" share one connection.
        String dbUniqueName = databaseConfig.getDbUniqueName().toLowerCase();

        String scriptsDirectory = String.join(File.separator, RCVCommandBase.getAgentBaseDirectory(), "scripts");
        String script = ScriptFactory.generateCreateSysbackupScript(scriptsDirectory);
        boolean isPhysicalStandby = DatabaseUtils.isPhysicalStandby(databaseConfig.getOracleHome(), databaseConfig.getOracleSid());
        String connectionName = FleetAgentContext.getConnectionName(dbUniqueName);
        DatabaseUser existingSysbackupUser;
        String username;
        String connectString;
        // Reuse path. A named connection for this database means a sysbackup user was created
        // before, so the stored user name and password are taken from it and no new user is made.
        if (NamedConnectionsManager.connectionExists(connectionName)) {
            Optional<ConnectionDefinition> definitionOptional = NamedConnectionsManager.getConnectionDefinition(connectionName);
            if (definitionOptional.isPresent()) {
                logger.log(Level.FINE, "Named connection for sysbackup user already exists");
                ConnectionDefinition definition = definitionOptional.get();
                List<ConnectionDefinition> allMatchingDefintions = NamedConnectionsManager.getConnectionDefinitions(connectionName);
                ConfigurationProperties properties = definition.getDbtoolsProperties();
                username = properties.getProperty("userName");
                connectString = properties.getProperty("connectionString");
                String preferredConnectString = getJdbcConnectString(databaseConfig);
                // The connection is rewritten only when the stored string differs from what
                // getJdbcConnectString builds now, for example after the database's service name
                // changed.
                boolean shouldUpdateConnectString = !preferredConnectString.equals(connectString);
                try (TextSecret textSecret = definition.getWallet().getPassword()) {
                    // With exactly one matching definition the user is returned at once, and the
                    // wallet entry is refreshed.
                    if (allMatchingDefintions.size() <= 1) {
                        existingSysbackupUser = new DatabaseUser(username, textSecret);
                        if (shouldUpdateConnectString) {
                            NamedConnectionsManager.saveConnection(
                                    connectionName,
                                    preferredConnectString,
                                    username,
                                    textSecret,
                                    "sysbackup");
                            logger.log(Level.FINE, "Updated existing named connection connect string for sysbackup user.");
                        } else {
                            logger.log(Level.FINE, "Skipped updating named connection connect string; already matches preferred value.");
                        }
                        storeSysbackupPasswordInWallet(databaseConfig, existingSysbackupUser, logger);
                        return existingSysbackupUser;
                    }
                    // If there are multiple connections, delete all of them and create a new one
                    for (int i = 0; i < allMatchingDefintions.size(); i++) {
                        NamedConnectionsManager.deleteConnection(connectionName);
                    }
                    // Save the new connection
                    NamedConnectionsManager.saveConnection(
                            connectionName,
                            preferredConnectString,
                            username,
                            textSecret,
                            "sysbackup");
                }
            }
        }
        // A physical standby's password file cannot be changed locally by running the script, so
        // the user is created on the primary instead.
        if (isPhysicalStandby) {
            // Create the sysbackup user from the primary
            return createSysbackupUserOnStandby(databaseConfig, logger);
        }

        // Create the sysbackup
        try (TextSecret sysbackupPassword = Secrets.instance().of(Utils.generateRandomPassword(15), true)) {
            // Runs SQL*Plus with OS authentication as SYSDBA against the given SID and home. -L
            // makes SQL*Plus try to log on only once and not prompt again. The script reads the
            // db_unique_name, user name and password from standard input as written by
            // writeCreateSysbackupInput.
            SystemCommand.ExecutionResult execResult = new SystemCommand()
                    .setEnvironmentVariable("ORACLE_SID", databaseConfig.getOracleSid())
                    .setEnvironmentVariable("ORACLE_HOME", databaseConfig.getOracleHome())
                    .logger(RCVCommandBase.getLogger().getLogger())
                    .run(
                                List.of(SqlPlusUtils.getSQLPlusPath(databaseConfig.getOracleHome()),
                                        "-L",
                                        "/",
                                        "as",
                                        "sysdba",
                                        "@" + script),
                            input -> writeCreateSysbackupInput(input, dbUniqueName, sysbackupPassword)
                    );


            if (execResult.getReturnCode() != 0) {
                throw Result.createSysbackupUserError(dbUniqueName);
            }
            // sqlplus will exit with a return code of zero even if error occurs, need to check output

            String[] lines = execResult.getOutput().split("\n");
            // Any output line containing "ORA-" or "ERROR" counts as failure, since a zero exit
            // code alone does not prove the script succeeded.
            List<String> errors = Arrays.stream(lines)
                    .filter(s -> s.contains("ORA-") || s.contains("ERROR"))
                    .collect(Collectors.toList());
            if (!errors.isEmpty()) {
                // ORA-20001 from the script is reported as a bad db_unique_name or oracle_sid, so
                // the user gets an option error and not a generic creation failure.
                List<String> invalidDbUniqueName = errors.stream()
                        .filter(s -> s.contains("ORA-20001"))
                        .collect(Collectors.toList());
                if (!invalidDbUniqueName.isEmpty()) {
                    String error = String.format("An invalid db_unique_name of %s or an invalid oracle_sid was specified.", dbUniqueName);
                    throw Result.invalidOptionException(error);
                }
                throw Result.createSysbackupUserError(dbUniqueName);
            }

            // Upon success, we save the password and create a named connection

            String sysbackupUserName = getUserName(databaseConfig);
            DatabaseUser sysbackupUser = new DatabaseUser(sysbackupUserName, sysbackupPassword);
            NamedConnectionsManager.saveConnection(connectionName, getJdbcConnectString(databaseConfig),
                    sysbackupUserName, sysbackupPassword, "sysbackup");
            storeSysbackupPasswordInWallet(databaseConfig, sysbackupUser, logger);
            return sysbackupUser;
        }
    }

    /**
     * Standby path. It picks primary SYSDBA credentials from a stored named connection, from
     * options, or from prompts, and creates the user on the primary through DataGuardConfig. It
     * then waits for the password file change to reach the standby, optionally copying the primary
     * password file. The user is stored in the wallet and returned.
     */
    private static DatabaseUser createSysbackupUserOnStandby(DatabaseConfig databaseConfig, Logger logger) {
        String dbUniqueName = databaseConfig.getDbUniqueName().toLowerCase();

        // This will create or retrieve the sysbackup creation script
        String scriptsDirectory = String.join(File.separator, RCVCommandBase.getAgentBaseDirectory(), "scripts");
        // Called only so the script file exists in the scripts directory; its returned path is not
        // used here.
        ScriptFactory.generateCreateSysbackupScript(scriptsDirectory);

        // We need to get primary connect descriptor, primary SYSDBA user, and password from config file or user input
        // We need to specify a sysbackup user name for use on the primary
        String sysbackupUserName = SYSBACKUP_USER + "_" + dbUniqueName;
        // Kept as a plain String because it is bound directly as a JDBC parameter below.
        String sysbackupPassword = new String(Utils.generateRandomPassword(15));

        String primaryDbUniqueName = DatabaseUtils.getPrimaryDbUniqueName(databaseConfig.getOracleHome(), databaseConfig.getOracleSid());
        logger.log(Level.FINE, "primaryDbUniqueName: " + primaryDbUniqueName);

        char[] primarySYSDBAPassword = null;
        // Check if we already have a connection to the primary SYSDBA - if we do, we use this and skip
        String connectionName = FleetAgentContext.getConnectionName(dbUniqueName);
        // A stored SYSDBA connection for the primary skips every prompt. Its password characters
        // are copied before the try block closes the secret they came from.
        String primaryConnectionName = FleetAgentContext.getSysdbaConnectionName(primaryDbUniqueName);
        Optional<ConnectionDefinition> primaryConnectionDefinition = NamedConnectionsManager.getConnectionDefinition(primaryConnectionName);
        if (primaryConnectionDefinition.isPresent()) {
            ConnectionDefinition definition = primaryConnectionDefinition.get();
            ConfigurationProperties properties = definition.getDbtoolsProperties();
            primaryConnectionDescriptor = properties.getProperty("connectionString");
            primarySYSDBAUser = properties.getProperty("userName");
            try (TextSecret primaryPassword = definition.getWallet().getPassword()) {
                primarySYSDBAPassword = primaryPassword.map(password -> Arrays.copyOf(password, password.length));
            }
            // Clearing wallet and alias makes DataGuardConfig use the stored user and password and
            // not a wallet left over from the options.
            wallet = null;
            alias = null;
            logger.log(Level.FINE, "Using existing named primary SYSDBA connection");
        }
        else {
            ConsoleBase.lineSpacer(); // Wrap the output in new lines
            logger.log(Level.INFO, RcvMessages.format("ADD_SYSBACKUP_USER_ON_PRIMARY", dbUniqueName, primaryDbUniqueName));
            ConsoleBase.lineSpacer();
            // We only want to prompt for the primary SYSDBA connection info if it IS NOT set, AND we don't already have an existing named connection
            if (primaryConnectionDescriptor == null && primarySYSDBAUser == null && wallet == null && alias == null) {
                // Prompt for primary SYSDBA connection type
                ArrayList<String> connectionOptions = new ArrayList<>();
                connectionOptions.add(RcvMessages.format("OPTION_ONE_PRIMARY_CONNECTION_TYPE_MANUAL"));
                connectionOptions.add(RcvMessages.format("OPTION_TWO_PRIMARY_CONNECTION_TYPE_WALLET"));
                selection = Prompts.promptForSingleSelection(
                        RcvMessages.format("PROMPT_FOR_PRIMARY_CONNECTION_TYPE"),
                        INPUT_TYPE_MANUAL,
                        connectionOptions);
                ConsoleBase.lineSpacer();
            }

            switch (selection) {
                case INPUT_TYPE_MANUAL -> {
                    // The descriptor prompt is pre-filled with the primary descriptor that
                    // DatabaseUtils finds from the standby's configuration, so pressing Enter
                    // accepts it.
                    if (primaryConnectionDescriptor == null || primaryConnectionDescriptor.isEmpty()) {
                        primaryConnectionDescriptor = DatabaseUtils.getPrimaryConnectDescriptor(databaseConfig.getOracleHome(), databaseConfig.getOracleSid());
                        primaryConnectionDescriptor = Prompts.promptForTextInput(
                                RcvMessages.format("PROMPT_PRIMARY_DATABASE_CONNECTION_DESCRIPTOR"),
                                primaryConnectionDescriptor);
                    }
                    // Only missing values are prompted for; the password is always prompted and
                    // confirmed, since no option supplies it.
                    if (primarySYSDBAUser == null || primarySYSDBAUser.isEmpty()) {
                        primarySYSDBAUser = Prompts.promptForTextInput(
                                RcvMessages.format("PROMPT_PRIMARY_DATABASE_SYSDBA_USER"),
                                PRIMARY_CONNECTION_SYSDBA_USER);
                    }
                    primarySYSDBAPassword = Prompts.promptAndConfirmPassword(
                            RcvMessages.format("PROMPT_PRIMARY_DATABASE_SYSDBA_PASSWORD"),
                            RcvMessages.format("PROMPT_CONFIRMATION_PRIMARY_DATABASE_SYSDBA_PASSWORD"));
                }

                case INPUT_TYPE_WALLET -> {
                    if (wallet == null || wallet.isEmpty()) {
                        wallet = Prompts.promptForTextInput(
                                RcvMessages.format("PROMPT_WALLET_PATH"), wallet);
                    }
                    if (alias == null || alias.isEmpty()) {
                        alias = Prompts.promptForTextInput(
                                RcvMessages.format("PROMPT_PRIMARY_DATABASE_ALIAS"), alias);
                    }
                    // Scans the wallet entries for the first one whose credential alias equals the
                    // alias. If none matches, descriptor, user and password stay as they were, and
                    // DataGuardConfig.getDataGuardConfig decides whether a config can still be
                    // built.
                    OracleWallet primaryWallet = WalletManager.getWallet(wallet);
                    HashMap<String, WalletEntry> walletEntries = WalletManager.getWalletEntries(primaryWallet);
                    for (String id : walletEntries.keySet()) {
                        WalletEntry entry = walletEntries.get(id);
                        if (alias != null && alias.equals(entry.getCredentialAlias())) {
                            // The alias doubles as a connect string when it is one; otherwise it
                            // is looked up in tnsnames.
                            primaryConnectionDescriptor = getConnectString(dbUniqueName, entry.getCredentialAlias());
                            primarySYSDBAUser = entry.getUserName();
                            primarySYSDBAPassword = entry.getPassword();
                            break;
                        }
                    }
                }
                // Only reachable when the prompt returns a value other than the two input types.
                default -> {
                    logger.log(Level.FINE, "Illegal selection type: " + selection);
                    throw Result.createSysbackupUserError(dbUniqueName);
                }
            }
        }

        // When no Data Guard config can be built, the user cannot be created and an error is
        // raised.
        Optional<DataGuardConfig> dgPrimaryConfigOptional = DataGuardConfig.getDataGuardConfig(
                databaseConfig, sysbackupUserName, primaryDbUniqueName, primaryConnectionDescriptor,
                primarySYSDBAUser, primarySYSDBAPassword, wallet);
        // DataGuardManager is created up front because the password-file copy below needs the same
        // primary configuration.
        if (dgPrimaryConfigOptional.isPresent()) {
            DataGuardConfig dataGuardPrimaryConfig = dgPrimaryConfigOptional.get();
            DataGuardManager dataGuardManager = new DataGuardManager(dataGuardPrimaryConfig);

            // We create the sysbackup user through the primary connection
            Connection connection = null;
            CallableStatement callableStatement = null;
            try {
                // A null primary connection is turned into the same creation error as any
                // exception from the call.
                connection = dataGuardPrimaryConfig.getPrimaryConnection();
                if (connection == null) {
                    throw Result.createSysbackupUserError(dbUniqueName);
                }
                // Bind order: 1 is the primary db_unique_name, 2 and 3 the user name, 4 and 5 the
                // password.
                String plsql = ScriptFactory.generateCreateSysbackupSQL();
                callableStatement = connection.prepareCall(plsql);
                callableStatement.setString(1, primaryDbUniqueName);
                callableStatement.setString(2, sysbackupUserName);
                callableStatement.setString(3, sysbackupUserName);
                callableStatement.setString(4, sysbackupPassword);
                callableStatement.setString(5, sysbackupPassword);
                callableStatement.execute();
            } catch (Exception e) {
                logger.log(Level.FINE, "Unable to get primary connection: " + e.getMessage());
                throw Result.createSysbackupUserError(dbUniqueName);
            } finally {
                // Only the statement is closed here; the primary connection comes from
                // dataGuardPrimaryConfig.
                JDBCUtils.close(callableStatement);
            }

            // Check if the user got propagated to the standby and we can query the "v$pwfile"
            sysbackupUserName = getUserName(databaseConfig) + "_" + databaseConfig.getDbUniqueName();
            // Three polls of the standby password file with a five-second wait between them, so at
            // most two waits before giving up.
            if (checkUserPropagationOnStandby(databaseConfig, sysbackupUserName, sysbackupPassword, 3, RcvMessages.format("AWAITING_SYSBACKUP_USER", sysbackupUserName), logger)) {
                NamedConnectionsManager.saveConnection(connectionName, getJdbcConnectString(databaseConfig),
                        sysbackupUserName, Secrets.instance().of(sysbackupPassword.toCharArray(), true),
                        "sysbackup");
            } else { // If it didn't get propagated to the standby, check if the user wants to go ahead and sync the password file
                ConsoleBase.lineSpacer();
                // The flag skips the question; otherwise the prompt defaults to Yes.
                if (syncPasswordFile ||
                        Prompts.promptYesNo(
                                RcvMessages.format("SYNC_PASSWORD_FILES"),
                                Prompts.YES_OR_NO.Yes)) {
                    // After copying the primary password file to the standby, the user is checked
                    // again, and failure now is fatal.
                    dataGuardManager.copyPrimaryPasswordFileToLocal();
                    ConsoleBase.lineSpacer();
                    if (checkUserPropagationOnStandby(databaseConfig, sysbackupUserName, sysbackupPassword, 3,
                            RcvMessages.format("VALIDATING_SYSBACKUP_USER", sysbackupUserName), logger)) {
                        // Store credentials
                        logger.log(Level.INFO, RcvMessages.format("SYNC_PASSWORD_FILES_SUCCESSFUL", sysbackupUserName));
                        ConsoleBase.lineSpacer();
                        NamedConnectionsManager.saveConnection(connectionName, getJdbcConnectString(databaseConfig),
                                sysbackupUserName, Secrets.instance().of(sysbackupPassword.toCharArray(), true),
                                "sysbackup");
                    } else {
                        throw Result.createSysbackupUserError(dbUniqueName);
                    }
                } else {
                    // Declining only warns: no named connection is saved, but the user is still
                    // written to the wallet and returned below.
                    ConsoleBase.lineSpacer();
                    logger.log(Level.WARNING, RcvMessages.format("SYNC_PASSWORD_FILES_WARNING"));
                }
            }
        } else {
            // Without a Data Guard configuration there is no way to reach the primary, so creation
            // fails.
            throw Result.createSysbackupUserError(dbUniqueName);
        }
        logger.log(Level.FINE, "sysbackupUserName: " + sysbackupUserName);
        ConsoleBase.lineSpacer();
        // A new secret is built from the String password for the returned user and for the wallet
        // entry.
        DatabaseUser sysbackupUser = new DatabaseUser(sysbackupUserName, Secrets.instance().of(sysbackupPassword.toCharArray(), true));
        storeSysbackupPasswordInWallet(databaseConfig, sysbackupUser, logger);
        return sysbackupUser;
    }

    /**
     * Returns the alias unchanged when ConnectStringUtils accepts it as a connect string;
     * otherwise it returns the tnsnames entry TnsnamesHelper finds for the database and alias.
     */
    private static String getConnectString(String dbUniqueName, String alias) {
        if (ConnectStringUtils.validate(alias)) {
            return alias;
        } else { // Check to see if we can get a valid connect string from the TNS names
            return TnsnamesHelper.getTnsNamesEntry(dbUniqueName, alias);
        }
    }

    /**
     * Writes three lines to the SQL*Plus standard input in this order: db_unique_name, base user
     * name, password. The password goes through writeSecretLine, so it is written from the secret
     * without becoming a String here.
     */
    static void writeCreateSysbackupInput(SystemCommand.CommandInput input,
                                                  String dbUniqueName,
                                                  TextSecret sysbackupPassword) throws Exception {
        input.writeLine(dbUniqueName);
        input.writeLine(SYSBACKUP_USER);
        input.writeSecretLine(sysbackupPassword);
    }

    /**
     * Polls the standby's password file through SQL*Plus up to retryCount times for a user
     * matching sysbackupUserName ignoring case. It returns true on the first match and otherwise
     * logs a warning and returns false. A retryCount of zero or less runs no query and returns
     * false.
     */
    private static boolean checkUserPropagationOnStandby(DatabaseConfig databaseConfig, String sysbackupUserName, String sysbackupPassword, int retryCount, String message, Logger logger) {
        CallableStatement callableStatement = null;
        if (logger == null) {
            logger = RCVCommandBase.getLogger().getLogger();
        }
        logger.info(message);
        ConsoleBase.lineSpacer();
        for (int attempt = 0; attempt < retryCount; attempt++) {
            String[] sysbackupUsers = SqlPlusUtils.getRowsFromSQLPlus(
                    databaseConfig.getOracleHome(),
                    databaseConfig.getOracleSid(),
                    GET_SYSBACKUP_USERS);
            for (String user : sysbackupUsers) {
                if (sysbackupUserName.equalsIgnoreCase(user)) {
                    return true;
                }
            }
            // Wait five seconds before trying again
            if (attempt < retryCount - 1) {
                Processing.processingSpinner(5);
            }
        }
        ConsoleBase.lineSpacer(2);
        logger.log(Level.WARNING, RcvMessages.format("SYSBACKUP_USER_NOT_FOUND_ON_STANDBY", sysbackupUserName));
        return false;
    }

    /**
     * Stores the user's password in the wallet configured for this database under its EZ connect
     * descriptor. A missing name, wallet location or alias only logs a warning and skips storage,
     * while directory or wallet write failures throw.
     */
    private static void storeSysbackupPasswordInWallet(DatabaseConfig databaseConfig,
                                                       DatabaseUser sysbackupUser,
                                                       Logger logger) {
        Logger effectiveLogger = logger != null
                ? logger
                : RCVCommandBase.getLogger().getLogger();
        String dbUniqueName = databaseConfig.getDbUniqueName();
        // Returns early instead of throwing, so an earlier successful user creation is not undone
        // by a missing name.
        if (dbUniqueName == null || dbUniqueName.isBlank()) {
            effectiveLogger.log(Level.WARNING,
                    "Unable to store sysbackup credentials: db_unique_name not provided.");
            return;
        }
        String normalizedDbUniqueName = dbUniqueName.toLowerCase();
        // The wallet location comes from the per-database context keyed by the lower-cased name,
        // the same key used for the connection name.
        String walletLocation = FleetAgentContext.get(normalizedDbUniqueName).getWalletLocation();
        if (walletLocation == null || walletLocation.isBlank()) {
            effectiveLogger.log(Level.WARNING,
                    "Unable to store sysbackup credentials: wallet location not configured for {0}.",
                    normalizedDbUniqueName);
            return;
        }
        Path walletPath = Paths.get(walletLocation);
        try {
            // Creates the wallet directory and any missing parents before storePassword writes
            // into it.
            if (!Files.exists(walletPath)) {
                Files.createDirectories(walletPath);
            }
        } catch (IOException e) {
            throw Result.walletCreateWalletException(walletLocation, e);
        }

        // The alias is the EZ connect descriptor without the JDBC prefix, unlike the string saved
        // in the named connection.
        String walletAlias = getEzConnectString(databaseConfig);
        if (walletAlias == null || walletAlias.isBlank()) {
            effectiveLogger.log(Level.WARNING,
                    "Unable to determine EZ connect alias for {0}; skipping wallet storage.",
                    normalizedDbUniqueName);
            return;
        }
        try {
            sysbackupUser.storePassword(walletLocation, walletAlias);
        } catch (OracleSecretStoreException e) {
            throw Result.walletAddCredentialException(walletLocation, e);
        } catch (IOException e) {
            throw Result.walletCreateWalletException(walletLocation, e);
        }
        effectiveLogger.log(Level.FINE,
                "Stored sysbackup credentials in wallet {0} using alias {1}.",
                new Object[]{walletLocation, walletAlias});
    }

    /**
     * Multitenant databases need a common user, hence the "c##" prefix; otherwise the plain name
     * is used.
     */
    private static String getUserName(DatabaseConfig databaseConfig) {
        boolean isMultitenant = DatabaseUtils.isMultitenant(databaseConfig.getOracleHome(),
                databaseConfig.getOracleSid());
        if (isMultitenant) {
            return "c##" + SYSBACKUP_USER;
        }
        return SYSBACKUP_USER;
    }

    /**
     * Builds the JDBC connect string for the sysbackup user.
     * Uses the first service name from the service names list.
     * The descriptor is prefixed with jdbc:oracle:thin:@// when a service name was found and the
     * descriptor is not TCPS, otherwise with jdbc:oracle:thin:@.
     */
    public static String getJdbcConnectString(DatabaseConfig databaseConfig) {
        Optional<String> preferredServiceName = getPreferredServiceName(databaseConfig);
        ConnectString connectString = ConnectStringUtils.buildConnectString(
                databaseConfig.getDbUniqueName(),
                databaseConfig.getOracleHome(),
                databaseConfig.getOracleSid(),
                preferredServiceName);
        String connectDescriptor = connectString.toDescriptorString();
        String prefix = preferredServiceName.isPresent() && !connectDescriptor.startsWith("tcps://")
                ? "jdbc:oracle:thin:@//"
                : "jdbc:oracle:thin:@";
        return prefix + connectDescriptor;
    }

    /**
     * Builds the same descriptor as getJdbcConnectString but leaves off the JDBC prefix;
     * storeSysbackupPasswordInWallet uses it as the wallet alias.
     */
    private static String getEzConnectString(DatabaseConfig databaseConfig) {
        Optional<String> preferredServiceName = getPreferredServiceName(databaseConfig);
        return ConnectStringUtils.buildConnectString(
                        databaseConfig.getDbUniqueName(),
                        databaseConfig.getOracleHome(),
                        databaseConfig.getOracleSid(),
                        preferredServiceName)
                .toDescriptorString();
    }

    /**
     * Trims the configured service names, treats an empty value as absent, and keeps only the
     * first name ConnectStringUtils.extractFirstServiceName returns.
     */
    private static Optional<String> getPreferredServiceName(DatabaseConfig databaseConfig) {
        return DatabaseUtils.getServiceName(databaseConfig.getOracleHome(), databaseConfig.getOracleSid())
                .map(String::trim)
                .filter(serviceNames -> !serviceNames.isEmpty())
                .map(ConnectStringUtils::extractFirstServiceName);
    }
}
