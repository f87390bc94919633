/*
 * Writes fixed RMAN and SQL script files into a caller-given scripts directory and returns their
 * paths, mostly wrapped in RMANScript. Each generator builds the path from the directory and the
 * enum's file name, creates the parent directory, writes the text and returns the path whether or
 * not it wrote anything. Some generators rewrite the file when shouldCreateScript reports a
 * missing file or a checksum mismatch; others write only when the file is absent.
 * generateScriptFromClob always overwrites, with text taken from a database CLOB.
 */
package oracle.dbtools.extension.rcv.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.extension.rcv.models.RMANScript;

public class ScriptFactory {
    /**
     * Pairs each file name with the checksum that shouldCreateScript compares to getMD5Sum of the
     * file on disk. If a generator's text changes and the stored value stops matching,
     * shouldCreateScript returns true on every call, so the file is rewritten each time.
     */
    public enum Script {
        ARCHIVED_REDO_LOG_BACKUP("backup_archived_redo_logs.rman", ""),
        CONTROLFILE_BACKUP("backup_controlfile.rman", "94a42fbc596cd02d5bfd6719d4a6b861"),
        CREATE_SYSBACKUP("create_sysbackup_user.sql", "13cbe98d8d540df930d5968f508f9e68"),
        REGISTER_DATABASE("register_database.rman", "76ae5ca3511aeff791c858dbbbf459a6"),
        SPFILE_BACKUP("backup_spfile.rman", "4dc71ea1128608266cb0412b91fd5e91"),
        SHOW_ENCRYPTION("show_encryption.rman", "b26080a835790ed1d2974fa1a1703901");

        private String scriptName;
        private String md5sum;

        Script(String scriptName, String md5sum) {
            this.scriptName = scriptName;
            this.md5sum = md5sum;
        }
    }

    /**
     * True if the file is missing, its checksum differs from the enum value, or the checksum
     * cannot be computed. Because of the short-circuit, no checksum is taken for a missing file.
     * Any error leads to regeneration rather than reuse.
     */
    public static boolean shouldCreateScript(Script script, String scriptsDirectory) {
        String scriptPath = String.join(File.separator, scriptsDirectory, script.scriptName);
        File scriptFile = new File(scriptPath);


        try {
            return !scriptFile.exists() || !Utils.getMD5Sum(scriptPath).equals(script.md5sum);
        } catch (NoSuchAlgorithmException | IOException e) {
            return true;
        }
    }

    /**
     * Overwrites scriptPath with the CLOB's text, since FileWriter is not in append mode, and
     * writes it in the default charset. No checksum check is done. Both streams close even if
     * reading or writing throws, and a SQLException from getCharacterStream propagates.
     */
    public static RMANScript generateScriptFromClob(String scriptPath, Clob content) throws IOException, SQLException {
        Utils.createParentDirectoryForFile(scriptPath);
        try (Reader reader = content.getCharacterStream();
             FileWriter writer = new FileWriter(scriptPath)) {
            char[] buffer = new char[8192];
            int bytesRead;
            // read returns the count actually filled, so only that many chars are written. For
            // example, 10000 chars go out as 8192 and then 1808, and -1 ends the loop.
            while ((bytesRead = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, bytesRead);
            }
        }
        return new RMANScript(scriptPath);
    }

    /**
     * The file is rewritten only when shouldCreateScript says so. The RMANScript for the path is
     * returned either way.
     */
    public static RMANScript generateRegisterDatabaseScript(String scriptsDirectory) throws IOException {
        String scriptPath = String.join(File.separator, scriptsDirectory, Script.REGISTER_DATABASE.scriptName);
        if (shouldCreateScript(Script.REGISTER_DATABASE, scriptsDirectory)) {
            Utils.createParentDirectoryForFile(scriptPath);
            try (FileWriter fWriter = new FileWriter(scriptPath)) {
                fWriter.write("set event for resync_option to 2;\n");
                fWriter.write("register database;\n");
            }
        }
        return new RMANScript(scriptPath);
    }

