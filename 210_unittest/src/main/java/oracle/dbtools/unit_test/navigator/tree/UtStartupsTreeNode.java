/*
 * Lists the stored startup entries of one startup type as leaf elements, one per row of the
 * lib_startups query.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.navigator.nodes.UtStartupElement;
import oracle.dbtools.unit_test.navigator.nodes.UtStartupsFolder;
import oracle.dbtools.unit_test.startup.StartupRegistry;
import oracle.ide.model.Element;

/**
 * Child nodes of a startups folder
 *
 */

public class UtStartupsTreeNode extends UtNavigatorTreeNode<UtStartupsFolder> {

    public UtStartupsTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        // The folder's short label is the registry name set by UtStartupTypesTreeNode; it resolves
        // to a class, and that class's fully qualified name is bound as ID to select this type's
        // rows.
        for (Map.Entry<String, String> entry : loadTree("lib_startups",
                                                    StartupRegistry.getClassFor(getUtElement().getShortLabel()).getName()).entrySet()) {
            UtStartupElement node =
                new UtStartupElement(entry.getValue(), entry.getValue(), UtAddin.libStartupIcon);
            node.setId(entry.getKey());
            ret.add(node);
        }
        return ret;
    }
}
