/*
 * Saves edited rows of the object grid. For each row it renames the object in the repository table
 * chosen by the row's type text, then stores the row's enabled flag in MD_DERIVATIVES, matched on
 * the same ID. Both statements run one after the other under the named connection's lock; rows
 * whose lock can't be taken get an error text and are counted in the return value.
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

public class ModelConvertObjectUpdateAction implements IRaptorGridUpdate {

    /**
     * Cell positions within a grid row: enabled flag, new name, object type and repository ID.
     */
    private static final int ENABLED = 0;
    private static final int TARGET_OBJECT_NAME = 3;
    private static final int OBJECT_TYPE = 4;
    private static final int TARGET_ID = 9;
    
    
    public ModelConvertObjectUpdateAction() {
        super();
    }
    
    
	@Override
	public int updateRows(final String connectionName, final List<RaptorGridRowModel> rows,
			final IRaptorTaskProgressUpdater theIRaptorTaskProgressUpdater, final List<String> theErrorList)
			throws SQLException, DBException, ExecutionException {
		
        Connection connection = Connections.getInstance().getConnection(connectionName);
        int failed = 0;
        for (RaptorGridRowModel model : rows) {
        	List<Object> binds = new ArrayList<Object>();
        	List<Object> bindsEnabled = new ArrayList<Object>();
        	// All four cells are read before any SQL is built, and calling toString means a null
        	// cell throws here.
        	String enabled = model.getRow().get(ENABLED).getCellData().toString();
        	String value = model.getRow().get(TARGET_OBJECT_NAME).getCellData().toString();
        	String objectType = model.getRow().get(OBJECT_TYPE).getCellData().toString();
        	Integer targetId = ((NUMBER) model.getRow().get(TARGET_ID).getCellData()).intValue();
        	
        	String sql = "UPDATE "; //$NON-NLS-1$
        	// The type text picks the table and its name column; e.g. TABLE gives UPDATE MD_TABLES
        	// SET TABLE_NAME = :value WHERE ID = :id with binds [value, id].
        	if (objectType.equals("CONSTRAINT")) {
        		sql += "MD_CONSTRAINTS SET NAME"; //$NON-NLS-1$
        	}
        	else if (objectType.equals("INDEX")) {
        		sql += "MD_INDEXES SET INDEX_NAME";
        	}
        	else if (objectType.equals("SCHEMA")) {
        		sql += "MD_SCHEMAS SET NAME";
        	}
        	else if (objectType.equals("STORED_PROGRAM")) {
        		sql += "MD_STORED_PROGRAMS SET NAME";
        	}
        	else if (objectType.equals("TABLE")) {
        		sql += "MD_TABLES SET TABLE_NAME";
        	}
        	else if (objectType.equals("TRIGGER")) {
        		sql += "MD_TRIGGERS SET TRIGGER_NAME";
        	}
        	else if (objectType.equals("VIEW")) {
        		sql += "MD_VIEWS SET VIEW_NAME";
        	}

        	
        	sql +=" = :value" + " WHERE ID = :id";  //$NON-NLS-1$  //$NON-NLS-2$
        	binds.add(value);
        	binds.add(targetId);
        	
        	// DECODE stores Y for TRUE and N for FALSE, and any other enabled text matches neither
        	// and yields NULL; the object's ID is matched against DERIVED_ID here rather than ID.
        	String sqlEnabled = "UPDATE MD_DERIVATIVES SET ENABLED = DECODE(:enabled,'TRUE','Y','FALSE','N') WHERE DERIVED_ID = :id";
        	bindsEnabled.add(enabled);
        	bindsEnabled.add(targetId);
        	
            if (Connections.getInstance().lock(connection)) {	
            		try {
            			// The rename runs first; if it throws, the enabled update is not run and
            			// the finally block still unlocks.
            			DBUtil.getInstance(connection).execute(sql, binds);
            			DBUtil.getInstance(connection).execute(sqlEnabled, bindsEnabled);
            		}
            		finally {
            			Connections.getInstance().unlock(connection);
            		}
            	} else {
            		model.setError("Could not lock connection " + connectionName + "; object " + targetId + " was not updated.");
            		failed++;
            	}
        }
        // Number of rows skipped for want of the lock; 0 when no lock attempt failed.
        return failed;
	}

	@Override
	public void setGridInfo(final EditableGridInfo gridInfo) {
		
	}

}
