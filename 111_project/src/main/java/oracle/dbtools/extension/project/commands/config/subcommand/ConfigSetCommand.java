/*
 * Stores one setting given by the NAME and VALUE options, writes the user settings out, then
 * reports success; any exception along the way becomes an error message and debug output instead
 * of propagating.
 */
package oracle.dbtools.extension.project.commands.config.subcommand;

import java.sql.Connection;

import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class ConfigSetCommand implements CommandInterface {

    public ConfigSetCommand() {
    }

    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand command, ParsedCommand parsedCommand) {
        try {
            // Runs before anything else, ahead of every message sent below.
            ProjectConfig.setupDebugVerbose(parsedCommand);
            String key = (String) parsedCommand.getOptionValue(ProjectOptions.Options.NAME);
            String val = (String) parsedCommand.getOptionValue(ProjectOptions.Options.VALUE);
            ProjectSettings.saveValue(key, val);
            // Saved first and written second, so the written user settings already hold the new
            // value.
            ProjectSettings.writeUserSettings();
            GeneralMessages.verboseMessage(ProjectMessages.format(ProjectMessages.CONFIG_SETTING_UPDATED, key));
            GeneralMessages.successMessage(ProjectMessages.format(ProjectMessages.PROJECT_SUCCESS));
        } catch (Exception e) {
            // Reached by any failure above, including the write; the success message is then
            // skipped and run returns normally.
            GeneralMessages.errorMessage(ProjectMessages.format(ProjectMessages.PROJECT_ERROR, e.getMessage()));
            GeneralMessages.debugException(e);
        }

    }
}
