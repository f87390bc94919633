/*
 * Applies edits to the global scheduler attributes grid in a single database call. The grid lists
 * one attribute per row, so updateRows folds the whole row list into one RowModel. It passes that
 * model's changes and null flags to the scheduler code generator as SCHEDULER_ATTRIBUTES_UPDATE
 * and executes the result under a connection lock. A failure is reported in an error dialog and
 * returned as 1 rather than thrown. setGridInfo keeps the grid info it is handed.
 */
package oracle.dbtools.scheduler.oviewer.globalattributes;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridCellUpdated;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.oviewer.RowModel;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;

public class GlobalAttributesActionUpdate implements IRaptorGridCellUpdated,
		IRaptorGridUpdate {

	// TODO
	//    for global attributes -- 11.2?
	//        ATTRIBUTE including
	//        FILE_WATCHER_COUNT
	
	// TODO model should have isnullable
	
	// TODO -- updateRows should throw exception
	
	
	// TODO - move duplicates to ISchedulerConstants
	////////////////////////////////////////////////////////
	///// GLOBAL ATTRIBUTES SPECIFIC
	public static final String ROW_CURRENT_OPEN_WINDOW = "CURRENT_OPEN_WINDOW";
	public static final String ROW_DEFAULT_TIMEZONE = "DEFAULT_TIMEZONE";
	public static final String ROW_EMAIL_SENDER = "EMAIL_SENDER";
	public static final String ROW_EMAIL_SERVER = "EMAIL_SERVER";
	public static final String ROW_EVENT_EXPIRY_TIME = "EVENT_EXPIRY_TIME";
	public static final String ROW_FILE_WATCHER_COUNT = "FILE_WATCHER_COUNT";
	public static final String ROW_LAST_OBSERVED_EVENT = "LAST_OBSERVED_EVENT";
	public static final String ROW_LOG_HISTORY = "LOG_HISTORY";
	public static final String ROW_MAX_JOB_SLAVE_PROCESSES = "MAX_JOB_SLAVE_PROCESSES";
	/**
	 * Attribute names in a fixed order, numbered 0 to 8 in the trailing comments.
	 * GlobalAttributesCellRenderer uses the same ROW_ names as keys to pick each row's component.
	 */
	static final String[] PROPERTIES = { 
									ROW_CURRENT_OPEN_WINDOW,	// 0
									ROW_DEFAULT_TIMEZONE,		// 1
									ROW_EMAIL_SENDER,			// 2
									ROW_EMAIL_SERVER,			// 3
									ROW_EVENT_EXPIRY_TIME,		// 4
									ROW_FILE_WATCHER_COUNT,		// 5
									ROW_LAST_OBSERVED_EVENT,	// 6
									ROW_LOG_HISTORY,			// 7
									ROW_MAX_JOB_SLAVE_PROCESSES // 8
	};
	
	/** Stored so that the grid can be modified */
	private EditableGridInfo parcel = null;

	public GlobalAttributesActionUpdate() {
	}

	/***************************************************************************
	 * method for updating the global scheduler attributes when multiple
	 * changes have been applied.
	 * 
	 * @see oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate#updateRows(java.lang.String,
	 *      java.util.List,
	 *      oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater,
	 *      java.util.List)
	 */
	public int updateRows(String connectionName,
			List<RaptorGridRowModel> modelList,
			IRaptorTaskProgressUpdater updater, List<String> changedNodeNames)
			throws SQLException, DBException, ExecutionException {

		// Stays 0 on success or when no statement is generated; it is set to 1 only by a failing
		// execute.
		int retVal = 0;
		DBMSSchedulerCodeGenerator codeGenerator = DBMSSchedulerCodeGenerator
				.getInstance();
		Connection connection = Connections.getInstance().getConnection(
				connectionName);
		String dbVersion = RaptorVersionTracker.getDbVersion(connection)
				.toCanonicalString();
		String updateSchedulerAttributes;
		RowModel changedValues;
		Map<String, Object> changes;
		Map<String, Boolean> isNulls;
		Map<String, Object> model;

		LockManager.lock(connection);
		try {
			DBUtil dbUtil = DBUtil.getInstance(connection);
			dbUtil.setRaiseError(true);

			// build a changed value model for comparison and update
			changedValues = new RowModel(modelList, Integer.valueOf(0),
					Integer.valueOf(1), null);

			// The RowModel is built from the whole list, not per row, so every changed attribute
			// ends up in one changes map and one generated statement.
			changes = changedValues.getChanges();
			isNulls = changedValues.getIsNull();

			// Unlike the chain step update, this model carries no schema entry, only the row
			// model, its changes and its null flags.
			model = new TreeMap<String, Object>();
			model.put("model", changedValues);
			model.put("changes", changes);
			model.put("isnull", isNulls);

			updateSchedulerAttributes = codeGenerator
					.generate(
							dbVersion,
							"SCHEDULER_ATTRIBUTES_UPDATE",
							model);

			// Called after generation and before the statement runs.
			updater.checkCanProceed();


			PreparedStatement statement = null;
			// A null statement means nothing is executed and the method returns 0.
			if (updateSchedulerAttributes != null) {
				try {
					statement = connection.prepareCall(updateSchedulerAttributes);
					statement.execute();
				} catch (SQLException sqlExc) {
					// The SQLException is shown to the user and not rethrown; callers see only the
					// return value of 1.
					SQLErrorDialog.showErrorDialog(connectionName,
							Ide.getMainWindow(), SchedulerArb
									.getString("DB_DESTINATION_UPDATE_TITLE"),
							sqlExc);
					retVal = 1;
				} finally {
					if (statement != null) {
						statement.close();
						statement = null;
					}
				}
			}

		} finally {
			// The unlock sits in finally, so a failed update or an exception from generation or
			// checkCanProceed does not leave the connection locked.
			LockManager.unlock(connection);
		}

		return (retVal);
	}

	/***************************************************************************
	 * no per-cell update; changes are applied in updateRows
	 * 
	 * @see oracle.dbtools.raptor.controls.grid.IRaptorGridCellUpdated#cellUpdated(java.lang.String,
	 *      oracle.dbtools.raptor.controls.grid.RaptorGridRowModel, int, int,
	 *      java.lang.Object)
	 */
	public GridCellUpdateInfo cellUpdated(String connectionName,
			RaptorGridRowModel rowModel, int row, int col, Object value) {
		return null;
	}

	/**
	 * Allow parcel to change the grid display
	 * 
	 * @see oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate#setGridInfo(oracle.dbtools.raptor.controls.display.EditableGridInfo)
	 */
	public void setGridInfo(EditableGridInfo info) {
		// Stored as given; a later call replaces the earlier info.
		this.parcel = info;
	}

}
