/*
 * Builds and runs RMAN commands for one database: reading the RMAN version, registering the
 * database in the recovery catalog, and backing up archived redo logs, the spfile and the control
 * file. Each instance resolves its FleetAgentContext from the database unique name at
 * construction. Every instance method takes its scripts directory, TNS admin path, catalog
 * credential alias and library and wallet locations from that context, and looks up the Oracle
 * home from DatabaseConfig on each call. Register and control-file backup throw a Result error on
 * a nonzero return code, while the archived-log and spfile backups return the raw ExecutionResult
 * for the caller to inspect.
 */
package oracle.dbtools.extension.rcv.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.models.ConnectString;
import oracle.dbtools.extension.rcv.models.RMANScript;
import oracle.dbtools.extension.rcv.models.database.Database;
import oracle.dbtools.extension.rcv.models.database.DatabaseConfig;
import oracle.dbtools.extension.rcv.models.database.FleetAgentContext;
import oracle.dbtools.extension.rcv.models.database.ProtectedDatabaseCache;
import oracle.dbtools.extension.rcv.models.systemcommands.RMANCommand;
import oracle.dbtools.extension.rcv.models.systemcommands.SystemCommand;
import oracle.dbtools.extension.rcv.workflows.Result;

public class BackupManager {
    private String dbUniqueName;
    private String oracleSid;
    /**
     * Fetched once in the constructor and shared by every instance method, so all commands built
     * by this object use the same scripts directory, TNS admin and protected-database cache.
     */
    private FleetAgentContext fleetAgentContext;
    
    public BackupManager (String dbUniqueName, String oracleSid) {
        this.dbUniqueName = dbUniqueName;
        this.oracleSid = oracleSid;
        this.fleetAgentContext = FleetAgentContext.get(dbUniqueName);
    }
    
    public BackupManager (Database database) {
        this.dbUniqueName = database.getDbUniqueName();
        // Unlike the two-string constructor, the SID here comes from the database's metadata cache
        // rather than from the caller.
        this.oracleSid = database.getDatabaseMetadataCache().getOracleSid();
        this.fleetAgentContext = FleetAgentContext.get(dbUniqueName);
    }
    
    
    /**
     * Runs RMAN with no target or catalog connection on an empty script and reads the version from
     * its output; returns null when no version is found, and throws NullPointerException if the
     * agent base directory is null.
     */
    public static String getRMANVersion() throws IOException {
        String fileName = Objects.requireNonNull(RCVCommandBase.getAgentBaseDirectory()) + File.separator + "version.rman";

        File f = new File(fileName);
        // The script must be empty: a non-empty file is deleted and recreated, an existing empty
        // file is reused as is, and a missing file is created.
        if(f.exists()){
            if(f.length()!=0){
                Files.delete(f.toPath());
                f.createNewFile();
            }
        }else {
            f.createNewFile();
        }
        RMANCommand rmanCommand = new RMANCommand.Builder(null, null,
                new RMANScript(fileName))
                .build();
        final SystemCommand.ExecutionResult result = rmanCommand.execute();

        // check output with regex
        final Pattern version = Pattern.compile("Version\\s+((\\d+\\.)+\\d+)");
        // The pattern needs at least one dot, so "Version 19" alone does not match, while "Version
        // 19.3.0.0.0" yields group 1 = "19.3.0.0.0"; only the first match in the output is used.
        final Matcher matcher = version.matcher(result.getOutput());
        final boolean matchFound = matcher.find();

        if (matchFound) {
            return matcher.group(1);
        }
        // no version found
        return null;
    }
    
    /**
     * Connects to the target as sysbackup and to the catalog through the credential alias;
     * rmanLogFile is only named in the thrown error, since the command itself logs through the
     * given logger.
     */
    public void registerDatabase(String rmanLogFile, Logger logger) {
        RMANScript rmanScript = ScriptFactory
                .generateRegisterDatabaseScript(fleetAgentContext.getScriptsDirectory());
        ConnectString target = new ConnectString.Builder().privilege("sysbackup").build();
        ConnectString catalog = new ConnectString.Builder(fleetAgentContext.getProtectedDatabaseCache().getCredentialAlias()).build();
        RMANCommand rmanCommand = new RMANCommand.Builder(target, catalog, rmanScript)
                .tnsAdmin(fleetAgentContext.getTnsAdmin())
                .oracleSid(oracleSid)
                .oracleHome(DatabaseConfig.getOracleHome(dbUniqueName))
                .logger(logger)
                .append(true)
                .build();
        
        SystemCommand.ExecutionResult result = rmanCommand.execute();
        
        if (result.getReturnCode() != 0) {
            // RMAN-20002 means the database is already registered, so repeating the registration
            // is treated as success instead of an error.
            if (result.getOutput().contains("RMAN-20002")) {
                // Database is already registered
                return;
            }
            throw Result.registerDbError(rmanLogFile);
        }
    }

