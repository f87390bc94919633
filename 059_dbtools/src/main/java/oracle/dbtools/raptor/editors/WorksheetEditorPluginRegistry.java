package oracle.dbtools.raptor.editors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import oracle.ide.Context;
import oracle.javatools.editor.plugins.EditorPlugin;

/**
 * The editor plugins extensions give the worksheet's editor: each registered maker makes the
 * plugins (maybe none) for the context of a new worksheet.
 */
public final class WorksheetEditorPluginRegistry {
    private static final List<Function<Context, List<? extends EditorPlugin>>> MAKERS =
        new CopyOnWriteArrayList<Function<Context, List<? extends EditorPlugin>>>();

    private WorksheetEditorPluginRegistry() {
    }

    public static void register(Function<Context, List<? extends EditorPlugin>> maker) {
        MAKERS.add(maker);
    }

    /** The plugins for a worksheet of this context. */
    public static List<EditorPlugin> getPlugins(Context context) {
        List<EditorPlugin> out = new ArrayList<EditorPlugin>();
        for (Function<Context, List<? extends EditorPlugin>> m : MAKERS) {
            List<? extends EditorPlugin> plugins = m.apply(context);
            if (plugins != null) {
                out.addAll(plugins);
            }
        }
        return out;
    }
}