    public static RMANScript generateArchivedRedoLogsBackupScript(String scriptsDirectory) throws IOException {
        String scriptPath = String.join(File.separator, scriptsDirectory, Script.ARCHIVED_REDO_LOG_BACKUP.scriptName);
        File script = new File(scriptPath);
        // Only checks existence, so old content is kept.
        if (!script.exists()) {
            Utils.createParentDirectoryForFile(scriptPath);
            try (FileWriter fWriter = new FileWriter(scriptPath)) {
                fWriter.write("RUN {\n");
                // The arguments are the literal text &1, &2 and &3, so the file holds substitution
                // markers rather than values. In order, they fill in the SBT library, the wallet
                // location and the credential alias when the script runs.
                fWriter.write(String.format("ALLOCATE CHANNEL 'T0' DEVICE TYPE 'SBT_TAPE' PARMS \"SBT_LIBRARY=%s, ENV=(RA_WALLET='location=file:%s credential_alias=%s',RA_FORMAT=TRUE)\";\n", "&1", "&2", "&3"));
                fWriter.write("BACKUP AS BACKUPSET ARCHIVELOG ALL NOT BACKED UP  FILESPERSET 1;\n");
                fWriter.write("}\n");
            }
        }
        return new RMANScript(scriptPath);
    }

    /**
     * Unlike the spfile and archived-log scripts, this one turns on encryption and sets the resync
     * event before the RUN block.
     */
    public static RMANScript generateControlFileBackupScript(String scriptsDirectory) throws IOException {
        String scriptPath = String.join(File.separator, scriptsDirectory, Script.CONTROLFILE_BACKUP.scriptName);
        if (shouldCreateScript(Script.CONTROLFILE_BACKUP, scriptsDirectory)) {
            Utils.createParentDirectoryForFile(scriptPath);
            try (FileWriter fWriter = new FileWriter(scriptPath)) {
                fWriter.write("SET EVENT FOR RESYNC_OPTION TO 2;\n");
                fWriter.write("SET ENCRYPTION ON;\n");
                fWriter.write("RUN {\n");
                fWriter.write(String.format("ALLOCATE CHANNEL 'T0' DEVICE TYPE 'SBT_TAPE' PARMS \"SBT_LIBRARY=%s, ENV=(RA_WALLET='location=file:%s credential_alias=%s',RA_FORMAT=TRUE)\";\n", "&1", "&2", "&3"));
                fWriter.write("BACKUP CURRENT CONTROLFILE;\n");
                fWriter.write("}\n");
            }
        }
        return new RMANScript(scriptPath);
    }

    /**
     * Only checks that the file exists, like the archived-log script, so an older file on disk is
     * kept as is.
     */
    public static RMANScript generateSpfileBackupScript(String scriptsDirectory) throws IOException {
        String scriptPath = String.join(File.separator, scriptsDirectory, Script.SPFILE_BACKUP.scriptName);
        File script = new File(scriptPath);
        if (!script.exists()) {
            Utils.createParentDirectoryForFile(scriptPath);
            try (FileWriter fWriter = new FileWriter(scriptPath)) {
                fWriter.write("RUN {\n");
                fWriter.write(String.format("ALLOCATE CHANNEL 'T0' DEVICE TYPE 'SBT_TAPE' PARMS \"SBT_LIBRARY=%s, ENV=(RA_WALLET='location=file:%s credential_alias=%s',RA_FORMAT=TRUE)\";\n", "&1", "&2", "&3"));
                fWriter.write("BACKUP SPFILE;\n");
                fWriter.write("}\n");
            }
        }
        return new RMANScript(scriptPath);
    }

