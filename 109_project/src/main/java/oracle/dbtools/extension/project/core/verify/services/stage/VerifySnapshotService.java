/*
 * Checks that each SQL or PL/SQL source file under the project's src/database folder has a
 * loadable snapshot whose name, type, schema and hash are all set. doTest lists the files with
 * those extensions recursively and hands them to processFiles, which adds one ERROR message per
 * problem and returns true when any was found; doTest inverts that into its pass result. Files in
 * a readable folder under apex_apps are skipped with a hidden message, and any exception during
 * the walk fails the test.
 */
package oracle.dbtools.extension.project.core.verify.services.stage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Pattern;

import oracle.dbtools.extension.project.commands.stage.objectclasses.SrcSnapShot;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;

import org.apache.commons.io.FileUtils;

public class VerifySnapshotService implements VerifyServiceInterface {

    /**
     * Extensions given to the commons-io listing, matched without the leading dot.
     */
    String[] fileTypes = new String[] {"sql", "pks", "pkb", "pls"};
    boolean DEBUG = false;

    /**
     * Matched with find() against a file's parent path, so any parent such as
     * src/database/apex_apps/f100/readable matches.
     */
    Pattern apex_yaml_pattern = Pattern.compile(".*\\/apex_apps\\/.*\\/readable");

    @Override
    public String getName() {
        return "verifysnapshot";
    }
    @Override
    public String getGroup() {
        return "snapshot";
    }

    /**
     * Returns true when at least one problem was found; a directory in the input is listed
     * recursively and processed by a nested call.
     */
    private boolean processFiles(Collection<File> files) {
        SrcSnapShot snap;
        boolean error = false;
        Collection<File> subfiles = new ArrayList<File>();
        for (File file : files) {
            if (file.isDirectory()) {
                error = processFiles(FileUtils.listFiles(file, fileTypes, true));
                
            } else {
                if (apex_yaml_pattern.matcher(file.getParent()).find()) {
                    addMessage( MessageLevel.HIDDEN, "SKIPPING_FILE", "file", file );
                    continue;
                }
                try {
                    // The four field checks below run only after a snapshot has loaded, and each
                    // adds its own message, so one file can report several errors.
                    snap = SrcSnapShot.loadSnapShot(file);
                    // A missing snapshot is reported as an error and sets the flag, so on its own
                    // it fails the test.
                    if (snap == null) {
                        addMessage( MessageLevel.ERROR, "NO_SNAPSHOT", "file", file );
                        error = true;
                        continue;
                    }
                } catch (IOException e) {
                    addMessage( MessageLevel.ERROR, "LOAD_SNAPSHOT_FAILED\n" + e.getMessage(), "file", file );
                    error = true;
                    continue;
                }

                if (snap.getName() == null) {
                    addMessage( MessageLevel.ERROR, "NULL_NAME", "file", file );
                    error = true;
                }

                if (snap.getType() == null) {
                    addMessage( MessageLevel.ERROR, "NULL_TYPE", "file", file );
                    error = true;
                }

                if (snap.getSchemaName() == null) {
                    addMessage( MessageLevel.ERROR, "NULL_SCHEMA", "file", file );
                    error = true;
                }

                if (snap.getHash() == null) {
                    addMessage( MessageLevel.ERROR, "NULL_HASH", "file", file );
                    error = true;
                }
            }
        }
        // The success note is added only when this call found no problems.
        if (!error) {
            addMessage( MessageLevel.INFO, "Snapshot validation found no issues." );
        }
        return error;
    }

    @Override
    public boolean doTest(HashMap<String,Object> params) {
        try {
            Path project = ProjectConfig.getCurrentWorkingProjectRoot();
            // Only files under <project root>/src/database are checked.
            Path root = project.resolve("src").resolve("database");
            // processFiles reports whether errors were found; the test passes when none were
            return !processFiles(FileUtils.listFiles(root.toFile(), fileTypes, true));
        } catch (Exception e) {
            // Any exception fails the test, with its message and the exception attached to the
            // report.
            addMessage( MessageLevel.ERROR, e.getMessage(), "exception", e);
            return false;
        }
    }

    
}
