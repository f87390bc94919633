/*
 * Completes a comma-separated list of runtime instance names. The text after the last comma is
 * trimmed and upper-cased and then matched against ApexOptions.getAvailableRuntimeInstances().
 * Names already listed before that comma are excluded. Each suggestion carries the earlier text,
 * so accepting it replaces the whole argument.
 */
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

public final class RuntimeInstancesCompleter implements SemanticCompleter {

    @Override
    public List<CompletionItem> complete(String prefix,
                                         ScriptRunnerContext ctx,
                                         Map<String, Object> transformedOptionsMap) {
        // Only the value after the last comma is completed; earlier values are kept as typed
        String rawPrefix = prefix == null ? "" : prefix;
        int lastComma = rawPrefix.lastIndexOf(',');
        // For "A, b", lastComma is 1, suggestionPrefix is "A," and valuePrefix is "b" then "B". A
        // suggestion is "A," plus the name, with the typed space before "b" dropped.
        String suggestionPrefix = lastComma >= 0 ? rawPrefix.substring(0, lastComma + 1) : "";
        String valuePrefix = (lastComma >= 0 ? rawPrefix.substring(lastComma + 1) : rawPrefix).trim();
        String normalizedValuePrefix = valuePrefix.toUpperCase(Locale.ROOT);

        Set<String> selectedValues = getSelectedValues(rawPrefix, lastComma);
        List<CompletionItem> completions = new ArrayList<CompletionItem>();
        for (String runtimeInstance : ApexOptions.getAvailableRuntimeInstances()) {
            // Selected values are upper-cased but candidates are compared as returned, so
            // exclusion and prefix matching only succeed for names whose spelling matches the
            // upper-cased input.
            if (!selectedValues.contains(runtimeInstance) && runtimeInstance.startsWith(normalizedValuePrefix)) {
                completions.add(new CompletionItem(suggestionPrefix + runtimeInstance, CompletionItem.Type.KEYWORD));
            }
        }
        return completions;
    }

    /**
     * Returns an empty set when there is no comma. Otherwise it splits the text before the last
     * comma and skips blank segments, so "A,,B," yields {A, B}.
     */
    private Set<String> getSelectedValues(String rawPrefix, int lastComma) {
        Set<String> selectedValues = new LinkedHashSet<String>();
        if (lastComma < 0) {
            return selectedValues;
        }

        String completedPrefix = rawPrefix.substring(0, lastComma);
        for (String selectedValue : completedPrefix.split(",")) {
            String trimmedValue = selectedValue.trim();
            if (!trimmedValue.isEmpty()) {
                selectedValues.add(trimmedValue.toUpperCase(Locale.ROOT));
            }
        }
        return selectedValues;
    }
}
