/*
 * Lists the implementations of one test by running test_impl with the test's id, which
 * UtTestsTreeNode assigned from its row key.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.navigator.nodes.UtTestImplNode;
import oracle.dbtools.unit_test.navigator.nodes.UtTestNode;
import oracle.ide.model.Element;

/**
 * Navigator tree node that displays test implementations.
 *
 */
public class UtTestTreeNode extends UtNavigatorTreeNode<UtTestNode> {

    public UtTestTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        for (Map.Entry<String, String> entry : loadTree("test_impl", getUtElement().getId()).entrySet()) {
            UtTestImplNode node = new UtTestImplNode(entry.getValue(), entry.getValue(), UtAddin.testImplIcon);
            // This id is what UtTestImplTreeNode binds when it lists the implementation's
            // parameters.
            node.setId(entry.getKey());
            ret.add(node);
        }
        return ret;
    }
}
