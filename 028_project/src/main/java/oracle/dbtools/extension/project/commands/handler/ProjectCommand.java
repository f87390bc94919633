/*
 * Handles the parsed project command. It points the shared ProjectConfig at the running script
 * context and loads system settings into the static ProjectSettings maps, adding user settings for
 * most commands. It then checks the project version and hands the call to the CommandHandler
 * method matching the command id. Each handler relies on that context and settings state being in
 * place before it runs. Errors from any step are written to the context with the stack trace sent
 * to debug output, and the status bar is then set back to Idle.
 */
package oracle.dbtools.extension.project.commands.handler;

import com.google.common.base.Throwables;

import java.sql.Connection;

import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.utils.Format;
import oracle.dbtools.extension.project.core.utils.ProjectUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.command.ParsedCommandListener;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class ProjectCommand extends ParsedCommandListener {

	@Override
	protected boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd,
			ParsedCommand parsedCommand) {
		// The id is compared by identity against the Commands constants below.
		Id command = parsedCommand.getType().getId();
		// The project's classes write to and work in the context of the command that runs.
		ProjectConfig.setScriptRunnerContext(ctx);

		ProjectConfig.setupDebugVerbose(parsedCommand);
		if (parsedCommand.isFlagSet(ProjectOptions.Options.DEBUG)) {
			ProjectUtils.displayArgs(ctx, parsedCommand);
		}

		try {
			ProjectSettings.loadSystemSettings();
			// INIT returns straight after its handler. It skips the version check and never
			// reaches the Idle status update that the other handled commands get.
			if (command == Commands.INIT) {
				// A new project starts from the default settings, not from those of the last
				// project read in this session (as diff's initProjectApi does too).
				ProjectSettings.getSystemConfigMap().clear();
				ProjectSettings.getUserConfigMap().clear();
				ProjectSettings.loadSystemSettings();
				CommandHandler.InitCommand(conn, ctx, cmd, parsedCommand);
				return true;
			} else if (command != Commands.DEPLOY) {
				ProjectUtils.getProjectRootFolder();
				ProjectSettings.loadUserSettings();
			}

			// Setting sqlcl.version itself is exempt from the version check. The NAME option is
			// read only when the command is SET, thanks to short-circuit evaluation.
			if (command != Commands.SET || !parsedCommand.getOptionValue(ProjectOptions.Options.NAME).equals("sqlcl.version")) {
				ProjectConfig.checkVersion();
			}

			// Only VERIFY turns on verbose formatting.
			boolean verbose = command == Commands.VERIFY;
			Format.init(verbose);

			if (command == Commands.EXPORT) {
				CommandHandler.ExportCommand(conn, ctx, cmd, parsedCommand);
			} else if (command == Commands.CONFIG) {
				CommandHandler.ConfigCommand(conn, ctx, cmd, parsedCommand);
			} else if (command == Commands.SET) {
				CommandHandler.ConfigSetCommand(conn, ctx, cmd, parsedCommand);
			} else if (command == Commands.DELETE) {
				CommandHandler.ConfigDeleteCommand(conn, ctx, cmd, parsedCommand);
			} else if (command == Commands.STAGE) {
				CommandHandler.StageCommand(conn, ctx, cmd, parsedCommand);
			} else if (command == Commands.ADD_CUSTOM) {
				CommandHandler.AddCustomCommand(conn, ctx, cmd, parsedCommand);
			} else if (command == Commands.SNAPSHOT) {
				CommandHandler.VerifySnapShotCommand(conn, ctx, cmd, parsedCommand);
			} else if (command == Commands.VERIFY_STAGE) {
				CommandHandler.VerifyStageCommand(conn, ctx, cmd, parsedCommand);
			} else if (command == Commands.VERIFY) {
				CommandHandler.VerifyCommand(conn, ctx, cmd, parsedCommand);
			} else if (command == Commands.RELEASE) {
				CommandHandler.ReleaseCommand(conn, ctx, cmd, parsedCommand);
			} else if (command == Commands.DEPLOY) {
				CommandHandler.DeployCommand(conn, ctx, cmd, parsedCommand);
			} else if (command == Commands.GEN_ARTIFACT) {
				CommandHandler.GenArtifactCommand(conn, ctx, cmd, parsedCommand);
			} else {
				// A command id with no branch is reported as not handled, and the status bar is
				// left as it was.
				return false;
			}
		} catch (Exception e) {
			// A failure shows only its message to the user, while the full trace goes to the debug
			// channel; the method still goes on to return true.
			ctx.writeln(e.getMessage());
			GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
		}
		ctx.putProperty("STATUSBARSTATUS", "Idle");
		return true;

	}

	@Override
	protected Type createType() {
		return ProjectType.commandType();
	}

	/** The help pages, with the texts of {@link Help}'s bundle. */
	@Override
	protected HelpPages createHelpPages(ScriptRunnerContext ctx, Type type) {
		return new HelpPagesBuilder(ctx.getEnvironment()).enableColorCode(ctx.isCommandLine())
				.addHelpContainerFor(Help.class).addPages(new CommandPageAssemblers(type)).build();
	}

	@Override
    public String getDescription() {
        return ProjectMessages.getString("PROJECT_CMD_DESC");
    }

}
