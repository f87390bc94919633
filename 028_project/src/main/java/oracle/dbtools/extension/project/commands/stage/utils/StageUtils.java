/*
 * Lays out and maintains the staging area of a database project: it resolves and creates the src,
 * dist, releases/next, next/changes/<branch> and utils folders, creates missing changelogs from
 * templates, and keeps their text in fields so rows can be appended in memory and written once.
 * stageStartProcessing takes diff entries grouped by action, checks their snapshot hashes, turns
 * each entry into a change script (whole source, generated alter DDL or drop DDL), writes it under
 * the branch or code folder and adds a row for it to the matching changelog. saveAllChangeLogs
 * then sorts and writes those changelogs, and APEX and ORDS exports are copied into release
 * folders with changelogs of their own. release renames next to a version folder and rewires the
 * main changelog. Every row is an @@ line in SQL stage mode and a Liquibase XML include otherwise.
 */
package oracle.dbtools.extension.project.commands.stage.utils;

import static oracle.dbtools.extension.project.commands.stage.generators.ApexInstallScriptGenerator.genApexController;
import static oracle.dbtools.extension.project.commands.stage.transforms.ObjectTypes.plural;
import static oracle.dbtools.extension.project.commands.stage.utils.StageConstants.applyFormatting;
import static oracle.dbtools.extension.project.commands.stage.utils.StageConstants.isSqlStage;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.createChangeMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.createDirMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.createFileMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.debugException;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.debugMessage;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.errorMessage;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.generalMessage;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.moveFolderMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.skipChangeMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.updateChangeMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.updateFileMsg;
import static oracle.dbtools.extension.project.core.messages.GeneralMessages.warnMessage;
import static oracle.dbtools.extension.project.core.settings.ProjectSettings.getSettingAsBoolean;
import static oracle.dbtools.extension.project.core.settings.ProjectSettings.getSettingAsList;
import static oracle.dbtools.extension.project.core.settings.ProjectSettings.getSettingAsString;
import static oracle.dbtools.extension.project.core.utils.ProjectFileUtils.sanitizeFileName;
import static oracle.dbtools.extension.project.core.utils.ProjectUtils.ignoreCaseContains;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.NonNull;

import oracle.arbori.util.DictionaryViews;
import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.extension.project.commands.export.DbmsMetadata;
import oracle.dbtools.extension.project.commands.export.ExportCommand;
import oracle.dbtools.extension.project.commands.stage.StageMessages;
import oracle.dbtools.extension.project.commands.stage.generators.DropDdlGenerator;
import oracle.dbtools.extension.project.commands.stage.objectclasses.DbDiffObject;
import oracle.dbtools.extension.project.commands.stage.sorters.AbstractChangeLogSorter;
import oracle.dbtools.extension.project.commands.stage.sorters.SqlChangeLogSorter;
import oracle.dbtools.extension.project.commands.stage.sorters.XmlChangeLogSorter;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.ChangelogGenerationException;
import oracle.dbtools.extension.project.core.exceptions.CreateFileException;
import oracle.dbtools.extension.project.core.exceptions.MaterializedViewLogException;
import oracle.dbtools.extension.project.core.exceptions.ProjectSettingsException;
import oracle.dbtools.extension.project.core.exceptions.ReleaseProcessException;
import oracle.dbtools.extension.project.core.exceptions.StageProcessException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.opm.utils.ConsoleColors;
import oracle.dbtools.extension.project.core.utils.ProjectFileUtils;
import oracle.dbtools.extension.project.core.utils.ProjectUtils;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.ParsedSql;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.HiddenParameters;
import oracle.dbtools.versions.SQLclVersion;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;

/**
 * Holds the staging paths and changelog text of one project root. The exclusion lists live in
 * static StageConstants collections, so each construction replaces the exclusions of every earlier
 * instance.
 */
public class StageUtils {
	/**
	 * Result-map keys; stageGenerateChangelogs puts the same literal strings, and
	 * stageStartProcessing merges the lists under them across all actions.
	 */
	public static final String DROP_CHANGES = "drops";
	public static final String ERROR_CHANGES = "errors";
	public static final String UNCOMMENT_DROP_COMMENT = "/*  Uncomment drop statement after ensuring it is performing the correct actions";
	/**
	 * Collation clause passed to the alter generator when export.setTransform.collationClause is
	 * unset.
	 */
	protected static final String NEVER = "NEVER";
	/**
	 * The two accepted change styles; getChangeStyle maps any other setting value to SINGLE.
	 */
	protected static final String SINGLE = "single";
	protected static final String MULTIPLE = "multiple";
	static {
		// Runs once at class load, so dbmsMetadataDiff returns true while this value stands, and
		// stageProcessModify then sends tables to stageDbmsGenerateModify and skips the objectDiff
		// path for TYPE_SPEC.
		HiddenParameters.parameters.put("dbms_metadata_diff", "true");
	}

	/**
	 * Path objects mapping file structure
	 */
	@Getter public Path root, distRoot, utilRoot, installSql, preCheckSql, compileSql, relRoot, mainChangeLog, nextRoot,
            nextRelChangeLog, apexRoot, ordsRoot, apexChangeLog, ordsChangeLog, nextCodeRoot,
            nextCodeChangeLog, stageRoot, branchRoot, stageChangeLog, customRoot, srcRoot, dbSrcRoot;

	/**
	 * Store contents of changelogs as strings
	 */
	@Getter public String mainCLog, relCLog, stageCLog;

	/**
	 * Initialize APEX/ORDS changelog
	 */
	@Getter
	public StringBuilder apexClog = new StringBuilder(),
            ordsClog = new StringBuilder();

	/**
	 * Initialize code changelog for releaseIsolation
	 */
	@Getter
	public String codeCLog;

	/**
	 * Script runner context
	 */

	@Getter
	ScriptRunnerContext _ctx;

	// The accessors of the @Getter fields callers read, written out: the build runs no annotation processor.
	public Path getStageRoot() {
		return stageRoot;
	}

	public String getStageCLog() {
		return stageCLog;
	}

	/**
	 * @param root ProjectRoot
	 * @param ctx  Output data
	 */
	public StageUtils(Path root, ScriptRunnerContext ctx) throws Exception {
		// The order here matters: checkDirectories fills distRoot and stageRoot, installSql is
		// built from distRoot, and createBranchDirs needs stageRoot.
		this.root = root;
		_ctx = ctx;
		checkDirectories();
		// An existing install.sql that StageConstants.isCorrectInstallFile rejects for the
		// configured stage.generatedFormat aborts construction with CreateFileException before any
		// branch folder or changelog is created.
		installSql = Paths.get(distRoot.toString(), "install.sql");
		if(installSql.toFile().exists()) {
			String script = FileUtils.readFileToString(installSql.toFile(), StandardCharsets.UTF_8);
			if(!StageConstants.isCorrectInstallFile(script, getSettingAsString("stage.generatedFormat")))
				throw new CreateFileException(StageMessages.format("INVALID_INSTALL_FILE", getSettingAsString("stage.generatedFormat")));
		}
		// getBranch throws on a missing or empty branch name, so construction also fails outside a
		// branch. createBranchDirs already loads changelogs, but only the branch changelog path is
		// known then; the final loadChangelogs reads the release and code changelogs created by
		// createChangelogFiles.
		createBranchDirs(getBranch());
		createChangelogFiles();
		loadExcludes();
		loadChangelogs();
	}

	/**
	 * True when either hidden parameter equals "true" in any case; a missing parameter counts as
	 * false.
	 */
	private static boolean dbmsMetadataDiff() {
		return "true".equalsIgnoreCase(HiddenParameters.parameters.get("dbms_metadata_diff")) || "true".equalsIgnoreCase(HiddenParameters.parameters.get("dbms_metadata_alters"));
	}

	/**
	 * Uses the branch file as the change, cutting off the snapshot trailer and trimming. Example:
	 * "create view v as select 1 x from dual;\n-- sqlcl_snapshot {...}" becomes "create view v as
	 * select 1 x from dual;". The test needs a space after the marker, but the cut starts at the
	 * marker itself.
	 */
	private static void defaultProcessing(DbDiffObject entry) {
		entry.setRawOutput(entry.getBranchFileContent());
		if (entry.getRawOutput() != null && entry.getRawOutput().contains("-- sqlcl_snapshot ")) {
			entry.setRawOutput(entry.getRawOutput().substring(0, entry.getRawOutput().indexOf("-- sqlcl_snapshot")).trim());
		}
	}

	/**
	 * Routes a change file. Only soft objects under release isolation that are not deletions go to
	 * next/code; for example a modified view goes to nextCodeRoot, while a deleted view, any
	 * table, or any object without isolation goes to the branch folder.
	 */
	public Path getDestPath(boolean isSoftObject, String entryAction) {
        if(!StageConstants.isReleaseIsolation() || !isSoftObject || "DELETE".equals(entryAction)) {
            return branchRoot;
        }
        return nextCodeRoot;
	}

	/**
	 * Parses stage.excludeObjects into the static exclusion sets, upper-casing every part. "HR"
	 * excludes a schema, "HR.EMP" excludes object EMP in HR, "HR.ORDS" excludes the ORDS export of
	 * HR, and "HR.APEX.100" excludes application 100 of HR. A key "ALL" in the object map is read
	 * by excludeObject as applying to every schema. Any other shape throws
	 * ProjectSettingsException with BAD_EXCLUDE_OBJECTS.
	 */
	private void loadExcludes() throws ProjectSettingsException {
		// Cleared first because the sets are static and would otherwise keep values from an
		// earlier construction or setting.
		StageConstants.excludedSchemas.clear();
		StageConstants.excludedObjects.clear();
		StageConstants.excludedApexs.clear();
		StageConstants.excludedOrds.clear();
		List<String> excludes = getSettingAsList("stage.excludeObjects");
		if(excludes == null) {
			return;
		}
		for(String exclude : excludes) {
			if (!exclude.contains("."))
                StageConstants.excludedSchemas.add(exclude.toUpperCase());
			else {
				// Splits on a literal dot, so "HR.EMP" gives 2 parts and "HR.APEX.100" gives 3;
				// four or more parts fall to the final throw.
				String[] parts = exclude.split("\\.");
				if (parts.length == 2) {
					@NonNull String schema = parts[0].toUpperCase();
					@NonNull String obj = parts[1].toUpperCase();
					// An object named ORDS is taken as the ORDS export of that schema, not as a
					// table or other object with that name.
					if (obj.equalsIgnoreCase("ORDS"))
							StageConstants.excludedOrds.add(parts[0].toUpperCase());
					else if (StageConstants.excludedObjects.get(schema) != null)
							StageConstants.excludedObjects.get(schema).add(obj);
					else {
						StageConstants.excludedObjects.put(schema, new ArrayList<>());
						StageConstants.excludedObjects.get(schema).add(obj);
					}
				} else if (parts.length == 3) {
					@NonNull String schema = parts[0].toUpperCase();
					@NonNull String apex = parts[1].toUpperCase();
					@NonNull String appid = parts[2].toUpperCase();
					// A three-part entry is accepted only when its middle part is APEX; "HR.FOO.1"
					// throws.
					if (apex.equalsIgnoreCase("APEX")) {
							if (StageConstants.excludedApexs.get(schema) != null)
								StageConstants.excludedApexs.get(schema).add(appid);
							else {
								StageConstants.excludedApexs.put(schema, new ArrayList<>());
								StageConstants.excludedApexs.get(schema).add(appid);
							}
					} else {
							throw new ProjectSettingsException(StageMessages.format("BAD_EXCLUDE_OBJECTS", exclude));
					}
				} else
						throw new ProjectSettingsException(StageMessages.format("BAD_EXCLUDE_OBJECTS", exclude));
			}
		}
	}

