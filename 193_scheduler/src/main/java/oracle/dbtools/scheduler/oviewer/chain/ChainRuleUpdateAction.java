/*
 * Writes the edited rows of a chain's rules grid back to the database. updateRows locks the grid's
 * connection and queries the session schema with the generated CURRENT_SCHEMA statement. For each
 * row it then builds a ColumnModel over the rule properties, passes it with its change and null
 * maps to DBMSSchedulerCodeGenerator under "CHAIN_RULE_UPDATE", and runs the result. Rows are
 * written one statement at a time in list order, and cellUpdated and setGridInfo do nothing.
 */
package oracle.dbtools.scheduler.oviewer.chain;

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

/**
 * @see IRaptorGridUpdate
 * 
 */
public class ChainRuleUpdateAction implements IRaptorGridCellUpdated, IRaptorGridUpdate {
	
	/**
	 * Keys in the same order as the grid columns; for example, "condition" at 3 matches
	 * COL_CONDITION in ChainRuleCellRenderer.
	 */
	private String[] PROPERTIES = {
			"owner",
			"chain_name",
			"rule_name",
			"condition",
			"action",
			"comments"
	};

	@Override
	public GridCellUpdateInfo cellUpdated(String gridId,RaptorGridRowModel row, int rowIdx, int cellIdx, Object newValue) {
		return null;
	}


	@Override
	public int updateRows(String gridId,List<RaptorGridRowModel> rows,IRaptorTaskProgressUpdater progressIndicator, List<String> out) throws SQLException, DBException, ExecutionException {

		DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
		
		java.sql.Connection conn = Connections.getInstance().getConnection(gridId);
		// The version string selects the generator's SQL for this database. It is looked up once
		// and reused for every row.
		String dbVersion = RaptorVersionTracker.getDbVersion(Connections.getInstance().getConnection(gridId)).toCanonicalString();	

		String schemaName = null;

		DBUtil dbUtil = DBUtil.getInstance(conn);
		// Released in the outer finally, so an exception from any row still frees the lock.
		LockManager.lock(conn);
		try{
			
			String sql = codeGen.generate(dbVersion, "CURRENT_SCHEMA", null);
			HashMap binds = new HashMap();
			dbUtil.setRaiseError(true);
			ResultSet rset = dbUtil.executeQuery(sql, binds);

			// Without a result set or a schema row the loop never runs and 0 is returned.
			if (rset != null) {
				try{
					if(rset.next()){
						
						schemaName = rset.getString("USER");
						
						// Each row gets its own model and params map, so one row's changes never
						// carry over into the next row's statement.
						for (RaptorGridRowModel row : rows){
							ColumnModel model    = null;
							Map changes = null;
							Map isNull = null;

							model = new ColumnModel(row,PROPERTIES);
							changes = model.getChanges();
							isNull = model.getIsNull();

							Map params = new TreeMap();
							params.put("schema",schemaName);
							params.put("model", model);
							params.put("changes", changes);
							params.put("isnull", isNull);
							
							sql = codeGen.generate(dbVersion, "CHAIN_RULE_UPDATE", params);
							progressIndicator.checkCanProceed();
							// Rows whose generated SQL is null are skipped and the loop moves on.
							if(sql != null){
								PreparedStatement updateStmt = conn.prepareCall(sql);
								try{
									updateStmt.execute();
								} catch (SQLException e){
									SQLErrorDialog.showErrorDialog(gridId, Ide.getMainWindow(),StringUtils.stripMnemonic(SchedulerArb.getString("CHAIN_CREATE_CHAIN_STEP")), e);
									return 1;
								} finally {
									if (updateStmt!= null){
										updateStmt.close();
									}
								}
							}
							
						}

					}
				} finally {
					DBUtil.closeResultSet(rset);
				}
			}

		} finally {
			LockManager.unlock(conn);
		}

		return 0;

	}
	



	@Override
	public void setGridInfo(EditableGridInfo editableGridInfo) {
		
	}

}
