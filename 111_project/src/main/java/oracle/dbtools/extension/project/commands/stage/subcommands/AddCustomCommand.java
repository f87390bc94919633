/*
 * Creates a custom stage file named by the command's file-name option. It first checks that a
 * current project root exists. It then reads the current Git branch and refuses to go on if that
 * branch is listed in the git.protectedBranches setting. Only after these checks does StageUtils
 * write the file. Any exception raised after the project check is caught and reported as a
 * processing error, and its stack trace goes to debug output.
 */
package oracle.dbtools.extension.project.commands.stage.subcommands;

import com.google.common.base.Throwables;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;

import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.commands.stage.StageMessages;
import oracle.dbtools.extension.project.commands.stage.utils.StageConstants;
import oracle.dbtools.extension.project.commands.stage.utils.StageUtils;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.exceptions.ProjectSettingsException;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class AddCustomCommand implements CommandInterface {

	public AddCustomCommand() {
	}
		
	@Override
	public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand command) {
        Path root = ProjectConfig.getCurrentWorkingProjectRoot();
        // Outside a project nothing else runs, not even the debug and verbose setup.
        if (root == null) {
            GeneralMessages.errorMessage(ProjectMessages.format("PROCESSING_ERROR", "Not in project Directory"));
            return;
        }
        
       
		 try {        
	        // This runs before any verbose message below is printed.
	        ProjectConfig.setupDebugVerbose(command);
	        String fileName = (String) command.getOptionValue(ProjectOptions.Options.FILE_NAME);
	        
	        GeneralMessages.verboseMessage(StageMessages.format("ADD_CUSTOM_COMMAND", fileName));
	       	        
	        StageUtils stageUtil = new StageUtils( root, ctx);
	        
	        String currentBranch = StageConstants.getGitBranch();
	        GeneralMessages.verboseMessage(StageMessages.format("CURRENT_BRANCH", currentBranch));
	        
			@SuppressWarnings("unchecked")
			List<String> protectedBranched = ProjectSettings.getSettingAsList("git.protectedBranches");
			// The check comes before createCustomFile, so nothing is written on a protected
			// branch. The exception thrown here ends up in the catch below like any other failure.
			if (protectedBranched.contains(currentBranch)) {
				throw new ProjectSettingsException(StageMessages.getString("PROTECTED_BRANCH"));
			}
	        
	        stageUtil.createCustomFile(fileName);
	        
	        GeneralMessages.verboseMessage(StageMessages.format("CUSTOM_FILE_CREATED", fileName));
	           
            GeneralMessages.successMessage(StageMessages.get("PROCESS_SUCCESS"));

       } catch (Exception e) {
         GeneralMessages.errorMessage(ProjectMessages.format("PROCESSING_ERROR", e.getMessage()));
         GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
       }
	}
}
