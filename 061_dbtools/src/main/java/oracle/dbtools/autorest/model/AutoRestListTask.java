/*
 * Runs a query supplied by a subclass as a background database task and gathers selected result
 * columns into one list per column. Subclasses provide the query text, the DBObject whose
 * connection runs it, and the column names to read. doWork creates an empty list for each name,
 * locks the connection, runs the query and appends each row's values column by column. Index i in
 * every list therefore belongs to the same row, and the map is keyed in sorted name order.
 */
package oracle.dbtools.autorest.model;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.utils.DBObject;

public abstract class AutoRestListTask extends DatabaseQueryTask<Map<String, List<String>>> {
        
    public AutoRestListTask() {
        super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false);
    }

    public String getConnectionName() {
    	return getDBObject().getConnectionName();
    }
    
    public abstract String getQuery();

    public abstract DBObject getDBObject();
    
    public abstract String[] getResultColumnNames();
    
    public boolean getRaiseError() {
    	return true;
    }

    protected Map<String, List<String>> doWork() throws TaskException {
    	
		// Initialise the result map.
		Map<String, List<String>> map = new TreeMap<String, List<String>>();
		// Creating the lists up front means every requested name is a key even when the query
		// returns no rows, so callers can read sizes without a null check.
		for (String name : getResultColumnNames()) {
			map.put(name, new Vector<String>());
		}
    	
		// Execute the query and generate the list of results.
		Connection conn = getDBObject().getConnection();
		// The lock is taken before any use of the connection and released in the finally below, so
		// it is released whether the query succeeds or throws.
		LockManager.lock(conn);
		try {
			DBUtil dbUtil = DBUtil.getInstance(conn);
			dbUtil.setRaiseError(getRaiseError());
			String query = getQuery();
			ResultSet rs = dbUtil.executeOracleQuery(query, null);
			try {
				if (rs == null) {
					// The cause is DBUtil's last exception, so the SQL error survives inside the
					// TaskException that wraps it at the catch below.
					throw new AutoRestTaskException("executeOracleQuery failed: " + query, dbUtil.getLastException());
				}
				while (rs.next()) {
					for (String columnName : getResultColumnNames()) {
					    // Values are read by column label, so a requested name the query does not
					    // return throws here and reaches the caller as a TaskException; SQL NULLs
					    // are added as null.
					    String value = rs.getString(columnName);
					    map.get(columnName).add(value);
					}
				}
			} finally {
				DBUtil.closeResultSet(rs);
			}
		} catch (Throwable e) {
			throw new TaskException(e);
		} finally {
			LockManager.unlock(conn);
		}

    	return map;
    }

}
