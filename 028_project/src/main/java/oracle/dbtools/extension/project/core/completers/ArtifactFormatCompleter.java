/*
 * Offers the archive formats of gen-artifact that start with what the user typed.
 */
package oracle.dbtools.extension.project.core.completers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

/**
 * Completes the format of {@code project gen-artifact}: the archive formats it writes.
 */
public class ArtifactFormatCompleter implements SemanticCompleter {
    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> options) {
        List<CompletionItem> items = new ArrayList<>();
        // A null prefix becomes empty and matches every value; both sides are lower-cased with
        // Locale.ROOT, so "Z" matches "zip".
        String typed = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        for (String value : values(options)) {
            if (value.toLowerCase(Locale.ROOT).startsWith(typed)) {
                items.add(new CompletionItem(value, CompletionItem.Type.STRING));
            }
        }
        return items;
    }

    private static List<String> values(Map<String, Object> options) {
        // zip is the only format GenArtifactCommand accepts; the options are not used.
        return List.of("zip");
    }
}
