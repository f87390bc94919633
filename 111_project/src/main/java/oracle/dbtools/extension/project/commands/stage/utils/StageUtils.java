/*
 * Builds and maintains a staging layout under a project root and keeps Liquibase changelogs, in
 * XML or SQL form, matched to the files it stages. The layout is src, dist/utils,
 * dist/releases/next/changes/<branch> and, under release isolation, next/code. The constructor
 * creates the folders and template files, loads the exclude rules into static StageConstants
 * collections, and reads the existing changelogs into string fields. stageStartProcessing
 * validates hashes, turns each DbDiffObject into a change file, and appends include rows to those
 * in-memory strings. saveAllChangeLogs then writes the strings, and processApex and processOrds
 * copy application and ORDS sources into release folders referenced from the main changelog.
 * release renames next to a version folder and rewires the main changelog, so callers must let
 * loadChangelogs run before any append.
 */
package oracle.dbtools.extension.project.commands.stage.utils;

import static oracle.dbtools.extension.project.commands.export.DbmsMetadata.appendSxmlAndHash;
import static oracle.dbtools.extension.project.commands.stage.utils.StageConstants.debugMessageWithPrettySxmlFormat;
import static oracle.dbtools.extension.project.commands.stage.utils.StageConstants.getSha1fromString;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.createChangeMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.createDirMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.createFileMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.debugException;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.errorMessage;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.excludeFileMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.generalMessage;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.moveFolderMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.skipChangeMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.updateChangeMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.updateFileMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.warnMessage;
import static oracle.dbtools.extension.opm.utils.ConsoleColors.RED;
import static oracle.dbtools.extension.opm.utils.ConsoleColors.YELLOW;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.NonNull;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.extension.project.commands.stage.StageMessages;
import oracle.dbtools.extension.project.commands.stage.generators.ApexInstallScriptGenerator;
import oracle.dbtools.extension.project.commands.stage.generators.DropDdlGenerator;
import oracle.dbtools.extension.project.commands.stage.objectclasses.DbDiffObject;
import oracle.dbtools.extension.project.commands.stage.utils.interfaces.AbstractChangeLogSorter;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.ChangelogGenerationException;
import oracle.dbtools.extension.project.core.exceptions.CreateFileException;
import oracle.dbtools.extension.project.core.exceptions.ProjectSettingsException;
import oracle.dbtools.extension.project.core.exceptions.ReleaseProcessException;
import oracle.dbtools.extension.project.core.exceptions.StageProcessException;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.utils.ProjectFileUtils;
import oracle.dbtools.extension.project.core.utils.ProjectUtils;
import oracle.dbtools.parser.plsql.ParsedSql;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * Holds the resolved layout paths and the in-memory changelog text for one project root; the
 * mutable public fields are shared by every staging, release and custom-file method below.
 */
@Getter
public class StageUtils {
    /**
     * Keys of the map returned by stageStartProcessing: entries that produced a drop, and entries
     * that failed or had an invalid schema or type.
     */
    public static final String DROP_CHANGES = "drops";
    public static final String ERROR_CHANGES = "errors";
    protected static final String NEVER = "NEVER";
    /**
     * The two accepted values of stage.change.changeStyle; getChangeStyle falls back to SINGLE for
     * anything else.
     */
    protected static final String SINGLE = "single";
    protected static final String MULTIPLE = "multiple";

    /**
     * Project root; every path shown in a message is relativized against it.
     */
    public Path root;

    /**
     * dist folder that holds install.sql; utilRoot is dist/utils and holds recompile.sql and
     * prechecks.sql.
     */
    public Path distRoot;
    public Path utilRoot;
    public Path installSql;
    public Path preCheckSql;
    public Path compileSql;

    /**
     * dist/releases, the folder that holds main.changelog and one folder per released version plus
     * next.
     */
    public Path relRoot;
    /**
     * Reassigned by updateReleaseFiles, updateOrdsReleaseFiles and release, which each rebuild the
     * path and reread the file before editing mainCLog.
     */
    public Path mainChangeLog;
    /**
     * releases/next; release moves it to releases/<version> and then recreates it empty.
     */
    public Path nextRoot;
    public Path nextRelChangeLog;
    /**
     * apexRoot and ordsRoot, with their changelog paths, stay null until processApex or
     * processOrds finds source files, and saveAllChangeLogs guards on that null.
     */
    public Path apexRoot;
    public Path ordsRoot;
    public Path apexChangeLog;
    public Path ordsChangeLog;
    /**
     * Set only when release isolation is on; soft objects that are not deletions are staged here
     * instead of under the branch folder.
     */
    public Path nextCodeRoot;
    public Path nextCodeChangeLog;
    /**
     * next/changes; logical paths of hard objects are computed relative to it, so they begin with
     * the branch folder name.
     */
    public Path stageRoot;
    /**
     * next/changes/<sanitized branch name>, the target for hard objects, deletions and the stage
     * changelog.
     */
    public Path branchRoot;
    public Path stageChangeLog;
    /**
     * branchRoot/_custom; createCustomFile puts user scripts here, and saveAllChangeLogs looks for
     * includes that point into it.
     */
    public Path customRoot;
    public Path srcRoot;
    /**
     * src/database; each child directory is treated as a schema folder when APEX and ORDS sources
     * are scanned.
     */
    public Path dbSrcRoot;
    /**
     * In-memory changelog text: mainCLog is reread from disk before each edit, while the others
     * are loaded by loadChangelogs and edited in memory until saved.
     */
    public String mainCLog;
    public String relCLog;
    public String stageCLog;
    /**
     * StringBuilders rather than Strings: loadChangelogs appends file content to them, and the
     * update methods replace them with new builders after an XML insertion.
     */
    public StringBuilder apexClog = new StringBuilder();
    public StringBuilder ordsClog = new StringBuilder();
    public String codeCLog;

    /**
     * Script runner context, passed only to ProjectUtils.checkValidSchemas when the recompile
     * script is built.
     */
    ScriptRunnerContext _ctx;

    public Path getStageRoot() {
        return stageRoot;
    }

    public String getStageCLog() {
        return stageCLog;
    }

    public String getCodeCLog() {
        return codeCLog;
    }


    /**
     * The order of steps matters. checkDirectories sets every path that later steps read, and the
     * format check rejects a main changelog in the other stage mode. createBranchDirs builds the
     * branch folder and stage changelog before the shared changelogs exist. Excludes are reloaded,
     * and the final loadChangelogs picks up the release and code changelogs created in between.
     */
    public StageUtils(Path root, ScriptRunnerContext ctx) throws Exception {
        this.root = root;
        _ctx = ctx;
        checkDirectories();

        // In SQL stage mode an existing main.changelog.xml means the project was staged as XML, so
        // construction stops rather than mixing formats.
        if (StageConstants.isSqlStage()) {
            Path xmlMmaster = Paths.get(relRoot.toString(), "main.changelog.xml");
            if (xmlMmaster.toFile().exists()) throw new StageProcessException(StageMessages.get("BAD_STAGE_SQL"));
        } else {
            // The replace("xml", "sql") idiom used throughout turns each XML file or template name
            // into its SQL twin, e.g. main.changelog.xml becomes main.changelog.sql.
            Path sqlMaster = Paths.get(relRoot.toString(), "main.changelog.xml".replace("xml", "sql"));
            if (sqlMaster.toFile().exists()) throw new StageProcessException(StageMessages.get("BAD_STAGE_XML"));
        }
        // getBranch throws when git reports no branch, so construction fails before any changelog
        // file is created.
        createBranchDirs(getBranch());
        createChangelogFiles();

        // Excludes are static, so a new StageUtils replaces the rules that any earlier instance
        // loaded.
        loadExcludes();
        loadChangelogs();
    }

    /**
     * Chooses where an object's change file goes. With isolation on, a soft object that is not
     * being deleted goes to next/code; everything else, including a soft-object DELETE, goes to
     * the branch folder. For example, an isolated view with action MODIFY returns nextCodeRoot,
     * while the same view with action DELETE returns branchRoot.
     */
    public Path getDestPath(boolean isSoftObject, String entryAction) {
        if (StageConstants.isReleaseIsolation() && isSoftObject && !"DELETE".equals(entryAction)) {
            return nextCodeRoot;
        }
        return branchRoot;
    }

    /**
     * Parses each stage.excludeObjects entry by its dot-separated parts. "HR" excludes a schema,
     * "HR.ORDS" excludes the schema's ORDS, and "HR.EMP" excludes object EMP in HR, with schema
     * ALL applying to every schema. "HR.APEX.101" excludes application 101. Any other shape throws
     * ProjectSettingsException.
     */
    private void loadExcludes() throws ProjectSettingsException {
        // Cleared first so rules from an earlier load do not accumulate.
        StageConstants.excludedSchemas.clear();
        StageConstants.excludedObjects.clear();
        StageConstants.excludedApexs.clear();
        StageConstants.excludedOrds.clear();

        List<String> excludes = ProjectSettings.getSettingAsList("stage.excludeObjects");
        // A missing setting leaves all four collections empty, so nothing is excluded.
        if (excludes == null) return;

        for (String exclude : excludes) {
            //SCHEMA IS EXCLUDED
            if (!exclude.contains(".")) {
                // An entry without a dot names a whole schema, stored upper case.
                StageConstants.excludedSchemas.add(exclude.toUpperCase());
                continue;
            }

            //MAYBE IS AN APEX EXCLUDE : eg. SCOTT.APEX.101 || SCOTT.MODELS ||
            String[] parts = exclude.split("\\.");
            // Two parts name schema and object; the object part ORDS, in any case, is a
            // schema-level ORDS exclusion.
            if (parts.length == 2) {
                @NonNull String schema = parts[0].toUpperCase();
                @NonNull String obj = parts[1].toUpperCase();

                if (obj.equalsIgnoreCase("ORDS")) {
                    StageConstants.excludedOrds.add(parts[0].toUpperCase());
                } else {
                    // Groups object names per upper-cased schema, creating the list on first use;
                    // "ALL.EMP" therefore lands under key ALL, which excludeObject checks for
                    // every schema.
                    if (StageConstants.excludedObjects.get(schema) != null) {
                        StageConstants.excludedObjects.get(schema).add(obj);
                    } else {
                        StageConstants.excludedObjects.put(schema, new ArrayList<>());
                        StageConstants.excludedObjects.get(schema).add(obj);
                    }
                }
            } else if (parts.length == 3) {
                // Three parts are accepted only as <schema>.APEX.<app id>; the app id is compared
                // later against the application folder name with its f removed.
                @NonNull String schema = parts[0].toUpperCase();
                @NonNull String apex = parts[1].toUpperCase();
                @NonNull String appid = parts[2].toUpperCase();
                if (apex.equalsIgnoreCase("APEX")) {
                    if (StageConstants.excludedApexs.get(schema) != null) {
                        StageConstants.excludedApexs.get(schema).add(appid);
                    } else {
                        StageConstants.excludedApexs.put(schema, new ArrayList<>());
                        StageConstants.excludedApexs.get(schema).add(appid);
                    }
                } else {
                    // Three parts whose middle part is not APEX are rejected, as is any entry with
                    // four or more parts below.
                    throw new ProjectSettingsException(StageMessages.format("BAD_EXCLUDE_OBJECTS", exclude));
                }
            } else {
                throw new ProjectSettingsException(StageMessages.format("BAD_EXCLUDE_OBJECTS", exclude));
            }

        }
    }


