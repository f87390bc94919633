/*
 * Builds one validations folder per registered validation type name. It keeps only names whose
 * hook exists and returns a component for default CodeHookDefaults settings.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.codehook.CodeHookDefaults;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.navigator.nodes.UtValidationTypesFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtValidationsFolder;
import oracle.dbtools.unit_test.process_validation.ValidationRegistry;
import oracle.ide.model.Element;

/**
 * Child nodes of a validation types folder
 *
 */

public class UtValidationTypesTreeNode extends UtNavigatorTreeNode<UtValidationTypesFolder> {

    public UtValidationTypesTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        for (String name : ValidationRegistry.getLovValues()) {
            ICodeHook hook = ValidationRegistry.getInstanceFor(name);
            // A new CodeHookDefaults is made for each check, and a null hook or a null component
            // drops that name; the name itself becomes the folder label.
            if (hook != null && hook.getComponent(new CodeHookDefaults()) != null) {
                ret.add(new UtValidationsFolder(name, name, UtAddin.libValidationsFolderIcon));
            }
        }
        return ret;
    }
}
