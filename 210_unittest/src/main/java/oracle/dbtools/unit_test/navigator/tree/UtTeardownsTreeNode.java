/*
 * Lists the stored teardown entries of one teardown type, one leaf element per row of the
 * lib_teardowns query.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.navigator.nodes.UtTeardownElement;
import oracle.dbtools.unit_test.navigator.nodes.UtTeardownsFolder;
import oracle.dbtools.unit_test.teardown.TearDownRegistry;
import oracle.ide.model.Element;

/**
 * Child nodes of a teardown folder
 *
 */

public class UtTeardownsTreeNode extends UtNavigatorTreeNode<UtTeardownsFolder> {

    public UtTeardownsTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        // The folder's short label, a teardown registry name set by UtTeardownTypesTreeNode, is
        // mapped to its class; that class's fully qualified name is bound as ID to select this
        // type's rows.
        for (Map.Entry<String, String> entry : loadTree("lib_teardowns",
                                                    TearDownRegistry.getClassFor(getUtElement().getShortLabel()).getName()).entrySet()) {
            UtTeardownElement node =
                new UtTeardownElement(entry.getValue(), entry.getValue(), UtAddin.libTeardownIcon);
            node.setId(entry.getKey());
            ret.add(node);
        }
        return ret;
    }
}
