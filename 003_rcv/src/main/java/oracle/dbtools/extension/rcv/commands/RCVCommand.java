/*
 * Handles the rcv command family in the script runner and holds the static state its workflows
 * share. handleEvent accepts only a SYSBACKUP or SYSDBA connection to a non-PDB database with an
 * existing Oracle home. It then points the shared logger at that database and asks
 * RCVCommandRegistry for a workflow keyed by the typed verb and object. It runs the workflow and
 * logs success, failure or any exception. The static helpers cache the Oracle home and base, each
 * connection's db_unique_name and each database's metadata, and derive the agent directory tree
 * under ORACLE_BASE/rcv.
 */
package oracle.dbtools.extension.rcv.commands;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.rcv.common.DatabaseUtils;
import oracle.dbtools.extension.rcv.common.Utils;
import oracle.dbtools.extension.rcv.controllers.LogManager;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.OCIAuthentication;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.rest.ZRCVClientManager;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.utils.TNSHelper;

public class RCVCommand extends ParsedCommandListener implements SQLCLService {
    /**
     * Each key is a verb and an object joined by one space. RCVCommandRegistry upper-cases the
     * typed words before lookup, so a command is found only if its constant forms the same
     * uppercase string.
     */
    public static final String ADD_PROTECTED_DATABASE = RCVVerbs.ADD + " " + RCVObjects.PROTECTED_DATABASE;
    public static final String ADD_RECOVERY_SERVICE_SUBNET = RCVVerbs.ADD + " " + RCVObjects.RECOVERY_SERVICE_SUBNET;
    public static final String BACKUP_PROTECTED_DATABASE = RCVVerbs.BACKUP + " " + RCVObjects.PROTECTED_DATABASE;
    public static final String CONFIGURE_AUTHENTICATION = RCVVerbs.CONFIGURE + " " + RCVObjects.AUTHENTICATION;
    public static final String CONFIGURE_BACKUP = RCVVerbs.CONFIGURE + " " + RCVObjects.BACKUP;
    public static final String CONFIGURE_LOG = RCVVerbs.CONFIGURE + " " + RCVObjects.LOG;
    public static final String DISABLE_REALTIME_REDO = RCVVerbs.DISABLE + " " + RCVObjects.REALTIME_REDO;
    public static final String ENABLE_REALTIME_REDO = RCVVerbs.ENABLE + " " + RCVObjects.REALTIME_REDO;
    public static final String FETCH_TASK = RCVVerbs.FETCH + " " + RCVObjects.TASK;
    public static final String INIT_CACHE = RCVVerbs.INIT + " " + RCVObjects.CACHE;
    public static final String REMOVE_PROTECTED_DATABASE = RCVVerbs.REMOVE + " " + RCVObjects.PROTECTED_DATABASE;
    public static final String RUN_CHECKS = RCVVerbs.RUN + " " + RCVObjects.CHECKS;
    public static final String SHOW_BACKUP_CONFIG = RCVVerbs.SHOW + " " + RCVObjects.BACKUP_CONFIG;
    public static final String SHOW_PROTECTED_DATABASE = RCVVerbs.SHOW + " " + RCVObjects.PROTECTED_DATABASE;
    public static final String SHOW_PROTECTION_POLICY = RCVVerbs.SHOW + " " + RCVObjects.PROTECTION_POLICY;
    public static final String SHOW_RECOVERY_SERVICE_SUBNET = RCVVerbs.SHOW + " " + RCVObjects.RECOVERY_SERVICE_SUBNET;
    public static final String UPDATE_CONFIG = RCVVerbs.UPDATE + " " + RCVObjects.ZRCV_CONFIG;
    public static final String UPDATE_PROTECTED_DATABASE = RCVVerbs.UPDATE + " " + RCVObjects.PROTECTED_DATABASE;

    /**
     * Assigned only by setLogger at the start of each accepted command, so it names the database
     * of the latest command and is null before the first one. The catch blocks in handleEvent and
     * createZrcvClientManager() both use it.
     */
    private static Logger logger;
    public static int AGENT_VERSION = 1;
    //protectedDatabaseMetadataMap<db_unique_name, metadata>
    private static Map<String, ProtectedDatabaseMetadata> protectedDatabaseMetadataMap = new HashMap<>();
    private static ZRCVClientManager zrcvClientManager;
    /**
     * Cached by getGlobalMetadata after its first load.
     */
    private static GlobalMetadata globalMetadata;
    // dbUniqueNameMap<db connection, db_unique_name>
    private static Map<Connection, String> dbUniqueNameMap = new HashMap<>();
    // zrcvClientsMap<db_unique_name, zrcvClientManager>
    private static Map<String, ZRCVClientManager> zrcvClientsMap = new HashMap<>();
    /**
     * Stays null until the first successful lookup, so a null result is asked for again on the
     * next call.
     */
    private static String ORACLE_HOME;
    private static String ORACLE_BASE;
    private static final String LOG_NAME = "rcv.log";

