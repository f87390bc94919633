/*
 * Gives each suite two fixed child folders, nested suites first and then tests, without querying
 * the repository.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.UtAddinArb;
import oracle.dbtools.unit_test.navigator.nodes.UtNestedSuitesFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtSuiteNode;
import oracle.dbtools.unit_test.navigator.nodes.UtSuiteTestsFolder;
import oracle.ide.model.Element;

/**
 * Navigator tree node that represents a unit test suite
 *
 */
public class UtSuiteTreeNode extends UtNavigatorTreeNode<UtSuiteNode> {

    public UtSuiteTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        // This suite's id goes to both folders; UtNestedSuitesTreeNode and UtSuiteTestsTreeNode
        // read it back with getSuiteId and bind it to their queries, so a wrong id here shows
        // another suite's contents.
        String suiteId = getUtElement().getId();
        // Both text arguments of each folder come from the same resource key.
        ret.add(new UtNestedSuitesFolder(UtAddinArb.getString("MAIN_SUITE"),
                                         UtAddinArb.getString("MAIN_SUITE"),
                                         UtAddin.suiteFolderIcon, suiteId));
        ret.add(new UtSuiteTestsFolder(UtAddinArb.getString("MAIN_TEST"),
                                       UtAddinArb.getString("MAIN_TEST"),
                                       UtAddin.testFolderIcon, suiteId));
        return ret;
    }
}
