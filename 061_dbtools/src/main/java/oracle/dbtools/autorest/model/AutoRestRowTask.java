/*
 * Runs a query supplied by a subclass as a background database task and returns its first row as a
 * map from column name to string value. The connection is locked through Connections for the whole
 * query and unlocked in a finally block. An empty result gives an empty map rather than an error.
 * Every other failure reaches the caller as a TaskException.
 */
package oracle.dbtools.autorest.model;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;

public abstract class AutoRestRowTask extends DatabaseQueryTask<Map<String, String>> {
        
    public AutoRestRowTask() {
        super("RowTask", IRaptorTaskRunMode.NO_GUI, false, false);
    }

    public String getConnectionName() {
    	return getDBObject().getConnectionName();
    }
    
    public abstract String getQuery();

    public abstract DBObject getDBObject();
    
    public boolean getRaiseError() {
    	return true;
    }

    protected Map<String, String> doWork() throws TaskException {
    	
		// Initialise the result map.
		Map<String, String> map = new HashMap<String, String>();
    	
		// Execute the query and wrap the first row from the result set in a map object.
		Connection conn = getDBObject().getConnection();
		Connections.getInstance().lock(conn);
		try {
			DBUtil dbUtil = DBUtil.getInstance(conn);
			dbUtil.setRaiseError(getRaiseError());
			String query = getQuery();
			ResultSet rs = dbUtil.executeOracleQuery(query, null);
			try {
				if (rs == null) {
					// This TaskException carries no SQL cause, only the query text, and the catch
					// clause for TaskException below rethrows it unchanged instead of wrapping it
					// again.
					throw new TaskException(new Throwable("executeOracleQuery failed: " + query));
				}
				ResultSetMetaData meta = rs.getMetaData();
				// Only the first row is read; any further rows are ignored.
				if (rs.next()) {
					for (int i = 1; i <= meta.getColumnCount(); i++) {
					    String columnName = meta.getColumnName(i);
					    // Column names come from the metadata, so the map's keys are whatever the
					    // query selects, in no particular order.
					    map.put(columnName, rs.getString(columnName));
					}
				}
			} finally {
				DBUtil.closeResultSet(rs);
			}
		} catch (TaskException e) {
			throw e;
		} catch (Throwable e) {
			throw new TaskException(e);
		} finally {
			Connections.getInstance().unlock(conn);
		}

    	return map;
    }

}
