package oracle.dbtools.extension.rcv.controller;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import oracle.dbtools.extension.rcv.commands.RCVCommandBase;
import oracle.dbtools.extension.rcv.exceptions.SftpFileCopyException;
import oracle.dbtools.extension.rcv.models.RCVContext;
import oracle.dbtools.extension.rcv.models.database.DataGuardConfig;
import oracle.dbtools.extension.rcv.models.systemcommands.ASMCommand;
import oracle.dbtools.extension.rcv.utils.SshHelper;

/**
 * Synchronizes the local password file with the one on the Data Guard primary, reaching the
 * primary host over SSH with the host name and OS user stored in the given config.
 */
public class DataGuardManager {
    private DataGuardConfig dataGuardConfig;

    public DataGuardManager(DataGuardConfig dataGuardConfig) {
        this.dataGuardConfig = dataGuardConfig;
    }

    /**
     * Copies the password file from the primary server to the local server.
     * @return true if successful, false otherwise
     */
    public boolean copyPrimaryPasswordFileToLocal() {
        String primaryPasswordFile = this.dataGuardConfig.getPrimaryPasswordFile();
        String localPasswordFile = this.dataGuardConfig.getPasswordFile();
        String primaryTempBackup = null;
        Path localTempBackup = null;

        // One ASMCommand serves both the remote copy-out and the local copy-in, so both run with
        // the local Oracle home.
        ASMCommand asmCommand = new ASMCommand(dataGuardConfig.getOracleHome(), RCVCommandBase.getLogger().getLogger());
        try {
            // Connect to the primary server
            SshHelper sshHelper = RCVContext.getSshConnection(
                    this.dataGuardConfig.getPrimaryHostname(),
                    this.dataGuardConfig.getPrimaryUsername(),
                    null
            );

            // Built before the remote copy, so the same name is used for the copy, the download
            // and the remote delete that follows.
            primaryTempBackup = buildPrimaryTempBackupName(primaryPasswordFile);
            // On the primary server, copy the source password file to a temporary file
            if (dataGuardConfig.isAsm()) {
                // ASM source: copy +DATA/orapw_file to a regular file
                runRemoteCommand(sshHelper, String.join(" ", asmCommand.getPwcopyCommand(primaryPasswordFile, primaryTempBackup)));
            } else {
                // Both paths are quoted because they go through a remote shell, where spaces or
                // quotes in a file name would otherwise split or end the argument.
                runRemoteCommand(sshHelper, String.format("cp %s %s", shellQuote(primaryPasswordFile), shellQuote(primaryTempBackup)));
            }

            // On the local server, create a temp file for the new password file
            if (this.dataGuardConfig.isAsm()) {
                // An ASM target has no local directory to write into, so the download lands in
                // /tmp and is copied into ASM with pwcopy afterwards.
                localTempBackup = Files.createTempFile(
                        Paths.get("/tmp"),
                        Paths.get(localPasswordFile).getFileName().toString() + ".",
                        ".bak");
            } else {
                File passwordFile = new File(localPasswordFile);

                // Creating the temp file next to the target keeps it on the same file system,
                // which lets the later move be atomic.
                localTempBackup = Files.createTempFile(
                        passwordFile.getParentFile().toPath(),
                        Paths.get(localPasswordFile).getFileName().toString() + ".",
                        ".bak");
            }

            /// copy the primary password file to local temporary file
            try {
                sshHelper.copyFrom(primaryTempBackup, localTempBackup.toString());
            } finally {
                // Runs whether or not the download succeeds, so the temporary copy does not stay
                // on the primary.
                runRemoteCommand(sshHelper, String.format("rm -f %s", shellQuote(primaryTempBackup)));
            }

            // Taken before the new file is put in place, so the current password file can still be
            // recovered if the replacement is wrong.
            backupLocalPasswordFile(this.dataGuardConfig);

            if (this.dataGuardConfig.isAsm()) {
                asmCommand.pwcopy(localTempBackup.toString(), localPasswordFile);
            } else {
                try {
                    // An atomic move means readers see either the old file or the new one, never a
                    // partly written file.
                    Files.move(localTempBackup, Paths.get(localPasswordFile), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException e) {
                    // Fall back to regular move if atomic move is not supported
                    Files.move(localTempBackup, Paths.get(localPasswordFile), StandardCopyOption.REPLACE_EXISTING);
                }
            }

            // Only non-ASM files are pushed to the other nodes. An ASM password file is not sent
            // to them from here.
            if (!dataGuardConfig.isAsm() && dataGuardConfig.getDatabaseConfig() != null) {
                copyPasswordFileToRemoteNode();
            }
        } catch (Exception e) {
            // Every failure, whether SSH, copy or move, becomes false with only the message
            // logged. Steps already done, such as the local backup, are not rolled back.
            RCVCommandBase.getLogger().log(Level.WARNING,"Copy of the password file from the primary failed: " + e.getMessage());
            return false;
        } finally {
            if (localTempBackup != null) {
                try {
                    Files.deleteIfExists(localTempBackup);
                } catch (IOException ex) {
                    RCVCommandBase.getLogger().log(Level.WARNING, "Could not delete temporary password file: " + ex.getMessage());
                }
            }
        }

        return true;
    }

    /**
     * Wraps a value in single quotes for use in a remote shell command.
     */
    private static String shellQuote(String value) {
        // Each embedded quote becomes '\'' (close the quote, add an escaped quote, reopen). For
        // example, a'b becomes 'a'\''b'. A null value becomes the text 'null'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Backs up the password file on the local server.
     * @param dataGuardConfig
     * @throws IOException
     */
    private void backupLocalPasswordFile(DataGuardConfig dataGuardConfig) throws IOException, InterruptedException {
        if (dataGuardConfig.isAsm()) {
            // The millisecond suffix gives each backup its own alias, so earlier backups are never
            // overwritten.
            String backupAlias = dataGuardConfig.getPasswordFile() + ".bak." + System.currentTimeMillis();
            ASMCommand asmCommand = new ASMCommand(dataGuardConfig.getOracleHome(), RCVCommandBase.getLogger().getLogger());
            asmCommand.pwcopy(dataGuardConfig.getPasswordFile(), backupAlias);
        } else {
            File existingPasswordFile = new File(dataGuardConfig.getPasswordFile());
            // A missing file is not an error. The backup is simply skipped.
            if (existingPasswordFile.exists()) {
                // createTempFile adds a random part to the name, so repeated backups do not
                // collide.
                Path backupPasswordFile = Files.createTempFile(
                        existingPasswordFile.getParentFile().toPath(),
                        existingPasswordFile.getName() + ".",
                        ".bak");

                Files.copy(existingPasswordFile.toPath(), backupPasswordFile, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Builds the temporary backup name for the primary password file.
     * @param primaryPasswordFile
     * @return the temporary backup name
     */
    private String buildPrimaryTempBackupName(String primaryPasswordFile) {
        // An ASM path such as +DATA/... cannot be used as a local file name, so a fixed base name
        // is used instead.
        String baseName = this.dataGuardConfig.isAsm()
                ? "orapw_backup"
                : Paths.get(primaryPasswordFile).getFileName().toString();
        // Example: orapwdb at 1700000000000 ms gives /tmp/orapwdb.1700000000000.<random UUID>.bak.
        return "/tmp/" + baseName + "." + System.currentTimeMillis() + "." + UUID.randomUUID() + ".bak";
    }

    /**
     * Runs a command on the remote server using the provided SshHelper.
     * @param sshHelper
     * @param command
     * @throws IOException
     * @throws InterruptedException
     * @throws SftpFileCopyException
     */
    private void runRemoteCommand(SshHelper sshHelper, String command) throws IOException, InterruptedException, SftpFileCopyException {
        sshHelper.executeCommand(command);
    }

    public void copyPasswordFileToRemoteNode() {
        // Copy the password file to all remote database nodes
        if (dataGuardConfig.getDatabaseConfig() != null) {
            // Each node gets its own call with the same local path used as both source and
            // destination.
            List<SshHelper> sshConnections = dataGuardConfig.getDatabaseConfig().getSshConnections();
            for (SshHelper sshConnection : sshConnections) {
                copyPasswordFileToRemoteNode(sshConnection);
            }
        }
    }

    public void copyPasswordFileToRemoteNode(SshHelper sshConnection) {
        List<String> filePaths = new ArrayList<>();
        filePaths.add(this.dataGuardConfig.getPasswordFile());

        for (String f : filePaths) {
            sshConnection.copy(f, f, true);
        }
    }
}
