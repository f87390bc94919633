/*
 * Completes a setting's value from its comma-separated allowed values, picking the setting from
 * the name option already typed. Values are offered when they start with the typed prefix,
 * ignoring case.
 */
package oracle.dbtools.extension.project.core.completers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.extension.project.commands.handler.ProjectOptions;
import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.settings.Settings;
import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

/**
 * Completes a project setting's value: the allowed values of the setting named by the command's name option.
 */
public class ConfigValueCompleter implements SemanticCompleter {
    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> options) {
        List<CompletionItem> items = new ArrayList<>();
        // A null prefix matches every allowed value.
        String typed = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        for (String value : values(options)) {
            if (value.toLowerCase(Locale.ROOT).startsWith(typed)) {
                items.add(new CompletionItem(value, CompletionItem.Type.STRING));
            }
        }
        return items;
    }

    private static List<String> values(Map<String, Object> options) {
        // The option map is keyed by the option's string form; with no map or no name option there
        // is nothing to offer.
        Object name = options == null ? null : options.get(ProjectOptions.Options.NAME.toString());
        Settings setting = name == null ? null : ProjectSettings.getSettingsNode(name.toString());
        // An unknown setting, or one without allowed values, gives no suggestions.
        if (setting == null || setting.getAllowedVal() == null) {
            return List.of();
        }
        // Commas and the spaces around them separate the values: "zip , tar" gives "zip" and
        // "tar".
        return List.of(setting.getAllowedVal().split("\\s*,\\s*"));
    }

}
