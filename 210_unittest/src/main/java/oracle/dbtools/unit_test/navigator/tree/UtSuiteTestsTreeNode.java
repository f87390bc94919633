/*
 * Lists the tests that belong to one suite, querying suite_test with the suite id that
 * UtSuiteTreeNode gave this folder.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.navigator.nodes.UtSuiteTestNode;
import oracle.dbtools.unit_test.navigator.nodes.UtSuiteTestsFolder;
import oracle.ide.model.Element;

/**
 * Navigator tree node that displays unit tests.
 *
 */
public class UtSuiteTestsTreeNode extends UtNavigatorTreeNode<UtSuiteTestsFolder> {

    public UtSuiteTestsTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        String suiteId = getUtElement().getSuiteId();
        for (Map.Entry<String, String> entry: loadTree("suite_test", suiteId).entrySet()) {
            UtSuiteTestNode node =
                new UtSuiteTestNode(entry.getValue(), entry.getValue(), UtAddin.testNodeIcon);
            // The row key becomes the test's id, and the suite id is copied onto each node so it
            // carries both ids.
            node.setId(entry.getKey());
            node.setSuiteId(suiteId);
            ret.add(node);
        }
        return ret;
    }
}
