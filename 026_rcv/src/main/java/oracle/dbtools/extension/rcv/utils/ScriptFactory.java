/*
 * Writes the fixed RMAN and SQL scripts used by the workflows into a caller-chosen directory and
 * hands back their paths. Each generator joins the directory with the file name from `Script`,
 * then decides whether to write. Most generators rewrite the file when it is missing or its MD5
 * differs from the expected value, via `shouldCreateScript`. The archived-log and spfile
 * generators only check that the file exists, and `generateScriptFromClob` always overwrites.
 * Every RMAN generator returns an `RMANScript` for the same path whether or not it wrote anything.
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
import oracle.dbtools.extension.rcv.workflows.Result;

/**
 * Generates workflow scripts to a specified directory
 */
public class ScriptFactory {

    /**
     * Each constant pairs a file name with the expected MD5 of the text its generator writes. If
     * you change any generated text, you must update the matching checksum. Otherwise the written
     * file never matches, and `shouldCreateScript` rewrites it on every call.
     */
    public enum Script {
        ARCHIVED_REDO_LOG_BACKUP("backup_archived_redo_logs.rman", ""),
        CONTROLFILE_BACKUP("backup_controlfile.rman", "94a42fbc596cd02d5bfd6719d4a6b861"),
        CREATE_SYSBACKUP("create_sysbackup_user.sql", "13cbe98d8d540df930d5968f508f9e68"),
        REGISTER_DATABASE("register_database.rman", "76ae5ca3511aeff791c858dbbbf459a6"),
        SPFILE_BACKUP("backup_spfile.rman", "4dc71ea1128608266cb0412b91fd5e91"),
        SHOW_ENCRYPTION("show_encryption.rman","b26080a835790ed1d2974fa1a1703901");

        private String scriptName;
        /**
         * Compared with plain `String.equals` against the digest returned by `Utils.getMD5Sum`, so
         * the format and letter case must match exactly.
         */
        private String md5sum;

        Script(String scriptName, String md5sum) {
            this.scriptName = scriptName;
            this.md5sum = md5sum;
        }
    }

    /**
     * Create a script if there is no script or
     * if the existing script does not match the checksum
     * @param script
     * @param scriptsDirectory
     * @return a boolean to be used to create the script
     */
    public static boolean shouldCreateScript(Script script, String scriptsDirectory) {
        String scriptPath = String.join(File.separator, scriptsDirectory, script.scriptName);
        File scriptFile = new File(scriptPath);
        try {
            // The check short-circuits, so a missing file returns true without hashing. For an
            // existing file, any digest that differs from `md5sum` returns true and the file is
            // overwritten. An empty expected checksum therefore never matches an existing file.
            return !scriptFile.exists() || !Utils.getMD5Sum(scriptPath).equals(script.md5sum);
        } catch (NoSuchAlgorithmException | IOException e) {
            return true; //if we can't get and compare the md5sum, re-write the script
        }
    }

    /**
     * Writes an RMAN script from the given CLOB content
     * @param scriptPath the script path to write to
     * @param content the script content
     * @return an RMANScript object
     */
    public static RMANScript generateScriptFromClob(String scriptPath, Clob content) throws IOException, SQLException {
        // The parent directories are created first because `FileWriter` fails when the directory
        // does not exist.
        Utils.createParentDirectoryForFile(scriptPath);
        // The reader is closed along with the writer, whether or not the copy succeeds.
        // FileWriter uses the platform default charset, unlike the UTF-8 writer used for the
        // sysbackup script.
        try (Reader reader = content.getCharacterStream();
             FileWriter writer = new FileWriter(scriptPath)) {
            // The copy runs in chunks of up to 8192 chars, so a large CLOB is never held whole in
            // memory. `bytesRead` counts chars, not bytes.
            char[] buffer = new char[8192];
            int bytesRead;
            while ((bytesRead = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, bytesRead);
            }
        }
        // No checksum or existence check happens here: the file is always overwritten.
        // `IOException` and `SQLException` reach the caller unwrapped, unlike in the other
        // generators.
        return new RMANScript(scriptPath);
    }


    /**
     * Generates an RMAN script to register the database
     * @param scriptsDirectory
     * @return an RMANScript object
     */
    public static RMANScript generateRegisterDatabaseScript(String scriptsDirectory) {
        String scriptPath = String.join(File.separator, scriptsDirectory, Script.REGISTER_DATABASE.scriptName);
        // When the file exists with the expected checksum, nothing is written and the existing
        // file is reused.
        if(shouldCreateScript(Script.REGISTER_DATABASE, scriptsDirectory)) {
            Utils.createParentDirectoryForFile(scriptPath);
            try (FileWriter fWriter = new FileWriter(scriptPath)) {
                fWriter.write("set event for resync_option to 2;\n");
                fWriter.write("register database;\n");
            } catch (IOException e) {
                // The `IOException` is wrapped by `Result` with the script path, so the caller
                // learns which file failed.
                throw Result.fileWriteException(scriptPath, e);
            }
        }

        return new RMANScript(scriptPath);
    }

