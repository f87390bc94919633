package oracle.dbtools.extension.rcv.models.database;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.jobs.JobType;

/**
 * Fleet Agent metadata files that will exist on the local host.
 * <p>
 * Create only one instance of the context class per database (dbUniqueName).
 * The context class can then be passed by reference when methods operating on different components of the Agent need to
 * reference each other.
 * This also ensures consistency within the object's methods that are accessing both Agent methods and Agent configuration,
 * which is accessed through the ProtectedDatabaseCache object.
 */
public class FleetAgentContext {
    /**
     * One context per DB_UNIQUE_NAME for the process; keys are case-sensitive, so differently
     * cased names get separate contexts.
     */
    private static ConcurrentHashMap<String, FleetAgentContext> agentContextMap = new ConcurrentHashMap<>();

    private String dbUniqueName;
    private String metadataDirectory;
    private String scriptsDirectory;
    private String logsDirectory;
    private String taskLogsDirectory;
    private String locksDirectory;
    private String networkDirectory;
    private String tnsnamesPath;
    private String dbnamesPath;
    private String sqlnetPath;
    private String backupJobName;
    private String rotateVpcCredentialsJobName;
    private String connectionName;

    /**
     * Create a new FleetAgentContext for the specified database.
     * Access to agent files is done via methods that access the specified database in protectedDatabaseCache.
     * These depend on ProtectedDatabaseCache having the correct database record for the agent to associate it with
     * the intended database.
     *
     * @param dbUniqueName database unique name associated with this agent
     */
    private FleetAgentContext(String dbUniqueName) {
        // All paths are computed once from the name; the wallet location is not stored and is read
        // through the protected database cache on each call.
        this.dbUniqueName = dbUniqueName;
        metadataDirectory = RCVCommandBase.getProtectedDatabaseMetadataDirectory(dbUniqueName);
        scriptsDirectory = RCVCommandBase.getScriptsDirectory(dbUniqueName);
        logsDirectory = RCVCommandBase.getLogDirectory(dbUniqueName);
        taskLogsDirectory = String.join(File.separator, logsDirectory, "tasks");
        locksDirectory = RCVCommandBase.getLocksDirectory(dbUniqueName);
        networkDirectory = RCVCommandBase.getNetworkDirectory(dbUniqueName);
        tnsnamesPath = String.join(File.separator, networkDirectory, "tnsnames.ora");
        sqlnetPath = String.join(File.separator, networkDirectory, "sqlnet.ora");
        dbnamesPath = String.join(File.separator, networkDirectory, "dbnames.ora");
        dbnamesPath = String.join(File.separator, networkDirectory, "dbnames.ora");
        // Static form is used, so the name is always DB_UNIQUE_NAME plus _rcv_conn, e.g. ORCL
        // gives ORCL_rcv_conn.
        connectionName = getConnectionName(dbUniqueName);
    }

    public static FleetAgentContext get(String dbUniqueName) {
        // computeIfAbsent makes concurrent first calls for the same name share one instance.
        return agentContextMap.computeIfAbsent(dbUniqueName, FleetAgentContext::new);
    }

    public String getDbUniqueName() {
        return dbUniqueName;
    }

    public String getWalletLocation() {
        return RCVCommandBase.getProtectedDatabaseCache(dbUniqueName).getWalletLocation();
    }

    public String getMetadataDirectory() {
        return metadataDirectory;
    }

    public String getScriptsDirectory() {
        return scriptsDirectory;
    }

    public String getLogsDirectory() {
        return logsDirectory;
    }

    public String getLocksDirectory() {
        return locksDirectory;
    }

    public String getTnsAdmin() {
        return networkDirectory;
    }

    public String getTnsnamesPath() {
        return tnsnamesPath;
    }

    public String getDbNamesPath() {
        return dbnamesPath;
    }

    public String getSqlnetPath() {
        return sqlnetPath;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public static String getConnectionName(String dbUniqueName) {
        return dbUniqueName + "_rcv_conn";
    }

    public String getJobName(JobType type) {
        return getJobName(dbUniqueName, type);
    }

    /**
     * Unknown job types return null, so callers must handle a missing name.
     */
    public static String getJobName(String dbUniqueName, JobType type) {
        switch (type) {
            case BACKUP:
                return dbUniqueName + "_rcv_backup";
            case ROTATE_VPC_CREDS:
                return dbUniqueName + "_rcv_rotate_vpc_creds";
            default:
                return null;
        }
    }

    public ProtectedDatabaseCache getProtectedDatabaseCache() {
        return RCVCommandBase.getProtectedDatabaseCache(dbUniqueName);
    }

    /**
     * Create the agent directory structure for a database: metadata, network, wallet, scripts, logs and locks.
     *
     * @param dbUniqueName database unique name to create the directories for
     * @return <code>true</code> if any directories were created; <code>false</code> if no changes were made
     * @throws IOException if something fails in creating the directories
     */
    public static boolean createDatabaseDirectory(String dbUniqueName) throws IOException {
        // Returns true if at least one directory was missing and created; null paths are skipped
        // and existing ones left as they are.
        boolean updated = false;
        String[] directories = {
                RCVCommandBase.getProtectedDatabaseMetadataDirectory(dbUniqueName),
                RCVCommandBase.getNetworkDirectory(dbUniqueName),
                RCVCommandBase.getWalletDirectory(dbUniqueName),
                RCVCommandBase.getScriptsDirectory(dbUniqueName),
                RCVCommandBase.getLogDirectory(dbUniqueName),
                RCVCommandBase.getLocksDirectory(dbUniqueName)
        };
        for (String d : directories) {
            if (d != null) {
                Path path = Paths.get(d);
                if (!Files.exists(path)) {
                    // Creates missing parent directories too; an IOException stops the loop,
                    // leaving the directories created before it in place.
                    Files.createDirectories(path);
                    updated = true;
                }
            }
        }
        return updated;
    }

    public String getTaskLogsDirectory() {
        return taskLogsDirectory;
    }
}