    /**
     * Resolves the standard layout and creates whichever folders are missing; the nextCodeRoot
     * folder is resolved only under release isolation and otherwise stays null.
     */
    private void checkDirectories() throws IOException {
        LinkedList<Path> dirs = new LinkedList<>();
        // src folder
        srcRoot = Paths.get(root.toString(), "src");
        // src is created when missing, but src/database is only resolved, not created; the APEX
        // and ORDS scans treat a missing folder as having no files.
        if (!srcRoot.toFile().exists()) dirs.add(srcRoot);
        dbSrcRoot = Paths.get(srcRoot.toString(), "database");

        //dist folder
        distRoot = Paths.get(root.toString(), "dist");
        if (!distRoot.toFile().exists()) dirs.add(distRoot);
        // releases subfolder
        relRoot = Paths.get(distRoot.toString(), "releases");
        if (!relRoot.toFile().exists()) dirs.add(relRoot);
        utilRoot = Paths.get(distRoot.toString(), "utils");
        if (!utilRoot.toFile().exists()) dirs.add(utilRoot);
        // next subfolder
        nextRoot = Paths.get(relRoot.toString(), "next");
        if (!nextRoot.toFile().exists()) dirs.add(nextRoot);
        // changes subfolder
        stageRoot = Paths.get(nextRoot.toString(), "changes");
        if (!stageRoot.toFile().exists()) dirs.add(stageRoot);

        // code subfolder
        if (StageConstants.isReleaseIsolation()) {
            nextCodeRoot = Paths.get(nextRoot.toString(), "code");
            if (!nextCodeRoot.toFile().exists()) dirs.add(nextCodeRoot);
        }

        // Parents come before children in the list, and createDirs re-checks existence, so each
        // missing folder is created and reported once.
        createDirs(dirs);
    }

    /**
     * Resolves and creates the branch and _custom folders, then creates the stage changelog and
     * reloads the changelogs so stageCLog reflects this branch's file.
     */
    private void createBranchDirs(String branchName) throws Exception {
        LinkedList<Path> dirs = new LinkedList<>();

        if (branchName == null) branchName = getBranch();
        // An empty name clears both branch paths before throwing, so later code sees null rather
        // than a stale branch.
        if (branchName == null || branchName.isEmpty()) {
            branchRoot = null;
            customRoot = null;
            throw new StageProcessException(StageMessages.get("NULL_BRANCH_NAME"));
        }
        // The branch name is sanitized for use as a folder name, so a name with path separators or
        // other characters ProjectFileUtils rejects maps to a different folder name.
        String branch = ProjectFileUtils.sanitizeFileName(branchName);

        branchRoot = Paths.get(stageRoot.toString(), branch);
        if (!branchRoot.toFile().exists()) dirs.add(branchRoot);
        // custom subfolder
        customRoot = Paths.get(branchRoot.toString(), "_custom");
        if (!customRoot.toFile().exists()) dirs.add(customRoot);

        createDirs(dirs);
        createBranchFiles();
        loadChangelogs();
    }

    /**
     * Returns the git branch reported by StageConstants, treating null or empty as an error.
     */
    public String getBranch() throws Exception {
        String branch = StageConstants.getGitBranch();
        if (branch == null || branch.isEmpty()) throw new StageProcessException(StageMessages.get("NULL_BRANCH_NAME"));
        return branch;
    }

    /**
     * Creates each listed folder and its parents if it is still missing, logging the path relative
     * to root.
     */
    private void createDirs(LinkedList<Path> dirs) throws IOException {
        for (Path dir : dirs) {
            if (!dir.toFile().exists()) {
                createDirMsg(root.relativize(dir).toString());
                FileUtils.forceMkdir(dir.toFile());
            }
        }
    }

    /**
     * Each creator returns early when its folder does not exist, keeping the previous path field;
     * the stored paths are read later by loadChangelogs and the save methods.
     */
    private void createChangelogFiles() throws CreateFileException {
        createMainChangeLog();
        createReleaseChangeLog();
        createUtilsChangeLog();
        createCodeChangeLog();
        createInstallChangeLog();
    }

