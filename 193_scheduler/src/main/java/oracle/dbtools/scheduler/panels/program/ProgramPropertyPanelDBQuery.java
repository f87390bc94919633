/*
 * Abstract background task that runs one query against a named connection and hands the result set
 * to a subclass's processRS. doWork calls doWorkQuery, which resolves the connection, locks it,
 * binds the program name and owner, runs the query, lets the subclass read the rows, closes the
 * result set and unlocks. It returns FALSE only when the connection lookup throws. Any failure
 * after the lock is taken is rethrown as a TaskException, and TRUE means the query ran.
 */
package oracle.dbtools.scheduler.panels.program;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.utils.Connections;

public abstract class ProgramPropertyPanelDBQuery extends DatabaseQueryTask<Boolean> {
	protected String connectionName;
    protected String objectName;
    protected String objectOwner;
	protected String taskName;
	protected String query;
	
	public ProgramPropertyPanelDBQuery(String connectionName, String objectName, String objectType, String objectOwner, String taskName, String query) {
		super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"), IRaptorTaskRunMode.IDE_STATUSBAR, false, false, true);
		this.connectionName = connectionName;
		this.objectName = objectName;
		this.objectOwner = objectOwner;
		this.taskName = taskName;
		this.query = query;
	}
	public String getConnectionName(){
		return this.connectionName;
	}
	public String getQuery(){
		return this.taskName;
	}
	@Override
	protected Boolean doWork() throws TaskException {
		Boolean ret = doWorkQuery();
 		return ret;
	}
    protected Boolean doWorkQuery() throws TaskException{
    	Connection conn = null;
		try{
			conn = Connections.getInstance().getConnection(getConnectionName());
		}catch(Exception e){
			// Returns before locking, so there is no lock to release on this path.
			return Boolean.FALSE;
		}
        // The lock is taken outside the try, so the finally block only unlocks a lock that was
        // actually taken.
        LockManager.lock(conn);
        try
        {
          Map<String, String> binds = new HashMap<String, String>();
          // Only non-null values become binds, under the names PROGRAM_NAME and OWNER, so the
          // query text must use these bind names.
          if (objectName != null)
          {
            binds.put("PROGRAM_NAME", objectName);
          }
          if (objectOwner != null)
          {
            binds.put("OWNER", objectOwner);
          }
          DBUtil dbUtil = DBUtil.getInstance(conn);
          dbUtil.setRaiseError(true);
          ResultSet rs =
            dbUtil.executeOracleQuery(query, binds);
          // A null result set skips processing and the task still reports TRUE.
          if (rs != null)
          {
            try
            {
              processRS(rs);
            }
            finally
            {
              // Runs even when processRS throws, so the result set is closed before the error is
              // wrapped below.
              DBUtil.closeResultSet(rs);
            }
          }
        }
        catch (Throwable th)
        {
            // Every failure here, including a SQLException from processRS, reaches the caller as a
            // TaskException.
            throw new TaskException(th);
        }
        finally
        {
          LockManager.unlock(conn);
        }
		return Boolean.TRUE;
    }
    /**
     * Called at most once per run, with a result set that the caller closes afterwards.
     */
    public abstract void processRS(ResultSet rs) throws SQLException;
}
