/*
 * Offers the folder paths of the connection store that start with the typed prefix, walking the
 * tree that ConnectionsFolderManager reads from the store.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect.save;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.core.connections.folder.Folder;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

/** Completes a folder path of the connection store. */
public class ConnectionFolderCompleter implements SemanticCompleter {
    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> options) {
        List<CompletionItem> items = new ArrayList<>();
        // A null prefix is taken as empty, so every folder is offered. The root's own name is
        // never part of a path.
        collect(new ConnectionsFolderManager().getRootFolder(), "", prefix == null ? "" : prefix, items);
        return items;
    }

    private static void collect(Folder folder, String path, String prefix, List<CompletionItem> items) {
        for (Map.Entry<String, Folder> e : folder.getSubFolders().entrySet()) {
            String sub = path + e.getKey();
            // This is a case-sensitive match on the whole slash-joined path. For example, folder a
            // holding b gives "a" and "a/b", and prefix "a/" offers only "a/b".
            if (sub.startsWith(prefix)) {
                items.add(new CompletionItem(sub, CompletionItem.Type.STRING));
            }
            // The walk goes down whether or not this folder matched, since a child's path can
            // match a prefix longer than the parent's.
            collect(e.getValue(), sub + "/", prefix, items);
        }
    }
}
