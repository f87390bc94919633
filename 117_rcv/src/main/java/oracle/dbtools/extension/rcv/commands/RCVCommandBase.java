/*
 * Runs rcv commands for the script runner. handleEvent checks the Oracle home, picks a handler for
 * the parsed command and checks the connected user and container. It then generates a workflow,
 * runs it and logs the outcome. Static helpers derive the on-disk layout under the Oracle base
 * (rcv/metadata, and rcv/dbs/<name> with network, wallet, log, scripts and lock) and return null
 * when no Oracle base is found. Process-wide caches keyed by connection, db unique name and
 * protected database OCID are filled lazily on first use.
 */
package oracle.dbtools.extension.rcv.commands;

import com.oracle.bmc.recovery.model.ProtectedDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.oci.RecoveryClientManager;
import oracle.dbtools.extension.rcv.utils.DatabaseUtils;
import oracle.dbtools.extension.rcv.utils.LogManager;
import oracle.dbtools.extension.rcv.utils.Utils;
import oracle.dbtools.extension.rcv.workflows.Result;
import oracle.dbtools.extension.rcv.workflows.Status;
import oracle.dbtools.extension.rcv.workflows.Workflow;
import oracle.dbtools.extension.rcv.workflows.WorkflowLogger;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.raptor.utils.TNSHelper;

/**
 * The class implements the actions
 * of the rcv commands.
 */
public class RCVCommandBase extends ParsedCommandListener implements SQLCLService {
    /**
     * Created on first use by getLogger or setLogger; it writes to log/agent.log under the agent
     * base directory.
     */
    private static WorkflowLogger logger;
    public static int AGENT_VERSION = 1;
    /**
     * Keyed by db unique name. getProtectedDatabaseCache fills it, getDbUniqueNameFromOcid
     * searches it, and removeProtectedDatabaseMetadata drops entries.
     */
    private static ConcurrentHashMap<String, ProtectedDatabaseCache> protectedDatabaseCacheMap = new ConcurrentHashMap<>();
    /**
     * Remembers results of getDbUniqueNameFromOcid. computeIfAbsent stores nothing when the lookup
     * returns null, so a failed lookup is tried again on the next call.
     */
    private static ConcurrentHashMap<String, String> OcidToDbUniqueName = new ConcurrentHashMap<>();
    /**
     * One Database per connection, created by getDatabase; getConnection scans it to find a
     * connection by name.
     */
    private static ConcurrentHashMap<Connection, Database> databaseMap = new ConcurrentHashMap<>();
    private static GlobalMetadata globalMetadata;

    /**
     * Holds the db unique name of each connection. A null name is stored as well, so containsKey
     * is true afterwards and the query is not repeated for that connection.
     */
    private static Map<Connection,String> dbUniqueNameMap = new HashMap<>();
    // Cached so the lookup is done only once.
    private static String ORACLE_HOME;

    /**
     * A null result is not kept, so when no home is found the lookup runs again on the next call.
     */
    public static String getOracleHome() {
        if (ORACLE_HOME == null) {
            ORACLE_HOME = TNSHelper.getOracleHome();
        }
        return ORACLE_HOME;
    }

    private static String ORACLE_BASE;

    /**
     * As with the Oracle home, only a non-null base is kept; every agent path below depends on
     * this value.
     */
    public static String getOracleBase() {
        if (ORACLE_BASE == null) {
            ORACLE_BASE = Utils.getOracleBase();
        }
        return ORACLE_BASE;
    }

    public static String getDbUniqueName(Connection conn) {
        // Cached per connection
        if (!dbUniqueNameMap.containsKey(conn)) {
            String dbUniqueName = DatabaseUtils.getDbUniqueName(conn);
            dbUniqueNameMap.put(conn,dbUniqueName);
        }
        return dbUniqueNameMap.get(conn);
    }