    /**
     * The result is returned unchecked; a nonzero return code is left for the caller to handle.
     */
    public SystemCommand.ExecutionResult backupArchivedRedoLogs(String logFile) {
        RMANScript rmanScript = ScriptFactory
                .generateArchivedRedoLogsBackupScript(fleetAgentContext.getScriptsDirectory());
        ProtectedDatabaseCache protectedDatabaseCache = fleetAgentContext.getProtectedDatabaseCache();
        // Positional script arguments 1 to 3 are the library location, wallet location and
        // credential alias; Map.of throws NullPointerException if any of these values is null.
        Map<String, String> backupScriptArgs = Map.of(
                "1", protectedDatabaseCache.getLibraLocation(),
                "2", protectedDatabaseCache.getWalletLocation(),
                "3", fleetAgentContext.getProtectedDatabaseCache().getCredentialAlias());

        // Unlike the control file backup, this uses a connect string with no privilege.
        ConnectString target = new ConnectString.Builder().build();
        ConnectString catalog = new ConnectString.Builder(fleetAgentContext.getProtectedDatabaseCache().getCredentialAlias()).build();
        RMANCommand rmanCommand = new RMANCommand.Builder(target, catalog, rmanScript)
                .args(backupScriptArgs)
                .tnsAdmin(fleetAgentContext.getTnsAdmin())
                .oracleSid(oracleSid)
                .oracleHome(DatabaseConfig.getOracleHome(dbUniqueName))
                .logFile(logFile)
                .append(true)
                .build();

        return rmanCommand.execute();
    }

    /**
     * Same connection setup and script arguments as the archived redo log backup, with no
     * privilege on the target and no logger, only the log file.
     */
    public SystemCommand.ExecutionResult backupSpfile(String logFile) {
        ProtectedDatabaseCache protectedDatabaseCache = fleetAgentContext.getProtectedDatabaseCache();
        RMANScript rmanScript = ScriptFactory
                .generateSpfileBackupScript(fleetAgentContext.getScriptsDirectory());
        Map<String, String> backupScriptArgs = Map.of(
                "1", protectedDatabaseCache.getLibraLocation(),
                "2", protectedDatabaseCache.getWalletLocation(),
                "3", protectedDatabaseCache.getCredentialAlias());
        ConnectString target = new ConnectString.Builder().build();
        ConnectString catalog = new ConnectString.Builder(protectedDatabaseCache.getCredentialAlias()).build();
        RMANCommand rmanCommand = new RMANCommand.Builder(target, catalog, rmanScript)
                .args(backupScriptArgs)
                .tnsAdmin(fleetAgentContext.getTnsAdmin())
                .oracleSid(oracleSid)
                .oracleHome(DatabaseConfig.getOracleHome(dbUniqueName))
                .logFile(logFile)
                .append(true)
                .build();

        return rmanCommand.execute();
    }

    /**
     * Needs the sysbackup privilege on the target, unlike the archived-log and spfile backups;
     * output goes both to rmanLogFile and to the logger.
     */
    public void backupControlFile(String rmanLogFile, Logger logger) {
        ProtectedDatabaseCache protectedDatabaseCache = fleetAgentContext.getProtectedDatabaseCache();
        RMANScript rmanScript = ScriptFactory
                .generateControlFileBackupScript(fleetAgentContext.getScriptsDirectory());
        Map<String, String> backupScriptArgs = Map.of(
                "1", protectedDatabaseCache.getLibraLocation(),
                "2", protectedDatabaseCache.getWalletLocation(),
                "3", protectedDatabaseCache.getCredentialAlias());
        ConnectString target = new ConnectString.Builder().privilege("sysbackup").build();
        ConnectString catalog = new ConnectString.Builder(protectedDatabaseCache.getCredentialAlias()).build();
        RMANCommand rmanCommand = new RMANCommand.Builder(target, catalog, rmanScript)
                .args(backupScriptArgs)
                .logFile(rmanLogFile)
                .logger(logger)
                .oracleSid(oracleSid)
                .oracleHome(DatabaseConfig.getOracleHome(dbUniqueName))
                .tnsAdmin(fleetAgentContext.getTnsAdmin())
                .append(true)
                .build();

        SystemCommand.ExecutionResult result = rmanCommand.execute();
        if (result.getReturnCode() != 0) {
            // Only the return code, as a string, is carried into the error; details stay in the
            // appended RMAN log.
            throw Result.rmanBackupCfError(String.valueOf(result.getReturnCode()));
        }
    }

    /**
     * Produces "rcv-incremental-<date>.<3 random chars>"; the random suffix keeps tags distinct
     * when two are generated with the same date string.
     */
    public static String generateBackupTag() {
        String timestamp = Utils.getDateAsString();
        return String.format("rcv-incremental-%s.%s", timestamp, Utils.generateRandomString(3));
    }

}
