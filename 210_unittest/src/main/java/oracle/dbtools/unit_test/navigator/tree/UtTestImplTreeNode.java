/*
 * Lists the parameters of one test implementation, running test_param with the implementation's
 * id, which UtTestTreeNode set from its query's row key.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.navigator.nodes.UtParamElement;
import oracle.dbtools.unit_test.navigator.nodes.UtTestImplNode;
import oracle.ide.model.Element;

/**
 * Navigator tree node that displays test parameters.
 *
 */
public class UtTestImplTreeNode extends UtNavigatorTreeNode<UtTestImplNode> {

    public UtTestImplTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        for (Map.Entry<String, String> entry : loadTree("test_param", getUtElement().getId()).entrySet()) {
            UtParamElement node = new UtParamElement(entry.getValue(), entry.getValue(), UtAddin.testParamIcon);
            // The parameter id comes from the row key and the label from the first column; rows
            // with the same id collapse into one element because loadTree returns a map.
            node.setId(entry.getKey());
            ret.add(node);
        }
        return ret;
    }
}
