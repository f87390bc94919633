/*
 * Runs a named query file against a database connection and hands the rows to a caller-supplied
 * callback. Subclasses call query, which loads the SQL text through getQuery, executes it with the
 * bind values while holding the connection lock, and passes the open ResultSet to a ResultSetSink;
 * the result set is closed and the lock released once the sink returns.
 */
package oracle.dbtools.rdfgraph.wizards;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.utils.Connections;

public abstract class AbstractModelObject {

    /**
     * Callback that reads the rows; the ResultSet is closed right after process returns, so it
     * must not be kept for later use.
     */
    public static interface ResultSetSink {

        public void process(ResultSet rs) throws SQLException;
    }

    protected AbstractModelObject() {
        super();
    }

    protected String getQuery(Connection conn, String filename) {
        return Utils.getQuery(getClass(), conn, filename);
    }

    protected boolean query(Connection conn, String filename, ResultSetSink sink) {
        return query(conn, filename, new HashMap<>(), sink);
    }

    protected boolean query(Connection conn, String filename, Map<String, ?> binding, ResultSetSink sink) {
        boolean result = false;

        // If the lock is not obtained, the query is skipped and false is returned without touching
        // the database.
        if (Connections.getInstance().lock(conn)) {
            ResultSet rset = null;

            try {
                DBUtil util = DBUtil.getInstance(conn);
                util.setRaiseError(true);

                rset = util.executeOracleQuery(getQuery(conn, filename), binding);

                if (rset != null) {
                    sink.process(rset);
                    result = true;
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            } finally {
                DBUtil.closeResultSet(rset);
                Connections.getInstance().unlock(conn);
            }
        }

        return result;
    }
}
