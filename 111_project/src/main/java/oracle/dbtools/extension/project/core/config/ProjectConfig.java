package oracle.dbtools.extension.project.core.config;

import java.io.File;
import java.nio.file.Path;

import oracle.dbtools.common.utils.FileUtils;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.commands.verify.VerifyMessages;
import oracle.dbtools.extension.project.core.exceptions.ProjectNotIdentifiedException;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.utils.ProjectFileUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * Static holder for project layout names, resource paths and the shared SQLcl context; not
 * instantiable.
 */
public class ProjectConfig {

	// Project config folder inside root folder for project metadata
	public static final String PROJECT_CONFIG_FOLDER_NAME = ".dbtools";
	// Config folder with different configuration files (ddl filters, etc)
	public static final String FILTERS_FOLDER_NAME = "filters";
	// Folder for different types of external config files (apex, websource, etc)
	public static final String CONFIG_FOLDER_NAME = "config";
	// VsCode folder for vscode setting (sql formating, etc)
	public static final String VSCODE_FOLDER_NAME = ".vscode";
	
	// Resource path for the default project README template
	public static final String PROJECT_README_RESOURCE_PATH = "oracle/dbtools/extension/project/commands/init/templates/ProjectReadme.md.tmpl";
	public static final String GIT_IGNORE_PATH = "oracle/dbtools/extension/project/commands/init/templates/gitIgnore.tmpl";
	
	// Liquibase resources relative path for the apex_apps root folder inside src
	public static final String APEX_REL_FOLDER_NAME = "apex";
	// Liquibase resources relative path for the ords root folder inside src
	public static final String ORDS_REL_FOLDER_NAME = "ords";
	// Main apex changelog name
	public static final String APEX_CHANGELOG_NAME = "apex.changelog.xml";
	// Main ords changelog name
	public static final String ORDS_CHANGELOG_NAME = "ords.changelog.xml";
	// Resource path for the apex changelog template
	public static final String APEX_CHANGELOG_RESOURCE_PATH = "oracle/dbtools/extension/project/commands/stage/templates/xml/apex.changelog.tmpl";
	// Resource path for the ords changelog template
	public static final String ORDS_CHANGELOG_RESOURCE_PATH = "oracle/dbtools/extension/project/commands/stage/templates/xml/ords.changelog.tmpl";
	// Change to be included into the ords changelog
	public static final String ORDS_CHANGE_RESOURCE_PATH =  "oracle/dbtools/extension/project/commands/stage/templates/xml/ords.change.tmpl";
	
	// Source folder name
	public static final String SOURCE_FOLDER_NAME = "src";
	// Apex folder name
	public static final String APEX_FOLDER_NAME = "apex_apps";
	// Database folder name
	public static final String DATABASE_FOLDER_NAME = "database";
	// Apex source folder name
	public static final String APEX_SRC_FOLDER_NAME = "apex_apps";
	// Distribution files root folder name
	public static final String DIST_FOLDER_NAME= "dist";
	// Artifact folder name
	public static final String ARTIFACT_FOLDER_NAME= "artifact";
	// Utils folder name
	public static final String UTIL_FOLDER_NAME= "utils";
	
	// Database install important files (main entry-point, pre-check for release, fix invalid explicit)
	public static final String INSTALL_FILE_NAME = "install.sql";
	public static final String PRECHECK_SCRIPT_NAME = "prechecks.sql";
	public static final String COMPILE_INVALID_SCRIPT_NAME = "recompile.sql";
	
	// Release root dir name
	public static final String RELEASE_FOLDER_NAME = "releases";
	// Release changelog name
	public static final String RELEASE_CHANGELOG_NAME = "release.changelog.xml";
	// Resource path for the release changelog template
	public static final String NEXT_RELEASE_CHANGELOG_RESOURCE_PATH = "oracle/dbtools/extension/project/commands/stage/templates/xml/release.changelog.tmpl";

	// Main changelog name
	public static final String MAIN_CHANGELOG_NAME = "main.changelog.xml";
	// Resource path for the main changelog
	public static final String MAIN_CHANGELOG_RESOURCE_PATH = "oracle/dbtools/extension/project/commands/stage/templates/xml/main.changelog.tmpl";
  