	/**
	 * Computes every fixed path and queues only the missing folders; the queue is in
	 * parent-before-child order. dbSrcRoot is computed but never created here. nextCodeRoot is set
	 * only under release isolation and stays null otherwise, which createCodeChangeLog tests
	 * before use.
	 */
	private void checkDirectories() throws IOException {
		LinkedList<Path> dirs = new LinkedList<>();
		this.srcRoot = Paths.get(root.toString(), "src");
		if(!this.srcRoot.toFile().exists()) {
			dirs.add(this.srcRoot);
		}
		this.dbSrcRoot = Paths.get(this.srcRoot.toString(), "database");
		this.distRoot = Paths.get(root.toString(), "dist");
		if(!distRoot.toFile().exists()) {
			dirs.add(distRoot);
		}
		this.relRoot = Paths.get(distRoot.toString(), "releases");
		if(!relRoot.toFile().exists()) {
			dirs.add(relRoot);
		}
		this.utilRoot = Paths.get(distRoot.toString(), "utils");
		if(!utilRoot.toFile().exists()) {
			dirs.add(utilRoot);
		}
		this.nextRoot = Paths.get(relRoot.toString(), "next");
		if(!nextRoot.toFile().exists()) {
			dirs.add(nextRoot);
		}
		this.stageRoot = Paths.get(nextRoot.toString(), "changes");
		if(!stageRoot.toFile().exists()) {
			dirs.add(stageRoot);
		}
		if(StageConstants.isReleaseIsolation()) {
			this.nextCodeRoot = Paths.get(nextRoot.toString(), "code");
			if(!nextCodeRoot.toFile().exists())
				dirs.add(nextCodeRoot);
		}
		createDirs(dirs);
	}

	/**
	 * The branch name is passed through sanitizeFileName before it becomes a folder name under
	 * changes, and _custom beneath it holds the scripts made by createCustomFile. A null or empty
	 * name clears both paths and throws NULL_BRANCH_NAME.
	 */
	private void createBranchDirs(String branchName) throws Exception {
		LinkedList<Path> dirs = new LinkedList<>();
		if(branchName == null)
			branchName = getBranch();
		if(branchName != null && !branchName.isEmpty()) {
			String branch = sanitizeFileName(branchName);
			this.branchRoot = Paths.get(stageRoot.toString(), branch);
			if(!branchRoot.toFile().exists()) {
					dirs.add(branchRoot);
			}
			this.customRoot = Paths.get(branchRoot.toString(), "_custom");
			if(!customRoot.toFile().exists()) {
					dirs.add(customRoot);
			}
			createDirs(dirs);
			// The branch changelog is created only after its folder exists, and loaded at once so
			// stageCLog is set before any row is added.
			createBranchFiles();
			loadChangelogs();
		} else {
			this.branchRoot = null;
			this.customRoot = null;
			throw new StageProcessException(StageMessages.get("NULL_BRANCH_NAME"));
		}
	}

	/**
	 * Reads the branch from StageConstants.getGitBranch and turns null or empty into
	 * StageProcessException, so callers get a non-empty name or an exception.
	 */
	public String getBranch() throws Exception {
		String branch = StageConstants.getGitBranch();
		if(branch == null || branch.isEmpty()) {
			throw new StageProcessException(StageMessages.get("NULL_BRANCH_NAME"));
		}
		return branch;
	}

	/**
	 * Each folder still missing is reported relative to the project root and made with forceMkdir,
	 * which also creates missing parents.
	 */
	private void createDirs(LinkedList<Path> dirs) throws IOException {
		for (Path dir : dirs) {
			if(!dir.toFile().exists()) {
				createDirMsg(root.relativize(dir).toString());
				FileUtils.forceMkdir(dir.toFile());
			}
		}
	}

	/**
	 * Each step is guarded by its own folder existing and stores the path it gets back; the main
	 * changelog is needed later by updateReleaseFiles, updateOrdsReleaseFiles and release, which
	 * read it from disk.
	 */
	private void createChangelogFiles() throws CreateFileException {
		createMainChangeLog();
		createReleaseChangeLog();
		createUtilsChangeLog();
		createCodeChangeLog();
		createInstallChangeLog();
	}

    /**
     * In SQL stage mode the resource path has its xml folder replaced by sql, so the sql template
     * set is used; "xml" appears only once in that path.
     */
    private void createInstallChangeLog() throws CreateFileException {
		if(this.distRoot != null && this.distRoot.toFile().exists()) {
			this.installSql = StageConstants.createFileUsingTemplate(this.distRoot, "install.sql",
                isSqlStage() ? "oracle/dbtools/extension/project/commands/stage/templates/xml/install_sql.tmpl".replace("xml", "sql") : "oracle/dbtools/extension/project/commands/stage/templates/xml/install_sql.tmpl");
		}
    }

    private void createCodeChangeLog() throws CreateFileException {
		if(StageConstants.isReleaseIsolation() && this.nextCodeRoot != null && this.nextCodeRoot.toFile().exists()) {
			// Under release isolation only; the file name and template switch to .sql and the sql
			// template folder in SQL stage mode, so the SQL file is code.changelog.sql.
			this.nextCodeChangeLog = StageConstants.createFileUsingTemplate(this.nextCodeRoot, isSqlStage() ? "code.changelog.xml".replace("xml", "sql") : "code.changelog.xml",
                    isSqlStage() ? "oracle/dbtools/extension/project/commands/stage/templates/xml/code.changelog.tmpl".replace("xml", "sql") : "oracle/dbtools/extension/project/commands/stage/templates/xml/code.changelog.tmpl");
		}
    }

    /**
     * Builds the %SCHEMAS% value from the schemas setting: each non-empty name lower-cased and
     * joined with commas, so ["HR","Sales"] gives "hr,sales", which ProjectUtils.checkValidSchemas
     * then checks against the context. An unset or empty list gives an empty value.
     */
    private void createUtilsChangeLog() throws CreateFileException {
		if(this.utilRoot != null && this.utilRoot.toFile().exists()) {
			StringBuilder schemasString = new StringBuilder();
			List<String> schemas = getSettingAsList("schemas");
			Map<String, String> validReplacements = new HashMap<>();
			if (schemas == null || schemas.isEmpty()) {
				validReplacements.put("%SCHEMAS%", "");
			} else {
				Map<String, String> replacements = new HashMap<>();
				for (String schema : schemas) {
					if (schema != null && !schema.isEmpty()) {
							schemasString.append(schema.toLowerCase()).append(",");
					}
				}
				// When every listed name is empty the builder is empty, substring(0, -1) fails,
				// and that is reported as IndexOutOfBoundsException with INVALID_SCHEMAS.
				try {
						replacements.put("%SCHEMAS%", schemasString.substring(0, schemasString.length() - 1));
				} catch (Exception e) {
						throw new IndexOutOfBoundsException(StageMessages.get("INVALID_SCHEMAS"));
				}
				String repSchema = replacements.get("%SCHEMAS%");

				String validSchemas = ProjectUtils.checkValidSchemas(repSchema, _ctx);
				validReplacements.put("%SCHEMAS%", validSchemas);
			}

			this.compileSql = StageConstants.createFileUsingTemplate(this.utilRoot, isSqlStage() ? "recompile.sql".replace("xml", "sql") : "recompile.sql",
                    isSqlStage() ? "oracle/dbtools/extension/project/commands/stage/templates/xml/compile-invalid.sql.tmpl".replace("xml", "sql") : "oracle/dbtools/extension/project/commands/stage/templates/xml/compile-invalid.sql.tmpl", validReplacements);

			// The same map is reused, so the recompile script gets only %SCHEMAS% while the
			// prechecks script also gets the current SQLcl version.
			validReplacements.put("%CURRENT_VERSION%", SQLclVersion.getSQLclVersion());

			this.preCheckSql = StageConstants.createFileUsingTemplate(this.utilRoot, isSqlStage() ? "prechecks.sql".replace("xml", "sql") : "prechecks.sql",
                isSqlStage() ? "oracle/dbtools/extension/project/commands/stage/templates/xml/pre-checks.sql.tmpl".replace("xml", "sql") : "oracle/dbtools/extension/project/commands/stage/templates/xml/pre-checks.sql.tmpl",
				validReplacements);
		}
    }

    private void createReleaseChangeLog() throws CreateFileException {
		if(this.nextRoot != null && this.nextRoot.toFile().exists())
			this.nextRelChangeLog = StageConstants.createFileUsingTemplate(this.nextRoot, isSqlStage() ? "release.changelog.xml".replace("xml", "sql") : "release.changelog.xml",
                    isSqlStage() ? "oracle/dbtools/extension/project/commands/stage/templates/xml/release.changelog.tmpl".replace("xml", "sql") : "oracle/dbtools/extension/project/commands/stage/templates/xml/release.changelog.tmpl");
    }

    private void createMainChangeLog() throws CreateFileException {
		if(this.relRoot != null && this.relRoot.toFile().exists())
			this.mainChangeLog = StageConstants.createFileUsingTemplate(this.relRoot, isSqlStage() ? "main.changelog.xml".replace("xml", "sql") : "main.changelog.xml",
                    isSqlStage() ? "oracle/dbtools/extension/project/commands/stage/templates/xml/main.changelog.tmpl".replace("xml", "sql") : "oracle/dbtools/extension/project/commands/stage/templates/xml/main.changelog.tmpl");
    }

    private void createBranchFiles() throws CreateFileException {
		if(this.branchRoot != null && this.branchRoot.toFile().exists())
			this.stageChangeLog = StageConstants.createFileUsingTemplate(this.branchRoot, isSqlStage() ? "stage.changelog.xml".replace("xml", "sql") : "stage.changelog.xml",
                    isSqlStage() ? "oracle/dbtools/extension/project/commands/stage/templates/xml/stage.changelog.tmpl".replace("xml", "sql") : "oracle/dbtools/extension/project/commands/stage/templates/xml/stage.changelog.tmpl");
    }

