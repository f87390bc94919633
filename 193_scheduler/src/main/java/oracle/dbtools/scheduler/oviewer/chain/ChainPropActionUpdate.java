/*
 * Writes the edits made on a scheduler chain's property sheet back to the database. updateRows
 * holds the LockManager lock on the grid's connection throughout and first runs the generated
 * CURRENT_SCHEMA query to learn the session schema. It then wraps the rows in a RowModel, adds the
 * chain name and owner, and passes the model with its change and null maps to
 * DBMSSchedulerCodeGenerator under "CHAIN_UPDATE". The resulting statement runs once for the whole
 * sheet, and cellUpdated and setGridInfo do nothing.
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

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridCellUpdated;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.SchedulerArb;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.dbtools.scheduler.oviewer.RowModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.IdentifierImpl;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;

/**
 * @see IRaptorGridUpdate
 * 
 */
public class ChainPropActionUpdate implements IRaptorGridCellUpdated, IRaptorGridUpdate {

	/**
	 * Each ROW_ constant is a row position on the property sheet, with one property per row. Its
	 * value is also the index of the matching key in PROPERTIES; for example, ROW_ENABLED is 6 and
	 * PROPERTIES[6] is "enabled".
	 */
	public final static int ROW_OWNER = 0;
	public final static int ROW_NAME = 1;
	public final static int ROW_RULE_SET_OWNER = 2;
	public final static int ROW_RULE_SET_NAME = 3;
	public final static int ROW_NUMBER_OF_RULES = 4;
	public final static int ROW_NUMBER_OF_STEPS = 5;
	public final static int ROW_ENABLED = 6;
	public final static int ROW_EVALUATION_INTERVAL = 7;
	public final static int ROW_USER_RULE_SET = 8;
	public final static int ROW_COMMENTS = 9;
	
	/**
	 * Property keys, kept in the same order as the ROW_ constants and handed to RowModel together
	 * with the rows.
	 */
	static final String[] PROPERTIES = {
		"owner",
		"name",
		"rule_set_owner",
		"rule_set_name",
		"number_of_rules",
		"number_of_steps",
		"enabled",
		"evaluation_interval",
		"user_rule_set",
		"comments"
	};

	/**
	 * Returns null for every edit, so no per-cell update information is produced and changes are
	 * written only when updateRows runs.
	 */
	@Override
	public GridCellUpdateInfo cellUpdated(String gridId,RaptorGridRowModel row, int rowIdx, int cellIdx, Object newValue) {
		
		return null;
		
	}

	public void setGridInfo(EditableGridInfo row){

	}

	@Override
	public int updateRows(String gridId,List<RaptorGridRowModel> row,IRaptorTaskProgressUpdater progressIndicator, List<String> out)throws SQLException, DBException, ExecutionException {
		
		DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
		
		java.sql.Connection conn = oracle.dbtools.raptor.utils.Connections.getInstance().getConnection(gridId);
		String dbVersion = RaptorVersionTracker.getDbVersion(conn).toCanonicalString();	

		// whats the schemaName for a user
		DBUtil dbUtil = DBUtil.getInstance(conn);
		// The lock is released in the outer finally, so it is freed even when the query, the code
		// generation or the statement throws.
		LockManager.lock(conn);
		try{
			String sql = codeGen.generate(dbVersion, "CURRENT_SCHEMA", null);
			HashMap binds = new HashMap();
			dbUtil.setRaiseError(true);
			ResultSet rset = dbUtil.executeQuery(sql, binds);
			String schemaName;

			// If the schema query gives no result set or no row, nothing is written and the method
			// still returns 0.
			if (rset != null) {
				try{
					if(rset.next()){

						schemaName = rset.getString("USER");
						
						//get modified properties
						RowModel model    = null;
						Map changes = null;
						Map isNull = null;

						model = new RowModel(row,ROW_OWNER,ROW_NAME,PROPERTIES);
						changes = model.getChanges();
						isNull = model.getIsNull();

						String name = null;
						// Cell 3 of the first row model supplies the name and cell 2 supplies the
						// owner. An empty string becomes null, which skips the identifier step and
						// stores null in the model. For example, "  MY_CHAIN " is trimmed to
						// "MY_CHAIN", passed to IdentifierImpl, and replaced by its getId()
						// result.
						if(row.get(0).getRow().get(3).getCellData() != null) {
							name = row.get(0).getRow().get(3).getCellData().toString();
						}
						if(name != null && name.length() ==0) {name = null;}
						if(name !=null) {
							final IdentifierImpl id = new IdentifierImpl(name.trim());
							name = id.getId();
						}							

						String programOwner = null;
						if(row.get(0).getRow().get(2).getCellData() != null) {
							programOwner = row.get(0).getRow().get(2).getCellData().toString();
						}
						if(programOwner != null && programOwner.length()==0) {programOwner=null;}
						if(programOwner !=null) {
							final IdentifierImpl id = new IdentifierImpl(programOwner.trim());
							programOwner = id.getId();
						}
						
						model.put("name",name);
						// The same owner value is stored under both "schema" and "owner" in the
						// model, while the session schema from the query goes into params under
						// "schema".
						model.put("schema",programOwner);
						model.put("owner",programOwner);
				
						Map params = new TreeMap();
						params.put("schema",schemaName);
						params.put("model", model);
						params.put("changes", changes);
						params.put("isnull", isNull);

						// When the generator returns null, no statement is executed and the method
						// returns 0.
						sql = codeGen.generate(dbVersion, "CHAIN_UPDATE", params);
						progressIndicator.checkCanProceed();
						if(sql != null){
							// Runs as a callable statement. On a SQLException the error dialog is
							// shown and 1 is returned, and the finally blocks still close the
							// statement and the result set and release the lock. Other exceptions
							// propagate to the caller.
							PreparedStatement updateStmt = conn.prepareCall(sql);
							try{
								updateStmt.execute();
							} catch (SQLException e){
								SQLErrorDialog.showErrorDialog(gridId, Ide.getMainWindow(),SchedulerArb.getString("JOBCLASSUPDATEDIALOG_TITLE"), e);
								return 1;
							} finally {
								if (updateStmt!= null){
									updateStmt.close();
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
}