    public static String getOracleHome() {
        if (ORACLE_HOME == null) {
            ORACLE_HOME = TNSHelper.getOracleHome();
        }
        return ORACLE_HOME;
    }

    public static String getOracleBase() {
        if (ORACLE_BASE == null) {
            ORACLE_BASE = Utils.getOracleBase();
        }
        return ORACLE_BASE;
    }

    /**
     * Uses containsKey rather than a null check, so a null name from DatabaseUtils is stored and
     * returned later without another query. Entries are kept for as long as the class lives, even
     * after the connection closes.
     */
    public static String getDbUniqueName(Connection conn) {
        if (!dbUniqueNameMap.containsKey(conn)) {
            String dbUniqueName = DatabaseUtils.getDbUniqueName(conn);
            dbUniqueNameMap.put(conn, dbUniqueName);
        }
        return dbUniqueNameMap.get(conn);
    }

    /**
     * Every agent path hangs off this one. For example, an ORACLE_BASE of /u01/app/oracle gives
     * /u01/app/oracle/rcv, and a null base makes every derived path null.
     */
    public static String getAgentBaseDirectory() {
        if (getOracleBase() == null) {
            return null;
        }
        return String.join(File.separator, getOracleBase(), "rcv");
    }

    public static String getGlobalMetadataDirectory() {
        String agentBaseDirectory = getAgentBaseDirectory();
        if (agentBaseDirectory == null) {
            return null;
        }
        return String.join(File.separator, agentBaseDirectory, "metadata");
    }

    /**
     * For the database ORCL this is <base>/rcv/dbs/ORCL, and the network, wallet, scripts and log
     * directories sit directly beneath it.
     */
    public static String getProtectedDatabaseMetadataDirectory(String dbUniqueName) {
        String agentBaseDirectory = getAgentBaseDirectory();
        if (agentBaseDirectory == null) {
            return null;
        }
        return String.join(File.separator, agentBaseDirectory, "dbs", dbUniqueName);
    }

    public static String getNetworkDirectory(String dbUniqueName) {
        String metadataDirectory = getProtectedDatabaseMetadataDirectory(dbUniqueName);
        if (metadataDirectory == null) {
            return null;
        }
        return String.join(File.separator, metadataDirectory, "network");
    }

    public static String getWalletDirectory(String dbUniqueName) {
        String metadataDirectory = getProtectedDatabaseMetadataDirectory(dbUniqueName);
        if (metadataDirectory == null) {
            return null;
        }
        return String.join(File.separator, metadataDirectory, "wallet");
    }

    public static String getScriptsDirectory(String dbUniqueName) {
        String metadataDirectory = getProtectedDatabaseMetadataDirectory(dbUniqueName);
        if (metadataDirectory == null) {
            return null;
        }
        return String.join(File.separator, metadataDirectory, "scripts");
    }

    public static String getLogDirectory(String dbUniqueName) {
        String metadataDirectory = getProtectedDatabaseMetadataDirectory(dbUniqueName);
        if (metadataDirectory == null) {
            return null;
        }
        return String.join(File.separator, metadataDirectory, "log");
    }

    /**
     * For ORCL this is <base>/rcv/dbs/ORCL/ORCL.json, a file inside that database's own directory.
     */
    public static String getMetadataPath(String dbUniqueName) {
        String metadataDirectory = getProtectedDatabaseMetadataDirectory(dbUniqueName);
        if (metadataDirectory == null) {
            return null;
        }
        return String.join(File.separator, metadataDirectory, dbUniqueName + ".json");
    }

