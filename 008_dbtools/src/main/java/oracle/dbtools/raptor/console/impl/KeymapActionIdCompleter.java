/*
 * Supplies completion candidates for key-map action ids. It takes the widget help map from the
 * ConsoleService stored in the context under "script.runner.jline" and returns each id that starts
 * with the prefix, ignoring case. A null context or a missing service gives an empty list. A null
 * or empty prefix returns every id, in the map's sorted key order.
 */
package oracle.dbtools.raptor.console.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.console.ConsoleService;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

public class KeymapActionIdCompleter implements SemanticCompleter {
    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> options) {
        List<CompletionItem> out = new ArrayList<>();
        if (ctx == null) return out;
        Object csObj = ctx.getProperty("script.runner.jline");
        if (!(csObj instanceof ConsoleService)) return out;

        ConsoleService cs = (ConsoleService) csObj;
        SortedMap<String, String> map = cs.getWidgetHelp();

        String pfx = (prefix == null ? "" : prefix.toLowerCase());
        for (String id : map.keySet()) {
            // Both sides are lowercased, so the prefix "Beg" matches the id "beginning-of-line".
            if (pfx.isEmpty() || id.toLowerCase().startsWith(pfx)) {
                out.add(new CompletionItem(id, CompletionItem.Type.KEYWORD));
            }
        }
        return out;
    }
}
