/*
 * Lists the suites nested in one parent suite, binding as ID for the nested_suite query the suite
 * id that UtSuiteTreeNode stored in this folder.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.navigator.nodes.UtNestedSuiteNode;
import oracle.dbtools.unit_test.navigator.nodes.UtNestedSuitesFolder;
import oracle.ide.model.Element;

/**
 * Navigator tree node that displays nested unit tests suites.
 *
 */
public class UtNestedSuitesTreeNode extends UtNavigatorTreeNode<UtNestedSuitesFolder> {
    
    public UtNestedSuitesTreeNode() {
    }


    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        String suiteId = getUtElement().getSuiteId();
        
        for (Map.Entry<String, String> entry : loadTree("nested_suite", suiteId).entrySet()) {
            UtNestedSuiteNode node =
                new UtNestedSuiteNode(entry.getValue(), entry.getValue(), UtAddin.suiteNodeIcon);
            node.setId(entry.getKey());
            // Each child keeps the parent suite's id alongside its own id from the row key.
            node.setSuiteId(suiteId);
            ret.add(node);
        }
        return ret;
    }
}
