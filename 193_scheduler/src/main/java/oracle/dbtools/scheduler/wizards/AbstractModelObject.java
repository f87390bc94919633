/*
 * Runs named queries for model subclasses: `query` looks up SQL text for this class, connection
 * and name, executes it with binds while the connection is locked, and hands the result set to a
 * caller-supplied sink before closing it and releasing the lock.
 */
package oracle.dbtools.scheduler.wizards;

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
	public interface ResultSetSink {
		public void process( ResultSet resultSet ) throws SQLException;
	}

	protected AbstractModelObject( ) {
	}

	protected String getQuery( Connection conn, String queryName ) {
		return Utils.getQuery(getClass(), conn, queryName);
	}
	
	protected boolean query( Connection conn, String queryName, ResultSetSink sink ) {
		return query(conn, queryName, new HashMap<String,Object>(), sink);
	}

	/**
	 * Returns true only when the lock was obtained and a non-null result set reached the sink. A
	 * refused lock or a null result set gives false. So does an SQLException, including one thrown
	 * by the sink, which is logged instead of propagated.
	 */
	protected boolean query( Connection conn, String queryName, Map<String,?> binds, ResultSetSink sink ) {
		boolean result = false;
		
        if (Connections.getInstance().lock(conn)) {
        	ResultSet resultSet = null;
        	try {
        		DBUtil dbutil = DBUtil.getInstance(conn);
        		dbutil.setRaiseError(true);
	        	resultSet = dbutil.executeOracleQuery(getQuery(conn, queryName), binds);
	        	if (resultSet != null) {
	                sink.process(resultSet);
	                result = true;
	        	}
	        } catch (SQLException e) {
	            Logger.getLogger(getClass().getName()).log( Level.WARNING, e.getStackTrace()[0].toString(), e);
	        } finally {
	        	// Runs on success and failure alike, so the sink must not keep the ResultSet after
	        	// `process` returns.
	        	DBUtil.closeResultSet(resultSet);
	            Connections.getInstance().unlock(conn);
	        }
        }
		
		return result;
	}
}