    /**
     * Files.createDirectories also makes missing parents, so dbs/<name> is created along with its
     * subdirectories without being listed. Directories that already exist are skipped, so repeated
     * calls leave the tree unchanged.
     */
    public static void createAgentDirectory(String dbUniqueName) throws IOException {
        List<String> directories = new ArrayList<>();
        directories.add(getAgentBaseDirectory());
        directories.add(getNetworkDirectory(dbUniqueName));
        directories.add(getWalletDirectory(dbUniqueName));
        directories.add(getLogDirectory(dbUniqueName));
        directories.add(getScriptsDirectory(dbUniqueName));
        for (String directory : directories) {
            if (!Files.exists(Paths.get(directory))) {
                Files.createDirectories(Paths.get(directory));
            }
        }
    }

    /**
     * When the connection properties carry internal_logon, that privilege alone decides. The user
     * name is checked only when the property is absent. Either way, sysbackup and sysdba are
     * accepted regardless of case.
     */
    public static boolean isSysBackupConnection(Connection conn, ScriptRunnerContext ctx) {
        if (conn == null) {
            return false;
        }
        Properties props = (Properties) ctx.getProperty("cli.conn.props");
        String priv = props.getProperty("internal_logon");
        if (priv != null) {
            if ("sysbackup".equalsIgnoreCase(priv) || "sysdba".equalsIgnoreCase(priv)) {
                return true;
            }
        } else {
            String user = DatabaseUtils.getUser(conn);
            if (user != null) {
                if (user.equalsIgnoreCase("sysbackup") || user.equalsIgnoreCase("sysdba")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A cached entry wins. Otherwise the method reads the JSON file if it exists, or keeps a
     * freshly built empty object that is not written to disk here. A missing Oracle base or a
     * failed load throws a RuntimeException and caches nothing.
     */
    public static ProtectedDatabaseMetadata getProtectedDatabaseMetadata(String dbUniqueName) {
        if (protectedDatabaseMetadataMap.containsKey(dbUniqueName)) {
            return protectedDatabaseMetadataMap.get(dbUniqueName);
        }
        ProtectedDatabaseMetadata metadata = new ProtectedDatabaseMetadata.Builder(dbUniqueName).build();
        String metadataFile = metadata.getMetadataFile();
        if (metadataFile == null) {
            throw new RuntimeException("Failed to get oracle base.");
        }
        if (Files.exists(Paths.get(metadataFile))) {
            try {
                metadata = ProtectedDatabaseMetadata.load(metadataFile, dbUniqueName);
            } catch (IOException e) {
                throw new RuntimeException("Failed to load protected database metadata from " + metadataFile, e);
            }
        }
        protectedDatabaseMetadataMap.put(dbUniqueName, metadata);
        return metadata;
    }

    public static GlobalMetadata getGlobalMetadata() {
        if (globalMetadata == null) {
            globalMetadata = GlobalMetadata.load();
        }
        return globalMetadata;
    }

    /**
     * Uses the static logger, so it picks up whatever database the last handleEvent call selected.
     */
    public static ZRCVClientManager createZrcvClientManager() {
        return createZrcvClientManager(logger);
    }

    public static ZRCVClientManager createZrcvClientManager(Logger logger) {
        // Reads GlobalMetadata afresh instead of using the copy cached by getGlobalMetadata, so
        // recent changes on disk are seen.
        GlobalMetadata globalMetadata = GlobalMetadata.load();
        OCIAuthentication authentication = globalMetadata.getAuthentication();
        String endpoint = globalMetadata.getRecoveryServiceEndpoint();
        // Both a null endpoint and an empty one are rejected.
        if (endpoint == null || endpoint.length() == 0) {
            throw Result.metadataStateException("The recovery service endpoint must not be null.");
        }
        return new ZRCVClientManager(authentication, endpoint, logger);
    }

    /**
     * Only the cache entry goes. The next getProtectedDatabaseMetadata call rebuilds it from the
     * file on disk, or as an empty object.
     */
    public static void removeProtectedDatabaseMetadata(String dbUniqueName) {
        if (protectedDatabaseMetadataMap.containsKey(dbUniqueName)) {
            protectedDatabaseMetadataMap.remove(dbUniqueName);
        }
    }

    public Class<? extends CommandListener> getCommandListener() {
        return this.getClass();
    }

    public String getExtensionDescription() {
        return RcvMessages.getString("RCV_CMD_DESC");
    }

    @Override
    public String getExtensionName() {
        return RcvMessages.getString("RCV_CMD_NAME");
    }

    @Override
    public String getExtensionVersion() {
        return RcvMessages.getString("SQLclVersion.VERSION");
    }

    private void setLogger(Connection conn) {
        logger = LogManager.getLogger("agent", getDbUniqueName(conn));
    }

    /**
     * Returns true on every path, including rejected connections and unknown commands. The checks
     * run in a fixed order: connection, then Oracle home, then logger, and only after that the
     * workflow.
     */
    @Override
    protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        // A pluggable database is turned away even when the privilege is right.
        if (!isSysBackupConnection(conn, ctx) || DatabaseUtils.isPDB(conn)) {
            ctx.writeln(RcvMessages.format("INVALID_CONNECTION", RCVGrammar.Base.RCV));
            return true;
        }
        String oracleHome = getOracleHome();
        if (oracleHome == null || !Files.exists(Paths.get(oracleHome))) {
            ctx.writeln(RcvMessages.format("NO_ORACLE_HOME", RCVGrammar.Base.RCV));
            return true;
        }
        // This must come before the try block, because both catch blocks write through the static
        // logger.
        setLogger(conn);
        try {
            // Null when the command has fewer than three tokens or names an unregistered verb and
            // object.
            Workflow wf = RCVCommandRegistry.getWorkflow(parsedCommand, conn, ctx);
            if (wf != null) {
                try {
                    if (wf.isApplicable()) {
                        Result result = wf.run();
                        // FAILED and TIMED_OUT both trigger handleFailure before the result is
                        // logged. SUCCESS logs the optional message and a completion line, and any
                        // other status logs nothing here.
                        if (result.getStatus().equals(Status.FAILED) || result.getStatus().equals(Status.TIMED_OUT)) {
                            wf.handleFailure();
                            wf.logResult(result);
                        } else if (result.getStatus().equals(Status.SUCCESS)) {
                            if (result.getMessage() != null) {
                                wf.getLogger().log(Level.INFO, result.getMessage());
                            }
                            wf.getLogger().log(Level.INFO, "rcv " + wf.getName() + " completed successfully");
                        }
                    } else {
                        // Carriage returns and line feeds are stripped so a multi-line command
                        // logs as a single line.
                        wf.getLogger().log(Level.SEVERE, cmd.getSql().replaceAll("\\r|\\n", "") + " is not applicable.");
                    }
                } catch (Exception e) {
                    // Catches exceptions from isApplicable, run and handleFailure. A message that
                    // Result recognises has only its first part logged, plus its action. Any other
                    // message is wrapped under code 00015, and handleFailure always runs
                    // afterwards.
                    wf.logException(e.getCause());
                    logger.log(Level.INFO, Status.FAILED.toString());
                    logger.log(Level.FINE, Utils.getStackTrace(e));
                    String error = e.getMessage();
                    String action = "";
                    if (Result.isHandled(error)) {
                        logger.log(Level.WARNING, Utils.getFirstString(error));
                        action = Result.getAction(error);
                    } else {
                        String msg = Result.getMessage(error, "00015");
                        logger.log(Level.WARNING, msg);
                        action = Result.getAction(msg);
                    }
                    // An empty action string means there is no advice, so no extra line is logged.
                    if (!action.isEmpty()) {
                        logger.log(Level.WARNING, action);
                    }
                    wf.handleFailure();
                }
            } else {
                ctx.writeln("Invalid command: " + cmd.getSql());
            }
        } catch (Exception e) {
            logger.log(Level.INFO, Status.FAILED.toString());
            logger.log(Level.FINE, Utils.getStackTrace(e));
            String error = e.getMessage();
            String action = "";
            if (Result.isHandled(error)) {
                logger.log(Level.WARNING, error);
                action = Result.getAction(error);
            } else {
                String msg = Result.getMessage(error, "00005");
                logger.log(Level.WARNING, msg);
                action = Result.getAction(msg);
            }
            if (!action.isEmpty()) {
                logger.log(Level.WARNING, action);
            }
        }
        return true;
    }

    /** The help pages, with the texts of {@link Help}'s bundle. */
    @Override
    protected HelpPages createHelpPages(ScriptRunnerContext ctx, Type type) {
        // Color codes are used only when running from the command line. The page assemblers are
        // built from the same grammar type that parses the commands.
        return new HelpPagesBuilder(ctx.getEnvironment()).enableColorCode(ctx.isCommandLine())
                .addHelpContainerFor(Help.class).addPages(new CommandPageAssemblers(type)).build();
    }

    @Override
    protected Type createType() {
        // The grammar defines the tokens whose second and third entries RCVCommandRegistry uses as
        // the lookup key.
        return RCVGrammar.createType();
    }
}
