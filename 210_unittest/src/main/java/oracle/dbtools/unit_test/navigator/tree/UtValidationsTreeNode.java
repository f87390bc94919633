/*
 * Lists the library validations saved for one validation type as navigator children. The folder's
 * short label picks the validation class from the registry, and that class name is the key for a
 * lookup in the lib_validations tree data.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.navigator.nodes.UtValidationElement;
import oracle.dbtools.unit_test.navigator.nodes.UtValidationsFolder;
import oracle.dbtools.unit_test.process_validation.ValidationRegistry;
import oracle.ide.model.Element;

public class UtValidationsTreeNode extends UtNavigatorTreeNode<UtValidationsFolder> {

    public UtValidationsTreeNode() {
        super();
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        // Map keys are validation ids and values are display names. Child order follows the map's
        // iteration order.
        Map<String, String> validations = loadTree("lib_validations", ValidationRegistry.getClassFor(getUtElement().getShortLabel()).getName());
        for (Map.Entry<String, String> validation : validations.entrySet()) {
            UtValidationElement node = new UtValidationElement(validation.getValue(), validation.getValue(), UtAddin.libValidationIcon);
            node.setId(validation.getKey());

            ret.add(node);
        }

        return ret;
    }
}
