/*
 * Background task that executes a single statement against a named connection, with the program
 * name and owner as binds. doWork calls doWorkStatement, which resolves the connection, locks it,
 * builds the binds, runs the statement and always unlocks in the finally block. The value returned
 * is whatever DBUtil.execute reports. A failed connection lookup returns FALSE without locking,
 * and any later failure becomes a TaskException.
 */
package oracle.dbtools.scheduler.panels.program;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.utils.Connections;

public class ProgramPropertyPanelDBTask extends DatabaseQueryTask<Boolean> {
	protected String connectionName;
    protected String objectName;
    protected String objectOwner;
	protected String taskName;
	protected String query;
    protected String statement;
	
	public ProgramPropertyPanelDBTask(String connectionName, String objectName, String objectOwner, String taskName, String statement) {
		super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"), IRaptorTaskRunMode.IDE_STATUSBAR, false, false, true);
		this.connectionName = connectionName;
		this.objectName = objectName;
		this.objectOwner = objectOwner;
		this.taskName = taskName;
        this.statement = statement;
	}
	public String getConnectionName(){
		return this.connectionName;
	}
	public String getQuery(){
		return this.taskName;
	}
	@Override
	protected Boolean doWork() throws TaskException {
		Boolean ret = doWorkStatement();
 		return ret;
	}
    protected Boolean doWorkStatement() throws TaskException{
    	Connection conn = null;
		try{
			conn = Connections.getInstance().getConnection(getConnectionName());
		}catch(Exception e){
			// Returns before locking, so no unlock is needed on this path.
			return Boolean.FALSE;
		}
        LockManager.lock(conn);

        try
        {
          // Only non-null name and owner are bound, as PROGRAM_NAME and OWNER, so the statement
          // must use these bind names.
          Map<String, String> binds = new HashMap<String, String>();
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
          // The finally block unlocks the connection before this value reaches the caller.
          return dbUtil.execute(statement, binds);
        }
        catch (Throwable th)
        {
            // Every error from building binds or executing is wrapped, so callers handle a single
            // exception type.
            throw new TaskException(th);
        }
        finally
        {
          LockManager.unlock(conn);
        }
    }
}
