/*
 * Completes setting names from the system configuration map, offering each public, leaf setting
 * that starts with the typed prefix, ignoring case.
 */
package oracle.dbtools.extension.project.core.completers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.extension.project.core.settings.ProjectSettings;
import oracle.dbtools.extension.project.core.settings.Settings;
import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

/**
 * Completes a project setting's name: the public settings of the project's definition.
 */
public class ConfigKeyCompleter implements SemanticCompleter {
    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> options) {
        List<CompletionItem> items = new ArrayList<>();
        // A null prefix matches every key; Locale.ROOT keeps lower-casing independent of the
        // user's locale.
        String typed = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        for (String value : values(options)) {
            if (value.toLowerCase(Locale.ROOT).startsWith(typed)) {
                items.add(new CompletionItem(value, CompletionItem.Type.STRING));
            }
        }
        return items;
    }

    private static List<String> values(Map<String, Object> options) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Settings> e : ProjectSettings.getSystemConfigMap().entrySet()) {
            // This uses the same filter as the config listing, public ("Y") and without children,
            // so completion offers exactly the keys that listing prints.
            if ("Y".equals(e.getValue().getPub()) && e.getValue().getChildren() == null) {
                keys.add(e.getKey());
            }
        }
        return keys;
    }

}
