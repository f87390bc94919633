/*
 * Runs the RMAN jobs that register a protected database and back up its datafiles incrementally,
 * its archived redo logs, its spfile and its control file. Each job method follows one path:
 * RMANScriptFactory writes a script into the metadata's scripts directory. That script is paired
 * in an RMANCommand with an empty target connect string and a catalog connect string built from
 * the credential alias. The command is then executed and its result returned. Every command gets
 * the metadata's network directory as its TNS admin location and is built with append set. Only
 * the incremental backup can first refresh the client configuration from the service, and only it
 * carries a generated backup tag.
 */
package oracle.dbtools.extension.rcv.controllers;

import com.oracle.bmc.recovery.model.FetchProtectedDatabaseConfigurationDetails;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.extension.rcv.commands.RCVCommand;
import oracle.dbtools.extension.rcv.common.Utils;
import oracle.dbtools.extension.rcv.models.ConnectString;
import oracle.dbtools.extension.rcv.models.ProtectedDatabaseMetadata;
import oracle.dbtools.extension.rcv.models.RMANCommand;
import oracle.dbtools.extension.rcv.models.RMANScript;
import oracle.dbtools.extension.rcv.models.SystemCommand;
import oracle.dbtools.extension.rcv.rest.ZRCVClientManager;

/**
 * Backup management.
 */
public class BackupManager {
    private static final String REGISTER_SCRIPT = "register.rman";
    private static final String INCREMENTAL_BACKUP_SCRIPT = "incremental_backup.rman";
    private static final String BACKUP_ARCHIVED_REDO_LOG_SCRIPT = "backup_archived_redo_logs.rman";
    private static final String BACKUP_CONTROLFILE_SCRIPT = "backup_controlfile.rman";
    private static final String BACKUP_SPFILE_SCRIPT = "backup_spfile.rman";

    /**
     * Registers the database with the catalog reached through the credential alias. Unlike the
     * backup methods, it passes no script arguments and hands the command a Logger instead of a
     * log file path.
     */
    public static SystemCommand.ExecutionResult registerDatabase(
            ProtectedDatabaseMetadata metadata,
            Logger logger, boolean checkConfig) throws IOException {

        RMANScript rmanScript = RMANScriptFactory.generateRegisterDatabaseScript(metadata.getScriptsDirectory());

        // The no-argument builder gives the target, and the credential alias gives the catalog.
        // Every method here uses this same pair.
        ConnectString target = new ConnectString.Builder().build();
        ConnectString catalog = new ConnectString.Builder(
                metadata.getCredentialAlias()).build();

        RMANCommand rmanCommand = new RMANCommand.Builder(
                target, catalog, rmanScript)
                .tnsAdmin(metadata.getNetworkDirectory())
                .logger(logger)
                .append(true)
                .build();

        return rmanCommand.execute();
    }

    /**
     * Incremental backup.
     *
     * @param metadata
     * @param logFile
     * @param checkConfig
     * @return
     */
    public static SystemCommand.ExecutionResult takeIncrementalBackup(ProtectedDatabaseMetadata metadata,
                                                                      String logFile,
                                                                      boolean checkConfig) throws IOException {
        // When checkConfig is set, the full configuration for the database's OCID is downloaded as
        // config.zip into the network directory. It is applied before the script is built, because
        // the RMAN run below uses that same directory as its TNS admin location.
        if (checkConfig) {
            ZRCVClientManager zrcvClientManager = RCVCommand.createZrcvClientManager();
            // Update the client configuration.
            String configZipPath = metadata.getNetworkDirectory() + File.separatorChar + "config.zip";
            zrcvClientManager.getConfiguration(
                    metadata.getOcid(),
                    FetchProtectedDatabaseConfigurationDetails.ConfigurationType.All,
                    configZipPath
            );
            // A FileNotFoundException from applying the archive is only printed, and the backup
            // still runs. Any other IOException from the update propagates out of this method, so
            // no backup is attempted.
            try {
                ConfigurationManager.updateClientConfiguration(
                        configZipPath, metadata);
            } catch (FileNotFoundException e) {
                System.out.println("Encountered error while updating client configuration: " + e.getMessage());
            }
        }
        // The second argument is passed to the factory unchanged. Its meaning lies in
        // RMANScriptFactory.
        RMANScript rmanScript = RMANScriptFactory.generateIncrementalBackupScript(
                metadata.getScriptsDirectory(), 2);

        // Map.of rejects null values, so a null wallet location or credential alias throws
        // NullPointerException here, before RMAN starts. A null Libra location fails earlier, on
        // toString. The keys are position numbers, and only this method adds a fourth, the tag.
        Map<String,String> backupScriptArgs = Map.of(
                "1", metadata.getLibraLocation().toString(),
                "2", metadata.getWalletLocation(),
                "3", metadata.getCredentialAlias(),
                "4", BackupManager.generateBackupTag()
        );

        ConnectString target = new ConnectString.Builder().build();
        ConnectString catalog = new ConnectString.Builder(
                metadata.getCredentialAlias()).build();

        RMANCommand rmanCommand = new RMANCommand.Builder(
                target, catalog, rmanScript)
                .args(backupScriptArgs)
                .logFile(logFile)
                .append(true)
                .tnsAdmin(metadata.getNetworkDirectory())
                .build();

        return rmanCommand.execute();
    }

