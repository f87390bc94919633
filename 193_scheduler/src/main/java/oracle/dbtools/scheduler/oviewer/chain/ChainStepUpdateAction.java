/*
 * Writes edited chain step rows from a grid back to the database. updateRows locks the connection
 * and reads the current schema once. For each row it then collects the changed and null-flagged
 * properties into a model, has the scheduler code generator build a CHAIN_STEP_UPDATE statement,
 * and runs it. The first statement that fails shows an error dialog and ends the method with 1;
 * otherwise it returns 0.
 */
package oracle.dbtools.scheduler.oviewer.chain;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import oracle.bali.share.nls.StringUtils;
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
import oracle.dbtools.scheduler.oviewer.ColumnModel;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;

public class ChainStepUpdateAction implements IRaptorGridCellUpdated,
		IRaptorGridUpdate {

	/**
	 * Property names in grid column order. Index i here lines up with COL_ constant i in
	 * ChainStepCellRenderer, so index 12 is skip and index 18 is restart_on_failure.
	 */
	private String[] PROPERTIES = { "owner", "chain_name", "step_name",
			"step_type", "program_owner", "program_name",
			"event_schedule_owner", "event_schedule_name",
			"event_queue_owner", "event_queue_name", "event_queue_agent",
			"event_condition", "skip", "pause", "restart_on_recovery",
			"credential_owner", "credential_name", "destination",  "restart_on_failure" };

	
	/**
	 * Constructor
	 */
	public ChainStepUpdateAction() {
	}

	
	
	@Override
	public GridCellUpdateInfo cellUpdated(String connectionName,
			RaptorGridRowModel rowModel, int row, int col, Object value) {
		// Returning null leaves single-cell edits unhandled here; changes are applied only in
		// updateRows.
		return null;
	}



	/**
	 * update grid
	 */
	@Override
	public int updateRows(String connectionName,
			List<RaptorGridRowModel> modelList,
			IRaptorTaskProgressUpdater updater, List<String> changedNodeNames)
			throws SQLException, DBException, ExecutionException {

		DBMSSchedulerCodeGenerator codeGenerator = DBMSSchedulerCodeGenerator
				.getInstance();
		Connection connection = Connections.getInstance().getConnection(
				connectionName);
		String dbVersion = RaptorVersionTracker.getDbVersion(connection)
				.toCanonicalString();
		DBUtil dbUtil = DBUtil.getInstance(connection);

		// The lock is held for the whole batch and released in the outer finally, even when a row
		// fails and the method returns early.
		LockManager.lock(connection);
		try {
			String userSchemaQuery = codeGenerator.generate(
					dbVersion, "CURRENT_SCHEMA", null);
			String chainStepUpdateCode;
			Map<String, Object> substituionParameters;

			ResultSet rs = null;
			String userSchema = null;

			substituionParameters = new HashMap<String, Object>();
			dbUtil.setRaiseError(true);
			rs = dbUtil
					.executeQuery(userSchemaQuery, substituionParameters);
			
			try {
				// If the schema query yields no row, no row is updated and the method still
				// returns 0.
				if ((rs != null) && rs.next()) {
					userSchema = rs.getString("USER");
	
					Map<String, Object> model;
					ColumnModel changedValues;
	
					for (RaptorGridRowModel rowModel : modelList) {
	
						// A fresh ColumnModel and TreeMap for each row keep one row's changes out
						// of the next row's statement.
						changedValues = new ColumnModel(rowModel, PROPERTIES);
						Map<String, Object> changes = changedValues.getChanges();
						Map<String, Boolean> isNulls = changedValues.getIsNull();
	
						model = new TreeMap<String, Object>();
						model.put("schema", userSchema);
						model.put("model", changedValues);
						model.put("changes", changes);
						model.put("isnull", isNulls);
	
						chainStepUpdateCode = codeGenerator.generate(
								dbVersion,
								"CHAIN_STEP_UPDATE", model);
						
						// Called once per row, after the statement is generated and before it
						// runs.
						updater.checkCanProceed();
						
	
						PreparedStatement ps = null;
	
						// When the generator returns null for a row, nothing is executed for that
						// row and the loop moves on.
						if (chainStepUpdateCode != null) {
	
							try {
								ps = connection.prepareCall(chainStepUpdateCode);
								ps.execute();
							} catch (SQLException e1) {
								SQLErrorDialog
										.showErrorDialog(
												connectionName,
												Ide.getMainWindow(),
												StringUtils
														.stripMnemonic(SchedulerArb
																.getString("CHAIN_CREATE_CHAIN_STEP")),
												e1);
								// Rows after the failing one are not attempted, and statements
								// already run for earlier rows are not undone here. The finally
								// blocks still close the statement and result set and release the
								// lock.
								return 1;
							} finally {
								if (ps != null) {
									ps.close();
								}
							}
	
						}
	
					}
				}

			} finally {
				DBUtil.closeResultSet(rs);
			}
		}
		finally {
			LockManager.unlock(connection);
		}

		return 0;
	}

	@Override
	public void setGridInfo(EditableGridInfo info) {
	}

}