    /**
     * Reads each changelog whose path is set and exists; unset paths leave their field as it was.
     * The String fields are replaced, while the two builders are appended to.
     */
    private void loadChangelogs() throws IOException {
		if(this.nextRelChangeLog != null && this.nextRelChangeLog.toFile().exists())
			this.relCLog = FileUtils.readFileToString(this.nextRelChangeLog.toFile(), StandardCharsets.UTF_8);
		if(this.stageChangeLog != null && this.stageChangeLog.toFile().exists())
			this.stageCLog = FileUtils.readFileToString(this.stageChangeLog.toFile(), StandardCharsets.UTF_8);
		if(this.nextCodeChangeLog != null && this.nextCodeChangeLog.toFile().exists())
			this.codeCLog = FileUtils.readFileToString(this.nextCodeChangeLog.toFile(), StandardCharsets.UTF_8);
		if(this.apexChangeLog != null && this.apexChangeLog.toFile().exists())
			this.apexClog.append(FileUtils.readFileToString(this.apexChangeLog.toFile(), StandardCharsets.UTF_8));
		if(this.ordsChangeLog != null && this.ordsChangeLog.toFile().exists())
			this.ordsClog.append(FileUtils.readFileToString(this.ordsChangeLog.toFile(), StandardCharsets.UTF_8));
    }

    /**
     * Checks in this order: APEX application id within the upper-cased schema, ORDS by schema
     * only, whole schema, the ALL bucket by object name, then the bucket of the schema as passed.
     * Names are compared ignoring case.
     */
    private boolean excludeObject(@NonNull String type, String name, String schema) {
		if(type.equalsIgnoreCase("APEX") || type.equalsIgnoreCase("APEX_APPLICATIONS")) {
			return StageConstants.excludedApexs.get(schema.toUpperCase()) != null && ignoreCaseContains(StageConstants.excludedApexs.get(schema.toUpperCase()), name);
		}
		if (type.equalsIgnoreCase("ORDS"))
			return ignoreCaseContains(StageConstants.excludedOrds, schema);
		if (ignoreCaseContains(StageConstants.excludedSchemas, schema))
			return true;
		if (StageConstants.excludedObjects.get("ALL") != null && ignoreCaseContains(StageConstants.excludedObjects.get("ALL"), name)) {
			return true;
		}
		return StageConstants.excludedObjects.get(schema) != null && ignoreCaseContains(StageConstants.excludedObjects.get(schema), name);
    }

    /**
     * Adds the change file's row to the code changelog for soft objects under isolation that are
     * not deletions, otherwise to the branch changelog. The duplicate test uses the short row
     * without the action note, so a file already listed under any action is not added twice; the
     * long row is what is written.
     */
    protected void stageHandleController(boolean isReleaseIsolation, String objectType, boolean isDeletion, Path destPath, String action) {
		if(isReleaseIsolation && oracle.dbtools.extension.project.commands.stage.transforms.StageConstants.SoftObjects.contains(objectType) && !isDeletion) {
			// Example: code root next/code and file next/code/hr/views/v.sql with action ADD give
			// the long row "@@hr/views/v.sql -- action=\"create\" " and the short row
			// "@@hr/views/v.sql".
			final String stageStringLong = getChangeRow(this.nextCodeRoot, destPath, action);
			final String stageStringShort = getChangeRow(this.nextCodeRoot, destPath, null);
			// A file already listed in the branch changelog is not also added to the code
			// changelog.
			if(!this.codeCLog.contains(stageStringShort) && !this.stageCLog.contains(stageStringShort)) {
				if(isSqlStage())
					this.codeCLog += stageStringLong + "\n";
				else {
					// In XML the row is inserted just before the closing databaseChangeLog tag; in
					// SQL it is appended as a new line.
					this.codeCLog = this.codeCLog
                            .replace("</databaseChangeLog>", stageStringLong + "\n</databaseChangeLog>");
				}
				updateChangeMsg(root.relativize(this.nextCodeChangeLog).toString());
			}
		} else {
			final String stageStringLong = getChangeRow(this.branchRoot, destPath, action);
			final String stageStringShort = getChangeRow(this.branchRoot, destPath, null);
			if(!this.stageCLog.contains(stageStringShort)) {
				if(isSqlStage())
					this.stageCLog += stageStringLong + "\n";
				else{
					this.stageCLog = this.stageCLog
                            .replace("</databaseChangeLog>", stageStringLong + "\n</databaseChangeLog>");
				}
				updateChangeMsg(root.relativize(this.stageChangeLog).toString());
			}
		}
    }

    /**
     * Gives the path recorded as logicalFilePath in the changeset header: relative to next/code
     * for soft objects under isolation, otherwise relative to changes, so the branch folder is
     * included, e.g. "feature1/hr/tables/emp.sql".
     */
    private String computeLogicalPath(boolean isReleaseIsolation, boolean isSoftObject, Path dest) {
		if(isReleaseIsolation && isSoftObject)
			return (Paths.get(this.nextCodeRoot.toString()).relativize(dest)).toString();
		else
			return (this.stageRoot.relativize(dest)).toString();
    }
	
	/**
	 * A null name never excludes. An exception raised while checking, such as a null schema for an
	 * APEX type, is logged at debug level and the entry is staged as not excluded.
	 */
	protected boolean shouldExclude(String oName, String type, String schema, Path dest) {
		try {
			if(oName != null && excludeObject(type, oName, schema)) {
				GeneralMessages.excludeFileMsg(root.relativize(dest).toString());
				return true;
			}
		} catch(Exception e) {
			debugException(e);
		}
		return false;
	}

	/**
	 * Writes each changelog only when its memory text differs from disk. The branch and code
	 * changelogs are saved with the release flag, so their rows are also registered in the release
	 * changelog.
	 */
	protected void saveAllChangeLogs(Map<String,LinkedList<DbDiffObject>> resMap) throws Exception {
		AbstractChangeLogSorter sorter;
		if(isSqlStage())
			sorter = new SqlChangeLogSorter();
		else
			sorter = new XmlChangeLogSorter();

		// Matches an XML include whose file lies under _custom/, i.e. a row made by
		// createCustomFile.
		Pattern CUSTOM_SCRIPT_CHANGESET_PATTERN = Pattern.compile("<include\\s+file=\"_custom/[^\">]+\"\\s*(\\s+[^>]*)?\\s*/?>");
		if (StageConstants.filesAreDifferent( this.stageChangeLog, this.stageCLog)) {
			String source = FileUtils.readFileToString(this.stageChangeLog.toFile(), StandardCharsets.UTF_8);
			Matcher customScriptChangesetMatcher = CUSTOM_SCRIPT_CHANGESET_PATTERN.matcher(source);
			// A branch changelog on disk that has includes but none for _custom is written as held
			// in memory; otherwise, when a custom include is present or no "include" text is
			// found, the text is reordered by the sorter using the current connection first.
			if (this.stageChangeLog.toFile().exists() && source.contains("include") && !customScriptChangesetMatcher.find())
				saveChangeLog(this.stageChangeLog, stageCLog, true);
			else
				saveChangeLog(this.stageChangeLog, sorter.sort(this.stageCLog, ProjectConfig.getCurrentContext().getCurrentConnection()), true);
		}

		// A fresh sorter is made for the code changelog rather than reusing the one used for the
		// branch changelog.
		if(isSqlStage())
			sorter = new SqlChangeLogSorter();
		else
			sorter = new XmlChangeLogSorter();
		if(StageConstants.isReleaseIsolation() && StageConstants.filesAreDifferent( this.nextCodeChangeLog, this.codeCLog))
			saveChangeLog(this.nextCodeChangeLog, sorter.sort(this.codeCLog, ProjectConfig.getCurrentContext().getCurrentConnection()), true);
		if((this.apexChangeLog != null) && (this.apexClog != null) && StageConstants.filesAreDifferent( this.apexChangeLog, this.apexClog.toString()))
			saveChangeLog(this.apexChangeLog, this.apexClog.toString());
		if((this.ordsChangeLog != null) && (this.ordsClog != null) && StageConstants.filesAreDifferent( this.ordsChangeLog, this.ordsClog.toString()))
			saveChangeLog(this.ordsChangeLog, this.ordsClog.toString());
		// The release changelog is written last, after the release-flag saves above may have added
		// rows to relCLog.
		if(StageConstants.filesAreDifferent( this.nextRelChangeLog, this.relCLog))
			saveChangeLog(this.nextRelChangeLog, this.relCLog);
	}

	/**
	 * Returns before creating anything when no schema folder has ords/ords.sql. Otherwise it
	 * creates releases/ords and its changelog from a template if missing, reloads changelogs so
	 * ordsClog holds that file, copies each new or changed export, and registers rows.
	 */
	public void processOrds(Connection connection) throws IOException, CreateFileException, StageProcessException {
		ArrayList<Path> ordsFileList = getOrdsFiles(this.dbSrcRoot.toFile().list(DirectoryFileFilter.INSTANCE));
		if (ordsFileList.isEmpty()) {
			return;
		}
		this.ordsRoot = Paths.get(this.relRoot.toString(), "ords");
		// Creating the parents of the changelog path creates the ords folder itself.
		FileUtils.createParentDirectories(Paths.get(this.ordsRoot.toString(), "ords.changelog.xml").toFile());
		String logName = isSqlStage() ? "ords.changelog.xml".replace("xml", "sql") : "ords.changelog.xml";
		this.ordsChangeLog = Paths.get(this.ordsRoot.toString(), logName);
		if (Files.notExists(this.ordsChangeLog)) {
			this.ordsChangeLog = StageConstants.createFileUsingTemplate(this.ordsRoot, this.ordsChangeLog.getFileName().toString(), isSqlStage() ? "oracle/dbtools/extension/project/commands/stage/templates/xml/ords.changelog.tmpl".replace("xml", "sql") : "oracle/dbtools/extension/project/commands/stage/templates/xml/ords.changelog.tmpl");
		}
		loadChangelogs();
		LinkedList<Path> releaseFileList = new LinkedList<>();
		for (Path sourcePath : ordsFileList) {
			processOrdsFile(sourcePath, releaseFileList);
		}
		updateOrdsReleaseFiles(connection, releaseFileList, this.ordsChangeLog);
	}

	/**
	 * Same flow as processOrds for APEX exports, except that it reports whether the APEX changelog
	 * was created or updated and that each copied file also gets an installer beside it in
	 * updateReleaseFiles.
	 */
	public void processApex(Connection connection) throws IOException, CreateFileException, StageProcessException, SQLException, NoSuchAlgorithmException {
		ArrayList<Path> apexFileList = getApexFiles(this.dbSrcRoot.toFile().list(DirectoryFileFilter.INSTANCE));
		if (apexFileList.isEmpty()) {
			return;
		}
		this.apexRoot = Paths.get(this.relRoot.toString(), "apex");
		FileUtils.createParentDirectories(Paths.get(this.apexRoot.toString(), "apex.changelog.xml").toFile());
		String logName = isSqlStage() ? "apex.changelog.xml".replace("xml", "sql") : "apex.changelog.xml";
		this.apexChangeLog = Paths.get(this.apexRoot.toString(), logName);
		if (!this.apexChangeLog.toFile().exists()) {
			this.apexChangeLog = StageConstants.createFileUsingTemplate(this.apexRoot, this.apexChangeLog.getFileName().toString(), isSqlStage() ? "oracle/dbtools/extension/project/commands/stage/templates/xml/apex.changelog.tmpl".replace("xml", "sql") : "oracle/dbtools/extension/project/commands/stage/templates/xml/apex.changelog.tmpl");
			createChangeMsg(root.relativize(this.apexChangeLog).toString());
		} else
			updateChangeMsg(root.relativize(this.apexChangeLog).toString());
		loadChangelogs();
		LinkedList<Path> releaseFileList = new LinkedList<>();
		for (Path sourcePath : apexFileList) {
			processFile(sourcePath, releaseFileList);
		}
		updateReleaseFiles(connection, releaseFileList);
	}

