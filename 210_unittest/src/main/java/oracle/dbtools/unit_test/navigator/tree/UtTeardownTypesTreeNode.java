/*
 * Builds one teardowns folder per registered teardown type name, leaving out names whose hook is
 * missing or gives no component for default settings. No database query is made.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.codehook.CodeHookDefaults;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.navigator.nodes.UtTeardownTypesFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtTeardownsFolder;
import oracle.dbtools.unit_test.teardown.TearDownRegistry;
import oracle.ide.model.Element;

/**
 * Child nodes of a teardown types folder
 *
 */

public class UtTeardownTypesTreeNode extends UtNavigatorTreeNode<UtTeardownTypesFolder> {

    public UtTeardownTypesTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        for (String name : TearDownRegistry.getLovValues()) {
            ICodeHook hook = TearDownRegistry.getInstanceFor(name);
            if (hook != null && hook.getComponent(new CodeHookDefaults()) != null) {
                // The registry name is also the folder label; UtTeardownsTreeNode resolves that
                // label back through TearDownRegistry.getClassFor, so it must match exactly.
                ret.add(new UtTeardownsFolder(name, name, UtAddin.libTeardownsFolderIcon));
            }
        }
        return ret;
    }
}
