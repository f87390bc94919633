/*
 * Loads the data types of one lookup category and shows each as a lookup node. It runs the
 * lookup_cat_datatypes query with the category folder's id bound as ID. Unlike loadTree, it reads
 * five columns per row and keeps the rows in query order in a list. The repository connection
 * stays locked while the query runs, and the finally block closes the result set and releases the
 * lock.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.navigator.nodes.UtLookupCategoryFolder;
import oracle.dbtools.unit_test.navigator.nodes.UtLookupNode;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.ide.model.Element;

/**
 * Navigator tree node that displays the data types of a lookup category
 *
 */
public class UtLookupCategoryTreeNode extends UtNavigatorTreeNode<UtLookupCategoryFolder> {

    public UtLookupCategoryTreeNode() {
    }

    @Override
    protected Collection<Element> doLoadChildren() {
        List<Element> ret = new ArrayList<Element>();
        String id = getUtElement().getId();
        ResultSet res = null;
        HashMap<String, Object> bindVariables = new HashMap<String, Object>();
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        // If the lock cannot be taken, nothing is queried and the empty list is returned.
        if (Connections.getInstance().lock(conn)) {
            try {
                DBUtil util = DBUtil.getInstance(conn);
                util.setRaiseError(true);
                String query = getQuery("lookup_cat_datatypes");
                bindVariables.put("ID", id);
                res = util.executeOracleQuery(query, bindVariables);
                if (res != null) {
                    // Columns in order: lookup id, category id, category name, data type id, data
                    // type name; the fifth column is also the display label.
                    while (res.next()) {
                        UtLookupNode node =
                            new UtLookupNode(res.getString(5), res.getString(5), 
                                             UtAddin.lookupNodeIcon);
                        node.setId(res.getString(1));
                        node.setCatId(res.getString(2));
                        node.setCategory(res.getString(3));
                        node.setDataTypeId(res.getString(4));
                        node.setDatatype(res.getString(5));
                        ret.add(node);
                    }
                }
            } catch (SQLException sqle) {
                // A SQL error is logged at WARNING level, and the nodes built before the failure
                // are still returned.
                Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING,
                                                                         sqle.getStackTrace()[0].toString(),
                                                                         sqle);
            } finally {
                // This sits inside the if, so unlock runs only after a lock that succeeded, and it
                // runs on every path out of the try.
                DBUtil.closeResultSet(res);
                Connections.getInstance().unlock(conn);
            }
        }
        return ret;
    }
}
