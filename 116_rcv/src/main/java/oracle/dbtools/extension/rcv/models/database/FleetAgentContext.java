/*
 * Resolves and holds, per database unique name, the agent's on-disk layout: the metadata, scripts,
 * logs, task-log, locks and network directories, plus tnsnames.ora, sqlnet.ora, dbnames.ora and
 * rcv.conf.txt under the network directory. get creates one instance per name and keeps it in a
 * static concurrent map. The constructor computes every path once from RCVCommandBase, so the path
 * getters just return stored strings. Static helpers derive connection and job names, create the
 * directory set on disk, and give the Oracle base cache file path.
 */
package oracle.dbtools.extension.rcv.models.database;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.jobs.JobType;
import oracle.dbtools.extension.rcv.workflows.Result;

public class FleetAgentContext {

    private String dbUniqueName;

    private String metadataDirectory;
    private String scriptsDirectory;
    private String logsDirectory;
    /**
     * The "tasks" subdirectory of logsDirectory, for example <logs>/tasks.
     */
    private String taskLogsDirectory;
    private String locksDirectory;
    private String networkDirectory;

    /**
     * Kept in the network directory, not the metadata directory.
     */
    private String rcvConfFile;

    private String tnsnamesPath;
    private String dbnamesPath;
    private String sqlnetPath;
    private String connectionName;

    /**
     * Three job types. CONFIGURE_HOST and REMOVE_METADATA_DIR are not here, though getJobName
     * names them.
     */
    private static JobType[] jobTypes = new JobType[] {
            JobType.BACKUP,
            JobType.ROTATE_VPC_CREDS,
            JobType.REMOVE_LOGS
    };

    /**
     * Computed on the first getOracleBaseCacheFile call and reused after that.
     */
    private static String oracleBaseCacheFile = null;

    /**
     * Keyed by the name exactly as passed, so "ORCL" and "orcl" get separate contexts even though
     * their connection names match.
     */
    private static ConcurrentHashMap<String, FleetAgentContext> agentContextMap = new ConcurrentHashMap<>();

    private FleetAgentContext(String dbUniqueName) {
        this.dbUniqueName = dbUniqueName;
        this.metadataDirectory = RCVCommandBase.getProtectedDatabaseMetadataDirectory(dbUniqueName);
        this.scriptsDirectory = RCVCommandBase.getScriptsDirectory(dbUniqueName);
        this.logsDirectory = RCVCommandBase.getLogDirectory(dbUniqueName);
        this.taskLogsDirectory = String.join(File.separator, logsDirectory, "tasks");
        this.locksDirectory = RCVCommandBase.getLocksDirectory(dbUniqueName);
        this.networkDirectory = RCVCommandBase.getNetworkDirectory(dbUniqueName);
        this.tnsnamesPath = String.join(File.separator, networkDirectory, "tnsnames.ora");
        this.sqlnetPath = String.join(File.separator, networkDirectory, "sqlnet.ora");
        this.dbnamesPath = String.join(File.separator, networkDirectory, "dbnames.ora");
        this.rcvConfFile = String.join(File.separator, networkDirectory, "rcv.conf.txt");
        this.connectionName = getConnectionName(dbUniqueName);
    }

    public static FleetAgentContext get(String dbUniqueName) {
        // computeIfAbsent runs the constructor at most once per key, and later calls return that
        // same instance.
        return agentContextMap.computeIfAbsent(dbUniqueName, FleetAgentContext::new);
    }

    public String getDbUniqueName() {
        return dbUniqueName;
    }

    /**
     * Not stored in the instance; it is read from the protected database cache on every call.
     */
    public String getWalletLocation() {
        return RCVCommandBase.getProtectedDatabaseCache(dbUniqueName).getWalletLocation();
    }

    public String getMetadataDirectory() {
        return this.metadataDirectory;
    }

    public String getScriptsDirectory() {
        return this.scriptsDirectory;
    }

    public String getLogsDirectory() {
        return this.logsDirectory;
    }

    public String getLocksDirectory() {
        return this.locksDirectory;
    }

    public String getTnsAdmin() {
        return this.networkDirectory;
    }

    public String getTnsnamesPath() {
        return this.tnsnamesPath;
    }

    public String getDbNamesPath() {
        return this.dbnamesPath;
    }

    public String getSqlnetPath() { return this.sqlnetPath; }

    public String getConnectionName() {
        return this.connectionName;
    }

    /**
     * "ORCL" gives "orcl_rcv_conn".
     */
    public static String getConnectionName(String dbUniqueName) {
        return dbUniqueName.toLowerCase() + "_rcv_conn";
    }

    /**
     * "ORCL" gives "rcv_sysdba_orcl". DataGuardConfig saves the primary's SYSDBA connection under
     * this name.
     */
    public static String getSysdbaConnectionName(String dbUniqueName) {
        return "rcv_sysdba_" + dbUniqueName.toLowerCase();
    }

    public String getJobName(JobType type) {
        return getJobName(dbUniqueName, type);
    }

    /**
     * The name keeps the case given, so "orcl" with BACKUP gives "orcl_rcv_backup". CONFIGURE_HOST
     * gives one host-wide name with no database prefix. Any type not listed falls through to null.
     */
    public static String getJobName(String dbUniqueName, JobType type) {
        switch (type) {
            case BACKUP:
                return dbUniqueName + "_rcv_backup";
            case CONFIGURE_HOST:
                return "rcv_configure_host";
            case ROTATE_VPC_CREDS:
                return dbUniqueName + "_rcv_rotate_vpc_creds";
            case REMOVE_METADATA_DIR:
                return dbUniqueName + "_rcv_remove_metadata_dir";
            case REMOVE_LOGS:
                return dbUniqueName + "_rcv_remove_logs";
        }
        return null;
    }

    public ProtectedDatabaseCache getProtectedDatabaseCache() {
        return RCVCommandBase.getProtectedDatabaseCache(dbUniqueName);
    }

    /**
     * Null paths are skipped and existing ones left alone. Returns true if at least one directory
     * was created. An IOException becomes the error from Result.directoryCreationError, and
     * directories made earlier in the loop stay in place.
     */
    public static boolean createDatabaseDirectory(String dbUniqueName) {
        boolean updated = false;
        String[] directories = new String[] {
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
                    try {
                        Files.createDirectories(path);
                        updated = true;
                    } catch (IOException e) {
                        throw Result.directoryCreationError(d, e);
                    }
                }
            }
        }
        return updated;
    }

    public static String getOracleBaseCacheFile() {
        // With user.home set to /home/oracle this gives /home/oracle/.rcv/oracle_base.
        if (oracleBaseCacheFile == null) {
            // Oracle base cache file under the user's home directory
            oracleBaseCacheFile = String.join(File.separator,
                    System.getProperty("user.home"), ".rcv", "oracle_base");
        }
        return oracleBaseCacheFile;
    }

    public String getTaskLogsDirectory() {
        return taskLogsDirectory;
    }

    public String getRcvConfFile() {
        return rcvConfFile;
    }

    /**
     * Returns the shared static array itself, so changes by a caller affect every later call.
     */
    public static JobType[] getJobTypes() {
        return jobTypes;
    }
}
