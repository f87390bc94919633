/*
 * Supplies completion candidates for configuration parameter names, each tagged as a keyword item.
 * Names come from LangUtils. An empty prefix offers only names without a dot, and the prefix text
 * is never compared against the names here.
 */
package oracle.dbtools.extension.langdata.core.completers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.extension.langdata.core.utils.LangUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

public class ConfigNameCompleter implements SemanticCompleter {

    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
        ArrayList<CompletionItem> vals = new ArrayList<CompletionItem>();
        // If no prefix is provided only list "basic" config names (those without a ".")
        if(prefix.isEmpty()) {
            for (String item : LangUtils.getConfigParams()) {
                if (!item.contains(".")) {
                    vals.add(new CompletionItem(item, CompletionItem.Type.KEYWORD));
                }
            }
        } else {
            // A non-empty prefix (which must not be null) returns every name, so prefix "a" yields
            // both "x" and "x.y".
            for (String item : LangUtils.getConfigParams()) {
                vals.add(new CompletionItem(item, CompletionItem.Type.KEYWORD));
            }
        }
        return vals;
    }
}
