package oracle.dbtools.raptor.plsql;

import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.Context;
import oracle.ide.ceditor.EditorPluginsFactory;
import oracle.javatools.editor.plugins.BraceMatchingPlugin;

/**
 * The plugins of a PL/SQL editor's pane that the SQL worksheet's editor has too: brace matching.
 */
public class PLSQLFactory implements EditorPluginsFactory {
    public List<?> createPlugins(Context context) {
        if (context.getNode() instanceof PlSqlNode) {
            return Collections.singletonList(new BraceMatchingPlugin());
        }
        return Collections.emptyList();
    }
}
