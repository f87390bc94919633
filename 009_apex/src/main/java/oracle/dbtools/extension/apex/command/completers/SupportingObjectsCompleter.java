/*
 * Offers ApexOptions.getAvailableSupportingObjects() values that start with the typed text, in the
 * order that method yields them. The prefix is trimmed and upper-cased, but candidates are
 * compared as stored, so a candidate with lowercase letters cannot match a prefix containing
 * letters.
 */
package oracle.dbtools.extension.apex.command.completers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

public final class SupportingObjectsCompleter implements SemanticCompleter {

    @Override
    public List<CompletionItem> complete(String prefix,
                                         ScriptRunnerContext ctx,
                                         Map<String, Object> transformedOptionsMap) {
        String normalizedPrefix = (prefix == null ? "" : prefix).trim().toUpperCase(Locale.ROOT);
        List<CompletionItem> completions = new ArrayList<CompletionItem>();
        for (String supportingObjectsValue : ApexOptions.getAvailableSupportingObjects()) {
            if (supportingObjectsValue.startsWith(normalizedPrefix)) {
                completions.add(new CompletionItem(supportingObjectsValue, CompletionItem.Type.KEYWORD));
            }
        }
        return completions;
    }
}
