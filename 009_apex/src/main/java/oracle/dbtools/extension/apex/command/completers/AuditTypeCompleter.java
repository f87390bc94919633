/*
 * Filters the audit categories supplied by ApexOptions against the typed prefix and returns each
 * match as a keyword completion, in the order the categories are supplied.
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

/**
 * Completer for {@code audit-type}.
 *
 * <p>Suggests the available APEX audit categories.</p>
 */
public final class AuditTypeCompleter implements SemanticCompleter {
    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
        // The prefix is trimmed and upper-cased with the root locale, so " user" becomes "USER".
        // Categories are compared unchanged, and an empty prefix matches them all.
        String normalizedPrefix = (prefix == null ? "" : prefix).trim().toUpperCase(Locale.ROOT);
        List<CompletionItem> completions = new ArrayList<>();

        for (String auditType : ApexOptions.getAvailableAuditTypes()) {
            if (auditType.startsWith(normalizedPrefix)) {
                completions.add(new CompletionItem(auditType, CompletionItem.Type.KEYWORD));
            }
        }

        return completions;
    }
}
