/*
 * Saves edited rows of the column grid into the MD_COLUMNS repository table. For each row,
 * updateRows finds the target cells flagged as updated and builds one UPDATE whose SET list holds
 * only those cells. It binds their values in the same order as the placeholders and limits the
 * update with the row's ID cell. Each statement runs on the one named connection while that
 * connection's lock is held; rows whose lock can't be taken get an error text and are counted in
 * the return value.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.sql.NUMBER;

/**
 * Column editing update action: writes the edited target column cells back to MD_COLUMNS.
 */
public class ModelConvertColumnUpdateAction implements IRaptorGridUpdate{
	/**
	 * Cell positions within a grid row: the target values sit at the even indices 2 to 12 and the
	 * row's MD_COLUMNS ID at 14, so a change to the grid's column order must be mirrored here.
	 */
	private static final int TARGET_COLUMN_NAME = 2;
	private static final int TARGET_COLUMN_DATATYPE = 4;
	private static final int TARGET_COLUMN_PRECISION = 6;
	private static final int TARGET_COLUMN_SCALE = 8;
	private static final int TARGET_COLUMN_DEFAULT_VALUE = 10;
	private static final int TARGET_COLUMN_NULLABLE = 12;
	private static final int TARGET_ID = 14;

	public ModelConvertColumnUpdateAction(){
		super();
	}
	@Override
	public int updateRows(final String connectionName, final List<RaptorGridRowModel> rows,
			final IRaptorTaskProgressUpdater theIRaptorTaskProgressUpdater, final List<String> theErrorList)
			throws SQLException, DBException, ExecutionException {
		
        Connection connection = Connections.getInstance().getConnection(connectionName);
        // Counts only rows skipped because the lock wasn't obtained; an exception from execute
        // leaves the method instead, and the rows after it are not saved.
        int failed = 0;
        for (RaptorGridRowModel model : rows) {
        	List<Object> binds = new ArrayList<Object>();
        	String sql = "UPDATE MD_COLUMNS SET ";
        	String targetColumnName = null;
        	String targetColumnDatatype = null;
        	Integer targetColumnPrecision = null;
        	Integer targetColumnScale = null;
        	Object targetColumnDefaultValue  = null;
        	String targetColumnNullable  = null;
        	Integer targetId  = null;
        	// Set once the first SET clause is written, so each later clause gets a leading comma;
        	// e.g. with only name and scale updated the text becomes UPDATE MD_COLUMNS SET
        	// COLUMN_NAME = :name, SCALE = :scale WHERE ID = :colId and binds holds [name, scale,
        	// id] in that order.
        	boolean comma = false;

        	if (model.getRow().get(TARGET_COLUMN_NAME).isUpdated()){
        		comma = true;
        		targetColumnName = model.getRow().get(TARGET_COLUMN_NAME).getCellData().toString();
        		sql += "COLUMN_NAME = :name";
        		binds.add(targetColumnName);
        	}
        	
        	if (model.getRow().get(TARGET_COLUMN_DATATYPE).isUpdated()){
        		targetColumnDatatype = model.getRow().get(TARGET_COLUMN_DATATYPE).getCellData().toString();
        		if (comma) {
        			sql += ",";
        		} else comma = true;
        		sql += " COLUMN_TYPE = :datatype";
        		binds.add(targetColumnDatatype);
        	}
        	
        	if (model.getRow().get(TARGET_COLUMN_PRECISION).isUpdated()){
        		// The cell text must parse as an integer, otherwise Integer.valueOf throws
        		// NumberFormatException out of updateRows.
        		targetColumnPrecision = Integer.valueOf(model.getRow().get(TARGET_COLUMN_PRECISION).getCellData().toString());
        		if (comma) {
        			sql += ",";
        		} else comma = true;
        		sql += " PRECISION = :precision";
        		// A precision of 0 is bound as an empty string and any other value as its digits:
        		// 0 binds "" and 12 binds "12"; scale below follows the same rule.
        		binds.add( (targetColumnPrecision==0) ? "" : targetColumnPrecision.toString());
        	}
        	
        	if (model.getRow().get(TARGET_COLUMN_SCALE).isUpdated()){
        		targetColumnScale = Integer.valueOf(model.getRow().get(TARGET_COLUMN_SCALE).getCellData().toString());
        		if (comma) {
        			sql += ",";
        		} else comma = true;
        		sql += " SCALE = :scale";
        		binds.add( (targetColumnScale==0) ? "" : targetColumnScale.toString());
        	}

        	if (model.getRow().get(TARGET_COLUMN_DEFAULT_VALUE).isUpdated()){
        		// The default value is bound as the raw cell object, not its text, so unlike the
        		// other branches a null cell here binds null rather than throwing from toString.
        		targetColumnDefaultValue = model.getRow().get(TARGET_COLUMN_DEFAULT_VALUE).getCellData();
        		if (comma) {
        			sql += ",";
        		} else comma = true;
        		sql += " DEFAULT_VALUE = :defaultVal";
        		binds.add(targetColumnDefaultValue);
        	}
        	
        	if (model.getRow().get(TARGET_COLUMN_NULLABLE).isUpdated()){
        		targetColumnNullable = model.getRow().get(TARGET_COLUMN_NULLABLE).getCellData().toString();
        		if (comma) {
        			sql += ",";
        		} else comma = true;
        		sql += " NULLABLE = :nullable";
        		binds.add(targetColumnNullable);
        	}

        	// The ID cell is read as an Oracle NUMBER and narrowed to int; the WHERE clause is
        	// appended after all SET clauses, so its bind is always last.
        	targetId = ((NUMBER) model.getRow().get(TARGET_ID).getCellData()).intValue();
        	if (targetId != null) {
        		sql += " WHERE ID = :colId";
        		binds.add(targetId);
        	}
        	// The statement runs only while the shared connection lock is held; if the lock is not
        	// obtained this row is skipped and marked with an error, and the finally block releases
        	// the lock even when execute fails.
        	if (Connections.getInstance().lock(connection)) {	
        		try {
        			DBUtil.getInstance(connection).execute(sql, binds);
        		}
        		finally {
        			Connections.getInstance().unlock(connection);
        		}
        	} else {
        		model.setError("Could not lock connection " + connectionName + "; column " + targetId + " was not updated.");
        		failed++;
        	}
        }
        // The number of rows not written: not 0 tells the grid that the save failed.
        return failed;
	}

	@Override
	public void setGridInfo(final EditableGridInfo gridInfo) {
		
	}

}
