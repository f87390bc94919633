/*
 * Supplies the fixed children of the libraries folder: four category folders for startup types,
 * teardown types, validation types and dynamic value queries, in that order. Nothing is read from
 * the database here; each folder's own tree node loads its contents when it is expanded.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.navigator.nodes.UtDynamicValueQueriesFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtLibraryFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtStartupTypesFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtTeardownTypesFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtValidationTypesFolder;
import oracle.ide.model.Element;

/**
 * Navigator tree node that displays unit tests libraries.
 *
 */
public class UtLibrariesTreeNode extends UtNavigatorTreeNode<UtLibraryFolder> {

    public UtLibrariesTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        // The same resource string fills both text arguments of each folder, so changing a key
        // changes both at once.
        ret.add(new UtStartupTypesFolder(UtAddinArb.getString("LIB_STARTUP_TYPES"),
                                         UtAddinArb.getString("LIB_STARTUP_TYPES"),
                                         UtAddin.libStartupTypesFolderIcon));
        ret.add(new UtTeardownTypesFolder(UtAddinArb.getString("LIB_TEARDOWN_TYPES"),
                                          UtAddinArb.getString("LIB_TEARDOWN_TYPES"),
                                          UtAddin.libTeardownTypesFolderIcon));
        ret.add(new UtValidationTypesFolder(UtAddinArb.getString("LIB_VALIDATION_TYPES"),
                                          UtAddinArb.getString("LIB_VALIDATION_TYPES"),
                                          UtAddin.libValidationTypesFolderIcon));
        // Its children are loaded by UtDynamicValueQueriesTreeNode, the tree node typed to
        // UtDynamicValueQueriesFolder; the icon is the same one the startup types folder uses.
        ret.add(new UtDynamicValueQueriesFolder(UtAddinArb.getString("LIB_DVQS"),
                                                UtAddinArb.getString("LIB_DVQS"), 
                                                UtAddin.libStartupTypesFolderIcon));
        return ret;
    }

}