	// Next release folder name
	public static final String NEXT_FOLDER_NAME = "next";

	// Resource path for the application-level installer file
	public static final String INSTALL_SQL_RESOURCE_PATH = "oracle/dbtools/extension/project/commands/stage/templates/xml/install_sql.tmpl";
	
	// Stage folder where necessary release files are stored.
	public static final String STAGE_FOLDER_NAME = "changes";
	// Stage changelog name
	public static final String STAGE_CHANGELOG_NAME = "stage.changelog.xml";
	// Resource path for the stage changelog template
	public static final String STAGE_CHANGELOG_RESOURCE_PATH = "oracle/dbtools/extension/project/commands/stage/templates/xml/stage.changelog.tmpl";
	
	// Main code folder inside next release folder.
	public static final String CODE_FOLDER_NAME = "code";
	// Custom code folder inside next release folder.
  public static final String CUSTOM_FOLDER_NAME = "_custom";
  // Resource path for new custom changeset template
  public static final String CUSTOM_CHANGE_RESOURCE_PATH = "oracle/dbtools/extension/project/commands/stage/templates/xml/add_custom_sql.tmpl";
	// Main code folder inside next release folder.
	public static final String NEXT_CODE_FOLDER_NAME = "code";
	// Next release code changelog name
	public static final String NEXT_CODE_CHANGELOG_NAME = "code.changelog.xml";
	// Resource path for the next release code changelog template
	public static final String NEXT_CODE_CHANGELOG_RESOURCE_PATH = "oracle/dbtools/extension/project/commands/stage/templates/xml/code.changelog.tmpl";

	public static final String INSTALL_RELEASES_FILE_NAME = "install_releases.sql";

	/**
	 * Captured once at class load, so it may be null until setScriptRunnerContext is called;
	 * getters that need it throw instead of failing later.
	 */
	public static ScriptRunnerContext ctx = ScriptRunnerContext.getCurrentContext();
	public static final String DEFAULT_GIT_BRANCH = "git.defaultBranch";

  public static final String PROJECT_DEBUG_PROPERTY = "project.debug";
  public static final String PROJECT_VERBOSE_PROPERTY = "project.verbose";
  public static final String COMPILE_INVALID_SCRIPT_PATH = "oracle/dbtools/extension/project/commands/stage/templates/xml/compile-invalid.sql.tmpl";
  public static final String PRECHECK_SCRIPT_PATH = "oracle/dbtools/extension/project/commands/stage/templates/xml/pre-checks.sql.tmpl";
  public static final String PROJECT_DEFAULT_SETTINGS = "oracle/dbtools/extension/project/commands/init/templates/projectDefaultSettings.json";

  public static final String PROJECT_CONFIG_FILE_NAME = "project.config.json";
  public static final String PROJECT_SQL_FORMAT_NAME = "project.sqlformat.xml";

  public static final String GITIGNORE_FILE_NAME = ".gitignore";
  public static final String README_FILE_NAME = "README.md";
  public static final String RESET_ENV_FILE_NAME = "reset_environment.sql";
  public static final String GUID_FILE_NAME = "GUID";
  /**
   * With the usual separator this gives ".dbtools/project.config.json" on Unix and
   * ".dbtools\project.config.json" on Windows.
   */
  public static final String PROJECT_CONFIG_REL_FILE_PATH = PROJECT_CONFIG_FOLDER_NAME +
    File.separator + PROJECT_CONFIG_FILE_NAME;
	
  public static final String SQL_FORMAT_RESOURCE_PATH = "export/format/project.sqlformat.xml";
  
  /**
   * Hidden filters resource path
   */
  public static final String INTERNAL_FILTERS_FILE_NAME = "internal.fixed.filters";
  public static final String INTERNAL_FILTERS_RESOURCE_PATH = "export/filters/internal.fixed.filters";
  public static final String PROJECT_FILTERS_FILE_NAME = "project.filters";
  public static final String PROJECT_FILTERS_RESOURCE_PATH = "export/filters/project.filters";
  public static final String SYS_FILTERS_FILE_NAME = "sys.filters";
  public static final String SYS_FILTERS_RESOURCE_PATH = "export/filters/sys.filters";

