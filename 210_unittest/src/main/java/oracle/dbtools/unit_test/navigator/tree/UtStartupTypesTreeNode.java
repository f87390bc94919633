/*
 * Builds one startups folder per registered startup type name. Names whose hook cannot be created,
 * or whose hook gives no component for default settings, are skipped. No database query is made.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.codehook.CodeHookDefaults;
import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.navigator.nodes.UtStartupTypesFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtStartupsFolder;
import oracle.dbtools.unit_test.startup.StartupRegistry;
import oracle.ide.model.Element;

/**
 * Child nodes of a startup types folder
 *
 */

public class UtStartupTypesTreeNode extends UtNavigatorTreeNode<UtStartupTypesFolder> {

    public UtStartupTypesTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        for (String name : StartupRegistry.getLovValues()) {
            ICodeHook hook = StartupRegistry.getInstanceFor(name);
            if (hook != null && hook.getComponent(new CodeHookDefaults()) != null) {
                // The folder label is the registry name itself; UtStartupsTreeNode later passes
                // that label back to StartupRegistry.getClassFor, so the two must stay identical.
                ret.add(new UtStartupsFolder(name, name, UtAddin.libStartupsFolderIcon));
            }
        }
        return ret;
    }
}