	/**
	 * Reads the schema from the braces that follow the snapshot marker, splitting on commas and
	 * then colons and dropping quotes. Example: a trailer of -- sqlcl_snapshot
	 * {"schemaName":"HR","k":"v"} gives HR. A file without the marker makes indexOf return -1 and
	 * substring throw.
	 */
	protected void processOrdsFile(Path sourcePath, LinkedList<Path> releaseFileList) throws IOException {
		String schema = "";
		String file = FileUtils.readFileToString(sourcePath.toFile(), StandardCharsets.UTF_8);

		String sqlHash = file.substring(file.indexOf("-- sqlcl_snapshot"));
		String hash = sqlHash.substring(sqlHash.indexOf("{") + 1, sqlHash.indexOf("}"));
		String[] vals = hash.split(",");
		for (String val : vals) {
			String name = val.split(":")[0];
			if (name.replace("\"", "").equalsIgnoreCase("schemaName")) {
				schema = val.split(":")[1].replace("\"", "");
			}
		}
		Path releasePath = constructOrdsReleasePath(sourcePath, schema.toLowerCase());
		if (shouldProcessOrdsFile(sourcePath, releasePath, schema)) {
			// The release copy is rebuilt as a changeset header, then the snapshot trailer, then
			// the body that came before the marker.
			file = file.substring(0, file.indexOf("-- sqlcl_snapshot"));
			file = genOrdsChangeLogHeader(schema) + sqlHash + file;
			FileUtils.writeStringToFile(releasePath.toFile(), file, StandardCharsets.UTF_8, false);
			GeneralMessages.createFileMsg(root.relativize(releasePath).toString());
			releaseFileList.add(releasePath);
		}
	}

	/**
	 * The schema is the folder three levels up: for src/database/hr/apex_apps/f100/f100.sql the
	 * parents are f100, apex_apps and then hr.
	 */
	protected void processFile(Path sourcePath, LinkedList<Path> releaseFileList) throws IOException {
		String schema = sourcePath.getParent().getParent().getParent().getFileName().toString();
		Path releasePath = constructReleasePath(sourcePath);
		if (shouldProcessFile(sourcePath, releasePath, schema)) {
			FileUtils.copyFile(sourcePath.toFile(), releasePath.toFile());
			GeneralMessages.createFileMsg(root.relativize(releasePath).toString());
			releaseFileList.add(releasePath);
		}
	}

	/**
	 * Example: schema hr and ords.sql give releases/ords/hr/ords.sql, the location
	 * genOrdsChangeLogHeader records as ords/hr/ords.sql.
	 */
	protected Path constructOrdsReleasePath(Path sourcePath, String schema) {
		return Paths.get(this.relRoot.toString(), "ords", schema, sourcePath.getFileName().toString());
	}

	/**
	 * Keeps the application folder name: .../apex_apps/f100/f100.sql becomes
	 * releases/apex/f100/f100.sql.
	 */
	protected Path constructReleasePath(Path sourcePath) {
		return Paths.get(this.relRoot.toString(), "apex", sourcePath.getParent().getFileName().toString(), sourcePath.getFileName().toString());
	}

	/**
	 * A release file not yet present is copied unless the application is excluded; an existing one
	 * only when its contents differ; a missing source never. Exclusion is checked only for new
	 * files. The app id drops every "f" from the folder name, so f100 gives 100.
	 */
	protected boolean shouldProcessFile(Path sourcePath, Path releasePath, String schema) throws IOException {
		if (sourcePath.toFile().exists() && !releasePath.toFile().exists()) {
			String appId = releasePath.getParent().getFileName().toString().replace("f", "");
			if (!excludeObject("APEX", appId, schema)) {
				return true;
			} else
				GeneralMessages.excludeFileMsg(this.root.relativize(Paths.get(sourcePath.toString())).toString());
		} else if (sourcePath.toFile().exists() && releasePath.toFile().exists())
			return StageConstants.filesAreDifferent(sourcePath, releasePath);
		return false;
	}

	/**
	 * Same rule as shouldProcessFile, with exclusion by schema only through the ORDS branch of
	 * excludeObject.
	 */
	protected boolean shouldProcessOrdsFile(Path sourcePath, Path releasePath, String schema) throws IOException {
		if (sourcePath.toFile().exists() && !releasePath.toFile().exists()) {
			if (!excludeObject("ORDS", null, schema)) {
				return true;
			} else
				GeneralMessages.excludeFileMsg(this.root.relativize(Paths.get(sourcePath.toString())).toString());
		} else if (sourcePath.toFile().exists() && releasePath.toFile().exists())
			return StageConstants.filesAreDifferent(sourcePath, releasePath);
		return false;
	}

	/**
	 * For each copied APEX file, generates an installer for its app id and SQL file name, writes
	 * it to a .xml file beside it when different (in both stage modes), and adds that file's row
	 * to the APEX changelog, saving at once.
	 */
	private void updateReleaseFiles(Connection connection, LinkedList<Path> releaseFileList) throws IOException, StageProcessException, SQLException, NoSuchAlgorithmException {
		for(Path file : releaseFileList) {
			Path xmlFile = Paths.get(FilenameUtils.removeExtension(file.toString()) + ".xml");
			Path sqlFile = Paths.get(FilenameUtils.removeExtension(file.toString()) + ".sql");
			String appId = file.getParent().getFileName().toString().replace("f", "");
			String installer = genApexController(appId, sqlFile.getFileName().toString(), connection);
			if(StageConstants.filesAreDifferent(xmlFile, installer)) {
				FileUtils.writeStringToFile(xmlFile.toFile(), installer, StandardCharsets.UTF_8);
				createChangeMsg(this.root.relativize(xmlFile).toString());
			}
			// Rows are relative to the apex folder, e.g. "f100/f100.xml", so a file already
			// registered is skipped.
			String apexChangeRow = getChangeRow(this.apexRoot, xmlFile, null);
			if(!this.apexClog.toString().contains(apexChangeRow)) {
				String apexClogStr;
				if(isSqlStage()) {
					// In SQL mode each row is appended on a line of its own.
					this.apexClog.append(apexChangeRow).append("\n");
					apexClogStr = apexClog.toString();
				} else {
					apexClogStr = this.apexClog.toString()
							.replace("</databaseChangeLog>", apexChangeRow + "\n</databaseChangeLog>");
				}
				// The builder is rebuilt from the final string so both modes leave apexClog equal
				// to what was saved.
				this.apexClog = new StringBuilder(apexClogStr);
				saveChangeLog(this.apexChangeLog, apexClogStr);
			}
		}
		
		// The main changelog is re-read from disk so rows written by other steps are kept; a
		// missing file makes the read throw.
		if(isSqlStage())
			this.mainChangeLog = Paths.get(this.relRoot.toString(), "main.changelog.xml".replace("xml", "sql"));
		else 
			this.mainChangeLog = Paths.get(this.relRoot.toString(), "main.changelog.xml");
		
		this.mainCLog = FileUtils.readFileToString(this.mainChangeLog.toFile(), StandardCharsets.UTF_8);
		
		// The main changelog gets the APEX changelog row, relative to releases, e.g.
		// apex/apex.changelog.xml, only once.
		String changelogString = getChangeRow(this.relRoot, this.apexChangeLog, null);
		
		if(!this.mainCLog.contains(changelogString)) {
			if(isSqlStage()) 
				this.mainCLog += changelogString + "\n";
			else 
				this.mainCLog = this.mainCLog.replace("</databaseChangeLog>", changelogString + "\n</databaseChangeLog>");
				
			saveChangeLog(this.mainChangeLog, this.mainCLog);
		}
	}

	/**
	 * Creates a change file beside the target from the ORDS change template, with a new GUID for
	 * %ID% and an @ reference to the source file name for %FILE%; the xml template folder is used
	 * in both modes.
	 */
	private void createOrdsChange(Path change, Path source) throws CreateFileException {
		Map<String, String> map = new HashMap<>();
		map.put("%ID%", StageConstants.getGuid());
		map.put("%FILE%", "@" + source.getFileName().toString());
		StageConstants.createFileUsingTemplate(change.getParent(), change.getFileName().toString(), "oracle/dbtools/extension/project/commands/stage/templates/xml/ords.change.tmpl", map);
	}

	/**
	 * Rows are relative to the ords folder, e.g. "hr/ords.sql"; each new row is saved at once,
	 * then the main changelog gets the ORDS changelog row once, as for APEX.
	 */
	private void updateOrdsReleaseFiles(Connection connection, LinkedList<Path> releaseFileList, Path ordsClfile) throws IOException, StageProcessException, CreateFileException {
		String ordsClogStr = this.ordsClog.toString();
		for (Path ordsFile : releaseFileList) {
			String ordsChangeRow = getChangeRow(this.ordsRoot, ordsFile, null);
			// The duplicate test reads the string taken before the loop, which in SQL mode is not
			// refreshed after appends.
			if (!ordsClogStr.contains(ordsChangeRow)) {
				if (isSqlStage()) {
					this.ordsClog.append(ordsChangeRow).append("\n");
				} else {
					ordsClogStr = this.ordsClog.toString().replace("</databaseChangeLog>", ordsChangeRow + "\n</databaseChangeLog>");
					this.ordsClog = new StringBuilder(ordsClogStr);
				}
				saveChangeLog(this.ordsChangeLog, this.ordsClog.toString());
			}
		}
		this.mainChangeLog = Paths.get(this.relRoot.toString(), isSqlStage() ? "main.changelog.xml".replace("xml", "sql") : "main.changelog.xml");
		this.mainCLog = FileUtils.readFileToString(this.mainChangeLog.toFile(), StandardCharsets.UTF_8);
		String changelogString = getChangeRow(this.relRoot, this.ordsChangeLog, null);
		if (!this.mainCLog.contains(changelogString)) {
			if (isSqlStage()) {
				this.mainCLog += changelogString + "\n";
			} else {
				this.mainCLog = this.mainCLog.replace("</databaseChangeLog>", changelogString + "\n</databaseChangeLog>");
			}
			saveChangeLog(this.mainChangeLog, this.mainCLog);
		}
	}