	private ProjectConfig() {
	} //Disable constructor

	/**
	 * Throws when no context is set, so checkVersion fails rather than comparing against null.
	 */
	public static String getSqlclVersion() {
		if(ctx != null) {
			return ctx.getCmdlineVersion().toCanonicalString();
		} else {
			throw new RuntimeException("CONTEXT_DOESNT_EXIST");
		}
	}

	public static String getCurrentWorkingProjectName() {
		// Returns null outside a project, so callers must check before using the name.
		if(getCurrentWorkingProjectRoot() == null) { return null; }
		// Concatenating with an empty string turns the Path into its string form; the last path
		// segment becomes the project name.
		File baseFolder = new File(getCurrentWorkingProjectRoot()+"");
		return baseFolder.getName();
	}

	/**
	 * Resolved from the current working directory each call, so it follows directory changes.
	 */
	public static Path getCurrentWorkingProjectRoot() {
		return ProjectFileUtils.getCurrentWorkingProjectRoot(getCWD());
	}

	public static String getCWD() {
		if(ctx != null) {
			return FileUtils.getCWD(ctx);
		} else {
			throw new RuntimeException("CONTEXT_DOESNT_EXIST");
		}
	}
	
	public static void setScriptRunnerContext(ScriptRunnerContext ctx) {
		ProjectConfig.ctx = ctx;
	}

	public static ScriptRunnerContext getCurrentContext() {
		return ctx;
	}

	/**
	 * Flags missing from the command, or lookups that throw, count as off; both properties are
	 * always written, overwriting earlier values.
	 */
	public static void setupDebugVerbose(ParsedCommand command) {
    boolean debug = false;
    boolean verbose = false;
    try {
      debug = command.isFlagSet(ProjectOptions.Options.DEBUG);
    }catch (Exception ignored) {
    }
    try {
      verbose = command.isFlagSet(ProjectOptions.Options.VERBOSE);
    }catch (Exception ignored) {
    }
    
    // Uses the static context directly, so this throws if no context has been set.
    ctx.putProperty(ProjectConfig.PROJECT_DEBUG_PROPERTY, debug);
    ctx.putProperty(ProjectConfig.PROJECT_VERBOSE_PROPERTY, verbose);
	}

  /**
   * Any failure, including an unset property or a null context, reads as false instead of
   * propagating.
   */
  public static boolean isDebug(){
    try {
      return (boolean) ctx.getProperty(PROJECT_DEBUG_PROPERTY);
    }catch (Exception ignored) {
      return false;
    }
  }

  public static boolean isVerbose(){
    try {
      return (boolean) ctx.getProperty(PROJECT_VERBOSE_PROPERTY);
    }catch (Exception ignored) {
      return false;
    }
  }

	/**
	 * Never returns true: outside a project it throws, inside it returns false.
	 */
	public static boolean isNotProjectFolder() throws ProjectNotIdentifiedException {
		if(getCurrentWorkingProjectRoot() == null) {
			throw new ProjectNotIdentifiedException(ProjectMessages.get("PROJECT_NOT_IDENTIFIED"));
		}
		return false;
	}

	/**
	 * Check if the project expected SQLcl version is the same as the current
	 * @throws Exception
	 */
	public static void checkVersion() throws Exception {
		String requiredSqlclVersion = ProjectSettings.getSettingAsString("sqlcl.version");
		String actualSqlclVersion = getSqlclVersion();
		// A missing or empty "sqlcl.version" setting skips the check; otherwise the versions must
		// match exactly as strings.
		if (requiredSqlclVersion != null && !"".equals(requiredSqlclVersion) && !requiredSqlclVersion.equals(actualSqlclVersion)) {
			throw new Exception("SQLcl " + (VerifyMessages.format("BAD_VERSION", requiredSqlclVersion, actualSqlclVersion)));
		}
	}
}
