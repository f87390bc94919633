/*
 * Backs a popup action that enables or disables a scheduler object shown as a graph node. update()
 * maps the node's type to a catalog view and name column, then queues GetEnabledTask. It stores
 * the result in isEnabled and uses it to label and check the action. handleEvent() then queues
 * DisableTask or EnableTask to toggle that state. All three inner tasks read the outer instance's
 * fields to fill the same placeholders in DBMSSchedulerCodeGenerator templates, so update() must
 * have run before handleEvent().
 */
package oracle.dbtools.scheduler.editors.graphical.xml;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorAbstractIdeController;
import oracle.dbtools.scheduler.editors.graphical.controller.GraphicalEditorController;
import oracle.dbtools.scheduler.editors.graphical.model.GraphEngineNode;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;

public class SchedulerEnableDisableActionController extends
		GraphicalEditorAbstractIdeController  {

	/**
	 * These fields are shared with the inner tasks, which read them through the outer instance
	 * when they build their SQL.
	 */
	DBObject dbObject;
	String table;
	String colName;
	String owner;
	String name;
	/**
	 * Only update() sets this field, and handleEvent() relies on its value to choose which task to
	 * queue.
	 */
	Boolean isEnabled;

	/**
	 * Toggles the node's state. If it is enabled, DisableTask is queued; otherwise EnableTask is
	 * queued. table and colName are not recomputed here, so the task uses the values left by the
	 * last update(). Any exception disables the action, and the method returns true in every case.
	 */
	public boolean handleEvent (IdeAction ideaction, Context context) {
		GraphicalEditorController controller = getGraphicalEditorController(context);
		GraphEngineNode node = (GraphEngineNode) getGraphEngineObject(context);
		final DBObject dbObject = getDBObject(context);
		if(controller!=null) {
			try {	
				this.dbObject = dbObject;
				owner = node.getOwner();
				name = node.getName();
				DatabaseQueryTask<Boolean> task = null;
				if ( isEnabled) { 
					task = new DisableTask();
				}
				else {
					task = new EnableTask();					
				}
				RaptorTaskManager.getInstance().addTask(task);
			} catch (Throwable th) {
				ideaction.setEnabled(false);
			}
		}
		return true;
	}

	/**
	 * Refreshes the action for the selected node. For example, a SCHJOB or SCHNEWJOB node maps to
	 * SYS.ALL_SCHEDULER_JOBS with JOB_NAME, and that pair is queried for the ENABLED flag. Types
	 * outside the six handled branches leave tableName null, so the action stays disabled.
	 */
	public boolean update(IdeAction ideaction, Context context) {
		GraphicalEditorController controller = getGraphicalEditorController(context);
		GraphEngineNode node = (GraphEngineNode) getGraphEngineObject(context);
		DBObject dbObject  = getDBObject(context);
		String key = node==null||node.getType()==null?null:node.getType().getTypeId();
		// The action is disabled first, so every early return below leaves it disabled.
		ideaction.setEnabled(false);
		if(controller==null||node==null||key==null)return true;
		String tableName = null;
		String colName = null;
		if (key.equals("SCHCHAIN")) {
			tableName = "SYS.ALL_SCHEDULER_CHAINS";
			colName = "CHAIN_NAME";
		} else if (key.equals("SCHJOB") || key.equals("SCHNEWJOB")) {
			tableName = "SYS.ALL_SCHEDULER_JOBS";
			colName = "JOB_NAME";
		} else if (key.equals("SCHPROGRAM")) {
			tableName = "SYS.ALL_SCHEDULER_PROGRAMS";
			colName = "PROGRAM_NAME";
		} else if (key.equals("SCHWINDOW")) {
			tableName = "SYS.ALL_SCHEDULER_WINDOWS";
			colName = "WINDOW_NAME";
		} else if (key.equals("SCHWINDOWGROUP")) {
			tableName = "SYS.ALL_SCHEDULER_WINDOW_GROUPS";
			colName = "WINDOW_GROUP_NAME";
		} else if (key.equals("SCHFILEWATCHER")) {
			tableName = "SYS.ALL_SCHEDULER_FILE_WATCHERS";
			colName = "FILE_WATCHER_NAME";
		}
		// The action stays disabled when there is no database object or the node type is not
		// supported.
		if (dbObject == null || tableName == null) return true;
		try {
			this.dbObject = dbObject;
			this.table = tableName;
			this.colName = colName;
			owner = node.getOwner();
			name = node.getName();
			RaptorTask<Boolean> enableTask = new GetEnabledTask();
			RaptorTaskManager.getInstance().addTask(enableTask);
			// The result of the queued task is read straight back. It becomes both the toggle
			// direction and the label.
			isEnabled = enableTask.getResult();	
			if (isEnabled) {
				ideaction.setName(SchedulerArb.getString("SCHEDULER_POPUP_DISABLE"));
			} else {
				ideaction.setName(SchedulerArb.getString("SCHEDULER_POPUP_ENABLE"));
			}
			// The checked state mirrors the enabled flag, and the action is enabled only after the
			// lookup succeeds.
			ideaction.setState(isEnabled);
			ideaction.setEnabled(true);
		} catch (Throwable th) {
			ideaction.setEnabled(false);
		}
		return true;
	}

	/**
	 * Runs the DISABLE template for the stored owner and name, using the version of the stored
	 * database object. It returns null rather than a state.
	 */
	private class DisableTask extends DatabaseQueryTask<Boolean> {
		
		public DisableTask() {
			// Runs without a GUI, under a fixed task name.
			super("DisableTask", IRaptorTaskRunMode.NO_GUI, false,false);
		}

		public String getConnectionName() {
			return getDBObject().getConnectionName();
		}

		public String getQuery() {
			DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
			Map<String, String> podMap = new HashMap<String, String>();
			podMap.put("table", SchedulerEnableDisableActionController.this.table);
			podMap.put("namecol", SchedulerEnableDisableActionController.this.colName);
			podMap.put("owner", SchedulerEnableDisableActionController.this.owner);
			podMap.put("name", SchedulerEnableDisableActionController.this.name);
			return generator.generate(getDBObject().getDBVersion(), "DISABLE", podMap);
		}

		@Override
		protected Boolean doWork() throws TaskException {
			Boolean isEnable = null;
			Connection conn = getDBObject().getConnection();
			// The connection is locked for the statement and unlocked in finally, even when
			// execution fails.
			LockManager.lock(conn);
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);
				// Asks DBUtil to raise errors from the statement instead of suppressing them.
				dbUtil.setRaiseError(true);
				String sql = getQuery();
				dbUtil.execute(sql);
				return isEnable;
			} finally {
				LockManager.unlock(conn);
			}
		}

        public DBObject getDBObject() {
            return SchedulerEnableDisableActionController.this.dbObject;
        }
	}

	/**
	 * Mirrors DisableTask but uses the ENABLE template.
	 */
	private class EnableTask extends DatabaseQueryTask<Boolean> {
		
		public EnableTask() {
			super("EnableTask", IRaptorTaskRunMode.NO_GUI, false,false);
		}

		public String getConnectionName() {
			return getDBObject().getConnectionName();
		}

		
		public String getQuery() {
			DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
			Map<String, String> podMap = new HashMap<String, String>();
			podMap.put("table", SchedulerEnableDisableActionController.this.table);
			podMap.put("namecol", SchedulerEnableDisableActionController.this.colName);
			podMap.put("owner", SchedulerEnableDisableActionController.this.owner);
			podMap.put("name", SchedulerEnableDisableActionController.this.name);
			return generator.generate(getDBObject().getDBVersion(), "ENABLE", podMap);
		}

		@Override
		protected Boolean doWork() throws TaskException {
			Boolean isEnable = null;
			Connection conn = getDBObject().getConnection();
			LockManager.lock(conn);
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);
				dbUtil.setRaiseError(true);
				String sql = getQuery();
				dbUtil.execute(sql);
			} catch(Throwable th) {
				// Any failure is wrapped in a TaskException for the task framework.
				throw new TaskException(th);
			} finally {
				LockManager.unlock(conn);
			}
			return isEnable;
		}

        public DBObject getDBObject() {
            return SchedulerEnableDisableActionController.this.dbObject;
        }
	}

	/**
	 * Queries the stored table for the named object and reports whether it is enabled.
	 */
	private class GetEnabledTask extends DatabaseQueryTask<Boolean> {
		
		public GetEnabledTask() {
			super("GetEnabledTask", IRaptorTaskRunMode.NO_GUI, false,false);
		}

		public String getConnectionName() {
			return getDBObject().getConnectionName();
		}

		public String getQuery() {
			DBMSSchedulerCodeGenerator generator = DBMSSchedulerCodeGenerator.getInstance();
			Map<String, String> podMap = new HashMap<String, String>();
			podMap.put("table", SchedulerEnableDisableActionController.this.table);
			podMap.put("namecol", SchedulerEnableDisableActionController.this.colName);
			podMap.put("owner", SchedulerEnableDisableActionController.this.owner);
			podMap.put("name", SchedulerEnableDisableActionController.this.name);
			return generator.generate(getDBObject().getDBVersion(), "GET_ENABLED", podMap);
		}

		@Override
		protected Boolean doWork() throws TaskException {
			Boolean isEnable = null;
			Connection conn = getDBObject().getConnection();
			LockManager.lock(conn);
			ResultSet resultSet = null;
			try {
				DBUtil dbUtil = DBUtil.getInstance(conn);
				dbUtil.setRaiseError(true);
				String query = getQuery();
				resultSet = dbUtil.executeOracleQuery(query, null);
				// Only the first row is read. Its ENABLED text counts as true when it equals
				// "true" in any case, and if there is no row the result stays null.
				if (resultSet.next())
					isEnable = resultSet.getString("ENABLED").equalsIgnoreCase("true");
				return isEnable;
			} catch(Throwable th) {
				throw new TaskException(th);
			} finally {
				// The result set is closed before the connection lock is released.
				DBUtil.closeResultSet(resultSet);
				LockManager.unlock(conn);
			}
		}

        public DBObject getDBObject() {
            return SchedulerEnableDisableActionController.this.dbObject;
        }
	}

}
