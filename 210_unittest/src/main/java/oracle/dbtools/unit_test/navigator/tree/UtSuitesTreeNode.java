/*
 * Lists every suite in the repository as a suite node, from the suite query run without an ID
 * bind.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.navigator.nodes.UtSuiteFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtSuiteNode;
import oracle.ide.model.Element;

/**
 * Navigator tree node that displays unit tests suites.
 *
 */
public final class UtSuitesTreeNode extends UtNavigatorTreeNode<UtSuiteFolder> {
    
    
    public UtSuitesTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        for (Map.Entry<String, String> entry : loadTree("suite", null).entrySet()) {
            UtSuiteNode node =
                new UtSuiteNode(entry.getValue(), entry.getValue(), UtAddin.suiteNodeIcon);
            // The row key becomes the node id, which UtSuiteTreeNode then hands to its
            // nested-suite and test folders.
            node.setId(entry.getKey());
            ret.add(node);
        }
        return ret;
    }
}