    public static RMANScript generateShowEncryptionRMANScript(String scriptsDirectory) throws IOException {
        String scriptPath = String.join(File.separator, scriptsDirectory, Script.SHOW_ENCRYPTION.scriptName);
        if (shouldCreateScript(Script.SHOW_ENCRYPTION, scriptsDirectory)) {
            Utils.createParentDirectoryForFile(scriptPath);

            // Closed even if a write throws.
            try (FileWriter fWriter = new FileWriter(scriptPath)) {
                fWriter.write("RUN {\n");
                fWriter.write("show encryption for database;\n");
                fWriter.write("}\n");
            }
        }
        return new RMANScript(scriptPath);
    }

    /**
     * Returns a plain path rather than an RMANScript. It wraps an IOException in a
     * RuntimeException instead of declaring it. The SQL uses the && substitution variables
     * db_unique_name, username and password, which a SQL*Plus-style runner prompts for once and
     * then reuses.
     */
    public static String generateCreateSysbackupScript(String scriptsDirectory) {
        String scriptPath = String.join(File.separator, scriptsDirectory, Script.CREATE_SYSBACKUP.scriptName);
        if (shouldCreateScript(Script.CREATE_SYSBACKUP, scriptsDirectory)) {
            Utils.createParentDirectoryForFile(scriptPath);
            List<String> lines = new ArrayList<>();
            lines.add("DECLARE");
            lines.add("v_db_unique_name    VARCHAR(30);");
            lines.add("v_username          VARCHAR(128);");
            lines.add("v_user_exists       NUMBER := 0;");
            lines.add("v_is_multitenant    VARCHAR2(3) := 'NO';");

lines.add("BEGIN\n");
lines.add("SELECT UPPER(db_unique_name) INTO v_db_unique_name FROM v$database;");

// Stops with error -20001 when the connected database's unique name, compared in upper case,
// differs from the one supplied. This keeps the user from being created on the wrong database.
lines.add("IF v_db_unique_name != UPPER('&&db_unique_name')");
lines.add("THEN");
lines.add("     RAISE_APPLICATION_ERROR(-20001, 'DB_UNIQUE_NAME does not match');");
lines.add("END IF;");
lines.add("SELECT DECODE(COUNT(*), 0, 'NO', 'YES') INTO v_is_multitenant FROM V$PDBS;");
// Any row in V$PDBS marks the database as multitenant, and the user name then gets the c##
// common-user prefix.
lines.add("IF v_is_multitenant = 'YES' THEN v_username := 'c##' || '&&username';");
lines.add("ELSE v_username := '&&username';");
lines.add("END IF;");

lines.add("SELECT COUNT(*) INTO v_user_exists FROM ALL_USERS WHERE USERNAME = UPPER(v_username);");

// An existing user has its password reset instead of being created again, so the script can be run
// repeatedly. The grants follow in both cases.
lines.add("IF v_user_exists > 0 THEN");
lines.add("\tEXECUTE IMMEDIATE 'ALTER USER ' || v_username || ' IDENTIFIED BY \"&&password\"';");
lines.add("ELSE");
lines.add("EXECUTE IMMEDIATE 'CREATE USER ' || v_username || ' IDENTIFIED BY \"&&password\"';");
lines.add("END IF;");
lines.add("EXECUTE IMMEDIATE 'GRANT SYSBACKUP TO ' || v_username;");
lines.add("EXECUTE IMMEDIATE 'GRANT CONNECT TO ' || v_username;");

// Prints the error text and then re-raises it, so the block still fails instead of hiding the
// error.
lines.add("EXCEPTION WHEN OTHERS");
lines.add("          THEN");
lines.add("          DBMS_OUTPUT.PUT_LINE('An error occurred: ' || SQLERRM);");
lines.add("          RAISE;");
lines.add("END;");
// A slash on its own line runs the preceding PL/SQL block in SQL*Plus-style tools.
lines.add("/");
lines.add("exit;");

            // Writes UTF-8 and ends each line with the platform separator through newLine.
            try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(scriptPath), StandardCharsets.UTF_8)) {
                for (String line : lines) {
                    writer.write(line);
                    writer.newLine();
                }
            } catch (IOException e) {
                throw new RuntimeException("Failed to create sql script to create sysbackup user.", e);
            }
        }

        return scriptPath;
    }
}
