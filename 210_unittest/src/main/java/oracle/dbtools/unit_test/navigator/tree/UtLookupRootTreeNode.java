/*
 * Lists the lookup categories from the repository as category folders, one per row of the
 * lookup_categories query, which runs without an ID bind.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.navigator.nodes.UtLookupCategoryFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtLookupRootFolder;
import oracle.ide.model.Element;

/**
 * Navigator tree node that displays lookup list's categories
 *
 */
public class UtLookupRootTreeNode extends UtNavigatorTreeNode<UtLookupRootFolder> {

    public UtLookupRootTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        // The key is the category id and the value its name; the name serves as both the label and
        // the category, and the id is what UtLookupCategoryTreeNode binds to fetch that category's
        // data types.
        for (Map.Entry<String, String> entry : loadTree("lookup_categories", null).entrySet()) {
            UtLookupCategoryFolder node =
                new UtLookupCategoryFolder(entry.getValue(), entry.getValue(), UtAddin.lookupFolderIcon);
            node.setId(entry.getKey());
            node.setCategory(entry.getValue());
            ret.add(node);
        }
        return ret;
    }
}
