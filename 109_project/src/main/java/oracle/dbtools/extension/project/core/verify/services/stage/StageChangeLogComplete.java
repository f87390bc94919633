/*
 * Checks that every SQL or PL/SQL source file under src/database is named in the project's stage
 * changelog, or, in release mode, in either the stage or the code changelog. doTest reads the
 * stage.softObjectIsolation setting, then resolves and checks the changelog files and stores them
 * in static fields. Only after that does it hand the recursive file listing to processFiles, which
 * reads those fields. Results go out through addMessage: one ERROR with the gathered text, or one
 * INFO when nothing is missing.
 */
package oracle.dbtools.extension.project.core.verify.services.stage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Pattern;

import oracle.dbtools.extension.project.commands.verify.utils.VerifyUtils;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;

import org.apache.commons.io.FileUtils;

public class StageChangeLogComplete implements VerifyServiceInterface {
    /**
     * Matched with find against a file's parent directory, so a file whose parent path is, for
     * example, /p/src/database/apex_apps/f100/readable is skipped rather than checked.
     */
    private static final Pattern apex_yaml_pattern = Pattern.compile(".*\\/apex_apps\\/.*\\/readable");
    /**
     * Extensions handed to FileUtils.listFiles, which expects them without the leading dot.
     */
    private static final String[] fileTypes = {"sql", "pks", "pkb", "pls"};
    /**
     * Set by doTest and read by processFiles; codeCl is only assigned and only read in release
     * mode.
     */
    private static File codeCl;
    private static File stageCl;
    /**
     * Holds the setting for the current run; only "change" and "release" pass the preliminary
     * checks, and processFiles branches on the same value.
     */
    private String softObjectIsolation = "";

    @Override
    public String getName() {
        return "StageChangeLogComplete";
    }

    @Override
    public String getGroup() {
        return "Stage";
    }

    @Override
    public boolean doTest(HashMap<String, Object> params) {
        try {
            StringBuilder message = new StringBuilder();
            softObjectIsolation = ProjectSettings.getSettingAsString("stage.softObjectIsolation");
            Path projectRoot = ProjectConfig.getCurrentWorkingProjectRoot();
            // Check that the required changelog files exist
            boolean preProcessError = false;
            // Change mode needs only the stage changelog, while release mode needs both; a missing
            // one is reported before any source file is scanned.
            if (softObjectIsolation.equals("change")) {
                stageCl = Paths.get(VerifyUtils.makeStageClog(projectRoot).toString()).toFile();
                if (!stageCl.exists()) {
                    preProcessError = true;
                    message.append("stage.changelog file not found: \n").append(projectRoot.relativize(stageCl.toPath()));
                }
            } else if (softObjectIsolation.equals("release")) {
                codeCl = Paths.get(VerifyUtils.makeCodeClog(projectRoot).toString()).toFile();
                stageCl = Paths.get(VerifyUtils.makeStageClog(projectRoot).toString()).toFile();
                if (!stageCl.exists()) {
                    preProcessError = true;
                    message.append("stage.changelog file not found: \n").append(projectRoot.relativize(stageCl.toPath()));
                }
                if (!codeCl.exists()) {
                    preProcessError = true;
                    message.append("code.changelog file not found: \n").append(projectRoot.relativize(codeCl.toPath()));
                }
            } else {
                preProcessError = true;
                message.append("softObjectIsolation config property has an invalid value");
            }
            // Stopping here keeps processFiles from reading a changelog file that does not exist.
            if (preProcessError) {
                addMessage(VerifyServiceInterface.MessageLevel.ERROR, message.toString());
                return false;
            }

            // Prepare Directory
            Path root = projectRoot.resolve("src").resolve("database");
            boolean processError = processFiles(FileUtils.listFiles(root.toFile(), StageChangeLogComplete.fileTypes, true), message);

            if (processError) {
                addMessage(VerifyServiceInterface.MessageLevel.ERROR, message.toString());
                return false;
            } else {
                addMessage(VerifyServiceInterface.MessageLevel.INFO, "Stage Changelog validation found no issues.");
                return true;
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable changelog, becomes one ERROR carrying the
            // exception and makes the check fail.
            addMessage(VerifyServiceInterface.MessageLevel.ERROR, e.getMessage(), "exception", e);
            return false;
        }
    }

    /**
     * Returns true when at least one file is absent from the changelogs; each miss adds one line
     * to message, naming the file relative to the project root.
     */
    private boolean processFiles(Collection<File> files, StringBuilder message) throws IOException {
        // Get the files and iterate over them
        boolean processError = false;
        for (File file : files) {
            // A directory entry is replaced by its own recursive listing, and the result for that
            // listing is returned.
            if (file.isDirectory()) {
                return processFiles(FileUtils.listFiles(file, StageChangeLogComplete.fileTypes, true), message);
            }
            if (apex_yaml_pattern.matcher(file.getParent()).find()) {
                addMessage(VerifyServiceInterface.MessageLevel.HIDDEN, "SKIPPING_FILE", "file", file);
                continue;
            }
            Path fileRelativePath = ProjectConfig.getCurrentWorkingProjectRoot().relativize(file.toPath());
            if (softObjectIsolation.equals("release")) {
                // The changelogs are read whole and searched for the bare file name as plain text,
                // so the directory part of the path plays no part: src/database/tables/emp.sql
                // counts as listed if emp.sql appears anywhere in either file.
                if (!FileUtils.readFileToString(StageChangeLogComplete.stageCl, StandardCharsets.UTF_8).contains(file.getName())
                        && !FileUtils.readFileToString(StageChangeLogComplete.codeCl, StandardCharsets.UTF_8).contains(file.getName())) {
                    message.append("File not found in any changelog : ").append(fileRelativePath).append("\n");
                    processError = true;
                }
            } else if (softObjectIsolation.equals("change")) {
                // Change mode looks only in the stage changelog.
                if (!FileUtils.readFileToString(StageChangeLogComplete.stageCl, StandardCharsets.UTF_8).contains(file.getName())) {
                    message.append("File not found in stage.changelog : ").append(fileRelativePath).append("\n");
                    processError = true;
                }
            }
        }
        return processError;
    }
}
