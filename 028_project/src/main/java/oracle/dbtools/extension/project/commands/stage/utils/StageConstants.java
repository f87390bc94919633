package oracle.dbtools.extension.project.commands.stage.utils;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.dbtools.extension.project.commands.UtilMessages;
import oracle.dbtools.extension.project.commands.export.DbmsMetadata;
import oracle.dbtools.extension.project.commands.stage.StageMessages;
import oracle.dbtools.extension.project.commands.stage.objectclasses.DbDiffObject;
import oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.ChangelogGenerationException;
import oracle.dbtools.extension.project.core.exceptions.CreateFileException;
import oracle.dbtools.extension.project.core.exceptions.StageProcessException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.opm.utils.ConsoleColors;
import oracle.dbtools.extension.project.core.utils.Format;
import oracle.dbtools.extension.project.core.utils.GitUtils;
import oracle.dbtools.extension.project.core.utils.ProjectFileUtils;
import oracle.dbtools.extension.project.core.utils.ProjectUtils;
import oracle.dbtools.extension.project.core.utils.XMLFormatter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.jgit.api.Git;

/**
 * Constants and shared helper methods used by the stage command.
 */

public class StageConstants {
    
    public static final String ADD = "ADD";
    public static final String MODIFY = "MODIFY";
    public static final String DELETE = "DELETE";
    
    /**
     * Regex, not a literal: matches the rest of any changeset line that ends in
     * stripComments:false, so those lines can be ignored when comparing files.
     */
    public static final String CHANGESET_STRIP_COMMENTS_FALSE = "-- changeset.*stripComments:false";
    public static final String SNAPSHOT = "-- sqlcl_snapshot";

    /** Liquibase formatted sql changelog file header
     */
    protected static final String LIQUIBASE_FORMATTED_SQL = "-- liquibase formatted sql";
    /** Changeset start tag
     */
    protected static final String CHANGESET = "-- changeset ";
    /** Liquibase stripComments flag
     * as it stands sqlcl is much better choosing between stripping comments correctly compared to
     * liquibase hence set to false
     */
    protected static final String STRIP_COMMENTS = " stripComments:false ";
    /** logical file path for liquibase reporting
     */
    protected static final String LOGICAL_FILE_PATH = " logicalFilePath:";
    /** Snapshot marker
     */
    protected static final String SQLCL_SNAPSHOT = "-- sqlcl_snapshot ";
    /** End of changes marker for xml changelogs */
    protected static final String ENDXML = "<!--CHANGES-->";
    /** End of changes marker for sql changelogs */
    protected static final String ENDSQL = "--CHANGES";
    /** Changeset runAlways attribute */
    protected static final String RUNALWAYS = " runAlways:";
    /** Changeset runOnChange attribute */
    protected static final String RUNONCHANGE = " runOnChange:";
    /** Changeset failOnError attribute */
    protected static final String FAILONERROR = " failOnError:";
    /**Place holder for user to update the schemas(replaced in sync) */
    protected static final String SCHEMAS = "%SCHEMAS%";
    /**Place holder for user to update the APex app latest pages version(User change it as per their version) */
    protected static final String CURRENT_VERSION = "%CURRENT_VERSION%";
    
    // These are constants are used to support export settings being overriden in setup  
    
    protected static final String APEX = "APEX";
    protected static final String ORDS = "ORDS";
    
    /** Export emitSchema setting
     */
    protected static final String EMIT_SCHEMA = "export.setTransform.emitSchema";
    /** Export tablespace setting
     */
    protected static final String TABLESPACE = "export.setTransform.tablespace";
    /** Export segmentAttributes setting
     */
    protected static final String SEGMENT_ATTRIBUTES = "export.setTransform.segmentAttributes";
    /** Export storage setting
     */
    protected static final String STORAGE = "export.setTransform.storage";
    /** Export refConstraints setting
     */
    protected static final String REF_CONSTRAINTS = "export.setTransform.refConstraints";
    /** Export constraintsAsAlters setting
     */
    protected static final String CONSTRAINTS_AS_ALTERS = "export.setTransform.constraintsAsAlters";
    /** Export constraints setting
     */
    protected static final String CONSTRAINTS= "export.setTransform.constraints";
    /**Closing tag of an xml changelog */
    protected static final String DATABASE_CHANGE_LOG = "</databaseChangeLog>";
    