    /**
     * Generates RMAN script to backup all archived logs
     * @param scriptsDirectory
     * @return an RMANScript object
     */
    public static RMANScript generateArchivedRedoLogsBackupScript(String scriptsDirectory) {
        String scriptPath = String.join(File.separator, scriptsDirectory, Script.ARCHIVED_REDO_LOG_BACKUP.scriptName);
        File script = new File(scriptPath);
        // This script is written only when missing and its checksum is never checked.
        if(!script.exists()) {
            Utils.createParentDirectoryForFile(scriptPath);
            try (FileWriter fWriter = new FileWriter(scriptPath)) {
                fWriter.write("RUN {\n");
                // The `%s` slots are filled with the literal text `&1`, `&2` and `&3`. The written
                // line therefore holds positional substitution variables for the SBT library, the
                // wallet location and the credential alias, in that order.
                fWriter.write(String.format("ALLOCATE CHANNEL 'T0' DEVICE TYPE 'SBT_TAPE' PARMS \"SBT_LIBRARY=%s, ENV=(RA_WALLET='location=file:%s credential_alias=%s',RA_FORMAT=TRUE)\";\n", "&1", "&2", "&3"));
                fWriter.write("BACKUP AS BACKUPSET ARCHIVELOG ALL NOT BACKED UP  FILESPERSET 1;\n");
                fWriter.write("}\n");
            } catch (IOException e) {
                throw Result.fileWriteException(scriptPath, e);
            }
        }
        return new RMANScript(scriptPath);
    }

    /**
     * Generates an RMAN script to backup the controlfile
     * @param scriptsDirectory
     * @return an RMANScript object
     */
    public static RMANScript generateControlFileBackupScript(String scriptsDirectory) {
        String scriptPath = String.join(File.separator, scriptsDirectory, Script.CONTROLFILE_BACKUP.scriptName);
        if(shouldCreateScript(Script.CONTROLFILE_BACKUP, scriptsDirectory)) {
            Utils.createParentDirectoryForFile(scriptPath);
            try(FileWriter fWriter = new FileWriter(scriptPath)) {
                // The written text, including every newline, must match the `CONTROLFILE_BACKUP`
                // checksum byte for byte, or the file is rewritten on each call.
                fWriter.write("SET EVENT FOR RESYNC_OPTION TO 2;\n");
                fWriter.write("SET ENCRYPTION ON;\n");
                fWriter.write("RUN {\n");
                fWriter.write(String.format("ALLOCATE CHANNEL 'T0' DEVICE TYPE 'SBT_TAPE' PARMS \"SBT_LIBRARY=%s, ENV=(RA_WALLET='location=file:%s credential_alias=%s',RA_FORMAT=TRUE)\";\n", "&1", "&2", "&3"));
                fWriter.write("BACKUP CURRENT CONTROLFILE;\n");
                fWriter.write("}\n");
            } catch (IOException e) {
                throw Result.fileWriteException(scriptPath, e);
            }
        }
        return new RMANScript(scriptPath);
    }

    /**
     * Backup spfile script
     * @param scriptsDirectory
     * @return an RMANScript object
     */
    public static RMANScript generateSpfileBackupScript(String scriptsDirectory) {
        String scriptPath = String.join(File.separator, scriptsDirectory, Script.SPFILE_BACKUP.scriptName);
        File script = new File(scriptPath);
        // Only existence is tested here, so an existing file with this name is reused as is,
        // whatever its content.
        if(!script.exists()) {
            Utils.createParentDirectoryForFile(scriptPath);
            try (FileWriter fWriter = new FileWriter(scriptPath)) {
                fWriter.write("RUN {\n");
                fWriter.write(String.format("ALLOCATE CHANNEL 'T0' DEVICE TYPE 'SBT_TAPE' PARMS \"SBT_LIBRARY=%s, ENV=(RA_WALLET='location=file:%s credential_alias=%s',RA_FORMAT=TRUE)\";\n", "&1", "&2", "&3"));
                fWriter.write("BACKUP SPFILE;\n");
                fWriter.write("}\n");
            } catch (IOException e) {
                throw Result.fileWriteException(scriptPath, e);
            }
        }
        return new RMANScript(scriptPath);
    }

