/*
 * Writes RMAN command scripts to disk and wraps each file path in an RMANScript. One method copies
 * a script held in a database CLOB to a path the caller gives, overwriting any file there. The
 * others build fixed scripts under a scripts directory, and each writes its file only when no file
 * of that name exists yet, so an existing file is reused unchanged. The fixed scripts write the
 * channel library, wallet location and credential alias as the literal tokens &1, &2 and &3, not
 * as real values.
 */
package oracle.dbtools.extension.rcv.controllers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.extension.rcv.models.RMANScript;

public class RMANScriptFactory {
    /**
     * The generate methods join these file names onto the scripts directory; the CLOB method does
     * not use them and takes a full path instead.
     */
    public static final String ARCHIVED_REDO_LOG_BACKUP = "backup_archived_redo_logs.rman";
    public static final String CONTROLFILE_BACKUP = "backup_controlfile.rman";
    public static final String INCREMENTAL_BACKUP = "incremental_backup.rman";
    public static final String REGISTER_DATABASE = "register_database.rman";
    public static final String SPFILE_BACKUP = "backup_spfile.rman";

    private static final Map<String, String> md5sums = Map.of(
            "backup_controlfile.rman", "5f3d18c1f96ccc4746a2b35ca680eeb2",
            "register_database.rman", "c5debdd02ffacec1db49a3ac1a2daab9",
            "backup_spfile.rman", "4dc71ea1128608266cb0412b91fd5e91"
    );
    
    
    /**
     * Streams the CLOB into scriptPath in chunks of 8192 chars. FileWriter truncates any existing
     * file, so unlike the fixed scripts this method always replaces the content. A read or write
     * failure propagates as SQLException or IOException, and no RMANScript is returned.
     */
    public static RMANScript generateScriptFromClob(String scriptPath, Clob content) throws IOException, SQLException {
        try (Reader reader = content.getCharacterStream();
             FileWriter writer = new FileWriter(scriptPath)) {
            // read from the clob and write the content to a file
            char[] buffer = new char[8192];
            int bytesRead;
            // read returns the number of chars it filled, or -1 at the end. Only that many chars
            // are written, so a final short chunk of, say, 100 chars does not copy stale buffer
            // contents.
            while ((bytesRead = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, bytesRead);
            }
        }
        // The script object is built after the try block, so both streams are closed and the file
        // is flushed before it refers to the file.
        return new RMANScript(scriptPath);
    }

    public static RMANScript generateRegisterDatabaseScript(final String scriptsDirectory) throws IOException {
        // For the directory /scripts this gives /scripts/register_database.rman where the
        // separator is /.
        final String scriptPath = String.join(File.separator, scriptsDirectory, REGISTER_DATABASE);
        File script = new File(scriptPath);
        // An existing file is kept as it is, even if its text differs from what this method would
        // write.
        if (!script.exists()) {
            try (FileWriter fWriter = new FileWriter(scriptPath)) {
                fWriter.write("register database;");
            }
        }
        return new RMANScript(scriptPath);
    }