	/**
	 * Looks in src/database/<schema>/apex_apps/<app>/ and keeps only a file named after its
	 * folder, such as f100/f100.sql. A top-level folder named apex_apps is skipped, and a missing
	 * or unreadable listing gives an empty list.
	 */
	private ArrayList<Path> getApexFiles(String[] schemaDirs) {
		ArrayList<Path> apexFiles = new ArrayList<>();
		if(schemaDirs != null) {
			for(String schemaDir : schemaDirs) {
				if(!schemaDir.equals("apex_apps")) {
					Path apexSchemaRoot = Paths.get(this.dbSrcRoot.toString(), schemaDir, "apex_apps");
					if(apexSchemaRoot.toFile().exists()) {
						String[] appDirs = apexSchemaRoot.toFile().list(DirectoryFileFilter.INSTANCE);
						if(appDirs != null) {
							for(String appDir : appDirs) {
								Path apexFile = Paths.get(apexSchemaRoot.toString(), appDir, appDir + ".sql");
								if(apexFile.toFile().exists()) {
									apexFiles.add(apexFile);
								}
							}
						}
					}
				}
			}
		}
		return apexFiles;
	}

	/**
	 * Keeps src/database/<schema>/ords/ords.sql for each schema folder that has one.
	 */
	private ArrayList<Path> getOrdsFiles(String[] schemaDirs) {
		ArrayList<Path> ordsFiles = new ArrayList<>();
		if (schemaDirs != null) {
			for (String schemaDir : schemaDirs) {
				Path ordsShemaRoot = Paths.get(this.dbSrcRoot.toString(), schemaDir, "ords");
				if (ordsShemaRoot.toFile().exists()) {
					Path ordsFile = Paths.get(ordsShemaRoot.toString(), "ords.sql");
					if (ordsFile.toFile().exists()) {
						ordsFiles.add(ordsFile);
					}
				}
			}
		}
		return ordsFiles;
	}

	/**
	 * The main changelog and its rows are those of the stage mode: main.changelog.sql and @@ rows in
	 * SQL stage mode, main.changelog.xml and XML includes otherwise.
	 */
	public void release(String version) throws IOException, CreateFileException, ReleaseProcessException, StageProcessException {
		// Example with version 1.2: in XML the next row '<include
		// file="next/release.changelog.xml" .../>' is replaced by one for
		// "1.2/release.changelog.xml" and a new next row is added before the closing tag; in SQL
		// mode "@@next/release.changelog.sql" becomes "@@1.2/release.changelog.sql" and the next
		// row is appended.
		loadChangelogs();
		String relLogName = isSqlStage() ? "release.changelog.xml".replace("xml", "sql") : "release.changelog.xml";
		this.mainChangeLog = Paths.get(this.relRoot.toString(), isSqlStage() ? "main.changelog.xml".replace("xml", "sql") : "main.changelog.xml");
		this.mainCLog = FileUtils.readFileToString(this.mainChangeLog.toFile(), StandardCharsets.UTF_8);
		String nextRow = isSqlStage() ? getChangeRow(this.relRoot, Paths.get(this.nextRoot.toString(), relLogName), null)
				: "<include file=\"next/release.changelog.xml\" relativeToChangelogFile=\"true\"/>";
		String relRow = isSqlStage() ? getChangeRow(this.relRoot, Paths.get(this.relRoot.toString(), version, relLogName), null)
				: "<include file=\"" + version + "/release.changelog.xml\" relativeToChangelogFile=\"true\"/>";
		// A release already listed stops here, before the main changelog is written or any folder
		// is moved.
		if(this.mainCLog.contains(relRow))
			throw new ReleaseProcessException(StageMessages.format("RELEASE_EXISTS", version));
		// replace changes every occurrence of the next row; when none exists the new next row is
		// still added, so next stays listed last.
		this.mainCLog = this.mainCLog.replace(nextRow, relRow);
		if(isSqlStage())
			this.mainCLog += nextRow + "\n";
		else
			this.mainCLog = this.mainCLog.replace("</databaseChangeLog>", nextRow + "\n</databaseChangeLog>");
		saveChangeLog(this.mainChangeLog, this.mainCLog);
		// The release folder sits beside next, under the releases folder.
		String release = Paths.get(this.relRoot.toString(), version).toString();
		Path releasePath = Paths.get(release);
		// moveDirectory fails when releases/1.2 already exists, after the main changelog has been
		// saved.
		FileUtils.moveDirectory(this.nextRoot.toFile(), releasePath.toFile());
		moveFolderMsg(root.relativize(this.nextRoot).toString(), root.relativize(releasePath).toString());
		// next is recreated empty and given a fresh release changelog from the template, so later
		// staging starts from a blank release.
		FileUtils.forceMkdir(this.nextRoot.toFile());
		createFileMsg(root.relativize(this.nextRoot).toString());
		this.nextRelChangeLog = StageConstants.createFileUsingTemplate(this.nextRoot, relLogName,
                isSqlStage() ? "oracle/dbtools/extension/project/commands/stage/templates/xml/release.changelog.tmpl".replace("xml", "sql") : "oracle/dbtools/extension/project/commands/stage/templates/xml/release.changelog.tmpl");
		createChangeMsg(root.relativize(this.nextRelChangeLog).toString());
	}

	/**
	 * Plain save: no release changelog registration.
	 */
	private void saveChangeLog(Path log, String data) throws IOException, StageProcessException {
		saveChangeLog(log, data, false);
	}

	/**
	 * Null or empty text, or a null path, throws BAD_CHANGELOG_INFO, so an empty changelog never
	 * overwrites a file. Content equal to disk is reported as skipped and left unwritten.
	 */
	private void saveChangeLog(Path log, String data, boolean release) throws IOException, StageProcessException {
		if(log != null && data != null && !data.isEmpty()) {
			if(StageConstants.filesAreDifferent( log, data)) {
				FileUtils.writeStringToFile(log.toFile(), data, StandardCharsets.UTF_8);
				updateChangeMsg(this.root.relativize(log).toString());
			} else
				skipChangeMsg(this.root.relativize(log).toString());
			// With the release flag, the log's row is registered in the release changelog relative
			// to next. Example: next/changes/feature1/stage.changelog.xml gives '<include
			// file="changes/feature1/stage.changelog.xml" .../>', which contains file="changes and
			// is typed change.
			if(release) {
				String relRow = getChangeRow(this.nextRoot, log, null);
				String type;
				if(relRow.contains("file=\"code") || relRow.contains("@@code"))
					type = "code";
				else if(relRow.contains("file=\"changes") || relRow.contains("@@changes"))
					type = "change";
				else
					type = null;
				if(!this.relCLog.contains(relRow)) {
					if(!isSqlStage()) {
						// Change rows go at the end (before the closing tag, or appended in SQL);
						// code rows and untyped rows are inserted just before the
						// StageConstants.getChangeEnd marker in XML or the --CHANGES line in SQL.
						if((type != null) && !type.equals("code"))
							this.relCLog = this.relCLog
                                    .replace("</databaseChangeLog>", relRow + "\n</databaseChangeLog>");
						else
							this.relCLog = this.relCLog
                                    .replace(StageConstants.getChangeEnd(), relRow + "\n" + StageConstants.getChangeEnd());
					} else {
						if((type != null) && !type.equals("code"))
							this.relCLog += relRow + "\n";
						else
							this.relCLog = this.relCLog.replace("--CHANGES", relRow + "\n--CHANGES");
					}
				}
				updateChangeMsg(this.root.relativize(this.nextRelChangeLog).toString());
				// The release changelog is saved through the two-argument overload, so the
				// recursion stops after one level.
				saveChangeLog(this.nextRelChangeLog, this.relCLog);
			}
		} else
			throw new StageProcessException(StageMessages.get("BAD_CHANGELOG_INFO"));
	}

	/**
	 * Maps diff actions to the verb shown in a row's action note, ignoring case: add to create,
	 * modify to modify, delete to drop; any other value such as "custom" passes through as given,
	 * and null stays null.
	 */
	private String transformAction(String action) {
		if(action == null)
			return null;
		else if(action.equalsIgnoreCase("add"))
			return "create";
		else if(action.equalsIgnoreCase("modify"))
			return "modify";
		else if(action.equalsIgnoreCase("delete"))
			return "drop";
		else
			return action;
	}

	/**
	 * The short row (null action) is always a prefix of the long row, which is why callers test
	 * contains with the short one. XML rows turn backslashes into slashes; SQL rows keep the
	 * platform separator. Example: root changes/feature1 and file
	 * changes/feature1/hr/tables/emp.sql with "modify" give '<include file="hr/tables/emp.sql"
	 * relativeToChangelogFile="true"/> <!-- action="modify" -->'.
	 */
	protected String getChangeRow(Path root, Path dest, String action) {
		if(isSqlStage()) {
			if(action == null)
				return "@@" + root.relativize(dest);
			else
				return "@@" + root.relativize(dest) + " -- action=\"" + transformAction(action) + "\" ";
		} else {
			if(action == null)
				return "<include file=\"" + root.relativize(dest).toString().replace("\\", "/") + "\" relativeToChangelogFile=\"true\"/>";
			else
				return "<include file=\"" + root.relativize(dest).toString().replace("\\", "/") + "\" relativeToChangelogFile=\"true\"/> <!-- action=\"" + transformAction(action) + "\" -->";
		}
	}

	public void createCustomFile(String name) throws Exception {

		// "fix" becomes "fix.sql" before sanitizing, so the file and its row always end in .sql
		// when the extension is missing.
		String fileNameWithExtension = ProjectFileUtils.addExtensionIfDoesNotExist(name, ".sql");
		String fileName = sanitizeFileName(fileNameWithExtension);
		loadChangelogs();
		Path customFile = Paths.get(this.customRoot.toString(), fileName);
		final String stageStringLong = getChangeRow(this.branchRoot, customFile, "custom");
		final String stageStringShort = getChangeRow(this.branchRoot, customFile, null);

		// The file is made only when neither its row nor the file exists; the two other cases
		// below throw.
		if (!this.stageCLog.contains(stageStringShort) && !customFile.toFile().exists()) {
			StageConstants.createFileUsingTemplate(this.customRoot, fileName, isSqlStage() ? "oracle/dbtools/extension/project/commands/stage/templates/xml/add_custom_sql.tmpl".replace("xml", "sql") : "oracle/dbtools/extension/project/commands/stage/templates/xml/add_custom_sql.tmpl");

			String userFile = FileUtils.readFileToString(customFile.toFile(), StandardCharsets.UTF_8);
			String author = "SqlCl";
			// Fills the template placeholders: author, a new GUID, the logical path relative to
			// changes (e.g. feature1/_custom/fix.sql) and the path relative to the project root.
			userFile = userFile.replace("<name>", author);
			String id = StageConstants.getGuid();
			userFile = userFile.replace("<id>", id);
            userFile = userFile.replace("<logical>", this.stageRoot.relativize(customFile).toString());
			userFile = userFile.replace("<source>", this.root.relativize(customFile).toString());
			saveChangeLog(customFile, userFile);
			if (!this.stageCLog.contains(stageStringShort)) {
				if (isSqlStage()) {
					this.stageCLog += "\n" + stageStringLong;
				} else {
					this.stageCLog = this.stageCLog.replace("</databaseChangeLog>", stageStringLong + "\n</databaseChangeLog>");
				}
			}
            // Strips every XML action note from the whole branch changelog, including the row just
            // added, leaving plain includes; SQL rows are not matched.
            this.stageCLog = this.stageCLog.replaceAll("\\s*<!--\\s*action=\"[^\"]+\"\\s*-->", "");
			// Saved with the release flag so the branch changelog row is also in the release
			// changelog.
			saveChangeLog(this.stageChangeLog, this.stageCLog, true);
		} else if (customFile.toFile().exists()) {
			throw new CreateFileException(StageMessages.format("ADD_CUSTOM_FILE_EXISTS", customFile.toString(), customFile));
		} else if (this.stageCLog.contains(stageStringShort)) {
			throw new StageProcessException(StageMessages.format("ORPHAN_CHANGELOG_ROW", this.stageChangeLog));
		}
	}

