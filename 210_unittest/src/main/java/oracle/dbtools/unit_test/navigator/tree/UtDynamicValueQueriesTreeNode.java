/*
 * Lists the dynamic value queries stored in the repository as leaf elements under a dynamic value
 * queries folder, one per row that loadTree returns for the lib_dyn_queries query.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.editor.DynamicValueQuery;
import oracle.dbtools.unit_test.navigator.nodes.UtDynamicValueQueriesFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtDynamicValueQueryElement;
import oracle.ide.model.Element;

/**
 * Navigator tree node that displays dynamic value queries.
 *
 */
public class UtDynamicValueQueriesTreeNode extends UtNavigatorTreeNode<UtDynamicValueQueriesFolder> {

    public UtDynamicValueQueriesTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        // The fully qualified name of DynamicValueQuery is bound as ID, so only rows stored under
        // that class are listed; each entry key is the row id and the value, from the first
        // column, is the label.
        for (Map.Entry<String, String> entry : loadTree("lib_dyn_queries",
                                                    DynamicValueQuery.class.getName()).entrySet()) {
            UtDynamicValueQueryElement node =
                new UtDynamicValueQueryElement(entry.getValue(), entry.getValue(),
                                               UtAddin.libStartupIcon);
            node.setId(entry.getKey());
            ret.add(node);
        }
        return ret;
    }
}
