/*
 * Runs a project release for the version given in the command's VERSION option. It finds the
 * current project root and stops with a message if there is none. Otherwise it prints an optional
 * verbose notice and hands the version to StageUtils.release. It then records the version as the
 * lastReleaseVersion setting and reports success. Any exception is caught and reported, so the
 * caller always sees a normal return.
 */
package oracle.dbtools.extension.project.commands.release;

import com.google.common.base.Throwables;

import java.nio.file.Path;
import java.sql.Connection;

import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.commands.stage.utils.StageUtils;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ReleaseCommand implements CommandInterface {
    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand command) {
        // get release version tag
        String VERSION = (String) command.getOptionValue(ProjectOptions.Options.VERSION);
        String msg;

        try {
            // Must run before the isVerbose check below, which reads the verbose flag it sets up.
            ProjectConfig.setupDebugVerbose(command);
            Path root = ProjectConfig.getCurrentWorkingProjectRoot();

            if (root == null) {  // there is no valid project root
                ctx.writeln(ProjectMessages.get("PROJECT_NOT_IDENTIFIED"));
                return;
            }
            // if verbose then print release message
            if (ProjectConfig.isVerbose()) {
                msg = ReleaseMessages.format("RELEASE_RUN_MESSAGE", VERSION);  // information message
                // display
                ctx.writeln(msg + System.lineSeparator());
            }

            StageUtils stageUtil = new StageUtils(root, ctx);
            stageUtil.release(VERSION);

            // Reached only if release returns without throwing, so a failed release leaves the
            // saved lastReleaseVersion unchanged.
            ProjectSettings.saveValue("lastReleaseVersion", VERSION, "STRING");
            GeneralMessages.successMessage(ReleaseMessages.get("PROCESS_SUCCESS"));
        }
        catch (Exception e) {
                // Nothing is rethrown: the user gets the exception's message and the full stack
                // trace goes only to the debug channel.
                GeneralMessages.errorMessage(ProjectMessages.format("PROCESSING_ERROR", e.getMessage()));  // log error message
                GeneralMessages.debugMessage(Throwables.getStackTraceAsString(e));
        }
    }
}
