/*
 * Runs RMAN for a protected database: registering it with the catalog and backing up archived redo
 * logs, the SPFILE and the control file; it also reads the RMAN version and makes backup tags.
 * Each of these methods has ScriptFactory write a script into the scripts directory of the
 * database's FleetAgentContext. It then builds an RMANCommand whose target uses a default
 * ConnectString and whose catalog uses the credential alias from the ProtectedDatabaseCache. The
 * SID, Oracle home and TNS admin directory come from the database metadata cache, DatabaseConfig
 * and the context, and output goes to a log file or a logger.
 */
package oracle.dbtools.extension.rcv.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.commands.RcvMessages;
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
    private static final String REGISTER_SCRIPT                 = "register.rman";
    private static final String INCREMENTAL_BACKUP_SCRIPT       = "incremental_backup.rman";
    private static final String BACKUP_ARCHIVED_REDO_LOG_SCRIPT = "backup_archived_redo_logs.rman";
    private static final String BACKUP_CONTROLFILE_SCRIPT       = "backup_controlfile.rman";
    private static final String BACKUP_SPFILE_SCRIPT            = "backup_spfile.rman";

    public static String getRMANVersion() throws IOException {
        // The agent base directory must be set; requireNonNull fails fast instead of building a
        // path that begins with null.
        String fileName = Objects.requireNonNull(RCVCommandBase.getAgentBaseDirectory()) + File.separator + "version.rman";
        File f = new File(fileName);
        // The script file is always left empty: a missing file is created and a non-empty one is
        // deleted and recreated, so the run executes no script statements and its output is
        // searched only for the version text.
        if(!f.exists()) {
            f.createNewFile();
        } else if(f.length() != 0) {
            Files.delete(f.toPath());
            f.createNewFile();
        }

        RMANCommand rmanCommand = new RMANCommand.Builder(null, null,
                new RMANScript(fileName))
                .build();
        SystemCommand.ExecutionResult result = rmanCommand.execute();
        // Captures the first dotted number after the word Version; output containing Version
        // 19.0.0.0.0 returns 19.0.0.0.0, while a bare Version 19 has no dot, does not match and
        // gives null.
        Pattern version = Pattern.compile("Version\\s+((\\d+\\.)+\\d+)");
        Matcher matcher = version.matcher(result.getOutput());
        final boolean matchFound = matcher.find();
        if(matchFound) {
            return matcher.group(1);
        }
        return null;
    }

    public static SystemCommand.ExecutionResult registerDatabase(Database database, Logger logger) throws IOException {
        String dbUniqueName = database.getDbUniqueName();

        // Here the context is looked up by unique name, while the backup methods take it from the
        // Database object.
        FleetAgentContext fleetAgentContext = FleetAgentContext.get(dbUniqueName);

        RMANScript rmanScript = ScriptFactory.generateRegisterDatabaseScript(fleetAgentContext.getScriptsDirectory());

        ConnectString target = new ConnectString.Builder().build();

        ConnectString catalog = new ConnectString.Builder(fleetAgentContext.getProtectedDatabaseCache().getCredentialAlias()).build();

        // Output is routed to the supplied Logger, while the backup methods name a log file
        // instead.
        RMANCommand rmanCommand = new RMANCommand.Builder(target, catalog, rmanScript)
                .tnsAdmin(fleetAgentContext.getTnsAdmin())
                .oracleSid(database.getDatabaseMetadataCache().getOracleSid())
                .oracleHome(DatabaseConfig.getOracleHome(dbUniqueName))
                .logger(logger)
                .append(true)
                .build();

        return rmanCommand.execute();
    }

    public static SystemCommand.ExecutionResult backupArchivedRedoLogs(Database database, String logFile, boolean checkConfig) throws IOException {
        FleetAgentContext fleetAgentContext = database.getFleetAgentContext();

        RMANScript rmanScript = ScriptFactory.generateArchivedRedoLogsBackupScript(fleetAgentContext.getScriptsDirectory());

        ProtectedDatabaseCache protectedDatabaseCache = fleetAgentContext.getProtectedDatabaseCache();
        // Keys 1 to 3 carry the library location, wallet location and credential alias as script
        // arguments; Map.of rejects null values, so a cache missing any of them fails here with a
        // NullPointerException before RMAN starts.
        Map<String, String> backupScriptArgs = Map.of(
                "1", protectedDatabaseCache.getLibraLocation(),
                "2", protectedDatabaseCache.getWalletLocation(),
                "3", fleetAgentContext.getProtectedDatabaseCache().getCredentialAlias()
        );

        ConnectString target = new ConnectString.Builder().build();

        ConnectString catalog = new ConnectString.Builder(fleetAgentContext.getProtectedDatabaseCache().getCredentialAlias()).build();

        RMANCommand rmanCommand = new RMANCommand.Builder(target, catalog, rmanScript)
                .args(backupScriptArgs)
                .tnsAdmin(fleetAgentContext.getTnsAdmin())
                .oracleSid(database.getDatabaseMetadataCache().getOracleSid())
                .oracleHome(DatabaseConfig.getOracleHome(database.getDbUniqueName()))
                .logFile(logFile)
                .append(true)
                .build();

        return rmanCommand.execute();
    }

    public static SystemCommand.ExecutionResult backupSpfile(Database database, String logFile, boolean checkConfig) throws IOException {
        FleetAgentContext fleetAgentContext = database.getFleetAgentContext();
        ProtectedDatabaseCache protectedDatabaseCache = fleetAgentContext.getProtectedDatabaseCache();

        // Uses the same arguments and connections as the archived redo log backup; only the
        // generated script differs.
        RMANScript rmanScript = ScriptFactory.generateSpfileBackupScript(fleetAgentContext.getScriptsDirectory());
        Map<String, String> backupScriptArgs = Map.of(
                "1", protectedDatabaseCache.getLibraLocation(),
                "2", protectedDatabaseCache.getWalletLocation(),
                "3", protectedDatabaseCache.getCredentialAlias()
        );

        ConnectString target = new ConnectString.Builder().build();

        ConnectString catalog = new ConnectString.Builder(protectedDatabaseCache.getCredentialAlias()).build();

        RMANCommand rmanCommand = new RMANCommand.Builder(target, catalog, rmanScript)
                .args(backupScriptArgs)
                .tnsAdmin(fleetAgentContext.getTnsAdmin())
                .oracleSid(database.getDatabaseMetadataCache().getOracleSid())
                .oracleHome(DatabaseConfig.getOracleHome(database.getDbUniqueName()))
                .logFile(logFile)
                .append(true)
                .build();

        return rmanCommand.execute();
    }

    public static SystemCommand.ExecutionResult backupControlFile(Database database, String logFile) {
        FleetAgentContext fleetAgentContext = database.getFleetAgentContext();
        ProtectedDatabaseCache protectedDatabaseCache = fleetAgentContext.getProtectedDatabaseCache();

        RMANScript rmanScript;
        // Unlike the other backup methods, a failure to write the script becomes the unchecked
        // exception from Result, naming the scripts directory, so this method declares no
        // IOException.
        try {
            rmanScript = ScriptFactory.generateControlFileBackupScript(fleetAgentContext.getScriptsDirectory());
        } catch (IOException e) {
            throw Result.fileWriteException(
                    RcvMessages.format("FILE_CREATE_RMAN_SCRIPT_ERROR_MSG",
                            fleetAgentContext.getScriptsDirectory()),
                    e);
        }
        Map<String, String> backupScriptArgs = Map.of(
                "1", protectedDatabaseCache.getLibraLocation(),
                "2", protectedDatabaseCache.getWalletLocation(),
                "3", protectedDatabaseCache.getCredentialAlias()
        );

        ConnectString target = new ConnectString.Builder().build();

        ConnectString catalog = new ConnectString.Builder(protectedDatabaseCache.getCredentialAlias()).build();

        RMANCommand rmanCommand = new RMANCommand.Builder(target, catalog, rmanScript)
                .args(backupScriptArgs)
                .logFile(logFile)
                .oracleSid(database.getDatabaseMetadataCache().getOracleSid())
                .oracleHome(DatabaseConfig.getOracleHome(database.getDbUniqueName()))
                .tnsAdmin(fleetAgentContext.getTnsAdmin())
                .append(true)
                .build();

        return rmanCommand.execute();
    }

    public static String generateBackupTag() {
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        String timestamp = now.format(formatter);
        // The tag holds only the date as year-month-day, so tags made on the same day differ only
        // by the suffix from Utils.generateRandomString(3); the result is rcv-incremental-, the
        // date, a dot and that suffix.
        return String.format("rcv-incremental-%s.%s", timestamp, Utils.generateRandomString(3));
    }
}
