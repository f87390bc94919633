/*
 * Removes one key from the user configuration map and writes the user settings back, reporting
 * success or a missing-key error. Any exception is reported as a project error.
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

/**
 * {@code project config delete -name <setting>}: removes the project's value of the setting, so
 * its default applies again.
 */
public class ConfigDeleteCommand implements CommandInterface {

    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand command) {
        try {
            ProjectConfig.setupDebugVerbose(command);
            String key = (String) command.getOptionValue(ProjectOptions.Options.NAME);
            // The removal happens inside this test, so a missing -name or a key the user map lacks
            // ends with the error, and nothing is written.
            if (key == null || ProjectSettings.getUserConfigMap().remove(key) == null) {
                GeneralMessages.errorMessage(ProjectMessages.format("JSON_KEY_DOES_NOT_EXIST_EXCEPTION", key));
                return;
            }
            // Writing happens only after a successful removal, so the deletion is saved to disk
            // and the setting's default applies on the next read.
            ProjectSettings.writeUserSettings();
            GeneralMessages.successMessage(ProjectMessages.format(ProjectMessages.CONFIG_SETTING_DELETED, key));
        } catch (Exception e) {
            GeneralMessages.errorMessage(ProjectMessages.format(ProjectMessages.PROJECT_ERROR, e.getMessage()));
        }
    }
}