    //Exclusion variables 
    protected static final ArrayList<String> excludedSchemas = new ArrayList<>();
    /**
     * Shared mutable static state: every caller sees and changes the same maps and lists.
     */
    protected static final HashMap<String, List<String>> excludedObjects = new HashMap<>();
    protected static final HashMap<String, List<String>> excludedApexs = new HashMap<>();
    protected static final ArrayList<String> excludedOrds = new ArrayList<>();
    
    private StageConstants() {
        
    }

    public static Path getDiffPath(String objPath, String schema, String type, String fileName) {
        return Paths.get(objPath, schema.toLowerCase(), ObjectTypes.plural(type).toLowerCase(),
                fileName.toLowerCase());
    }

    public static void debugMessageWithPrettySxmlFormat(String branchSxml, String masterSxml, String alterDdl) {

        try {
            boolean ignoreDeclaration=true;
            GeneralMessages.debugMessage(StageMessages.format("CAN_NOT_GET_ALTER_DDL_DBEUG",
                    XMLFormatter.prettyFormat(branchSxml, "UTF-8", ignoreDeclaration),
                    XMLFormatter.prettyFormat(masterSxml, "UTF-8", ignoreDeclaration), alterDdl));
        } catch (Exception e) {
            GeneralMessages.debugException(e);
        }
     
    }
    
    public static Connection getConnection() throws ChangelogGenerationException{
        Connection conn = ProjectUtils.getConnection(ProjectConfig.getCurrentContext(), false);
        if (null == conn) {
            throw new ChangelogGenerationException(StageMessages.getString("BAD_CONNECTION"));
        }
        return conn;
    }

    public static String applyFormatting(String statement) {
        // Statements over one million characters skip formatting and are returned as they are.
        if (1000000 < statement.length()) {
            return statement;
        }
        return Format.format(statement);
    }

    public static String getChangeEnd() {
        if (isSqlStage()) {
            return ENDSQL;
        }
        return ENDXML;
    }
    
    /**
     * Removes three trailing newlines from the input; otherwise the input is returned unchanged
     * @param input the text to clean
     * @return The cleaned string.
     */
    public static String cleanInput(String input) {
        // Strips exactly three trailing newlines or nothing at all. For example, "a\n\n\n\n"
        // becomes "a\n", while "a\n\n" is returned unchanged.
        if (input == null || input.isEmpty()) {
            return input;
        }
        String cleaned = input;
        int removed = 0;
        // Remove the trailing newlines, preserving newlines inside the text
        for (int i = 0; i < 3; i++) {
            if (cleaned.endsWith("\n")) {
                cleaned = cleaned.substring(0, cleaned.length() - 1);
                removed++;
            }
        }
        if (removed == 3) {
            return cleaned;
        } else {
            return input;
        }
    }
    
    /**
     * Takes the raw sql as input and returns the line hash
     *
     * @param data metadata DDL sql as a String
     * @return Line hash as a String
     * @throws StageProcessException thrown from generateHash().
     */
    public static String getSha1fromString(final String data) throws StageProcessException {
        String ddl;
        // Only the text before the first snapshot marker is hashed, so edits after the marker do
        // not change the hash.
        if (data != null && data.contains(SNAPSHOT)) {
            ddl = data.substring(0, data.indexOf(SNAPSHOT));
            ddl = cleanInput(ddl);
        } else {
            ddl = data;
        }
        try {
            return DbmsMetadata.generateHash(ddl);
        } catch (Exception e) {
            throw new StageProcessException(Throwables.getStackTraceAsString(e));
        }

    }

    /**
     * A millisecond timestamp, so two calls within the same millisecond return the same value.
     */
    public static String getGuid() {
        long epochMilli = System.currentTimeMillis();
        return String.valueOf(epochMilli);
    }

    public static boolean isSqlStage() {
        return isSqlStage(false);
    }

    /**
     * Returns true if soft object isolation is set to release
     *
     * @return true if soft object isolation is set to release
     */
    public static boolean isReleaseIsolation() {
        String isolation = ProjectSettings.getSettingAsString("stage.softObjectIsolation");
        return isolation != null && isolation.equals("release");
    }