    public static RMANScript generateIncrementalBackupScript(final String scriptsDirectory, int channels) throws IOException {
        final String scriptPath = String.join(File.separator, scriptsDirectory, INCREMENTAL_BACKUP);
        File script = new File(scriptPath);
        // The channel count shapes only a newly written file; once the file exists, a later call
        // with a different count returns the old script.
        if (!script.exists()) {
            try (FileWriter fWriter = new FileWriter(scriptPath)) {
                fWriter.write("set echo on;\n");
                fWriter.write("SET COMPRESSION ALGORITHM 'low' AS OF RELEASE 'DEFAULT' OPTIMIZE FOR LOAD TRUE;\n");
                fWriter.write("show all;\n");
                fWriter.write("RUN\n");
                fWriter.write("{\n");
                fWriter.write("configure encryption for database ON;\n");
                // Writes one ALLOCATE line per channel, numbered from zero: channels = 2 writes T0
                // and T1, and zero or a negative count writes no ALLOCATE line.
                for (int i = 0; i < channels; i++) {
                    String allocateChannel = String.format("ALLOCATE CHANNEL 'T%d' DEVICE TYPE 'SBT_TAPE' PARMS \"SBT_LIBRARY=%s, ENV=(RA_WALLET='location=file:%s credential_alias=%s',RA_FORMAT=TRUE)\";\n",
                            i, "&1", "&2", "&3");
                    fWriter.write(allocateChannel);
                }
                // The backup tag is written as the literal token &4, like the channel parameters.
                fWriter.write(String.format("BACKUP TAG '%s' CUMULATIVE INCREMENTAL LEVEL 1  FILESPERSET 1  SECTION SIZE 64G DATABASE  PLUS ARCHIVELOG  FILESPERSET 1 NOT BACKED UP ;\n", "&4"));
                fWriter.write("}");
            }
        }
        return new RMANScript(scriptPath);
    }

    public static RMANScript generateArchivedRedoLogsBackupScript(final String scriptsDirectory) throws IOException {
        final String scriptPath = String.join(File.separator, scriptsDirectory, ARCHIVED_REDO_LOG_BACKUP);
        File script = new File(scriptPath);
        // Follows the same create-once rule as the other fixed scripts, with a single channel T0.
        if (!script.exists()) {
            try (FileWriter fWriter = new FileWriter(scriptPath)) {
                fWriter.write("RUN {\n");
                fWriter.write(String.format("ALLOCATE CHANNEL 'T0' DEVICE TYPE 'SBT_TAPE' PARMS \"SBT_LIBRARY=%s, ENV=(RA_WALLET='location=file:%s credential_alias=%s',RA_FORMAT=TRUE)\";\n",
                                             "&1", "&2", "&3"));
                fWriter.write("BACKUP AS BACKUPSET ARCHIVELOG ALL NOT BACKED UP  FILESPERSET 1;\n");
                fWriter.write("}\n");
            }
        }
        return new RMANScript(scriptPath);
    }

    public static RMANScript generateControlFileBackupScript(final String scriptsDirectory) throws IOException {
        final String scriptPath = String.join(File.separator, scriptsDirectory, CONTROLFILE_BACKUP);
        File script = new File(scriptPath);
        if (!script.exists()) {
            try (FileWriter fWriter = new FileWriter(scriptPath)) {
                // This setting is written before the RUN block, outside the channel allocation.
                fWriter.write("CONFIGURE CONTROLFILE AUTOBACKUP ON;\n");
                fWriter.write("RUN {\n");
                fWriter.write(String.format("ALLOCATE CHANNEL 'T0' DEVICE TYPE 'SBT_TAPE' PARMS \"SBT_LIBRARY=%s, ENV=(RA_WALLET='location=file:%s credential_alias=%s',RA_FORMAT=TRUE)\";\n",
                                             "&1", "&2", "&3"));
                fWriter.write("BACKUP CURRENT CONTROLFILE;\n");
                fWriter.write("}\n");
            }
        }
        return new RMANScript(scriptPath);
    }

    public static RMANScript generateSpfileBackupScript(final String scriptsDirectory) throws IOException {
        final String scriptPath = String.join(File.separator, scriptsDirectory, SPFILE_BACKUP);
        File script = new File(scriptPath);
        if (!script.exists()) {
            try (FileWriter fWriter = new FileWriter(scriptPath)) {
                fWriter.write("RUN {\n");
                fWriter.write(String.format("ALLOCATE CHANNEL 'T0' DEVICE TYPE 'SBT_TAPE' PARMS \"SBT_LIBRARY=%s, ENV=(RA_WALLET='location=file:%s credential_alias=%s',RA_FORMAT=TRUE)\";\n",
                                             "&1", "&2", "&3"));
                fWriter.write("BACKUP SPFILE;\n");
                fWriter.write("}\n");
            }
        }
        return new RMANScript(scriptPath);
    }
}