    /**
     * Generates an RMAN script to show the encryption
     * @param scriptsDirectory
     * @return an RMANScript object
     */
    public static RMANScript generateShowEncryptionRMANScript(String scriptsDirectory) {
        String scriptPath = String.join(File.separator, scriptsDirectory, Script.SHOW_ENCRYPTION.scriptName);
        // Same checksum-driven rewrite as the control file script, using `SHOW_ENCRYPTION`'s
        // checksum.
        if(shouldCreateScript(Script.SHOW_ENCRYPTION, scriptsDirectory)) {
            Utils.createParentDirectoryForFile(scriptPath);
            try(FileWriter fWriter = new FileWriter(scriptPath)) {
                fWriter.write("RUN {\n");
                fWriter.write("show encryption for database;\n");
                fWriter.write("}\n");
            }catch (IOException e) {
                throw Result.fileWriteException(scriptPath, e);
            }
        }
        return new RMANScript(scriptPath);
    }

    /**
     * Generates the create sysbackup sql script
     * @param scriptsDirectory
     * @return the script path
     */
    public static String generateCreateSysbackupScript(String scriptsDirectory) {
        // This method returns the plain path instead of an `RMANScript` because the output is a
        // SQL script, not an RMAN one.
        String scriptPath = String.join(File.separator, scriptsDirectory, Script.CREATE_SYSBACKUP.scriptName);
        if(shouldCreateScript(Script.CREATE_SYSBACKUP, scriptsDirectory)) {
            Utils.createParentDirectoryForFile(scriptPath);
            List<String> lines = new ArrayList<>();
            lines.add("DECLARE");
            lines.add("v_db_unique_name    VARCHAR(30);");
            lines.add("v_username          VARCHAR(128);");
            lines.add("v_user_exists       NUMBER := 0;");
            lines.add("v_is_multitenant    VARCHAR2(3) := 'NO';");
            // The embedded `\n` plus the `newLine()` call below put a blank line after `BEGIN`.
            // This is part of the bytes that the `CREATE_SYSBACKUP` checksum covers.
            lines.add("BEGIN\n");
            lines.add("SELECT UPPER(db_unique_name) INTO v_db_unique_name FROM v$database;");
            // `&&db_unique_name`, `&&username` and `&&password` are substitution variables; the
            // double ampersand lets each value be reused without prompting again. The guard raises
            // -20001 when the script runs against a database whose unique name differs, compared
            // case-insensitively.
            lines.add("IF v_db_unique_name != UPPER('&&db_unique_name')");
            lines.add("THEN");
            lines.add("     RAISE_APPLICATION_ERROR(-20001, 'DB_UNIQUE_NAME does not match');");
            lines.add("END IF;");
            // A nonzero row count in `V$PDBS` marks a multitenant database, and there the user is
            // created as a common user. For example, `rcvuser` becomes `c##rcvuser`.
            lines.add("SELECT DECODE(COUNT(*), 0, 'NO', 'YES') INTO v_is_multitenant FROM V$PDBS;");
            lines.add("IF v_is_multitenant = 'YES' THEN v_username := 'c##' || '&&username';");
            lines.add("ELSE v_username := '&&username';");
            lines.add("END IF;");
            // The lookup compares against `UPPER(v_username)`. An existing user therefore gets its
            // password reset instead of failing on `CREATE USER`.
            lines.add("SELECT COUNT(*) INTO v_user_exists FROM ALL_USERS WHERE USERNAME = UPPER(v_username);");
            lines.add("IF v_user_exists > 0 THEN");
            lines.add("\tEXECUTE IMMEDIATE 'ALTER USER ' || v_username || ' IDENTIFIED BY \"&&password\"';");
            lines.add("ELSE");
            lines.add("EXECUTE IMMEDIATE 'CREATE USER ' || v_username || ' IDENTIFIED BY \"&&password\"';");
            lines.add("END IF;");
            lines.add("EXECUTE IMMEDIATE 'GRANT SYSBACKUP TO ' || v_username;");
            lines.add("EXECUTE IMMEDIATE 'GRANT CONNECT TO ' || v_username;");
            // The handler prints `SQLERRM` and then re-raises, so the script still ends in error
            // for the caller to detect.
            lines.add("EXCEPTION WHEN OTHERS");
            lines.add("          THEN");
            lines.add("          DBMS_OUTPUT.PUT_LINE('An error occurred: ' || SQLERRM);");
            lines.add("          RAISE;");
            lines.add("END;");
            // The slash runs the PL/SQL block and `exit` ends the session, so the script can run
            // unattended.
            lines.add("/");
            lines.add("exit;");

            // The file is written as UTF-8, but `newLine()` uses the platform line separator. The
            // file's bytes, and so its MD5, therefore depend on the platform the file was written
            // on.
            try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(scriptPath), StandardCharsets.UTF_8)) {
                for (String line : lines) {
                    writer.write(line);
                    writer.newLine();
                }
            } catch (IOException e) {
                // As in the other generators, a write failure is rethrown through `Result` with
                // the path attached.
                throw  Result.fileWriteException(scriptPath, e);
            }
        }
        return scriptPath;
    }
}