    /**
     * install.sql has the same file name in both modes; only the template differs.
     */
    private void createInstallChangeLog() throws CreateFileException {
        if (distRoot == null || !distRoot.toFile().exists()) return;
        // create the stage installer file (install.sql)
        installSql = StageConstants.createFileUsingTemplate(
                distRoot,
                "install.sql",
                StageConstants.isSqlStage() ?
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/install_sql.tmpl".replace("xml", "sql") :
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/install_sql.tmpl");
    }

    /**
     * Only under release isolation; otherwise nextCodeChangeLog stays null and code-log handling
     * is skipped.
     */
    private void createCodeChangeLog() throws CreateFileException {
        if (!StageConstants.isReleaseIsolation() || nextCodeRoot == null || !nextCodeRoot.toFile().exists()) return;
        // create the code.changelog.xml file
        nextCodeChangeLog = StageConstants.createFileUsingTemplate(
                nextCodeRoot,
                (StageConstants.isSqlStage() ? "code.changelog.xml".replace("xml", "sql") : "code.changelog.xml"),
                StageConstants.isSqlStage() ?
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/code.changelog.tmpl".replace("xml", "sql") :
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/code.changelog.tmpl");

    }

    /**
     * Builds recompile.sql with %SCHEMAS% filled from the schemas setting. Non-empty names are
     * lower-cased and comma-joined, the trailing comma is dropped, and the result is filtered by
     * checkValidSchemas. prechecks.sql takes no replacements.
     */
    private void createUtilsChangeLog() throws CreateFileException {
        HashMap<String, String> replacements;

        if (utilRoot == null || !utilRoot.toFile().exists()) return;
        // create the recompile.sql file
        StringBuilder schemasString = new StringBuilder();
        List<String> schemas = ProjectSettings.getSettingAsList("schemas");
        HashMap<String, String> validReplacements = new HashMap<>();
        // No configured schemas yields an empty %SCHEMAS% replacement instead of a failure.
        if (schemas == null || schemas.isEmpty()) {
            validReplacements.put("%SCHEMAS%", "");
        } else {
            replacements = new HashMap<>();
            // For ["HR", "", "Scott"] this builds "hr,scott," and the substring below trims it to
            // "hr,scott".
            for (String schema : schemas)
                if (schema != null && !schema.isEmpty()) schemasString.append(schema.toLowerCase()).append(",");
            // If every entry was null or empty, the builder is empty and substring(0, -1) throws;
            // that failure is rethrown as IndexOutOfBoundsException with the INVALID_SCHEMAS
            // message.
            try {
                replacements.put("%SCHEMAS%", schemasString.substring(0, schemasString.length() - 1));
            } catch (Exception e) {
                throw new IndexOutOfBoundsException(StageMessages.get("INVALID_SCHEMAS"));
            }
            String repSchema = replacements.get("%SCHEMAS%");
            // Only the filtered list from checkValidSchemas reaches the template.
            String validSchemas = ProjectUtils.checkValidSchemas(repSchema, _ctx);
            validReplacements.put("%SCHEMAS%", validSchemas);
        }
        // "recompile.sql" contains no "xml", so the file name is the same in both modes; only the
        // template path changes.
        compileSql = StageConstants.createFileUsingTemplate(
                utilRoot,
                (StageConstants.isSqlStage() ? "recompile.sql".replace("xml", "sql") : "recompile.sql"),
                StageConstants.isSqlStage() ?
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/compile-invalid.sql.tmpl".replace("xml", "sql") :
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/compile-invalid.sql.tmpl",
                validReplacements);
        // create the prechecks.sql file
        preCheckSql = StageConstants.createFileUsingTemplate(
                utilRoot,
                (StageConstants.isSqlStage() ? "prechecks.sql".replace("xml", "sql") : "prechecks.sql"),
                StageConstants.isSqlStage() ?
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/pre-checks.sql.tmpl".replace("xml", "sql") :
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/pre-checks.sql.tmpl");
    }

    /**
     * Creates next/release.changelog from its template; saveChangeLog later inserts stage and code
     * changelog rows into it.
     */
    private void createReleaseChangeLog() throws CreateFileException {
        if (nextRoot == null || !nextRoot.toFile().exists()) return;
        // create the next release.changelog.xml file
        nextRelChangeLog = StageConstants.createFileUsingTemplate(
                nextRoot,
                (StageConstants.isSqlStage() ? "release.changelog.xml".replace("xml", "sql") : "release.changelog.xml"),
                StageConstants.isSqlStage() ?
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/release.changelog.tmpl".replace("xml", "sql") :
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/release.changelog.tmpl");
    }

    /**
     * Creates releases/main.changelog, into which release, APEX and ORDS changelog rows are
     * inserted.
     */
    private void createMainChangeLog() throws CreateFileException {
        if (relRoot == null || !relRoot.toFile().exists()) return;
        // create the main changelog.xml file
        mainChangeLog = StageConstants.createFileUsingTemplate(
                relRoot,
                (StageConstants.isSqlStage() ? "main.changelog.xml".replace("xml", "sql") : "main.changelog.xml"),
                StageConstants.isSqlStage() ?
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/main.changelog.tmpl".replace("xml", "sql") :
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/main.changelog.tmpl");

    }

    /**
     * Creates the branch's stage.changelog, which collects rows for every hard object, deletion
     * and custom script.
     */
    private void createBranchFiles() throws CreateFileException {
        if (branchRoot == null || !branchRoot.toFile().exists()) return;
        stageChangeLog = StageConstants.createFileUsingTemplate(
                branchRoot,
                (StageConstants.isSqlStage() ? "stage.changelog.xml".replace("xml", "sql") : "stage.changelog.xml"),
                StageConstants.isSqlStage() ?
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/stage.changelog.tmpl".replace("xml", "sql") :
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/stage.changelog.tmpl");
    }

    /**
     * Reads each changelog that has a path and an existing file. The stage, release and code
     * strings are replaced, while the APEX and ORDS builders are appended to. A missing file
     * leaves the field as it was, which may be null.
     */
    private void loadChangelogs() throws IOException {
        // load the current changelogs if they exist
        if (nextRelChangeLog != null && nextRelChangeLog.toFile().exists())
            relCLog = FileUtils.readFileToString(nextRelChangeLog.toFile(), StandardCharsets.UTF_8);
        if (stageChangeLog != null && stageChangeLog.toFile().exists())
            stageCLog = FileUtils.readFileToString(stageChangeLog.toFile(), StandardCharsets.UTF_8);
        if (nextCodeChangeLog != null && nextCodeChangeLog.toFile().exists())
            codeCLog = FileUtils.readFileToString(nextCodeChangeLog.toFile(), StandardCharsets.UTF_8);
        // Appended rather than assigned, so the builder keeps any content it already held before
        // this call.
        if (apexChangeLog != null && apexChangeLog.toFile().exists())
            apexClog.append(FileUtils.readFileToString(apexChangeLog.toFile(), StandardCharsets.UTF_8));
        if (ordsChangeLog != null && ordsChangeLog.toFile().exists())
            ordsClog.append(FileUtils.readFileToString(ordsChangeLog.toFile(), StandardCharsets.UTF_8));
    }


    private boolean excludeObject(@NonNull String type, String name, String schema) {

        if (type.equalsIgnoreCase("APEX")) {
            return (StageConstants.excludedApexs.get(schema.toUpperCase()) != null && ProjectUtils.ignoreCaseContains(StageConstants.excludedApexs.get(schema.toUpperCase()), name));
        }

        // For ORDS only the schema matters, which is why shouldProcessOrdsFile passes a null name.
        if (type.equalsIgnoreCase("ORDS")) {
            return ProjectUtils.ignoreCaseContains(StageConstants.excludedOrds, schema);
        }

        // Schema is excluded
        if (ProjectUtils.ignoreCaseContains(StageConstants.excludedSchemas, schema)) return true;
        // The ALL list is consulted before the schema's own list, so "ALL.EMP" excludes EMP in
        // every schema.
        if (StageConstants.excludedObjects.get("ALL") != null && ProjectUtils.ignoreCaseContains(StageConstants.excludedObjects.get("ALL"), name))
            return true;
        else
            return (StageConstants.excludedObjects.get(schema) != null && ProjectUtils.ignoreCaseContains(StageConstants.excludedObjects.get(schema), name));
    }


    /**
     * Adds the include row for one staged file to the in-memory changelogs only; saveAllChangeLogs
     * writes them. Soft, non-deleted objects under isolation go to codeCLog, with the row relative
     * to nextCodeRoot. All others go to stageCLog, relative to branchRoot.
     */
    protected void stageHandleController(boolean isReleaseIsolation, String objectType, boolean isDeletion, Path destPath) {
        // Stage Controller Logic
        if (isReleaseIsolation &&
                oracle.dbtools.extension.project.commands.stage.transforms.StageConstants.SoftObjects.contains(objectType) &&
                !isDeletion) {

            // SOFT OBJECT (RELEASE ISOLATED)
            String stageString = getChangeRow(nextCodeRoot, destPath);
            // The code row is also checked against stageCLog, so a file already staged through the
            // branch changelog is not listed twice.
            if (!codeCLog.contains(stageString) && !stageCLog.contains(stageString)) {
                // SQL changelogs take rows appended at the end; XML changelogs take rows inserted
                // just before the closing databaseChangeLog tag, keeping the document well formed.
                if (StageConstants.isSqlStage())
                    codeCLog = codeCLog + stageString + "\n";
                else codeCLog = codeCLog.replace("</databaseChangeLog>", stageString + "\n</databaseChangeLog>");
                updateChangeMsg(root.relativize(nextCodeChangeLog).toString());
            }
        } else {
            // HARD OBJECT or DELETE
            String stageString = getChangeRow(branchRoot, destPath);
            // Row text is the duplicate check, so staging the same file again leaves stageCLog
            // unchanged.
            if (!stageCLog.contains(stageString)) {
                if (StageConstants.isSqlStage())
                    stageCLog = stageCLog + stageString + "\n";
                else stageCLog = stageCLog.replace("</databaseChangeLog>", stageString + "\n</databaseChangeLog>");
                updateChangeMsg(root.relativize(stageChangeLog).toString());
            }
        }
    }

    /**
     * Computes the logicalFilePath used in changeset headers. Under isolation a soft object is
     * made relative to nextCodeRoot; all other cases are relative to stageRoot. For example,
     * stageRoot/feat/hr/t.sql gives "feat/hr/t.sql", and the branch folder is part of the logical
     * path.
     */
    private String computeLogicalPath(boolean isReleaseIsolation, boolean isSoftObject, Path dest) {
        if (isReleaseIsolation) {
            if (isSoftObject) {
                return Paths.get(nextCodeRoot.toString()).relativize(dest).toString();
            } else {
                return stageRoot.relativize(dest).toString();
            }
        } else {
            return stageRoot.relativize(dest).toString();
        }
    }

    /**
     * Checks if a given file should be excluded from processing based on object name, type, and schema.
     *
     * @param oName  The object name to check.
     * @param type   The object type.
     * @param schema The schema name.
     * @param dest   The destination path.
     * @return True if the file should be excluded, false otherwise.
     */
    protected boolean shouldExclude(String oName, String type, String schema, Path dest) {
        // A null object name is never excluded. Any exception raised while checking, such as a
        // null schema on the APEX path, is logged at debug level and treated as not excluded.
        try {
            if (oName != null && excludeObject(type, oName, schema)) {
                excludeFileMsg(root.relativize(dest).toString());
                return true;
            }
            return false;
        } catch (Exception e) {
            debugException(e);
            return false;
        }
    }


    /**
     * Writes changelogs whose in-memory text differs from disk. The stage and code logs are saved
     * with the release flag, which also adds their rows to relCLog. The release changelog is
     * therefore written last, after the stage and code saves have changed relCLog.
     */
    protected void saveAllChangeLogs() throws Exception {

        AbstractChangeLogSorter sorter;
        if (StageConstants.isSqlStage())
            sorter = new SqlChangeLogSorter();
        else
            sorter = new XmlChangeLogSorter();

        // Matches an include that points into the _custom folder, e.g. <include
        // file="_custom/fix.sql" relativeToChangelogFile="true"/>, with optional extra attributes.
        Pattern customScriptChangesetPattern = Pattern.compile("<include\\s+file=\"_custom/[^\">]+\"\\s*(\\s+[^>]*)?\\s*/?" + ">");
        // A stage log already on disk that contains include text but no _custom include is saved
        // in its current order. If the file has a _custom include or no include text, the
        // in-memory log is first sorted with the current connection.
        if (StageConstants.filesAreDifferent(stageChangeLog, stageCLog)) {
            String source = FileUtils.readFileToString(stageChangeLog.toFile(), StandardCharsets.UTF_8);
            Matcher customScriptChangesetMatcher = customScriptChangesetPattern.matcher(source);
            // The file is read before this existence check, so a missing stage changelog fails in
            // the read rather than reaching the sort branch.
            if (stageChangeLog.toFile().exists() && source.contains("include") && !customScriptChangesetMatcher.find()) {
                saveChangeLog(stageChangeLog, stageCLog, true);
            } else {
                saveChangeLog(stageChangeLog, sorter.sort(stageCLog, ProjectConfig.getCurrentContext().getCurrentConnection()), true);
            }
        }
        // A new sorter is created for the code changelog instead of reusing the one used for the
        // stage log.
        if (StageConstants.isSqlStage())
            sorter = new SqlChangeLogSorter();
        else
            sorter = new XmlChangeLogSorter();
        // Only under isolation, where nextCodeChangeLog exists; the same keep-or-sort rule is
        // applied as for the stage log.
        if (StageConstants.isReleaseIsolation() && StageConstants.filesAreDifferent(nextCodeChangeLog, codeCLog)) {
            String source = FileUtils.readFileToString(nextCodeChangeLog.toFile(), StandardCharsets.UTF_8);
            Matcher customScriptChangesetMatcher = customScriptChangesetPattern.matcher(source);
            if (nextCodeChangeLog.toFile().exists() && source.contains("include") && !customScriptChangesetMatcher.find()) {
                saveChangeLog(nextCodeChangeLog, codeCLog, true);
            } else {
                saveChangeLog(nextCodeChangeLog, sorter.sort(codeCLog, ProjectConfig.getCurrentContext().getCurrentConnection()), true);
            }
        }
        // The APEX and ORDS logs are saved without the release flag because their rows live in the
        // main changelog, not in next/release.changelog.
        if (apexChangeLog != null && apexClog != null
                && StageConstants.filesAreDifferent(apexChangeLog, apexClog.toString())) saveChangeLog(apexChangeLog, apexClog.toString());
        if (ordsChangeLog != null && ordsClog != null && StageConstants.filesAreDifferent(ordsChangeLog, ordsClog.toString()))
            saveChangeLog(ordsChangeLog, ordsClog.toString());
        // Saved after the stage and code saves so the rows they added to relCLog are included.
        if (StageConstants.filesAreDifferent(nextRelChangeLog, relCLog)) saveChangeLog(nextRelChangeLog, relCLog);
    }
    /**
     * Stages ORDS sources. When src/database has no <schema>/ords/ords.sql, this returns before
     * creating any folder or changelog; otherwise it creates releases/ords and its changelog,
     * copies the eligible files, and registers them.
     */
    public void processOrds(Connection connection) throws IOException, CreateFileException, StageProcessException {
        // do we have any ords
        ArrayList<Path> ordsFileList = getOrdsFiles(dbSrcRoot.toFile().list(DirectoryFileFilter.INSTANCE));
        if (ordsFileList.isEmpty()) return;
        // we have ords, so create the release
        ordsRoot = Paths.get(relRoot.toString(), "ords");
        // createParentDirectories on the changelog path creates the releases/ords folder itself.
        FileUtils.createParentDirectories(Paths.get(ordsRoot.toString(), "ords.changelog.xml").toFile());
        // create the ords_changelog
        String logName = StageConstants.isSqlStage() ? "ords.changelog.xml".replace("xml", "sql") : "ords.changelog.xml";
        // An existing ORDS changelog is reused as is; only a missing one is created from the
        // template.
        ordsChangeLog = Paths.get(ordsRoot.toString(), logName);
        if (!ordsChangeLog.toFile().exists()) {
            ordsChangeLog = StageConstants.createFileUsingTemplate(
                    ordsRoot,
                    ordsChangeLog.getFileName().toString(),
                    StageConstants.isSqlStage() ?
                            "oracle/dbtools/extension/project/commands/stage/templates/xml/ords.changelog.tmpl".replace("xml", "sql") :
                            "oracle/dbtools/extension/project/commands/stage/templates/xml/ords.changelog.tmpl");
        }

        // Reloads so ordsClog holds the ORDS changelog text now that ordsChangeLog is set.
        loadChangelogs();
        // process each ords file
        LinkedList<Path> releaseFileList = new LinkedList<>();

        // copy files
        for (Path sourcePath : ordsFileList) {
            // Files that are excluded, unchanged or missing are not copied or added to
            // releaseFileList.
            processOrdsFile(sourcePath, releaseFileList);
        }

        // add change logs
        updateOrdsReleaseFiles(connection, releaseFileList, ordsChangeLog);
    }


    /**
     * Stages APEX applications in the same way as processOrds. It finds
     * src/database/<schema>/apex_apps/<app>/<app>.sql, creates releases/apex and its changelog,
     * copies eligible files, and then writes installers and changelog rows.
     */
    public void processApex(Connection connection) throws IOException, CreateFileException, StageProcessException, SQLException, NoSuchAlgorithmException {

        ArrayList<Path> apexFileList = getApexFiles(dbSrcRoot.toFile().list(DirectoryFileFilter.INSTANCE));
        if (apexFileList.isEmpty())
            return;

        // Nothing under releases/apex is created when no application export is found, because the
        // method has already returned.
        apexRoot = Paths.get(relRoot.toString(), "apex");
        FileUtils.createParentDirectories(Paths.get(apexRoot.toString(), "apex.changelog.xml").toFile());

        String logName = StageConstants.isSqlStage() ? "apex.changelog.xml".replace("xml", "sql") : "apex.changelog.xml";
        apexChangeLog = Paths.get(apexRoot.toString(), logName);
        // The create or update message depends only on whether the changelog existed before this
        // call.
        if (!apexChangeLog.toFile().exists()) {
            apexChangeLog = StageConstants.createFileUsingTemplate(
                    apexRoot,
                    apexChangeLog.getFileName().toString(),
                    StageConstants.isSqlStage() ?
                            "oracle/dbtools/extension/project/commands/stage/templates/xml/apex.changelog.tmpl".replace("xml", "sql") :
                            "oracle/dbtools/extension/project/commands/stage/templates/xml/apex.changelog.tmpl"
            );
            createChangeMsg(root.relativize(apexChangeLog).toString());
        } else {
            updateChangeMsg(root.relativize(apexChangeLog).toString());
        }

        // Reloads so apexClog is filled from the APEX changelog before rows are appended to it.
        loadChangelogs();

        LinkedList<Path> releaseFileList = new LinkedList<>();

        for (Path sourcePath : apexFileList) {
            processFile(sourcePath, releaseFileList);
        }

        // Only the files copied in this run get installers and changelog rows.
        updateReleaseFiles(connection, releaseFileList);
    }


    /**
     * Processes a single ORDS SQL file by copying it to the release staging directory if eligible.
     *
     * @param sourcePath      The path of the source ORDS SQL file.
     * @param releaseFileList The list of release files to collect successfully processed files.
     */
    protected void processOrdsFile(Path sourcePath, LinkedList<Path> releaseFileList) throws IOException {
        // For src/database/HR/ords/ords.sql, two levels up is the schema folder HR, which becomes
        // both the exclusion key and the release subfolder.
        String schema = sourcePath.getParent().getParent().getFileName().toString();
        // Gives releases/ords/HR/ords.sql for the example above.
        Path releasePath = constructOrdsReleasePath(sourcePath, schema);

        // The copy overwrites any earlier release copy; shouldProcessOrdsFile has already
        // confirmed the contents differ or the copy is absent.
        if (shouldProcessOrdsFile(sourcePath, releasePath, schema)) {
            FileUtils.copyFile(sourcePath.toFile(), releasePath.toFile());
            createFileMsg(root.relativize(releasePath).toString());
            releaseFileList.add(releasePath);
        }
    }

    /**
     * Processes a single APEX SQL file by copying it to the release staging directory if eligible.
     *
     * @param sourcePath      The path of the source APEX SQL file.
     * @param releaseFileList The list of release files to collect successfully processed files.
     */
    protected void processFile(Path sourcePath, LinkedList<Path> releaseFileList) throws IOException {
        // For src/database/HR/apex_apps/f101/f101.sql, three levels up is the schema folder HR,
        // used only for the exclusion check.
        String schema = sourcePath.getParent().getParent().getParent().getFileName().toString();
        // The release path keeps the application folder but not the schema, giving
        // releases/apex/f101/f101.sql.
        Path releasePath = constructReleasePath(sourcePath);

        if (shouldProcessFile(sourcePath, releasePath, schema)) {
            FileUtils.copyFile(sourcePath.toFile(), releasePath.toFile());
            createFileMsg(root.relativize(releasePath).toString());
            releaseFileList.add(releasePath);
        }
    }

    /**
     * Constructs the destination path for ORDS release files.
     *
     * @param sourcePath The source ORDS SQL file path.
     * @param schema     The schema name.
     * @return The constructed release path.
     */
    protected Path constructOrdsReleasePath(Path sourcePath, String schema) {
        // Builds releases/ords/<schema>/<source file name>.
        return Paths.get(relRoot.toString(), "ords", schema, sourcePath.getFileName().toString());
    }

    /**
     * Constructs the destination path for APEX release files.
     *
     * @param sourcePath The source APEX SQL file path.
     * @return The constructed release path.
     */
    protected Path constructReleasePath(Path sourcePath) {
        // Builds releases/apex/<application folder>/<source file name>.
        return Paths.get(relRoot.toString(), "apex", sourcePath.getParent().getFileName().toString(), sourcePath.getFileName().toString());
    }

    /**
     * Checks if an APEX file should be processed.
     *
     * @param sourcePath  The source APEX file path.
     * @param releasePath The release path.
     * @param schema      The schema name.
     * @return True if the file should be processed, false otherwise.
     */
    protected boolean shouldProcessFile(Path sourcePath, Path releasePath, String schema) throws IOException {
        // A new release file is copied unless its application is excluded. An existing one is
        // copied again only when it differs from the source. A missing source always returns
        // false.
        if (sourcePath.toFile().exists() && !releasePath.toFile().exists()) {
            // The app id is the release folder name with every "f" removed, e.g. f101 becomes 101,
            // matching the id form used in APEX exclude entries.
            String appId = releasePath.getParent().getFileName().toString().replace("f", "");
            if (excludeObject("APEX", appId, schema)) {
                excludeFileMsg(root.relativize(Paths.get(sourcePath.toString())).toString());
                return false;
            }
            return true;
        }

        // Reached when the source is missing or the release copy exists, so exclusion is checked
        // only for new copies.
        return sourcePath.toFile().exists() && releasePath.toFile().exists() && StageConstants.filesAreDifferent(sourcePath, releasePath);
    }


    /**
     * Checks if an ORDS SQL file should be processed.
     *
     * @param sourcePath  The source ORDS SQL file path.
     * @param releasePath The release path.
     * @param schema      The schema name.
     * @return True if the file should be processed, false otherwise.
     */
    protected boolean shouldProcessOrdsFile(Path sourcePath, Path releasePath, String schema) throws IOException {
        // Same decision as shouldProcessFile, but exclusion is keyed on the schema alone.
        if (sourcePath.toFile().exists() && !releasePath.toFile().exists()) {
            if (excludeObject("ORDS", null, schema)) {
                excludeFileMsg(root.relativize(Paths.get(sourcePath.toString())).toString());
                return false;
            }
            return true;
        }

        return sourcePath.toFile().exists() && releasePath.toFile().exists() && StageConstants.filesAreDifferent(sourcePath, releasePath);
    }


    /**
     * For each copied application export, writes a generated installer beside it, adds that
     * installer's row to the APEX changelog, and saves the changelog at once. It then makes sure
     * the main changelog includes the APEX changelog.
     */
    private void updateReleaseFiles(Connection connection, LinkedList<Path> releaseFileList) throws IOException, StageProcessException, SQLException, NoSuchAlgorithmException {
        for (Path file : releaseFileList) {
            // The installer is always written with an .xml extension beside the .sql export,
            // whatever the stage mode; only the .xml file is listed in the APEX changelog.
            Path xmlFile = Paths.get(FilenameUtils.removeExtension(file.toString()) + ".xml");

            Path sqlFile = Paths.get(FilenameUtils.removeExtension(file.toString()) + ".sql");
            String appId = file.getParent().getFileName().toString().replace("f", "");
            // The installer is generated from the numeric app id and the export's file name, e.g.
            // 101 and f101.sql, using the given connection.
            String installer = ApexInstallScriptGenerator.genApexController(appId, sqlFile.getFileName().toString(), connection);
            // Written only when the generated installer text differs from the existing file, so
            // reruns with unchanged input leave it untouched.
            if (StageConstants.filesAreDifferent(xmlFile, installer)) {
                FileUtils.writeStringToFile(xmlFile.toFile(), installer, StandardCharsets.UTF_8);
                createChangeMsg(root.relativize(xmlFile).toString());
            }
            // Row relative to apexRoot, e.g. "f101/f101.xml" in an include or as
            // "@@f101/f101.xml".
            String apexChangeRow = getChangeRow(apexRoot, xmlFile);
            if (!apexClog.toString().contains(apexChangeRow)) {
                String apexClogStr;
                if (StageConstants.isSqlStage()) {
                    apexClog.append(apexChangeRow).append("\n");
                    apexClogStr = apexClog.toString();
                } else {
                    apexClogStr = apexClog.toString().replace("</databaseChangeLog>", apexChangeRow + "\n</databaseChangeLog>");
                }
                // apexClog is rebuilt from the updated string so the next file's contains check
                // sees this row.
                apexClog = new StringBuilder(apexClogStr);
                saveChangeLog(apexChangeLog, apexClogStr);
            }
        }

        // finally, add the apex file to the main change log if it doesn't have it
        if (StageConstants.isSqlStage()) {
            // The main changelog path is rebuilt and the file reread, so edits written earlier in
            // this run are not lost.
            mainChangeLog = Paths.get(relRoot.toString(), "main.changelog.xml".replace("xml", "sql"));
        } else {
            mainChangeLog = Paths.get(relRoot.toString(), "main.changelog.xml");
        }
        mainCLog = FileUtils.readFileToString(mainChangeLog.toFile(), StandardCharsets.UTF_8);
        // Row for the APEX changelog relative to releases, e.g. "apex/apex.changelog.xml".
        String changelogString = getChangeRow(relRoot, apexChangeLog);
        if (!mainCLog.contains(changelogString)) {
            if (StageConstants.isSqlStage())
                mainCLog = mainCLog + changelogString + "\n";
            else
                mainCLog = mainCLog.replace("</databaseChangeLog>", changelogString + "\n</databaseChangeLog>");
            saveChangeLog(mainChangeLog, mainCLog);
        }
    }


    private void createOrdsChange(Path change, Path source) throws CreateFileException {
        Map<String, String> map = new HashMap<>();
        map.put("%ID%", StageConstants.getGuid());
        map.put("%FILE%", "@" + source.getFileName().toString());
        StageConstants.createFileUsingTemplate(
                change.getParent(),
                change.getFileName().toString(),
                "oracle/dbtools/extension/project/commands/stage/templates/xml/ords.change.tmpl",
                map);
    }

    //ords.changelog.xml requires no pre processing so is basic.
    private void updateOrdsReleaseFiles(Connection connection, LinkedList<Path> releaseFileList, Path ordsClfile) throws IOException, StageProcessException, CreateFileException {
        // Snapshot of ordsClog used for the duplicate check; the XML branch refreshes it when it
        // inserts a row.
        String ordsClogStr = ordsClog.toString();
        for (Path ordsFile : releaseFileList) {
            // Row relative to ordsRoot, e.g. "HR/ords.sql".
            String ordsChangeRow = getChangeRow(ordsRoot, ordsFile);
            if (!ordsClogStr.contains(ordsChangeRow)) {
                if (StageConstants.isSqlStage()) {
                    ordsClog.append(ordsChangeRow).append("\n");
                } else {
                    // Inserts before the closing tag and swaps in a new builder so later appends
                    // and saves see the insertion.
                    ordsClogStr = ordsClog.toString().replace("</databaseChangeLog>", ordsChangeRow + "\n</databaseChangeLog>");
                    ordsClog = new StringBuilder(ordsClogStr); // Update the ordsClog with the modified string
                }
                saveChangeLog(ordsChangeLog, ordsClog.toString());

            }
        }

        // finally, add the ordsfile to the main change log if it doesn't have it
        mainChangeLog = Paths.get(
                relRoot.toString(),
                StageConstants.isSqlStage() ?
                        "main.changelog.xml".replace("xml", "sql") :
                        "main.changelog.xml");

        // Reread from disk for the same reason as in updateReleaseFiles, then the ORDS changelog
        // row, e.g. "ords/ords.changelog.xml", is added once.
        mainCLog = FileUtils.readFileToString(mainChangeLog.toFile(), StandardCharsets.UTF_8);
        String changelogString = getChangeRow(relRoot, ordsChangeLog);
        if (!mainCLog.contains(changelogString)) {
            if (StageConstants.isSqlStage())
                mainCLog = mainCLog + changelogString + "\n";
            else
                mainCLog = mainCLog.replace("</databaseChangeLog>", changelogString + "\n</databaseChangeLog>");

            saveChangeLog(mainChangeLog, mainCLog);
        }
    }

    /**
     * Collects application exports, one per application folder that has a same-named .sql file. A
     * null folder listing, as File.list returns for a missing directory, yields an empty list.
     */
    private ArrayList<Path> getApexFiles(String[] schemaDirs) {
        ArrayList<Path> apexFiles = new ArrayList<>();
        if (schemaDirs != null) for (String schemaDir : schemaDirs) {
            // A top-level folder named apex_apps is not a schema folder, so it is skipped.
            if (schemaDir.equals("apex_apps")) {
                continue;
            }
            Path apexShemaRoot = Paths.get(dbSrcRoot.toString(), schemaDir, "apex_apps");
            if (!apexShemaRoot.toFile().exists()) continue;
            String[] appDirs = apexShemaRoot.toFile().list(DirectoryFileFilter.INSTANCE);
            if (appDirs != null) for (String appDir : appDirs) {
                // Only an export named after its folder counts, e.g. f101/f101.sql; other files in
                // the folder are ignored.
                Path apexFile = Paths.get(apexShemaRoot.toString(), appDir, appDir + ".sql");
                if (!apexFile.toFile().exists()) continue;
                apexFiles.add(apexFile);
            }
        }
        return apexFiles;
    }

    /**
     * Collects at most one ords/ords.sql per schema folder, and an empty list when src/database
     * cannot be listed.
     */
    private ArrayList<Path> getOrdsFiles(String[] schemaDirs) {
        ArrayList<Path> ordsFiles = new ArrayList<>();
        if (schemaDirs != null) for (String schemaDir : schemaDirs) {
            Path ordsShemaRoot = Paths.get(dbSrcRoot.toString(), schemaDir, "ords");
            if (!ordsShemaRoot.toFile().exists()) continue;
            Path ordsFile = Paths.get(ordsShemaRoot.toString(), "ords.sql");
            if (!ordsFile.toFile().exists()) continue;
            ordsFiles.add(ordsFile);
        }
        return ordsFiles;
    }

    /**
     * Perform a release action.
     *
     * @param version the version that will be the name for the release folder
     */
    public void release(String version) throws IOException, CreateFileException, ReleaseProcessException, StageProcessException {
        // Loads changelogs first so relCLog and the other strings match disk. The steps run in
        // order: update main.changelog, move next to releases/<version>, then recreate next with
        // an empty release changelog.
        loadChangelogs();

        //read the main changelog into a string
        String relLogName = StageConstants.isSqlStage() ? "release.changelog.xml".replace("xml", "sql") : "release.changelog.xml";
        // The main changelog must already exist; reading a missing file throws before anything is
        // changed.
        mainChangeLog = Paths.get(relRoot.toString(), StageConstants.isSqlStage() ? "main.changelog.xml".replace("xml", "sql") : "main.changelog.xml");
        mainCLog = FileUtils.readFileToString(mainChangeLog.toFile(), StandardCharsets.UTF_8);

        // update the main changelog (replace the next entry
        String nextRow = StageConstants.isSqlStage() ?
                getChangeRow(relRoot, Paths.get(nextRoot.toString(), relLogName)) :
                "<include file=\"next/release.changelog.xml\" relativeToChangelogFile=\"true\"/>";
        // For version 1.2 the rows are "next/release.changelog.xml" → "1.2/release.changelog.xml"
        // in XML, or "@@next/release.changelog.sql" → "@@1.2/release.changelog.sql" in SQL.
        String relRow = StageConstants.isSqlStage() ?
                getChangeRow(relRoot, Paths.get(relRoot.toString(), version, relLogName)) :
                "<include file=\"" + version + "/release.changelog.xml\" relativeToChangelogFile=\"true\"/>";
        // A version whose row is already present in the main changelog is refused, so no folder is
        // overwritten.
        if (mainCLog.contains(relRow))
            throw new ReleaseProcessException(StageMessages.format("RELEASE_EXISTS", version));
        // The next row becomes the version row in place, keeping its position among earlier
        // releases.
        mainCLog = mainCLog.replace(nextRow, relRow);
        // A fresh next row is added at the end, so the main changelog always ends by including the
        // new next folder.
        if (StageConstants.isSqlStage())
            mainCLog = mainCLog + nextRow + "\n";
        else
            mainCLog = mainCLog.replace("</databaseChangeLog>", nextRow + "\n</databaseChangeLog>");
        // The main changelog is written before the folder move, so if moveDirectory throws, the
        // saved main changelog already names the version folder.
        saveChangeLog(mainChangeLog, mainCLog);
        // finally rename the folder

        String release = Paths.get(relRoot.toString(), version).toString();
        Path releasePath = Paths.get(release);
        // Moves everything under next, including the changes, branch and code folders, into the
        // version folder.
        FileUtils.moveDirectory(nextRoot.toFile(), releasePath.toFile());
        moveFolderMsg(root.relativize(nextRoot).toString(), root.relativize(releasePath).toString());
        // Recreates an empty next folder and its release changelog from the template; the other
        // path fields of this instance still name files under next.
        FileUtils.forceMkdir(nextRoot.toFile());
        createFileMsg(root.relativize(nextRoot).toString());
        // create the next release.changelog.xml file
        nextRelChangeLog = StageConstants.createFileUsingTemplate(
                nextRoot,
                relLogName,
                StageConstants.isSqlStage() ?
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/release.changelog.tmpl".replace("xml", "sql") :
                        "oracle/dbtools/extension/project/commands/stage/templates/xml/release.changelog.tmpl");
        createChangeMsg(root.relativize(nextRelChangeLog).toString());

    }

    /**
     * Plain save that does not touch the release changelog.
     */
    private void saveChangeLog(Path log, String data) throws IOException, StageProcessException {
        saveChangeLog(log, data, false);
    }

    /**
     * Writes data when it differs from the file, then, when release is true, makes sure
     * next/release.changelog references this log. Rows are inserted into relCLog, and the release
     * changelog is saved with a plain save.
     */
    private void saveChangeLog(Path log, String data, boolean release) throws IOException, StageProcessException {
        // Refuses a null path or null or empty data, so an unloaded or blank changelog string is
        // never written over a file.
        if (log == null || data == null || data.isEmpty()) throw new StageProcessException(StageMessages.get("BAD_CHANGELOG_INFO"));
        // An unchanged file is left as is and reported as skipped.
        if (StageConstants.filesAreDifferent(log, data)) {
            FileUtils.writeStringToFile(log.toFile(), data, StandardCharsets.UTF_8);
            updateChangeMsg(root.relativize(log).toString());
        } else {
            skipChangeMsg(root.relativize(log).toString());
        }
        if (release) {
            // main changlog changeSet insertion
            String relRow = getChangeRow(nextRoot, log);
            // Classifies the log by its row relative to next: "changes/feat/stage.changelog.xml"
            // or "@@changes/…" is a change log, while "code/code.changelog.xml" or "@@code/…" is a
            // code log. Any other path is unclassified.
            String type;
            if (relRow.contains("file=\"code") || relRow.contains("@@code")) {
                type = "code";
            }
            else if (relRow.contains("file=\"changes") || relRow.contains("@@changes")) {
                type = "change";
            }
            else {
                type = null;
            }
            // Row text is the duplicate check, so a log already listed is not inserted again.
            if (!relCLog.contains(relRow)) {
                // XML: a change-log row goes before the closing tag, while code or unclassified
                // rows go before the marker returned by StageConstants.getChangeEnd().
                if (!StageConstants.isSqlStage())

                    if (type != null && !type.equals("code"))
                    {
                        relCLog = relCLog.replace("</databaseChangeLog>", relRow + "\n</databaseChangeLog>");
                    }
                    else {
                        relCLog = relCLog.replace(StageConstants.getChangeEnd(), relRow + "\n" + StageConstants.getChangeEnd());
                    }
                else if (type != null && !type.equals("code")) {
                    relCLog = relCLog + relRow + "\n";
                } else {
                    // SQL: a change-log row is appended at the end, while code or unclassified
                    // rows go just before the "--CHANGES" line, which must be in the template for
                    // them to be added.
                    relCLog = relCLog.replace("--CHANGES", relRow + "\n--CHANGES");
                }
            }
            updateChangeMsg(root.relativize(nextRelChangeLog).toString());
            // Saved with a plain save, so this call does not recurse into itself.
            saveChangeLog(nextRelChangeLog, relCLog);
        }
    }


    protected String getChangeRow(Path root, Path dest) {
        if (!StageConstants.isSqlStage()) {
            return "<include file=\"" + root.relativize(dest) + "\" relativeToChangelogFile=\"true\"/>";
        }
        return "@@" + root.relativize(dest);
    }

    /**
     * Creates a custom script in the branch's _custom folder and registers it in the stage
     * changelog. ".sql" is appended when missing and the name is sanitized. An existing file is
     * refused, and a stage row with no file behind it is reported as an orphan.
     */
    public void createCustomFile(String name) throws Exception {
        String fileNameWithExtension = ProjectFileUtils.addExtensionIfDoesNotExist(name, ".sql");
        String fileName = ProjectFileUtils.sanitizeFileName(fileNameWithExtension);

        // Reloads so stageCLog matches disk before the duplicate check.
        loadChangelogs();
        // customRoot is set by createBranchDirs, which the constructor always runs before this can
        // be called.
        Path customFile = Paths.get(customRoot.toString(), fileName);
        String stageString = getChangeRow(branchRoot, customFile);

        // Avoid overwriting existing custom file
        if (stageCLog.contains(stageString) || customFile.toFile().exists()) {
            // The existing-file case is checked first, so when both the file and its row exist,
            // CreateFileException is the one thrown.
            if (customFile.toFile().exists())
                throw new CreateFileException(StageMessages.format("ADD_CUSTOM_FILE_EXISTS", customFile.toString(), customFile));
            else if (stageCLog.contains(stageString))
                throw new StageProcessException(StageMessages.format("ORPHAN_CHANGELOG_ROW", stageChangeLog));

        } else {
            // The template's placeholders are filled after the file is created and then written
            // back with saveChangeLog.
            StageConstants.createFileUsingTemplate(
                    customRoot,
                    fileName,
                    StageConstants.isSqlStage() ?
                            "oracle/dbtools/extension/project/commands/stage/templates/xml/add_custom_sql.tmpl".replace("xml", "sql") :
                            "oracle/dbtools/extension/project/commands/stage/templates/xml/add_custom_sql.tmpl");

            // Fills the placeholders: author SqlCl, a fresh GUID as id, the logical path relative
            // to stageRoot, and the source path relative to the project root.
            String userFile = FileUtils.readFileToString(customFile.toFile(), StandardCharsets.UTF_8);
            String author = "SqlCl";
            userFile = userFile.replace("<name>", author);

            String id = StageConstants.getGuid();
            userFile = userFile.replace("<id>", id);

            // For fix.sql on branch feat, the logical path is "feat/_custom/fix.sql".
            userFile = userFile.replace("<logical>", stageRoot.relativize(customFile).toString());
            userFile = userFile.replace("<source>", root.relativize(customFile).toString());

            saveChangeLog(customFile, userFile);

            // In SQL mode the row is prefixed with a newline rather than followed by one; in XML
            // mode it goes before the closing tag.
            if (!stageCLog.contains(stageString)) {
                if (StageConstants.isSqlStage())
                    stageCLog = stageCLog + "\n" + stageString;
                else
                    stageCLog = stageCLog.replace("</databaseChangeLog>", stageString + "\n</databaseChangeLog>");
            }

            // Saves every changelog; the stage log now has a _custom include, so saveAllChangeLogs
            // sorts it before writing.
            saveAllChangeLogs();
        }
    }


    /**
     * Removes a PACKAGE_BODY or TYPE_BODY deletion when a matching PACKAGE_SPEC or TYPE_SPEC
     * deletion with the same object name is also in the list. Only the spec entry goes on to
     * generate a drop. The list is changed in place, and the same list is returned.
     */
    private LinkedList<DbDiffObject> handleMultipleDropItems(LinkedList<DbDiffObject> entries){
        // Iterating over a copy lets the original list be changed without a
        // ConcurrentModificationException.
        LinkedList<DbDiffObject> iterator = new LinkedList<>(entries);
        for (DbDiffObject entry : iterator) {

            // Names are compared exactly, so a body and spec whose names differ only in case are
            // both kept.
            if ("PACKAGE_BODY".equals(entry.getObjectType())
                    && "DELETE".equals(entry.getAction())) {

                for (DbDiffObject entry2 : iterator) {

                    if ("PACKAGE_SPEC".equals(entry2.getObjectType())
                            && "DELETE".equals(entry2.getAction())
                            && entry2.getObjectName().equals(entry.getObjectName())) {

                        entries.remove(entry);
                        break;
                    }
                }
            } else if ("TYPE_BODY".equals(entry.getObjectType())
                    && "DELETE".equals(entry.getAction())) {

                for (DbDiffObject entry2 : iterator) {

                    if ("TYPE_SPEC".equals(entry2.getObjectType())
                            && "DELETE".equals(entry2.getAction())
                            && entry2.getObjectName().equals(entry.getObjectName())) {

                        entries.remove(entry);
                        break;
                    }
                }
            }
        }
        return entries;
    }

    /**
     * Processes one action's entries. Invalid schema or type goes to errors and is removed from
     * entries. Excluded objects are skipped entirely. The rest get paths, generated change text, a
     * written file, and an in-memory changelog row. Entries flagged with a delete are also
     * collected as drops.
     */
    @NotNull
    private Map<String, LinkedList<DbDiffObject>> stageGenerateChangelogs(
            LinkedList<DbDiffObject> entries, String action) {

        // Errors and drops are collected separately; an entry can appear in both when it failed
        // after its delete flag was set.
        LinkedList<DbDiffObject> errors = new LinkedList<>();
        LinkedList<DbDiffObject> drops = new LinkedList<>();
        LinkedList<DbDiffObject> workList = new LinkedList<>(entries);
        // Iterates over a copy because invalid entries are removed from the caller's list.
        for (DbDiffObject entry : workList) {
            // The root is chosen before validation; for a soft-object DELETE under isolation it is
            // the branch folder.
            Path objPath = getDestPath(entry.isSoftObject(), entry.getAction());

            // Schema and type must be non-null and not the literal text "null".
            if (isValidSchemaAndType(entry.getSchema(), entry.getObjectType())) {
                entry.setDestPath(StageConstants.getDiffPath(objPath.toString(), entry.getSchema(), entry.getObjectType(),
                        entry.getDestFileName()));

                // An excluded entry skips the rest of the loop, including the drops check, so it
                // is neither staged nor reported.
                if (shouldExclude(entry.getObjectName(), entry.getObjectType(), entry.getSchema(), entry.getDestPath())) {
                    continue;
                }
                entry.setLogicalPath(computeLogicalPath(StageConstants.isReleaseIsolation(),
                        entry.isSoftObject(), entry.getDestPath()));

                // action is compared exactly here, so only ADD, MODIFY and DELETE produce raw
                // output; any failure in the steps below marks the entry as an error while the
                // loop continues.
                try {
                    if ("ADD".equals(action)) {
                        stageProcessAdd(entry);
                    } else if ("MODIFY".equals(action)) {
                        stageProcessModify(entry);
                    } else if ("DELETE".equals(action)) {
                        stageProcessDelete(entry);
                    }

                    // The steps run in order: raw output, then change text from it, then a file
                    // write when the text differs, then the changelog row keyed on the final
                    // delete flag.
                    stageGenerateChange(entry);
                    stageSaveIfChanged(entry);
                    stageHandleController(StageConstants.isReleaseIsolation(),
                            entry.getObjectType(), entry.hasDelete(), entry.getDestPath());

                } catch (Exception e) {
                    // The exception is dropped; only the entry is recorded.
                    errors.add(entry);
                }
            } else {
                errors.add(entry);
                entries.remove(entry);
            }
            // The delete flag set by a delete action, by a drop-and-recreate modify, or by a DROP
            // statement in the output puts the entry in drops.
            if (entry.hasDelete())
                drops.add(entry);
        }
        Map<String, LinkedList<DbDiffObject>> resMap = new HashMap<>();
        resMap.put(DROP_CHANGES, drops);
        resMap.put(ERROR_CHANGES, errors);
        return resMap;
    }

    /**
     * Each action's list is processed in turn. The drops and errors of every action are gathered
     * in resMap and returned. Changelogs are saved once after all
     * actions, and only then are APEX and ORDS staged.
     */
    public Map<String, LinkedList<DbDiffObject>> stageStartProcessing(@NotNull Map<String, LinkedList<DbDiffObject>> diffs, Connection conn) throws Exception {
        // Loads the changelogs first so every row appended during staging extends the current disk
        // content.
        loadChangelogs();
        Map<String, LinkedList<DbDiffObject>> resMap = new HashMap<>();
        // Actions run in the map's key order, and the later steps of one action see changelog rows
        // added by earlier ones.
        for (String action : diffs.keySet()) {
            LinkedList<DbDiffObject> entries = diffs.get(action);

            // ADD and MODIFY lists are hash-checked first; this can remove entries whose content
            // matches the master hash, or throw and abort the whole run.
            if (action.equalsIgnoreCase("MODIFY") || action.equalsIgnoreCase("ADD"))
                stageValidateSqlHash(entries);
            if (action.equalsIgnoreCase("DELETE")){
                // Changes the DELETE list in place; the returned list is not needed.
                handleMultipleDropItems(entries);
            }
            // Each action's drops and errors are appended to the combined lists under the same two
            // keys.
            Map<String, LinkedList<DbDiffObject>> actionRes = stageGenerateChangelogs(entries, action);
            for (Map.Entry<String, LinkedList<DbDiffObject>> res : actionRes.entrySet()) {
                resMap.computeIfAbsent(res.getKey(), k -> new LinkedList<>()).addAll(res.getValue());
            }
        }
        // Changelogs are written before APEX and ORDS processing, which read and edit the main
        // changelog from disk.
        saveAllChangeLogs();
        processApex(conn);
        processOrds(conn);
        return resMap;
    }

    /**
     * An added object is staged with its source content unchanged.
     */
    private void stageProcessAdd(@NotNull DbDiffObject entry) {
        entry.setRawOutput(entry.getSourceFileContent());
    }

    /**
     * Writes the generated change text to the destination only when it differs from the file. The
     * message path is relative to the current working project root rather than to root. Any
     * failure is rethrown with only its message.
     */
    private void stageSaveIfChanged(@NotNull DbDiffObject entry) throws StageProcessException {
        try {
            if (StageConstants.filesAreDifferent(entry.getDestPath(), entry.getCleanedOutput())) {
                FileUtils.writeStringToFile(entry.getDestPath().toFile(), entry.getCleanedOutput(), StandardCharsets.UTF_8);
                updateFileMsg(ProjectConfig.getCurrentWorkingProjectRoot().relativize(entry.getDestPath()).toString());
            }
        } catch (Exception e) {
            throw new StageProcessException(e.getMessage());
        }
    }

    /**
     * The drop DDL comes from DropDdlGenerator; the delete flag routes the row to the branch
     * changelog and the entry into drops.
     */
    private void stageProcessDelete(@NotNull DbDiffObject entry) {
        entry.setRawOutput(DropDdlGenerator.getDrop(entry));
        entry.hasDelete(true);
    }

    /**
     * Uses ParsedSql to check whether a statement contains the 'DROP' token; stageGenerateChange
     * uses the result to comment such statements out.
     */
    private boolean containsDelete(String stmt) throws InterruptedException {
        return new ParsedSql(stmt).contains("'DROP'");
    }

    /**
     * Cuts raw output at the first "-- sqlcl_snapshot " marker so an old snapshot trailer is not
     * staged again; e.g. "create table t(x int);\n-- sqlcl_snapshot …" keeps only the create
     * statement and its newline.
     */
    private void trimSnapshot(@NotNull DbDiffObject entry) {
        if (entry.getRawOutput().contains("-- sqlcl_snapshot ")) {
            entry.setRawOutput(entry.getRawOutput().substring(
                    0,
                    entry.getRawOutput().indexOf("-- sqlcl_snapshot ")
            ));
        }
    }

    /**
     * Reads stage.change.changeStyle; a null or unknown value becomes single, while a valid value
     * keeps its case, e.g. "Multiple", so callers compare ignoring case.
     */
    @NotNull
    private String getChangeStyle() {
        String style = ProjectSettings.getSettingAsString("stage.change.changeStyle");
        if (style == null) style = SINGLE;
        if (!style.equalsIgnoreCase(SINGLE) && !style.equalsIgnoreCase(MULTIPLE)) {
            style = SINGLE;
        }
        return style;
    }

    /**
     * Turns an entry's raw output into the staged file text. Each statement is trimmed, DROP
     * statements are wrapped in a comment, and the result is formatted. In SQL stage mode
     * statements are joined by blank lines. Otherwise a formatted-SQL changeset header and
     * snapshot are added, once for single style or per statement for multiple.
     */
    private void stageGenerateChange(DbDiffObject entry) throws StageProcessException {
        try {
            StringBuilder changelog = new StringBuilder();

            // Trimmed before splitting, so statements from an old snapshot trailer are not emitted
            // again.
            trimSnapshot(entry);
            String style = getChangeStyle();
            if (entry.getRawOutput() == null)
                throw new StageProcessException("no ddl for object in rawOutput");
            // For example, "create table t(x int);\ncreate index i on t(x);" splits into two
            // statements; single style gives one header, while multiple gives two changesets.
            List<String> stmts = SqlRecognizer.getStatements(entry.getRawOutput());
            boolean top = true;

            for (String stmt : stmts) {
                String change;

                // A DROP inside the generated text also sets the delete flag, even for an ADD or
                // MODIFY entry.
                if (containsDelete(stmt)) {
                    entry.hasDelete(true);
                    change = wrapDropSql(stmt.trim());
                } else {
                    change = stmt.trim();
                }
                change = StageConstants.applyFormattingIf(change);
                if (StageConstants.isSqlStage())
                    changelog.append(change).append("\n\n");
                else if ((style.equalsIgnoreCase(SINGLE) && top) ||
                        (style.equalsIgnoreCase(MULTIPLE))) {
                    // After the first statement, single style adds later statements to the same
                    // changeset, so the snapshot hash reflects only the first statement.
                    top = false;
                    changelog.append(genChangeLogHeader(entry));
                    changelog.append(generateSqlSnapshot(entry, change));
                    changelog.append("\n");
                    changelog.append(change).append("\n\n");
                } else {
                    changelog.append(change).append("\n\n");
                }
            }

            // cleanedOutput is what stageSaveIfChanged writes to the destination file.
            entry.setCleanedOutput(changelog.toString());
        } catch (Exception e) {
            // The failure is printed with object type and name before being rethrown, so
            // stageGenerateChangelogs can record the entry as an error.
            ProjectConfig.getCurrentContext().writeln(StageMessages.format("STAGE_PROCESS_ERROR",entry.getObjectType(), entry.getObjectName(), e.getMessage()));
            throw new StageProcessException(e.getMessage(), e);
        }
    }

    /**
     * Builds "-- sqlcl_snapshot <path>:<old hash>:<new hash>:<verb>". ADD gives
     * newPath:null:sha1:create, MODIFY gives newPath:masterHash:sha1:alter, and DELETE gives
     * oldPath:masterHash:null:drop. Any other action leaves only the marker without a newline.
     */
    private String generateSqlSnapshot(DbDiffObject entry, String change) throws StageProcessException {
        StringBuilder sb = new StringBuilder();
        sb.append("-- sqlcl_snapshot ");
        String sha1 = null;
        // The sha1 is taken from the formatted change text passed in, not from the whole file.
        try {
            sha1 = StageConstants.getSha1fromString(change);
        } catch (StageProcessException e) {
            // Wrapped in an unchecked exception; stageGenerateChange catches it with its general
            // handler.
            throw new RuntimeException(e);
        }
        if (Objects.equals(entry.getAction(), "ADD")) {
            sb.append(entry.getDiffEntry().getNewPath())
                    .append(":")
                    .append("null")
                    .append(":")
                    .append(sha1)
                    .append(":")
                    .append("create")
                    .append("\n");
        } else if (Objects.equals(entry.getAction(), "MODIFY")) {
            sb.append(entry.getDiffEntry().getNewPath())
                    .append(":")
                    .append(entry.getMasterHash())
                    .append(":")
                    .append(sha1)
                    .append(":")
                    .append("alter")
                    .append("\n");
        } else if (Objects.equals(entry.getAction(), "DELETE")) {
            // A deletion records the diff entry's old path because the object no longer has a new
            // one.
            sb.append(entry.getDiffEntry().getOldPath())
                    .append(":")
                    .append(entry.getMasterHash())
                    .append(":")
                    .append("null")
                    .append(":")
                    .append("drop")
                    .append("\n");
        }
        return sb.toString();
    }

    @Contract(pure = true)
    @NotNull
    private String wrapDropSql(String stmt) {
        String sql = "/*  Uncomment drop statement after ensuring it is performing the correct actions\n";
        sql = sql + stmt + "\n";
        sql = sql + "*/";
        return sql;
    }

    /**
     * Builds the formatted-SQL changeset line: author is the schema, id is a new GUID on each
     * call, and logicalFilePath is the entry's logical path, followed by four stage.change
     * settings.
     */
    @NotNull
    private String genChangeLogHeader(DbDiffObject entry) {
        // Settings are concatenated as read, so an unset one appears as the text null in the
        // header.
        String runAlways = ProjectSettings.getSettingAsString("stage.change.runAlways");
        String runOnChange = ProjectSettings.getSettingAsString("stage.change.runOnChange");
        String replaceIfExists = ProjectSettings.getSettingAsString("stage.change.replaceIfExists");
        String failOnError = ProjectSettings.getSettingAsString("stage.change.failOnError");

        String header = "-- liquibase formatted sql\n" +
                "-- changeset " + entry.getSchema() + ":" + StageConstants.getGuid() +
                " stripComments:false logicalFilePath:" + entry.getLogicalPath() +
                " runAlways:" + runAlways + " runOnChange:" + runOnChange +
                " replaceIfExists:" + replaceIfExists + " failOnError:" + failOnError + "\n";

        return header;
    }

    /**
     * Checks each entry's stored branch hash against the branch file content and repairs files
     * where possible. A hard object with no hash is invalid. A soft object with no hash, or a
     * mismatched hash, has its source file rebuilt and rewritten. A rebuilt entry whose hash now
     * equals the master hash is dropped as unchanged.
     */
    private void stageValidateSqlHash(LinkedList<DbDiffObject> entries) throws NoSuchAlgorithmException, IOException, StageProcessException {
        // Lists to track fixed and invalid items
        List<DbDiffObject> fixed = new LinkedList<>();
        List<DbDiffObject> invalidHashHard = new LinkedList<>();
        LinkedList<DbDiffObject> workList = new LinkedList<>(entries);
        // Iterate over a copy to prevent ConcurrentModificationException
        for (DbDiffObject entry : workList) {
            boolean isSoftObject = entry.isSoftObject();

            // Hash of the full branch file content, compared with the stored hash to detect files
            // edited outside staging.
            String currentHash = getSha1fromString(entry.getBranchFileContent());
            String branchHash = entry.getBranchHash();

            // A hard object without a stored hash cannot be repaired. It is removed and reported,
            // and after all entries are handled the method throws, so the repairs made to other
            // files stay written.
            if ((branchHash == null || branchHash.isEmpty()) && !isSoftObject) {
                // When branch hash is null/empty and not a soft object
                invalidHashHard.add(entry);
                entries.remove(entry);
            } else if (branchHash == null || branchHash.isEmpty()) {
                // For a soft object the source is formatted, the SXML and hash trailer is
                // appended, and the hash of that whole text is stored and written back to the
                // source file.
                entry.setSourceFileContent(StageConstants.applyFormattingIf(entry.getSourceFileContent()));
                entry.setSourceFileContent(appendSxmlAndHash(null, entry.getObjectType(), entry.getObjectName(), entry.getSourceFileContent(), null));
                entry.setBranchHash(getSha1fromString(entry.getSourceFileContent()));
                FileUtils.writeStringToFile(StageConstants.getSrcFilePath(entry).toFile(), entry.getSourceFileContent(), StandardCharsets.UTF_8);
                fixed.add(entry);
                // An entry whose repaired hash matches the master hash has no real change, so it
                // is taken out of staging.
                if (entry.getBranchHash().equals(entry.getMasterHash())) {
                    entries.remove(entry);
                }
            } else if (!branchHash.equals(currentHash)) {
                // The DDL before the snapshot marker is formatted and rehashed; the rebuilt
                // content with a fresh trailer is written back to the source file.
                String source = entry.getBranchFileContent();
                String ddl = StageConstants.applyFormattingIf(source.substring(0, source.indexOf("-- sqlcl_snapshot")).trim());
                String newHash = getSha1fromString(ddl);
                entry.setBranchFileContent(appendSxmlAndHash(null, entry.getObjectType(), entry.getObjectName(), ddl, null));
                entry.setBranchHash(newHash);
                FileUtils.writeStringToFile(StageConstants.getSrcFilePath(entry).toFile(), entry.getBranchFileContent(), StandardCharsets.UTF_8);
                fixed.add(entry);
                if (entry.getBranchHash().equals(entry.getMasterHash())) {
                    entries.remove(entry);
                }
            }
        }
        displayFixed(fixed);
        displayInvalid(invalidHashHard);
        // Throws only after both lists have been printed, so every invalid file is reported in one
        // run.
        if (!invalidHashHard.isEmpty()) {
            throw new StageProcessException("Stage process failed");
        }
    }

    /**
     * Prints a warning heading and one yellow line per repaired file; nothing is printed for an
     * empty list.
     */
    private void displayFixed(@NotNull List<DbDiffObject> fixed) {
        if (!fixed.isEmpty()) {
            warnMessage("The following files were updated:");
            for (DbDiffObject diff : fixed) {
                generalMessage(YELLOW, StageMessages.format("UPDATED_HASH", diff.getDestFileName()));
            }
            generalMessage("\n");
        }
    }

    /**
     * Prints an error heading and one red line per file whose hash could not be repaired.
     */
    private void displayInvalid(@NotNull List<DbDiffObject> invalidHashHard) {
        if (!invalidHashHard.isEmpty()) {
            errorMessage("The following files failed processesing:");
            for (DbDiffObject diff : invalidHashHard) {
                generalMessage(RED, StageMessages.format("INVALID_HASH", diff.getDestFileName()));
            }
            generalMessage("\n");
        }
    }

    /**
     * The literal text "null" counts as missing, as well as a real null.
     */
    private boolean isValidSchemaAndType(String schema, String type) {
        return schema != null && !"null".equals(schema) && type != null && !"null".equals(type);
    }

    /**
     * Processes database components which have been modified.
     */
    private void stageProcessModify(@NotNull DbDiffObject entry) throws ChangelogGenerationException, SQLException {

        // Chooses how a modified object becomes DDL: branch file text for soft objects or when
        // neither side has SXML, drop-and-recreate for a fixed set of types, and a
        // DBMS_METADATA-style alter comparison for everything else.
        boolean isSoftObject = entry.isSoftObject();
        // By operator precedence, a soft object always takes this branch, even when SXML is
        // present.
        if ((entry.getBranchSxml() == null || entry.getBranchSxml().isEmpty())
                && (entry.getMasterSxml() == null || entry.getMasterSxml().isEmpty())
                || isSoftObject) {

            entry.setRawOutput(entry.getBranchFileContent());
            // The contains check uses the marker with a trailing space but the cut uses it without
            // one; the text is trimmed after the cut.
            if (entry.getRawOutput().contains("-- sqlcl_snapshot ")) {
                entry.setRawOutput(entry.getRawOutput().substring(
                        0,
                        entry.getRawOutput().indexOf("-- sqlcl_snapshot")).trim());
            }

        } else {
            // Materialized views, materialized view logs, indexes and sequences are staged as a
            // drop followed by the full branch DDL rather than an alter.
            if (entry.getObjectType().equalsIgnoreCase("MATERIALIZED_VIEW") ||
                    entry.getObjectType().equalsIgnoreCase("MATERIALIZED_VIEW_LOG") ||
                    entry.getObjectType().equalsIgnoreCase("INDEX") ||
                    entry.getObjectType().equalsIgnoreCase("SEQUENCE")) {
                // The branch content keeps its snapshot trailer here; trimSnapshot removes it
                // later, and stageGenerateChange comments out the DROP statement it finds.
                entry.setRawOutput(DropDdlGenerator.getDrop(entry) + entry.getBranchFileContent());
                entry.hasDelete(true);
            } else {
                // All other types with SXML get generated ALTER statements.
                stageDbmsGenerateModify(entry);
            }
        }
    }


    /**
     * Asks DbmsMetaUtils for ALTER DDL that turns the master SXML into the branch SXML, using the
     * export.setTransform settings, with unset booleans treated as false. Any failure, or a result
     * containing "ORA-", becomes ChangelogGenerationException.
     */
    private void stageDbmsGenerateModify(@NotNull DbDiffObject entry) throws ChangelogGenerationException, SQLException {
        // The connection comes from StageConstants, not from the connection passed to
        // stageStartProcessing.
        Connection conn = StageConstants.getConnection();

        // With no collationClause setting the collation argument is NEVER.
        String collation = ProjectSettings.getSettingAsString("export.setTransform.collationClause") == null ?
                "NEVER" : ProjectSettings.getSettingAsString("export.setTransform.collationClause");


        String alterDdl;
        try {
            // Exceptions from the generator are replaced by a bare ChangelogGenerationException,
            // so the cause is not kept.
            alterDdl = DbmsMetaUtils.getAlterDdlWithTransform(
                    conn,
                    entry.getMasterSxml(),
                    entry.getBranchSxml(),
                    entry.getObjectType().toUpperCase(),
                    entry.getObjectName().toUpperCase(),
                    Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.setTransform.constraints")),
                    Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.setTransform.constraintsAsAlters")),
                    Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.setTransform.refConstraints")),
                    Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.setTransform.storage")),
                    Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.setTransform.segmentAttributes")),
                    Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.setTransform.tablespace")),
                    Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.setTransform.emitSchema")),
                    entry.getSchema(),
                    collation
            );

        } catch (Exception e) {
            throw new ChangelogGenerationException("Error");
        }
        // Output containing an ORA- message is treated as an error: a warning is printed, the SXML
        // pair and output are logged at debug level, and staging of the entry fails.
        if (alterDdl != null && alterDdl.contains("ORA-")) {
            warnMessage(StageMessages.format("CAN_NOT_GET_ALTER_DDL", entry.getSchema(), entry.getObjectName()));
            debugMessageWithPrettySxmlFormat(entry.getBranchSxml(), entry.getMasterSxml(), alterDdl);
            throw new ChangelogGenerationException("Error");
        }
        if (alterDdl != null) {
            // User placeholder hacks
            if (Boolean.TRUE.equals(ProjectSettings.getSettingAsBoolean("export.setTransform.emitSchema"))) {
                // With emitSchema on, %USER_NAME% is replaced by the schema, keeping any quotes
                // around it, e.g. "%USER_NAME%"."T" becomes "HR"."T"; quoteReplacement keeps $ or
                // \ in a schema name literal.
                alterDdl = alterDdl.replaceAll("(\"?)%USER_NAME%(\"?)", "$1" + Matcher.quoteReplacement(entry.getSchema()) + "$2");
            } else {
                // With emitSchema off, the placeholder is removed with its quotes and one trailing
                // dot, e.g. "%USER_NAME%"."T" becomes "T".
                alterDdl = alterDdl.replaceAll("(\"?%USER_NAME%\"?\\.?)", "");
            }
        }
        // A null result is stored as is, and stageGenerateChange then fails the entry with "no ddl
        // for object in rawOutput".
        entry.setRawOutput(alterDdl);
    }
}
