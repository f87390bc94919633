/*
 * Base class for the unit test navigator nodes whose children load in the background.
 * getLoadingTask wraps the subclass's doLoadChildren in a NavigatorQueryTask named after the
 * parent element and tied to the repository connection. A subclass only implements doLoadChildren.
 * To do so it uses getUtElement for the parent typed as V and, for repository lists, loadTree to
 * turn a named query from NavSql.xml into an id-to-label map. loadTree holds the repository
 * connection lock only while its query runs.
 */
package oracle.dbtools.unit_test.navigator.tree;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.navigator.model.NavigatorQueryTask;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.dbtools.unit_test.utils.UtUtils;
import oracle.ide.model.Element;

/**
 * This class uses AsyncronousNavigatorTreeNode to query for children.
 *
 */
public abstract class UtNavigatorTreeNode<V extends Element> extends AsynchronousNavigatorTreeNode {


    /** Get loading task */
    @Override
    protected final RaptorTask<Collection<Element>> getLoadingTask() {
        RaptorTask<Collection<Element>> task =
            new NavigatorQueryTask(getTaskName(getUtElement()),
                                   UtAddin.getRepositoryConnectionName(), true) {
                @Override
                protected Collection<Element> doWorkImpl() throws TaskException {
                    return UtNavigatorTreeNode.this.doLoadChildren();
                }

            };
        task.setMessage(task.getDescriptor().getName());
        return task;
    }

    /**
     * Unchecked cast: with V erased nothing is checked here, so a parent of another type fails
     * only where a subclass uses the result as its own folder type.
     */
    protected final V getUtElement() {
        return (V) getElement();
    }

    protected abstract Collection<Element> doLoadChildren();
    
    /**
     * Binds id as ID only when it is non-null and maps column 2 to column 1 for each row. A
     * HashMap loses the row order, and rows that share a column 2 value keep only the last one:
     * rows (Alpha, 7) and (Beta, 7) leave 7 mapped to Beta. If the lock fails the map is empty;
     * after a SQLException it is partial.
     */
    protected final Map<String, String> loadTree(String name, String id) {
        Map<String, String> ret = new HashMap<String, String>();
        ResultSet res = null;
        Map<String, Object> bindVariables = new HashMap<String, Object>();
        Connection conn = UtAddin.getRepositoryManager().getConnection();
        if (Connections.getInstance().lock(conn)) {
            try {
                DBUtil util = DBUtil.getInstance(conn);
                util.setRaiseError(true);
                String query = getQuery(name);
                if (id != null) {
                    bindVariables.put("ID", id);
                }
                res = util.executeOracleQuery(query, bindVariables);
                if (res != null) {
                    while(res.next()) {
                        ret.put(res.getString(2), res.getString(1));
                    }
                }
            } catch (SQLException sqle) {
                Logger.getLogger(UtUtils.class.getClass().getName()).log(Level.WARNING,
                                                                         sqle.getStackTrace()[0].toString(),
                                                                         sqle);
            } finally {
                DBUtil.closeResultSet(res);
                Connections.getInstance().unlock(conn);
            }
        }
        return ret;
    }
    
    /**
     * Loads NavSql.xml through the add-in's class loader on each call and returns the SQL text of
     * the named query as chosen for the repository connection.
     */
    protected String getQuery(String name) {
        QueryXMLSupport qs =
            QueryXMLSupport.getQueryXMLSupport(new MetaResource(UtAddin.class.getClassLoader(),
                                                                "/oracle/dbtools/unit_test/navigator/NavSql.xml"));
        return qs.getQuery(name, UtAddin.getRepositoryManager().getConnection()).getSql();
    }
}
