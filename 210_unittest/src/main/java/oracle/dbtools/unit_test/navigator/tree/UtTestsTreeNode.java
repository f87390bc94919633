/*
 * Lists every test in the repository as a test node, from the test query run without an ID bind.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.navigator.nodes.UtTestFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtTestNode;
import oracle.ide.model.Element;

/**
 * Navigator tree node that displays unit tests.
 *
 */
public class UtTestsTreeNode extends UtNavigatorTreeNode<UtTestFolder> {

    public UtTestsTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        for (Map.Entry<String, String> entry: loadTree("test", null).entrySet()) {
            UtTestNode node =
                new UtTestNode(entry.getValue(), entry.getValue(), UtAddin.testNodeIcon);
            // The row key becomes the node id, which UtTestTreeNode later binds to list that
            // test's implementations.
            node.setId(entry.getKey());
            ret.add(node);
        }
        return ret;
    }
}