	/**
	 * When the specification of a package or type with the same name is also being deleted, the
	 * body's deletion is removed, so only the specification's drop is staged. Matching is by
	 * object name only. The loop walks a copy so removing from entries is allowed; the list passed
	 * in is changed in place.
	 */
	private LinkedList<DbDiffObject> handleMultipleDropItems(LinkedList<DbDiffObject> entries) {
		LinkedList<DbDiffObject> iterator = new LinkedList<>(entries);
		for(DbDiffObject entry :iterator) {
			if ("PACKAGE_BODY".equals(entry.getObjectType()) && "DELETE".equals(entry.getAction())) {
				for (DbDiffObject entry2 : iterator) {
					if ("PACKAGE_SPEC".equals(entry2.getObjectType()) && "DELETE".equals(entry2.getAction())) {
						if (entry2.getObjectName().equals(entry.getObjectName())) {
							entries.remove(entry);
							break;
						}
					}
				}
			} else if ("TYPE_BODY".equals(entry.getObjectType()) && "DELETE".equals(entry.getAction())) {
				for (DbDiffObject entry2 : iterator) {
					if ("TYPE_SPEC".equals(entry2.getObjectType()) && "DELETE".equals(entry2.getAction())) {
						if (entry2.getObjectName().equals(entry.getObjectName())) {
							entries.remove(entry);
							break;
						}
					}
				}
			}
		}
		return entries;
	}

	/**
	 * For each entry: pick the target folder, reject a missing schema or type, build the file
	 * path, skip excluded objects, set the logical path, then produce the script, save it if
	 * changed and add its row. Entries that fail go to errors and processing continues; entries
	 * marked as deletions go to drops.
	 */
	private Map<String, LinkedList<DbDiffObject>> stageGenerateChangelogs(LinkedList<DbDiffObject> entries, String action) throws ChangelogGenerationException, StageProcessException, SQLException, MaterializedViewLogException {
		LinkedList<DbDiffObject> errors = new LinkedList<>();
		LinkedList<DbDiffObject> drops = new LinkedList<>();
		// Iterates a copy because invalid entries are removed from the caller's list.
		LinkedList<DbDiffObject> workList = new LinkedList<>(entries);

		//rdbms_diff fileUri's
		Map<String, List<String>> rdbmsManagedObjects = RdbmsSchemaDiffManager.loadURIs(RdbmsSchemaDiffManager.getSourceVersion(), RdbmsSchemaDiffManager.getTargetVersion());
		for (DbDiffObject entry : workList) {
			Path objPath = getDestPath(entry.isSoftObject(), entry.getAction());
			if (isValidSchemaAndType(entry.getSchema(), entry.getObjectType())) {
				entry.setDestPath(StageConstants.getDiffPath(objPath.toString(), entry.getSchema(), entry.getObjectType(), entry.getDestFileName()));
				if(shouldExclude(entry.getObjectName(), entry.getObjectType(), entry.getSchema(), entry.getDestPath()))
					continue;
				entry.setLogicalPath(computeLogicalPath(StageConstants.isReleaseIsolation(), entry.isSoftObject(), entry.getDestPath()));
				//objects with a rdbms_diff fileUri get their script from RdbmsSchemaDiffManager
				if (rdbmsManagedObjects != null && rdbmsManagedObjects.containsKey(entry.getSchema().toLowerCase() + ":" + plural(entry.getObjectType()).toLowerCase()+ ":" + entry.getObjectName().toLowerCase())) {
					RdbmsSchemaDiffManager.writeScript(entry, entry.getObjectName().toLowerCase(),
							rdbmsManagedObjects.get(entry.getSchema().toLowerCase() + ":" + plural(entry.getObjectType()).toLowerCase() + ":" + entry.getObjectName().toLowerCase()));
					stageGenerateChange(entry);
					stageSaveIfChanged(entry);
					stageHandleController(StageConstants.isReleaseIsolation(), entry.getObjectType(), entry.hasDelete(), entry.getDestPath(), action);
				} else {
					try {
						if ("ADD".equals(action))
							stageProcessAdd(entry);
						else if ("MODIFY".equals(action))
                            if(entry.getObjectType().equalsIgnoreCase("SQL_DOMAIN"))
                                stageProcessModifyhSqlDomain(entry,errors);
                            else
							    stageProcessModify(entry);
						else if ("DELETE".equals(action))
							stageProcessDelete(entry);
						// Blank output means nothing to stage, so no file or row is made; a null
						// output throws here and the entry goes to errors.
						if (!entry.getRawOutput().isBlank()) {
							stageGenerateChange(entry);
							stageSaveIfChanged(entry);
							stageHandleController(StageConstants.isReleaseIsolation(), entry.getObjectType(), entry.hasDelete(), entry.getDestPath(), action);
						}
					} catch (Exception e) {
						errors.add(entry);
					}
				}
			} else {
				errors.add(entry);
				entries.remove(entry);
			}
			// Reached also by invalid entries, but not by excluded ones, which continue above.
			if(entry.hasDelete())
				drops.add(entry);
		}
		Map<String, LinkedList<DbDiffObject>> resMap = new HashMap<>();
		resMap.put("drops", drops);
		resMap.put("errors", errors);
		return resMap;
	}


    /**
     * Builds a change that keeps the old DDL inside a comment followed by the new DDL, cuts at the
     * snapshot marker before the new DDL is added, lists the entry as an error and prints
     * CAN_NOT_DIFF_DOMAIN.
     */
    private void stageProcessModifyhSqlDomain(DbDiffObject entry, LinkedList<DbDiffObject> errors) {
        String msg ="dbms_metadata_diff does not currently support domains, see Bug 37979876 add customer id to existing bug to escalate.\n";
        String old_ddl = entry.getMasterFileContent();
        String new_ddl = entry.getBranchFileContent();
        String output = "/*" + msg + "\nold ddl:\n" + old_ddl + "*/";
        entry.setRawOutput(output);
        trimSnapshot(entry);
        output = entry.getRawOutput() + "\nnew ddl: \n" + new_ddl;
        entry.setRawOutput(output);
        errors.add(entry);
        errorMessage(ConsoleColors.RED, StageMessages.format("CAN_NOT_DIFF_DOMAIN", entry.getDestFileName()));
    }


	/**
	 * Actions are processed in map order; hash checks for MODIFY and ADD run first and throw on
	 * any invalid hard object, which stops the whole run. Changelogs are saved only after every
	 * action, then APEX and then ORDS exports are processed.
	 */
	public Map<String,LinkedList<DbDiffObject>> stageStartProcessing(Map<String,LinkedList<DbDiffObject>> diffs, Connection conn) throws Exception {
		loadChangelogs();
		Map<String,LinkedList<DbDiffObject>> resMap = new HashMap<>();
		for(String action : diffs.keySet()) {
			LinkedList<DbDiffObject> entries = diffs.get(action);
			if(action.equalsIgnoreCase("MODIFY") || action.equalsIgnoreCase("ADD"))
				stageValidateSqlHash(entries);
			if(action.equalsIgnoreCase("DELETE"))
				handleMultipleDropItems(entries);
			// The drops and errors of every action are gathered in resMap for saveAllChangeLogs
			// and the caller.
			Map<String, LinkedList<DbDiffObject>> actionRes = stageGenerateChangelogs(entries, action);
			for (Map.Entry<String, LinkedList<DbDiffObject>> res : actionRes.entrySet())
				resMap.computeIfAbsent(res.getKey(), k -> new LinkedList<>()).addAll(res.getValue());
		}
		saveAllChangeLogs(resMap);
		processApex(conn);
		processOrds(conn);
		return resMap;
	}

	/**
	 * The whole source file is the change; stageGenerateChange cuts its snapshot trailer later.
	 */
	private void stageProcessAdd(DbDiffObject entry) {
		entry.setRawOutput(entry.getSourceFileContent());
	}

	/**
	 * Writes the formatted change only when it differs from the file; any failure becomes
	 * StageProcessException carrying only the message. The path is reported relative to the
	 * current working project root.
	 */
	private void stageSaveIfChanged(DbDiffObject entry) throws StageProcessException {
		try {
			if(StageConstants.filesAreDifferent( entry.getDestPath(), entry.getCleanedOutput())) {
				FileUtils.writeStringToFile(entry.getDestPath().toFile(), entry.getCleanedOutput(), StandardCharsets.UTF_8);
				updateFileMsg(ProjectConfig.getCurrentWorkingProjectRoot().relativize(entry.getDestPath()).toString());
			}
		} catch (Exception e) {
			throw new StageProcessException(e.getMessage());
		}
	}

	/**
	 * Cleaned output is set here too, but stageGenerateChange later rebuilds it from the raw drop
	 * DDL, which is then wrapped by wrapDropSql.
	 */
	private void stageProcessDelete(DbDiffObject entry ) throws MaterializedViewLogException {
		entry.setRawOutput(DropDdlGenerator.getDrop(entry));
		entry.setCleanedOutput(entry.getRawOutput());
		entry.hasDelete(true);
	}

	/**
	 * True when the parsed statement contains the 'DROP' token.
	 */
	private boolean containsDelete(String stmt) throws InterruptedException {
		ParsedSql parsed = new ParsedSql(stmt);
		return parsed.contains("'DROP'");
	}

	/**
	 * Unlike defaultProcessing this does not trim; trailing space is removed later when each
	 * statement is trimmed.
	 */
	private void trimSnapshot(DbDiffObject entry) {
		if(entry.getRawOutput() != null && entry.getRawOutput().contains("-- sqlcl_snapshot ")) {
			entry.setRawOutput(entry.getRawOutput().substring(0, entry.getRawOutput().indexOf("-- sqlcl_snapshot ")));
		}
	}

	/**
	 * An unset or unknown style gives single; a valid value is returned as written, and callers
	 * compare ignoring case.
	 */
	private String getChangeStyle() {
		String style = getSettingAsString("stage.change.changeStyle");
		if(style == null) {
			style = SINGLE;
		}
		if(!style.equalsIgnoreCase(SINGLE) && !style.equalsIgnoreCase(MULTIPLE)) {
			return SINGLE;
		}
		return style;
	}