    /**
     * Root of all agent paths; for example, a base of /u01/app/oracle gives /u01/app/oracle/rcv on
     * Unix. Every path getter below returns null whenever this does.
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

    public static String getDatabasesDirectory() {
        String agentBaseDirectory = getAgentBaseDirectory();
        if (agentBaseDirectory == null) {
            return null;
        }
        return String.join(File.separator, agentBaseDirectory, "dbs");
    }

    /**
     * Per-database directory dbs/<dbUniqueName> under the agent base; the network, wallet,
     * scripts, log and lock directories sit inside it.
     */
    public static String getProtectedDatabaseMetadataDirectory(String dbUniqueName) {
        String databasesDirectory = getDatabasesDirectory();
        if (databasesDirectory == null) {
            return null;
        }
        return String.join(File.separator, databasesDirectory, dbUniqueName);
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

    public static String getLocksDirectory(String dbUniqueName) {
        String metadataDirectory = getProtectedDatabaseMetadataDirectory(dbUniqueName);
        if (metadataDirectory == null) {
            return null;
        }
        return String.join(File.separator, metadataDirectory, "lock");
    }

    /**
     * The metadata file is named after the database inside its own directory; for DB1 this is
     * rcv/dbs/DB1/DB1.json.
     */
    public static String getMetadataPath(String dbUniqueName) {
        String metadataDirectory = getProtectedDatabaseMetadataDirectory(dbUniqueName);
        if (metadataDirectory == null) {
            return null;
        }
        return String.join(File.separator, metadataDirectory, dbUniqueName + ".json");
    }

    /**
     * Creates the base, network, wallet, log and scripts directories. createDirectories also makes
     * missing parents, so dbs/<name> comes into being along the way. This requires a non-null
     * Oracle base, because every path here is derived from it.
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
     * True only when the connected user is sys or sysbackup, compared ignoring case; a null
     * connection or a null user gives false.
     */
    public static boolean isSysBackupConnection(Connection conn) {
        if (conn == null) {
            return false;
        }
        String user = DatabaseUtils.getUser(conn);
        if ((user != null)
                && ((user.equalsIgnoreCase("sysbackup")
                || user.equalsIgnoreCase("sys")))) {
            return true;
        }
        return false;
    }

    public static ProtectedDatabaseCache getProtectedDatabaseCache(String dbUniqueName) {
        // Loads the cache from disk on the first request for a name. On every call, the
        // modification time of the metadata file is compared with the time the cache recorded, and
        // the cache is refreshed when they differ. If the file does not exist, the cached copy is
        // returned unchanged.
        ProtectedDatabaseCache cache = protectedDatabaseCacheMap.computeIfAbsent(dbUniqueName, ProtectedDatabaseCache::load);
        // Reread if necessary
        String metadataFile = cache.getMetadataFile();
        if (Files.exists(Paths.get(metadataFile))) {
            File f = new File(metadataFile);
            if (f.lastModified() != cache.getLastModified()) {
                getLogger().log(Level.FINE, "rereading " + metadataFile);
                cache.refresh();
            }
        }
        return cache;
    }

    /**
     * Searches in this order: caches already loaded, then metadata files of databases under dbs,
     * then the recovery service. The name found is remembered for later calls with the same OCID.
     */
    public static Optional<String> getDbUniqueNameFromOcid(String protectedDatabaseId) {
        String dbUniqueName = OcidToDbUniqueName.computeIfAbsent(protectedDatabaseId, id -> {
            for (String k: protectedDatabaseCacheMap.keySet()) {
                ProtectedDatabaseCache cache = protectedDatabaseCacheMap.get(k);
                if (cache.getOcid() != null && cache.getOcid().equals(id)) {
                    return k;
                }
            }
            // search the metadata json files of the databases not yet in the cache
            String dbsDirectory = getDatabasesDirectory();
            if (dbsDirectory != null) {
                File directory = new File(dbsDirectory);
                // listFiles returns null when the directory is absent or cannot be read, hence the
                // check below.
                File[] subdirectories = directory.listFiles(File::isDirectory);
                if (subdirectories != null) {
                    for (File subdirectory : subdirectories) {
                        String dbName = subdirectory.getName();
                        String metadataFile = getMetadataPath(dbName);
                        if (metadataFile != null && Files.exists(Paths.get(metadataFile))) {
                            ProtectedDatabaseCache cache = FleetAgentContext.get(dbName).getProtectedDatabaseCache();
                            if (cache.getOcid() != null && cache.getOcid().equals(protectedDatabaseId)) {
                                return dbName;
                            }
                        }
                    }
                }
            }
            // as a last attempt, get dbUniqueName from the recovery service
            RecoveryClientManager recoveryClientManager = new RecoveryClientManager(getLogger().getLogger());
            try {
                ProtectedDatabase db = recoveryClientManager.getProtectedDatabase(protectedDatabaseId);
                ProtectedDatabaseCache cache = getProtectedDatabaseCache(db.getDbUniqueName());
                cache.setVpcUserName(db.getVpcUserName());
                return db.getDbUniqueName();
            } catch (Exception e) {
                getLogger().log(Level.WARNING, "Failed to look up protected database " + protectedDatabaseId + ": " + e.getMessage());
            }
            return null;
        });
        if (dbUniqueName == null) {
            return Optional.empty();
        } else {
            return Optional.of(dbUniqueName);
        }
    }

    public static Database getDatabase(Connection conn) {
        // Creates the Database from the connection the first time that connection is seen and
        // returns the same object afterwards.
        return databaseMap.computeIfAbsent(conn, Database::new);
    }

    public static Optional<Connection> getConnection(String dbUniqueName) {
        // Linear scan returning the first connection whose Database reports the name; only
        // connections already passed to getDatabase can be found.
        for (Connection conn: databaseMap.keySet()) {
            if (databaseMap.get(conn).getDbUniqueName().equals(dbUniqueName)) {
                return Optional.of(conn);
            }
        }
        return Optional.empty();
    }

    public static GlobalMetadata getGlobalMetadata() {
        if (globalMetadata == null) {
            globalMetadata = GlobalMetadata.load();
        }
        return globalMetadata;
    }

    /**
     * Clears and drops the cached metadata of the connection's database.
     */
    public static synchronized void removeProtectedDatabaseMetadata(Connection conn) {
        String dbUniqueName = getDbUniqueName(conn);
        if (dbUniqueName == null) {
            return;
        }
        // With the entry removed, the next getProtectedDatabaseCache for this name loads the data
        // from disk again.
        ProtectedDatabaseCache protectedDatabaseCache = protectedDatabaseCacheMap.remove(dbUniqueName);
        if (protectedDatabaseCache != null) {
            protectedDatabaseCache.clearCache();
        }
    }

    public Class<? extends CommandListener> getCommandListener() {
        // Returns the runtime class, so a subclass registers itself as the listener.
        return (Class<? extends CommandListener>)(getClass());
    }

    @Override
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

    private static final String LOG_NAME = "rcv.log";

    private static void setLogger() {
        // The log file sits under the agent base, in log/agent.log, apart from the per-database
        // log directories.
        String logFile = String.join(File.separator, getAgentBaseDirectory(), "log", "agent.log");
        logger = LogManager.getLogger(logFile);
    }

    public static WorkflowLogger getLogger() {
        if (logger == null)
            setLogger();
        return logger;
    }
    
    @Override
    protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
        String oracleHome = getOracleHome();
        if ((oracleHome == null) || (!Files.exists(Paths.get(oracleHome)))) {
            ctx.writeln(RcvMessages.format("NO_ORACLE_HOME", RCVGrammar.Base.RCV));
            return true;
        }
        // A null handler means the parsed command maps to no known action, so the raw SQL is
        // echoed as invalid.
        RCVCommandHandler rcvCommandHandler = RCVCommandHandler.getHandler(parsedCommand);
        if (rcvCommandHandler == null) {
            ctx.writeln("Invalid command: " + cmd.getSql());
            return true;
        }
        // check sysbackup connection
        if (rcvCommandHandler.requiresConnection()) {
            if (!isSysBackupConnection(conn)) {
                ctx.writeln(RcvMessages.format("INSUFFICIENT_PRIVILEGE", RCVGrammar.Base.RCV, rcvCommandHandler.getSubCommand().getName()));
                return true;
            } else if (DatabaseUtils.isMultitenant(conn) && DatabaseUtils.isPDB(conn)) {
                ctx.writeln(RcvMessages.format("INVALID_CONNECTION", RCVGrammar.Base.RCV, rcvCommandHandler.getSubCommand().getName()));
                return true;
            }
        }


        // The outer try covers generating the workflow; when that fails there is no workflow
        // logger yet, so the static logger and code 00005 are used. The inner try covers running
        // the workflow; it logs through the workflow's own logger with code 00015 and calls
        // handleFailure.
        try {
            Workflow wf = rcvCommandHandler.getWorkflowGenerator().generateWorkflow(parsedCommand, conn, ctx);
            try {
                if (wf.isApplicable()) {

                    Result result = wf.run();
                    // FAILED and TIMED_OUT first call handleFailure and then log the result.
                    // SUCCESS logs any message and a completion line with the command in lower
                    // case. Any other status is only logged.
                    if (result.getStatus().equals(Status.FAILED) || result.getStatus().equals(Status.TIMED_OUT)) {
                        wf.handleFailure();
                        wf.logResult(result);
                    } else if (result.getStatus().equals(Status.SUCCESS)) {
                        if (result.getMessage() != null) {
                            wf.getWorkflowLogger().log(Level.INFO, result.getMessage());
                        }
                        wf.getWorkflowLogger().log(Level.INFO, "rcv " + wf.getRcvCommand().toString().toLowerCase() + " completed successfully");
                    } else {
                        wf.logResult(result);
                    }

                } else {
                    // Line breaks are stripped so that a multi-line command logs as one line.
                    wf.getWorkflowLogger().log(Level.FINE, cmd.getSql().replaceAll("\\r|\\n", "") + " is not applicable.");
                }
            } catch (Exception e) {
                wf.logExceptionMessage(e.getCause());
                wf.getWorkflowLogger().log(Level.INFO, Status.FAILED.toString());
                wf.getWorkflowLogger().getLogger().log(Level.FINE, "-".repeat(50), e);
                // The error text falls back to toString when the exception has no message. Unless
                // Result.isHandled recognises it, the text is cut to its first line and wrapped in
                // the unhandled-exception message.
                String error = Objects.toString(e.getMessage(), e.toString());
                if (!Result.isHandled(error)) {
                    error = Utils.getFirstString(error); // the first line of the exception
                    error = RcvMessages.format("WF_UNHANDLED_EXCEPTION", Result.getMessage(error, "00015"));
                }
                wf.getWorkflowLogger().log(Level.WARNING, error);
                wf.handleFailure();
            }
        } catch (Exception e) {
            // The logger may not exist yet if getLogger has not been called, so it is created
            // before use.
            if (logger == null) {
                setLogger();
            }
            logger.log(Level.INFO, Status.FAILED.toString());
            logger.getLogger().log(Level.FINE, "-".repeat(50), e);
            String error = Objects.toString(e.getMessage(), e.toString());
            if (!Result.isHandled(error)) {
                error = Utils.getFirstString(error); // the first line of the exception
                error = RcvMessages.format("FA_UNHANDLED_EXCEPTION", Result.getMessage(error, "00005"));
            }
            logger.log(Level.WARNING, error);
        }
        return true;
    }
    

    /**
     * Supplies the same grammar that RCVCommand.build parses with, so commands built there and
     * commands typed by the user are read alike.
     */
    protected Type createType() {
        return RCVGrammar.createType();
    }
}
