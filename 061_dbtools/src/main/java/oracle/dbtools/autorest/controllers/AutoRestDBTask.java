package oracle.dbtools.autorest.controllers;

import java.sql.Connection;
import java.util.HashMap;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Background task that runs a single statement on a named connection,
 * binding OBJECT_NAME and OWNER when they are given.
 */
public class AutoRestDBTask extends DatabaseQueryTask<Boolean> {

	protected String taskName;
	protected String connectionName;
	protected String objectName;
	protected String objectOwner;
	protected String statement;


	/**
	 * AutoRestDBTask constructor.
	 * 
	 * @param connectionName   connection name
	 * @param objectName name of object
	 * @param objectOwner  owner of object
	 * @param taskName name for this task
	 * @param statement statement that will be run
	 */
	public AutoRestDBTask(String connectionName, String objectName, String objectOwner, String taskName,String statement) {
		// The task title is the connection-open resource string, not taskName, and progress shows
		// in the IDE status bar.
		super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"), IRaptorTaskRunMode.IDE_STATUSBAR, false, false, true);
		this.connectionName=connectionName;
		this.objectName=objectName;
		this.objectOwner=objectOwner;
		this.taskName=taskName;
		this.statement=statement;
	}

	@Override
	public String getConnectionName() {
		return connectionName;
	}

	/**
	 * @return statement String
	 */
	@Override
	public String getQuery() {
		return statement;
	}

	@Override
	protected Boolean doWork() throws TaskException {
		return doWorkStatement();
	}

	/**
	 * @return result of executing the statement, false if no connection was found
	 */
	protected Boolean doWorkStatement() throws TaskException {

		Connection connection = null;

		try {
			// A lookup failure returns false without locking, so no unlock is owed on that path.
			connection = Connections.getInstance().getConnection(getConnectionName());
		} catch (Exception e1) {
			return false;
		}
		// The connection is locked for the whole statement run and unlocked in finally, even when
		// execution throws.
		LockManager.lock(connection);

		try {
			HashMap<String, Object> bindVariables = new HashMap<String, Object>();
			// Only non-null values are bound, so the statement must not need OBJECT_NAME or OWNER
			// when they are absent.
			if (objectName != null) {
				bindVariables.put("OBJECT_NAME", objectName);
			}
			if (objectOwner != null) {
				bindVariables.put("OWNER", objectOwner);
			}
			DBUtil dbUtil = DBUtil.getInstance(connection);
			// Database errors are raised instead of being kept inside DBUtil, so they reach the
			// catch block and come back as a TaskException.
			dbUtil.setRaiseError(true);
			return dbUtil.execute(statement, bindVariables);
		} catch (Throwable e) {
			throw new TaskException(e);
		} finally {
			LockManager.unlock(connection);
		}
	}

}