	/**
	 * Soft objects other than triggers are kept as one statement; everything else is split by
	 * SqlRecognizer. A statement is wrapped as a drop when a hard object's statement contains DROP
	 * or the action is DELETE. In SQL mode no headers are written; otherwise single style puts one
	 * changeset header and snapshot before the first statement and multiple style before each.
	 * Example: two statements in multiple style give header, snapshot, stmt1, header, snapshot,
	 * stmt2.
	 */
	private void stageGenerateChange(DbDiffObject entry) throws StageProcessException {
		try {
			StringBuilder changelog = new StringBuilder();
			trimSnapshot(entry);
			String style = getChangeStyle();
			List<String> stmts = new ArrayList<>();
			if(entry.isSoftObject() && !entry.getObjectType().equalsIgnoreCase("trigger") && entry.getRawOutput() != null) {
				stmts.add(entry.getRawOutput());
			} else if(entry.getRawOutput() != null) {
				stmts = SqlRecognizer.getStatements(entry.getRawOutput());
			}
			boolean commentedWarning = false;
			boolean top = true;
			for (String stmt : stmts) {
				String change;
				if ((!entry.isSoftObject() && containsDelete(stmt)) || entry.getAction().equalsIgnoreCase("DELETE")) {
					entry.hasDelete(true);
					change = wrapDropSql(stmt.trim());
				} else {
					change = stmt.trim();
					// Only non-drop statements may be rewritten by generateTypeDiffAuthid.
					change = generateTypeDiffAuthid(entry, change);
				}
				change = StageConstants.applyFormatting(change);
				if (isSqlStage()) {
					// The rename warning is added at most once per entry and before the statement
					// it concerns.
					if (!commentedWarning)
						commentedWarning = potentialTableColumnRename(changelog, entry);
					changelog.append(change).append("\n\n");
				} else {
					if ((style.equalsIgnoreCase(SINGLE) && top) || style.equalsIgnoreCase(MULTIPLE)) {
						top = false;
						changelog.append(genChangeLogHeader(entry));
						changelog.append(generateSqlSnapshot(entry, change));
						changelog.append("\n");
						if (!commentedWarning)
							commentedWarning = potentialTableColumnRename(changelog, entry);
						changelog.append(change).append("\n\n");
					} else {
						if (!commentedWarning)
							commentedWarning = potentialTableColumnRename(changelog, entry);
						changelog.append(change).append("\n\n");
					}
				}
			}
			entry.setCleanedOutput(changelog.toString());
		} catch (Exception e) {
			// The failure is printed with object type and name before being rethrown, so the
			// caller's errors list holds the entry.
			ProjectConfig.getCurrentContext().writeln(StageMessages.format("STAGE_PROCESS_ERROR", entry.getObjectType(), entry.getObjectName(), e.getMessage()));
			throw new StageProcessException(e.getMessage(), e);
		}
	}

	/**
	 * Counts the object as having dependents when any table or type row in all_dependencies
	 * references its name, for any owner. Only a TYPE_SPEC change that adds lower-case "authid
	 * current_user", absent from master, and is otherwise equal to master after collapsing
	 * whitespace and dropping "-- sqlcl" lines is rewritten, and only when dependents exist.
	 */
	private String generateTypeDiffAuthid(DbDiffObject entry, String change) {
        boolean hasTableOrTypeDependents = false;

		String query = "       SELECT OWNER          ,\n" +
                "NAME                       ,\n" +
                "TYPE                       ,\n" +
                "REFERENCED_OWNER           ,\n" +
                "REFERENCED_NAME            ,\n" +
                "REFERENCED_TYPE            ,\n" +
                "REFERENCED_LINK_NAME       ,\n" +
                "DEPENDENCY_TYPE            \n" +
                "from sys.all_dependencies\n" +
                "where referenced_name=? AND type in ('TABLE', 'TYPE', 'TYPE_SPEC', 'TYPE_BODY')";

        // Let DictionaryViews adapt the dictionary view names for the current connection
        DictionaryViews dictionaryViews = new DictionaryViews(ProjectConfig.getCurrentContext().getCurrentConnection());
        // DictionaryViews may adjust the view names in the query for the current connection before
        // it is prepared.
        query = dictionaryViews.translate(query);

        try (PreparedStatement stm = ProjectConfig.getCurrentContext().getCurrentConnection().prepareStatement(query)) {
            stm.setString(1, entry.getObjectName());
            try (ResultSet resultSet = stm.executeQuery()) {
                if (resultSet.next()) {
                    hasTableOrTypeDependents = true;
                }
            }
        }catch (SQLException e){
            errorMessage(ConsoleColors.RED, StageMessages.get("CAN_NOT_RUN_SQL_QUERY"));
        }

        if(entry.getObjectType().equalsIgnoreCase("TYPE_SPEC")
                && change.contains("authid current_user")
                && !entry.getMasterFileContent().contains("authid current_user")) {
            if( change.replaceAll("\\s*authid\\s+current_user\\s*" , " ").replaceAll("\\s+", " ").trim().equalsIgnoreCase(
                    entry.getMasterFileContent().
                            replaceAll("\\s*-- sqlcl.*", "").
                            replaceAll("\\s+", " ").trim()))
            {
                if(hasTableOrTypeDependents) {
                    // Example for type shape: "create or replace type shape authid current_user as
                    // object (x number)" becomes an anonymous block running 'alter type shape
                    // replace authid current_user as object (x number)', with single quotes
                    // doubled and any failure printed through DBMS_OUTPUT instead of raised.
                    String withoutCreateOrReplace = change.replaceFirst("(?i)create or replace\\s*", "");
                    change = "begin\n" +
                            "    execute immediate\n" +
                            "     'alter "+
                            withoutCreateOrReplace.replace("'","''").trim()
                            +"';\n"+
                            "exception\n"+
                            "when others then\n"+
                            "DBMS_OUTPUT.PUT_LINE('Error code: ' || SQLCODE);\n" +
                            "DBMS_OUTPUT.PUT_LINE('Error message: ' || SQLERRM);     " +
                            "end;\n" +
                            "/";
                    change = change.replaceFirst(entry.getObjectName().toLowerCase(), entry.getObjectName().toLowerCase()+" replace");
                    // Removes the first slash, which in the example is the block's closing slash.
                    change = change.replaceFirst("/", "");
                }
            }
        }
		return change;
	}

	/**
	 * Builds the trailer line "-- sqlcl_snapshot path:old:new:verb". ADD gives newPath:null:<hash
	 * of change>:create, MODIFY gives newPath:<master hash>:<hash of change>:alter, DELETE gives
	 * oldPath:<master hash>:null:drop. Any other action leaves only the marker, with no newline.
	 */
	private String generateSqlSnapshot(DbDiffObject entry, String change) throws StageProcessException {
		StringBuilder sb = new StringBuilder();
		sb.append("-- sqlcl_snapshot ");
		String sha1 = null;
		try {
			sha1 = StageConstants.getSha1fromString(change);
		} catch (StageProcessException e) {
			throw new RuntimeException(e);
		}
		if(Objects.equals(entry.getAction(), "ADD")) {
			sb.append(entry.getDiffEntry().getNewPath()).append(":")
					.append("null").append(":")
					.append(sha1).append(":")
					.append("create").append("\n");
		}else if(Objects.equals(entry.getAction(), "MODIFY")){
			sb.append(entry.getDiffEntry().getNewPath()).append(":")
					.append(entry.getMasterHash()).append(":")
					.append(sha1).append(":")
					.append("alter").append("\n");
		}else if(Objects.equals(entry.getAction(), "DELETE")){
			sb.append(entry.getDiffEntry().getOldPath()).append(":")
					.append(entry.getMasterHash()).append(":")
					.append("null").append(":")
					.append("drop").append("\n");
		}
		return sb.toString();
	}

	private String wrapDropSql(String stmt) {
		// In rdbms-diff projects drops are staged active; otherwise they are commented out.
		if(ExportCommand.isRdbmsDiffProject()) {
			return stmt;
		}
		String sql = UNCOMMENT_DROP_COMMENT + "\n";
		sql += stmt + "\n";
		sql += "*/";
		return sql;
	}