    /**
     * Returns true if soft object isolation is set to change
     *
     * @return true if soft object isolation is set to change
     */
    public static boolean isChangeIsolation() {
        String isolation = ProjectSettings.getSettingAsString("stage.softObjectIsolation");
        return isolation != null && isolation.equals("change");
    }

    /**
     * Returns true if options are set to SQL
     *
     * @param withOutput Flag to toggle any warnings to the user
     * @return True if SQL, false if Liquibase
     */
    public static boolean isSqlStage(boolean withOutput) {
        // A missing setting throws NullPointerException here. Any value other than LIQUIBASE or
        // SQL falls back to Liquibase.
        String genModel = ProjectSettings.getSettingAsString("stage.generatedFormat");
        if (genModel.equalsIgnoreCase("LIQUIBASE"))
            return false;
        if (genModel.equalsIgnoreCase("SQL"))
            return true;
        if (withOutput)
            GeneralMessages.warnMessage(ConsoleColors.YELLOW,
                    StageMessages.format("INVALID_OUTPUT_TYPE", genModel, "stage.generatedFormat"));
        return false;
    }


    /**
     * Tests if the install script references the main changelog correctly
     *
     * @param script contents of the install sql file
     * @param format the stage format, LIQUIBASE or SQL
     * @return true if the changelog is specified in the install file correctly
     */
    public static boolean isCorrectInstallFile(String script, String format)
                                               throws CreateFileException {
        // An empty or missing install script is accepted as correct.
        if (script == null || script.isEmpty()) {
            return true;
        }
        boolean found;
        if ("LIQUIBASE".equalsIgnoreCase(format)) {
                // The dots are escaped and ".*?" lets other options sit between the lb or
                // liquibase command and -changelog-file.
                String regex = "(?:lb|liquibase).*?-changelog-file\\s+releases/main\\.changelog\\.xml.*";
                found = Pattern.compile(regex).matcher(script).find();
        } else if ("SQL".equalsIgnoreCase(format)) {
                String regex = Pattern.quote("@releases/main.changelog.sql");
                found = Pattern.compile(regex).matcher(script).find();
        } else
            throw new CreateFileException(StageMessages.format("INVALID_STAGE_FORMAT",
                    ProjectSettings.getSettingAsString("stage.generatedFormat")));
        return found;
    }

    public static String getGitBranch()
                                       throws IOException, InterruptedException, StageProcessException {
        try (Git git = GitUtils.findGitRepo(ProjectConfig.getCurrentWorkingProjectRoot().toFile())) {
            if (null == git) {
                throw new StageProcessException(StageMessages.get("GIT_NOT_FOUND"));
            }
            return git.getRepository().getBranch();
        }
    }

    /**
     * Returns true if the contents of the file pointed to by the Path 'dest' differ from 'content'
     *
     * @param dest
     * @param content
     * @return true if the contents of the file pointed to by the Path 'dest' differ from 'content'
     * @throws IOException
     */
    public static boolean filesAreDifferent(Path dest, String content) throws IOException {
        // Only the destination's existence is checked; a missing source file makes the overload
        // below throw IOException.
        if (!dest.toFile().exists()) {
            return true;
        }
        String destin = FileUtils.readFileToString(dest.toFile(), StandardCharsets.UTF_8);
        destin = destin.replaceAll(CHANGESET_STRIP_COMMENTS_FALSE, "");
        // Compares String.hashCode values only, so two different contents that share a hash are
        // reported as equal.
        int checksum = destin.hashCode();
        int checksum2 = content.replaceAll(CHANGESET_STRIP_COMMENTS_FALSE, "").hashCode();
        return checksum != checksum2;
    }

    public static boolean filesAreDifferent(Path src, Path dest) throws IOException {
        if (!dest.toFile().exists()) {
            return true;
        }
        String source = FileUtils.readFileToString(src.toFile(), StandardCharsets.UTF_8);
        source = source.replaceAll(CHANGESET_STRIP_COMMENTS_FALSE, "");
        String destin = FileUtils.readFileToString(dest.toFile(), StandardCharsets.UTF_8);
        destin = destin.replaceAll(CHANGESET_STRIP_COMMENTS_FALSE, "");
        int checksum = source.hashCode();
        int checksum2 = destin.hashCode();

        return checksum != checksum2;
    }