    /**
     * Backup archived redo logs.
     *
     * @param metadata
     * @param logFile
     * @param checkConfig
     * @return
     */
    public static SystemCommand.ExecutionResult backupArchivedRedoLogs(ProtectedDatabaseMetadata metadata,
                                                                       String logFile,
                                                                       boolean checkConfig) throws IOException {
        // Archived redo logs skip the configuration refresh and the tag. The rest of the setup
        // matches the incremental backup.
        RMANScript rmanScript = RMANScriptFactory.generateArchivedRedoLogsBackupScript(
                metadata.getScriptsDirectory());

        // These are the same three positional arguments as the incremental backup, and the same
        // Map.of null rules apply.
        Map<String,String> backupScriptArgs = Map.of(
                "1", metadata.getLibraLocation().toString(),
                "2", metadata.getWalletLocation(),
                "3", metadata.getCredentialAlias()
        );

        ConnectString target = new ConnectString.Builder().build();
        ConnectString catalog = new ConnectString.Builder(
                metadata.getCredentialAlias()).build();

        RMANCommand rmanCommand = new RMANCommand.Builder(
                target, catalog, rmanScript)
                .args(backupScriptArgs)
                .tnsAdmin(metadata.getNetworkDirectory())
                .logFile(logFile)
                .append(true)
                .build();

        return rmanCommand.execute();

    }

    /**
     * Backup spfile.
     *
     * @param metadata
     * @param logFile
     * @param checkConfig
     * @return
     */
    public static SystemCommand.ExecutionResult backupSpfile(ProtectedDatabaseMetadata metadata,
                                                         String logFile,
                                                         boolean checkConfig) throws IOException{
        // The spfile backup uses the identical argument and connection setup, and only the
        // generated script differs.
        RMANScript rmanScript = RMANScriptFactory.generateSpfileBackupScript(
                metadata.getScriptsDirectory());

        Map<String,String> backupScriptArgs = Map.of(
                "1", metadata.getLibraLocation().toString(),
                "2", metadata.getWalletLocation(),
                "3", metadata.getCredentialAlias()
        );
        ConnectString target = new ConnectString.Builder().build();
        ConnectString catalog = new ConnectString.Builder(
                metadata.getCredentialAlias()).build();

        RMANCommand rmanCommand = new RMANCommand.Builder(
                target, catalog, rmanScript)
                .args(backupScriptArgs)
                .tnsAdmin(metadata.getNetworkDirectory())
                .logFile(logFile)
                .append(true)
                .build();

        return rmanCommand.execute();
    }

    /**
     * Backup controlfile.
     *
     * @param metadata
     * @param logFile
     * @param checkConfig
     * @return
     */
    public static SystemCommand.ExecutionResult backupControlFile(ProtectedDatabaseMetadata metadata,
                                                              String logFile,
                                                              boolean checkConfig) throws IOException {
        // The control file backup likewise differs from the spfile and redo log jobs only in the
        // script the factory writes.
        RMANScript rmanScript = RMANScriptFactory.generateControlFileBackupScript(
                metadata.getScriptsDirectory());

        Map<String,String> backupScriptArgs = Map.of(
                "1", metadata.getLibraLocation().toString(),
                "2", metadata.getWalletLocation(),
                "3", metadata.getCredentialAlias()
        );

        ConnectString target = new ConnectString.Builder().build();
        ConnectString catalog = new ConnectString.Builder(
                metadata.getCredentialAlias()).build();

        RMANCommand rmanCommand = new RMANCommand.Builder(
                target, catalog, rmanScript)
                .args(backupScriptArgs)
                .logFile(logFile)
                .tnsAdmin(metadata.getNetworkDirectory())
                .append(true)
                .build();

        return rmanCommand.execute();
    }

    /**
     * Builds a tag of the form rcv-incremental-yyyy-MM-dd.XYZ from the local date and three
     * letters from Utils.generateRandomString, for example a suffix such as QKD. With 26 uppercase
     * letters in each of three places there are 26 × 26 × 26 = 17,576 suffixes per day, so two
     * tags made on the same day can match.
     */
    public static String generateBackupTag() {
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        String timestamp = now.format(formatter);
        return String.format("rcv-incremental-%s.%s", timestamp, Utils.generateRandomString(3));
    }
}
