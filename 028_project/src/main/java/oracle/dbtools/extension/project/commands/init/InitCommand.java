/*
 * Creates a new project from the init options and validates the name through the verify engine. It
 * stops with an error if a project config already sits at the computed root or the root lies
 * inside another project. Otherwise it builds the folder layout and records schemas, name,
 * connection, SQLcl version and, when connected, the APEX export types in the user settings. It
 * writes those settings and lets each ProjectMetadataInitializer found by ServiceLoader add its
 * files. Any exception becomes a PROJECT_INIT_FAILED message with the trace sent to debug output.
 */
package oracle.dbtools.extension.project.commands.init;

import com.google.common.base.Throwables;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ServiceLoader;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.commands.init.utils.InitUtils;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.spi.ProjectMetadataInitializer;
import oracle.dbtools.extension.project.core.utils.NamedConnections;
import oracle.dbtools.extension.project.core.utils.ProjectFileUtils;
import oracle.dbtools.extension.project.core.verify.VerifyEngine;
import oracle.dbtools.extension.project.core.verify.interfaces.VerifyServiceInterface;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class InitCommand implements CommandInterface{
	@Override
	public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand parsedCommand) {
		try {
			ProjectConfig.setupDebugVerbose(parsedCommand);
			// Both settings maps are emptied and the system defaults reloaded, so values from a
			// project read earlier in the session do not carry into the new one.
			ProjectSettings.getSystemConfigMap().clear();
			ProjectSettings.getUserConfigMap().clear();
			
			ProjectSettings.loadSystemSettings();
			String projectName = (String) parsedCommand.getOptionValue(ProjectOptions.Options.NAME);
			LinkedList<String> schemas = (LinkedList<String>) parsedCommand.getOptionValue(ProjectOptions.Options.SCHEMAS);
			String directory = (String) parsedCommand.getOptionValue(ProjectOptions.Options.DIRECTORY);
			String connectionName = (String) parsedCommand.getOptionValue(ProjectOptions.Options.CONNECTION_NAME);
			boolean makeRoot = parsedCommand.isFlagSet(ProjectOptions.Options.MAKEROOT);
			boolean directorySpecified = directory!=null && !directory.isEmpty();
			final StringBuilder message = new StringBuilder();
			// A blank connection name falls back to the current named connection, or to an empty
			// string when there is none.
			if (connectionName == null || connectionName.isEmpty() || connectionName.isBlank()) {
			    final String connName = NamedConnections.getCurrentConnectionName();
			    if (connName == null) {
			        connectionName = "";
			    } else {
			        connectionName = connName;
			    } 
			}
			
			GeneralMessages.verboseMessage(InitMessages.get("PROJECT_VERIFY"));
			List<VerifyServiceInterface.ServiceMessage> projectNameMessages;
			VerifyEngine engine = VerifyEngine.getInstance();
			
			{
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("projectName", projectName);
				params.put("singleSpaces", true);
				params.put("replaceWhitespace", true);
				// The name check runs as the VerifyProjectName service with whitespace-normalising
				// options. Its result is read back from the Init group's verifyprojectname entry,
				// and only the first message is shown.
				engine.runService("VerifyProjectName", params);
				projectNameMessages = engine.getGroupMessages("Init").get("verifyprojectname");
			}
			String finalProjectNameMessage = projectNameMessages.get(0).getMessage();
			GeneralMessages.verboseMessage(finalProjectNameMessage);
			InitUtils utils = new InitUtils();
			Path root = utils.buildProjectRoot(projectName, directory, makeRoot);
			// existingProject is the project root ProjectFileUtils finds for the new root, or null
			// when it finds none.
			String existingProject = ProjectFileUtils.findProjectRoot(root.toString());
			
			// A config file at the root itself means this exact project already exists. Otherwise
			// any enclosing project makes the new one nested, and empty folders between the root
			// and that project are removed when a directory option was given.
			if (Files.exists(getConfigPath(root.toString()))) {
				GeneralMessages.errorMessage((ProjectMessages.format("PROJECT_ALREADY_EXIST_EXCEPTION", existingProject, root)));
				return;
			}else if (existingProject != null) {
				if (directorySpecified) {
					deleteEmptyDirs(existingProject, root);
				}
				GeneralMessages.errorMessage((ProjectMessages.format("NESTED_PROJECT_EXCEPTION", projectName, existingProject)));
				return;
			}
			// A missing schemas option becomes an empty list, so the settings store [] and the
			// summary shows no schemas.
			if (schemas == null || schemas.isEmpty()) { 
				schemas = new LinkedList<>();
			}
			utils.checkDirectoriesAndFiles(root, schemas);
			
			// Values are recorded by key with a type tag, and lists are stored in their toString
			// form, for example [HR, SCOTT].
			ProjectSettings.updateValue("schemas", schemas.toString(), "ARRAY", root.toString());
			ProjectSettings.updateValue("project",projectName, "STRING",  root.toString());
			ProjectSettings.updateValue("sqlcl.connectionName", connectionName, "STRING",  root.toString());
			ProjectSettings.updateValue("sqlcl.version", ProjectConfig.getSqlclVersion(), "STRING",  root.toString());
			
			// Without a connection no APEX export types are recorded. APEX 25.1 or later exports
			// as APEXLANG, older or absent APEX as READABLE_YAML, and APPLICATION_SOURCE is then
			// appended; version 24.2 therefore gives [READABLE_YAML, APPLICATION_SOURCE].
			if(conn != null){
				LinkedList<String> exptype =  new LinkedList<String>();
				Version apexVersion;
				try {
					apexVersion = new Version(ApexUtil.getApexVersion(conn));
					if(apexVersion.compareTo(new Version("25.1")) >= 0) {
						exptype.add("APEXLANG");
					}else {
						exptype.add("READABLE_YAML");
					}
				} catch (AppNotInstalledException e) {
					exptype.add("READABLE_YAML");
				}
				exptype.add("APPLICATION_SOURCE");

				ProjectSettings.updateValue("export.apex.exptype", exptype.toString(),"ARRAY",  root.toString());
			}

			// Settings are written before the metadata initializers run, and an initializer whose
			// metadata path already exists is skipped.
			ProjectSettings.writeUserSettings(root.toString());;
			// The metadata files other extensions keep in a project (the package manager's) are made with it.
			for (ProjectMetadataInitializer initializer : ServiceLoader.load(ProjectMetadataInitializer.class)) {
				if (!Files.exists(initializer.metadataPath(root))) {
					initializer.initialize(root);
				}
			}
			// The schema list loses its brackets for display, so [HR, SCOTT] prints as HR, SCOTT.
			ctx.writeln(ProjectMessages.format("PROJECT_INIT", projectName, schemas.toString().replace("[","").replace("]",""), root, connectionName, root.getFileName()));
			
			GeneralMessages.successMessage(ProjectMessages.format("PROJECT_CREATED"));
		} catch (Exception e) {
			GeneralMessages.errorMessage(ProjectMessages.format("PROJECT_INIT_FAILED", e.getLocalizedMessage()));
			GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
		}
	}
	
	
	/**
	 * Walks from the given path up toward the enclosing project, deleting each empty directory. It
	 * stops at the first folder that is not an empty directory, or before the folder whose path
	 * text equals the project path ignoring case. A failed delete is only logged, and the walk
	 * still moves on to the parent.
	 */
	private void deleteEmptyDirs(String existingProjectPath, Path providedProjectPath) {
		while (!providedProjectPath.toString().equalsIgnoreCase(existingProjectPath)) {
			File f = new File(providedProjectPath.toString());
			String[] fileList = f.list();
			if (fileList !=null && f.isDirectory() && fileList.length == 0) {
				boolean deleted = f.delete();
				if (!deleted) {
					GeneralMessages.debugMessage("Failed to delete directory: " + f.getAbsolutePath());
				}
				providedProjectPath = providedProjectPath.getParent();
            } else {
                break;
            }
		}
	}
	
	// Private helper method to get the path to the config file
	private Path getConfigPath(String root) {
		// A project is taken to exist at a root when .dbtools/project.config.json is present under
		// it.
		return Paths.get(root, ".dbtools", "project.config.json");
	}
}