    public static Path getGitRootPath()
                                       throws IOException, InterruptedException, StageProcessException {
        try (Git git = GitUtils.findGitRepo(ProjectConfig.getCurrentWorkingProjectRoot().toFile())) {
            if (null == git) {
                throw new StageProcessException(StageMessages.get("GIT_NOT_FOUND"));
            }
            // The work-tree root (not the .git folder's parent: a linked worktree's repository
            // folder is under the main repository's .git/worktrees).
            return git.getRepository().getWorkTree().toPath();
        }
    }

    /**
     * Get the absolute path of a path of a diffentry targeted by GIT
     *
     * @param entry the diff object
     * @return the absolute path to a file in the source code
     * @throws StageProcessException thrown on any failure resolving the path.
     */
    public static Path getSrcFilePath(final DbDiffObject entry) throws StageProcessException {
        try {
            final Path gitRootPath = getGitRootPath();
            // Git reports the missing side of an added or deleted file as /dev/null. The new path
            // is preferred, and the old path is used for deletions.
            final Path oldAbsolutePath = gitRootPath.resolve(entry.getDiffEntry().getOldPath());
            final Path newAbsolutePath = gitRootPath.resolve(entry.getDiffEntry().getNewPath());
            if (!entry.getDiffEntry().getNewPath().equals("/dev/null")) {
                return Paths.get(ProjectConfig.getCurrentWorkingProjectRoot().resolve(newAbsolutePath)
                        .toString());
            } else if (!entry.getDiffEntry().getOldPath().equals("/dev/null")) {
                return Paths.get(ProjectConfig.getCurrentWorkingProjectRoot()
                        .resolve(oldAbsolutePath).toString());
            } else {
                throw new StageProcessException("BAD_SOURCE_PATH");
            }
        } catch (final Exception e) {
            // Every failure, including the missing-path case above, is rethrown with only the
            // message, and the cause is dropped.
            throw new StageProcessException(e.getMessage());
        }
    }
    
    /**
     * Create a liquibase script file with content from getResourcesFile
     * @param directory
     * @param fileName
     * @param template template string path.
     * @return path of file
     * @throws CreateFileException 
     */
    public static Path createFileUsingTemplate(Path directory, String fileName, String template)
            throws CreateFileException {
        return createFileUsingTemplate(directory, fileName, template, null);         
    } 
    
    
    /**
     * Create a script file with content from a template, optionally applying replacement strings.
     * @param directory
     * @param fileName
     * @param template template string path.
     * @param replaceStrings A dictionary of replacements, keyed by setting name.
     * @return path of file
     * @throws CreateFileException 
     */
    
    public static Path createFileUsingTemplate(Path directory, String fileName, String template, Map<String, String> replaceStrings) 
        throws CreateFileException {
        
        Path changelog = Paths.get(directory.toString(), fileName);
        
        // Existing files are never overwritten; their path is still returned.
        if(Files.notExists(changelog)) {
            
            // XML files are reported as changelogs and all other files as plain files.
            if(FilenameUtils.getExtension(changelog.toString()).equalsIgnoreCase("xml")) {
                GeneralMessages.createChangeMsg(ProjectConfig.getCurrentWorkingProjectRoot().relativize(changelog).toString());
            } else {
                GeneralMessages.createFileMsg(ProjectConfig.getCurrentWorkingProjectRoot().relativize(changelog).toString());     
            }
            
            try {
                ProjectFileUtils.createFileWithContent(changelog,
                        ProjectFileUtils.getResourcesFileContent(Paths.get(template)), replaceStrings);
            } catch (IOException e) {
                throw new CreateFileException(UtilMessages.format("FILE_CREATE_ERROR", 
                        ConsoleColors.RED.code, 
                        ConsoleColors.RESET.code, 
                        ProjectConfig.getCurrentWorkingProjectRoot().relativize(changelog).toString(), changelog, e));
            }
        }
        
        return changelog;
    }
}
