package oracle.dbtools.extension.apex.command.completers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

/**
 * Completer for export type values.
 *
 * <p>Suggests APEX export categories and preserves previously typed comma-separated values.</p>
 */
public final class ExportTypeCompleter implements SemanticCompleter {
    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
        String rawPrefix = prefix == null ? "" : prefix;
        int lastComma = rawPrefix.lastIndexOf(',');

        // Values typed before the last comma are kept on each suggestion, so choosing one replaces
        // only the current item.
        String suggestionPrefix = lastComma >= 0 ? rawPrefix.substring(0, lastComma + 1) : "";
        String valuePrefix = lastComma >= 0 ? rawPrefix.substring(lastComma + 1) : rawPrefix;
        valuePrefix = valuePrefix.trim();
        // Matching is upper-case while the kept earlier text is left exactly as typed.
        String normalizedValuePrefix = valuePrefix.toUpperCase(Locale.ROOT);

        // Values already chosen are excluded, so "APPLICATION," does not offer APPLICATION again.
        Set<String> selectedValues = getSelectedValues(rawPrefix, lastComma);
        List<CompletionItem> completions = new ArrayList<>();

        for (String exportType : ApexOptions.getAvailableExportTypes()) {
            if (selectedValues.contains(exportType)) {
                continue;
            }

            if (exportType.startsWith(normalizedValuePrefix)) {
                completions.add(new CompletionItem(suggestionPrefix + exportType, CompletionItem.Type.KEYWORD));
            }
        }

        return completions;
    }

    /**
     * Parses the values already typed before the current comma-separated item.
     *
     * @param rawPrefix full raw prefix typed by the user
     * @param lastComma index of the last comma in {@code rawPrefix}, or {@code -1}
     * @return normalized set of already selected export types
     */
    private Set<String> getSelectedValues(String rawPrefix, int lastComma) {
        Set<String> selectedValues = new LinkedHashSet<>();
        if (lastComma < 0) {
            return selectedValues;
        }

        String completedPrefix = rawPrefix.substring(0, lastComma);
        // Empty items from doubled commas are skipped, and values are upper-cased to match the
        // available types.
        for (String selectedValue : completedPrefix.split(",")) {
            String trimmedValue = selectedValue.trim();
            if (!trimmedValue.isEmpty()) {
                selectedValues.add(trimmedValue.toUpperCase(Locale.ROOT));
            }
        }

        return selectedValues;
    }
}
