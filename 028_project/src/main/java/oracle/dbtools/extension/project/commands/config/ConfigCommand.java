/*
 * Prints the project's public, leaf settings as aligned name/value lines, or only the one named by
 * -name. It scans the system configuration map, keeps the settings that are public and have no
 * children, and looks up each value through ProjectSettings. Any exception is reported as a
 * project error rather than thrown.
 */
package oracle.dbtools.extension.project.commands.config;

import java.sql.Connection;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.extension.project.commands.Interfaces.CommandInterface;
import oracle.dbtools.extension.project.commands.ProjectMessages;
import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.core.config.ProjectConfig;
import oracle.dbtools.extension.project.core.messages.GeneralMessages;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.settings.Settings;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

/**
 * {@code project config}: lists the project's public settings with their values (with -name,
 * the one setting).
 */
public class ConfigCommand implements CommandInterface {

    @Override
    public void run(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, ParsedCommand command) {
        try {
            ProjectConfig.setupDebugVerbose(command);
            String name = (String) command.getOptionValue(ProjectOptions.Options.NAME);
            // A TreeMap sorts the keys, so the lines print in alphabetical order whatever order
            // the configuration map holds.
            Map<String, Object> values = new TreeMap<>();
            for (Map.Entry<String, Settings> e : ProjectSettings.getSystemConfigMap().entrySet()) {
                Settings s = e.getValue();
                // A setting is kept only if it is public ("Y"), has no children, and either no
                // -name was given or its key equals the name exactly.
                if ("Y".equals(s.getPub()) && s.getChildren() == null && (name == null || name.equals(e.getKey()))) {
                    values.put(e.getKey(), ProjectSettings.getSetting(e.getKey()));
                }
            }
            // A -name that matches no public leaf setting prints the missing-key error and nothing
            // else; without -name an empty map simply prints nothing.
            if (name != null && values.isEmpty()) {
                GeneralMessages.errorMessage(ProjectMessages.format("JSON_KEY_DOES_NOT_EXIST_EXCEPTION", name));
                return;
            }
            // The width is the longest key, so values line up in one column; with keys "project"
            // and "schema" the width is 7.
            int width = values.keySet().stream().mapToInt(String::length).max().orElse(0);
            for (Map.Entry<String, Object> e : values.entrySet()) {
                // With width 7 the pattern is "%-7s  %s", padding each key to 7 characters before
                // two spaces; a null value prints as an empty string.
                ctx.writeln(String.format("%-" + width + "s  %s", e.getKey(), e.getValue() == null ? "" : e.getValue()));
            }
        } catch (Exception e) {
            GeneralMessages.errorMessage(ProjectMessages.format(ProjectMessages.PROJECT_ERROR, e.getMessage()));
        }
    }
}