	/**
	 * True when any descendant node is labelled drop_constraint_clause, delete or drop.
	 */
	private boolean isDrop(ParsedSql parsed) {
		for(ParseNode node : parsed.getRoot().descendants()) {
			if(node.contains("drop_constraint_clause") || node.contains("delete") || node.contains("drop")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each call draws a new GUID, so in multiple style every changeset in one file gets its own
	 * id. Example: "-- changeset HR:<guid> stripComments:false
	 * logicalFilePath:feature1/hr/tables/emp.sql".
	 */
	private String genChangeLogHeader(DbDiffObject entry) {
		return "-- liquibase formatted sql" + "\n"
                +"-- changeset "+entry.getSchema() + ":" + StageConstants.getGuid()+" stripComments:false" + " "+" logicalFilePath:"+entry.getLogicalPath() + "\n";
    }

    private String genOrdsChangeLogHeader(String schema) {
        // Matches where constructOrdsReleasePath puts the file, relative to releases.
        String logicalPath = "ords/"+schema.toLowerCase()+"/ords.sql";
        return  "-- liquibase formatted sql" + "\n"
                +"-- changeset "+schema + ":" + StageConstants.getGuid()+" stripComments:false" + " "+" logicalFilePath:"+logicalPath + "\n";
    }

	/**
	 * Compares each entry's recorded branch hash with the hash of its branch file. Hard objects
	 * with a missing or different hash are invalid and removed. Soft objects with a different hash
	 * get their DDL reformatted, trailer regenerated and source file rewritten; a soft object with
	 * no recorded hash is rebuilt from its source content the same way. A rewritten entry whose
	 * hash now equals master is removed as unchanged.
	 */
	private void stageValidateSqlHash( LinkedList<DbDiffObject> entries) throws NoSuchAlgorithmException, IOException, StageProcessException {
		List<DbDiffObject> fixed = new LinkedList<>();
		List<DbDiffObject> invalidHashHard = new LinkedList<>();
		LinkedList<DbDiffObject> newEntries = new LinkedList<>(entries);
		for(DbDiffObject entry :newEntries) {
			boolean  isSoftObject = entry.isSoftObject();
			String currentHash = StageConstants.getSha1fromString(entry.getBranchFileContent());
			String branchHash = entry.getBranchHash();
			if((branchHash == null || branchHash.isEmpty()) && !isSoftObject) {
				invalidHashHard.add(entry);
				entries.remove(entry);
			}
			else if(branchHash != null && !branchHash.equals(currentHash) && !isSoftObject) {
				invalidHashHard.add(entry);
				entries.remove(entry);
			}
			else if(branchHash != null && !branchHash.isEmpty()) {
				if(!branchHash.equals(currentHash) && isSoftObject) {
					String source = entry.getBranchFileContent();
					// Only the DDL before the snapshot marker is reformatted and hashed; a file
					// without the marker makes substring throw.
					String ddl = applyFormatting(source.substring(0, source.indexOf("-- sqlcl_snapshot")).trim());
					String newHash = StageConstants.getSha1fromString(ddl);
					entry.setBranchFileContent(DbmsMetadata.appendSxmlAndHash(entry.getSchema(), entry.getObjectType(), entry.getObjectName(), ddl, null));
					entry.setBranchHash(newHash);
					FileUtils.writeStringToFile(StageConstants.getSrcFilePath(entry).toFile(), entry.getBranchFileContent(), StandardCharsets.UTF_8);
					fixed.add(entry);
					if(entry.getBranchHash().equals(entry.getMasterHash()))
						entries.remove(entry);
				}
			}
			else {
				String content = StageConstants.applyFormatting(entry.getSourceFileContent());
				entry.setSourceFileContent(DbmsMetadata.appendSxmlAndHash(entry.getSchema(), entry.getObjectType(), entry.getObjectName(), content, null));
				entry.setBranchHash(StageConstants.getSha1fromString(entry.getSourceFileContent()));
				FileUtils.writeStringToFile(StageConstants.getSrcFilePath(entry).toFile(), entry.getSourceFileContent(), StandardCharsets.UTF_8);
				fixed.add(entry);
				if(entry.getBranchHash().equals(entry.getMasterHash()))
					entries.remove(entry);
			}
		}
		displayFixed(fixed);
		displayInvalid(invalidHashHard);
		// Rewritten source files are already on disk when this throws.
		if(!invalidHashHard.isEmpty())
			throw new StageProcessException("Stage process failed");
	}

	/**
	 * Lists the entries whose source files were rewritten by stageValidateSqlHash, under a warning
	 * heading.
	 */
	private void displayFixed(List<DbDiffObject> fixed) {
		if(!fixed.isEmpty()) {
			warnMessage("The following files were updated:");
			for(DbDiffObject diff : fixed) {
				generalMessage(ConsoleColors.YELLOW, StageMessages.format("UPDATED_HASH", diff.getDestFileName()));
			}
			generalMessage("\n");
		}
	}

	/**
	 * Lists the hard objects whose hashes did not match, before stageValidateSqlHash throws.
	 */
	private void displayInvalid(List<DbDiffObject> invalidHashHard) {
		if(!invalidHashHard.isEmpty()) {
			errorMessage(StageMessages.format("PROCESSING_FAILED"));
			for(DbDiffObject diff : invalidHashHard) {
				generalMessage(ConsoleColors.RED, StageMessages.format("INVALID_HASH", diff.getDestFileName()));
			}
			generalMessage("\n");
		}
	}

	/**
	 * Rejects null and the literal text "null" for either value.
	 */
	private boolean isValidSchemaAndType(String schema, String type) {
		return schema != null && !"null".equals(schema) && type != null && !"null".equals(type);
	}

	/**
	 * Hard objects with SXML: tables use objectDiff when metadata diff is off; materialized views,
	 * their logs and indexes are dropped and recreated from the branch file and marked as
	 * deletions; everything else gets generated alter DDL. Without SXML or for soft objects:
	 * TYPE_SPEC uses objectDiff when metadata diff is off and falls back to the branch file when
	 * that is blank; scheduler types use objectDiff; foreign keys are dropped and recreated;
	 * anything else stages the branch file.
	 */
	private void stageProcessModify(DbDiffObject entry) throws ChangelogGenerationException, SQLException, MaterializedViewLogException {
		boolean isSoftObject = entry.isSoftObject();
		//scheduler object types are diffed through objectDiff
		List<String> schedulerTypes = Arrays.asList("SCHEDULE" , "PROGRAM" , "JOB" , "JOB_CLASS" , "SCHEDULER_GROUP" , "CHAIN");
		if((entry.getBranchSxml() != null && !entry.getBranchSxml().isEmpty() || entry.getMasterSxml() != null && !entry.getMasterSxml().isEmpty()) && !isSoftObject) {
			if(!dbmsMetadataDiff() && entry.getObjectType().equalsIgnoreCase("TABLE"))
				entry.objectDiff();
			else if(entry.getObjectType().equalsIgnoreCase("MATERIALIZED_VIEW")
                    || entry.getObjectType().equalsIgnoreCase("MATERIALIZED_VIEW_LOG")
                    || entry.getObjectType().equalsIgnoreCase("INDEX"))
            {
                entry.setRawOutput(DropDdlGenerator.getDrop(entry) + entry.getBranchFileContent());
                entry.hasDelete(true);
            }
            else
				stageDbmsGenerateModify(entry);
		} 
		else if(!dbmsMetadataDiff() && entry.getObjectType().equalsIgnoreCase("TYPE_SPEC")) {
			String tmp = entry.objectDiff();
			if(tmp.trim().length()==0){
				defaultProcessing(entry);
			}
		}
		else if (schedulerTypes.contains(entry.getObjectType().toUpperCase()))
            entry.objectDiff();
        else if(entry.getObjectType().equalsIgnoreCase("REF_CONSTRAINT")){
            entry.setRawOutput(DropDdlGenerator.getDrop(entry) + entry.getBranchFileContent());
            entry.hasDelete(true);
        }
		else
			defaultProcessing(entry);
	}

	/**
	 * Gets alter DDL from the master and branch SXML with the export.setTransform settings; unset
	 * booleans count as false. Any exception is logged at debug level and rethrown as
	 * ChangelogGenerationException with the stack trace.
	 */
	private void stageDbmsGenerateModify(DbDiffObject entry) throws ChangelogGenerationException, SQLException {
		Connection conn = StageConstants.getConnection();
		String collation = getSettingAsString("export.setTransform.collationClause") == null
				? NEVER : getSettingAsString("export.setTransform.collationClause");
		String alterDdl = null;
		try {
			alterDdl  = DbmsMetaUtils.getAlterDdlWithTransform(conn,
					entry.getMasterSxml(),
					entry.getBranchSxml(),
					entry.getObjectType().toUpperCase(),
					entry.getObjectName().toUpperCase(),
					Boolean.TRUE.equals(getSettingAsBoolean("export.setTransform.constraints")),
					Boolean.TRUE.equals(getSettingAsBoolean("export.setTransform.constraintsAsAlters")),
					Boolean.TRUE.equals(getSettingAsBoolean("export.setTransform.refConstraints")),
					Boolean.TRUE.equals(getSettingAsBoolean("export.setTransform.storage")),
					Boolean.TRUE.equals(getSettingAsBoolean("export.setTransform.segmentAttributes")),
					Boolean.TRUE.equals(getSettingAsBoolean("export.setTransform.tablespace")),
					Boolean.TRUE.equals(getSettingAsBoolean("export.setTransform.emitSchema")),
					entry.getSchema(),
					collation
			);

			if(entry.getObjectType().equalsIgnoreCase("AQ_QUEUE") || entry.getObjectType().equalsIgnoreCase("AQ_QUEUE_TABLE")) {
				// The lookbehind keeps an existing SYS. prefix from being doubled.
				alterDdl = alterDdl.replaceAll("(?<!SYS\\.)\\bDBMS_AQADM\\b", "SYS.DBMS_AQADM");
			}

		} catch(Exception e) {
			debugMessage(Throwables.getStackTraceAsString(e));
			throw new ChangelogGenerationException(Throwables.getStackTraceAsString(e));
		}
		// An ORA- text in the result is taken as a failed diff: a warning, a debug dump of both
		// SXML documents, then an exception.
		if(alterDdl != null && alterDdl.contains("ORA-")) {
			warnMessage(StageMessages.format("CAN_NOT_GET_ALTER_DDL", entry.getSchema(), entry.getObjectName()));
			StageConstants.debugMessageWithPrettySxmlFormat(entry.getBranchSxml(), entry.getMasterSxml(), alterDdl);
			throw new ChangelogGenerationException("Error");
		}
		if(alterDdl != null) {
			// With emitSchema the placeholder becomes the schema with its quotes kept:
			// "%USER_NAME%"."EMP" gives "HR"."EMP"; otherwise the placeholder, its quotes and
			// following dot are removed, leaving "EMP".
			if (Boolean.TRUE.equals(getSettingAsBoolean("export.setTransform.emitSchema")))
				alterDdl = alterDdl.replaceAll("(\"?)%USER_NAME%(\"?)", "$1" + Matcher.quoteReplacement(entry.getSchema()) + "$2");
			else
				alterDdl = alterDdl.replaceAll("(\"?%USER_NAME%\"?\\.?)", "");
		}
		if(entry.getObjectType().equalsIgnoreCase("SEQUENCE") && alterDdl != null)
			alterDdl = alterDdl.replaceAll("start with (\\d*)", "/* start with $1 */");

		if(entry.getObjectType().equalsIgnoreCase("TABLE") && alterDdl != null)
			alterDdl = alterDdl.replaceAll("(?i)(?<=\\s)(blob|clob|nclob|bfile)(?=\\s)", "");

		// No alter DDL means git saw a change the metadata diff did not, so the staged change is
		// only a comment saying so.
		if(alterDdl == null) {
			warnMessage(StageMessages.format("FALSE_GIT_POSITIVE", entry.getDiffEntry().getOldPath()));
			alterDdl = "/* \n" + StageMessages.format("FALSE_GIT_POSITIVE", entry.getDiffEntry().getOldPath()) + "\n */";
		}

		entry.setRawOutput(alterDdl);
	}

	/**
	 * Looks at the entry's whole raw output for the first single-column ADD and the first
	 * single-column DROP. When both are on the same table and schema (a missing schema counts as
	 * empty) but name different columns, a warning comment is appended and true is returned.
	 * Example: ADD ("FULL_NAME" VARCHAR2(100)) and DROP ("NAME") on HR.EMP give the warning.
	 */
	private boolean potentialTableColumnRename(StringBuilder changelog, DbDiffObject entry) {
		Pattern addPattern = Pattern.compile("(?i)ALTER\\s+TABLE\\s+(?:\"?(\\w+)\"?\\.)?\"?(\\w+)\"?\\s+ADD\\s*\\(\\s*\"?(\\w+)\"?\\s+(\\w+(?:\\([^)]*\\))?)\\s*\\)");
		Pattern dropPattern = Pattern.compile("(?i)ALTER\\s+TABLE\\s+(?:\"?(\\w+)\"?\\.)?\"?(\\w+)\"?\\s+DROP\\s*\\(\\s*\"?(\\w+)\"?\\s*\\)");
		Matcher addMatcher = addPattern.matcher(entry.getRawOutput());
		Matcher dropMatcher = dropPattern.matcher(entry.getRawOutput());
		if (addMatcher.find() && dropMatcher.find()) {
			String addSchema = addMatcher.group(1); // May be null if schema not specified
			String addTable = addMatcher.group(2);
			String addColumn = addMatcher.group(3);
			String dropSchema = dropMatcher.group(1); // May be null if schema not specified
			String dropTable = dropMatcher.group(2);
			String dropColumn = dropMatcher.group(3);
			String schema1 = addSchema == null ? "" : addSchema;
			String schema2 = dropSchema == null ? "" : dropSchema;
			boolean sameSchema = schema1.equalsIgnoreCase(schema2);
			boolean sameTable = addTable.equalsIgnoreCase(dropTable);
			boolean sameColumn = addColumn.equalsIgnoreCase(dropColumn);
			if (sameSchema && sameTable && !sameColumn) {
				changelog.append("/* This script might contain a rename case instead of a drop/add, please review and edit this file to avoid data loss */\n\n");
				return true;
			}
		}
		return false;
	}
}
