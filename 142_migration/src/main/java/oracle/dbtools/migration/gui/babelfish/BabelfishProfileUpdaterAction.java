package oracle.dbtools.migration.gui.babelfish;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.controls.grid.GridCellUpdateInfo;
import oracle.dbtools.raptor.controls.grid.IRaptorGridCellUpdated;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate;
import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

public class BabelfishProfileUpdaterAction implements IRaptorGridUpdate, IRaptorGridCellUpdated {
    /**
     * The profile name is a bind variable, while the attribute name and boolean values are spliced
     * into the text as DBMS_SQL_TRANSLATOR constant names. The translator name is bound.
     */
    private static final String SET_ATTRIBUTE = "BEGIN  DBMS_SQL_TRANSLATOR.SET_ATTRIBUTE ( :profile_name, &attribute_name, &attribute_value); END;";
    private static final String TRUEATTRIB = "DBMS_SQL_TRANSLATOR.ATTR_VALUE_TRUE";
    private static final String FALSEATTRIB = "DBMS_SQL_TRANSLATOR.ATTR_VALUE_FALSE";
    EditableGridInfo _parcel = null;
  
    /**
     * The shared static map is refilled on every construction. Because the keys are the same each
     * time, the contents never change.
     */
    public BabelfishProfileUpdaterAction(){
    	// Keys are zero-based grid column indexes. Column 0 has no entry, so edits to it are
    	// ignored.
    	columnAttributes.put(1,"DBMS_SQL_TRANSLATOR.ATTR_TRANSLATOR");
    	columnAttributes.put(2,"DBMS_SQL_TRANSLATOR.ATTR_FOREIGN_SQL_SYNTAX");
    	columnAttributes.put(3,"DBMS_SQL_TRANSLATOR.ATTR_TRANSLATE_NEW_SQL");
    	columnAttributes.put(4,"DBMS_SQL_TRANSLATOR.ATTR_RAISE_TRANSLATION_ERROR");
    	columnAttributes.put(5,"DBMS_SQL_TRANSLATOR.ATTR_LOG_TRANSLATION_ERROR");
    	columnAttributes.put(6,"DBMS_SQL_TRANSLATOR.ATTR_TRACE_TRANSLATION");
    	
    }
    private static final HashMap<Integer,String> columnAttributes = new HashMap<Integer,String>();
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate#setGridInfo(oracle.
	 * dbtools.raptor.controls.display.EditableGridInfo)
	 */
	@Override
	public void setGridInfo(EditableGridInfo parcel) {
		_parcel = parcel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.dbtools.raptor.controls.grid.IRaptorGridUpdate#updateRows(java
	 * .lang.String, java.util.List,
	 * oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater,
	 * java.util.List)
	 */
	@Override
	public int updateRows(String connectionName, List<RaptorGridRowModel> row, IRaptorTaskProgressUpdater updater,
			List<String> rowsInTable) throws SQLException, DBException, ExecutionException {

		// Only the first row of the list is examined. Each changed, mapped cell issues its own
		// SET_ATTRIBUTE call.
		List<RaptorGridCell> cells = row.get(0).getRow();
		int colCount = -1;
		for (RaptorGridCell cell : cells) {
			// Starts at -1 and is incremented first, so the first cell gets index 0.
			colCount++;

			if (cell.isUpdated()) {
				Object cellVal = cell.getCellData();
				if (columnAttributes.containsKey(colCount)) {
					executeUpdate(connectionName, columnAttributes.get(colCount), getAttributeValues(cellVal), getProfileName(_parcel));
				}
			}

		}

		// Always reports 0 rows updated, whatever was executed.
		return 0;
	}

	

	/**
	 * Sets one translator attribute of the profile to true or false, or sets its translator name.
	 * 
	 * @param connectionName
	 * @param keyName
	 * @param value
	 * @param profileName
	 */ 
	private void executeUpdate(String connectionName,String keyName, String value ,String profileName) {
		ArrayList<String> bindValues = new ArrayList<String>();
		String updatedSql = SET_ATTRIBUTE.replaceFirst("&attribute_name", keyName);
		bindValues.add(profileName);
	    // The ATTR_TRANSLATOR value is bound as the translator name. For other attributes, any
	    // value other than "TRUE" (case-insensitive) is written as false.
	    if (keyName.equals("DBMS_SQL_TRANSLATOR.ATTR_TRANSLATOR")){
	    	updatedSql = updatedSql.replaceFirst("&attribute_value", ":attribute_value");
	    	bindValues.add(value);
	    }else if (value.equalsIgnoreCase("TRUE")){
	    	updatedSql = updatedSql.replaceFirst("&attribute_value", TRUEATTRIB);
	    }else{
	    	updatedSql = updatedSql.replaceFirst("&attribute_value", FALSEATTRIB);
	    }
		
	    Connection conn = null;
		 
	      try {
	          conn = Connections.getInstance().getConnection(connectionName);
	          // The statement runs only if the connection lock is obtained. Otherwise an exception
	          // is thrown. The lock is always released after the statement.
	          if (Connections.getInstance().lock(conn)){ 
	             try {
	            	DBUtil dbUtil = DBUtil.getInstance(conn);
	            	dbUtil.execute(updatedSql, bindValues);
	            	SQLException failed = dbUtil.getLastException();
	            	if (failed != null) {
	            		throw new IllegalStateException(failed);
	            	}
	             }finally{
	            	 Connections.getInstance().unlock(conn);
	             }
	        	  
	          } else {
	        	  throw new IllegalStateException("Could not lock connection " + connectionName);
	          }
		} catch (DBException e) {
			throw new IllegalStateException(e);
		}

	}

	/**
	 * Get the profile name for the update
	 * 
	 * @param parcel
	 * @return
	 */
	private String getProfileName(EditableGridInfo parcel) {
		
		// Reads the field set by setGridInfo and ignores the parameter. The profile name is the
		// "NAME" bind of the grid query.
		return ((String) _parcel.getBindMap().get("NAME"));
		 

	}

	/**
	 * 
	 * @param cellVal
	 * @return
	 */
	private String getAttributeValues(Object cellVal){
		// A null cell value throws a NullPointerException here.
		String val = cellVal.toString();
		return val;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * oracle.dbtools.raptor.controls.grid.IRaptorGridCellUpdated#cellUpdated(java
	 * .lang.String,
	 * oracle.dbtools.raptor.controls.grid.RaptorGridRowModel, int, int,
	 * java.lang.Object)
	 */
	@Override
	public GridCellUpdateInfo cellUpdated(String connectionName, RaptorGridRowModel row, int colCount, int rowCount,
			Object cellVal) {
		return null;
	}

	

	
}
