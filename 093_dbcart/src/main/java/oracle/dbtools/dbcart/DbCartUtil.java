package oracle.dbtools.dbcart;

import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.extract.ExtractReconciler;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.db.DBException;
import oracle.jdbc.OracleConnection;

/**
 * Static helpers that reach the cart panel through the dockable window.
 */
public class DbCartUtil {
	private static String _dbName;
	private static final Logger LOGGER = Logger.getLogger(DbCartUtil.class.getName());

    // determine the database connection, prompt the connection window in case the connection is closed
    public static OracleConnection getConnection(String connName) throws DBException {
        OracleConnection conn;
        if (connName.startsWith("IdeConnections%23")) {
            conn = (OracleConnection) Connections.getInstance().getConnection(connName);
        } else {
        	conn = (OracleConnection) Connections.getInstance().getConnection("IdeConnections%23" + connName);
        }
        
        if (conn == null) {
                _dbName = ConnectionSelectorUI.getConnection(
                               ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_TITLE"),  // Title
                               ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_LABEL"),  // label
                               _dbName,
                               false);
                conn = (OracleConnection) Connections.getInstance().getConnection(_dbName);          
          }
        
        return conn;
	}
	
	public static DbCartPanel getPanel() {
		return (DbCartPanel)DbCartAddin.getDbCartWindow().getGUI();
	}
	
	public static DBCartReorderableTableModel getTableModel() {
		return ((DbCartPanel)DbCartAddin.getDbCartWindow().getGUI()).getTableModel();
	}

	public static DBCartReorderableTableModel getTableModel(String tabName) {
		return ((DbCartPanel)DbCartAddin.getDbCartWindow().getGUI()).getTableModel(tabName);
	}
	
	public static ExtractReconciler getReconciler() {
		return getTableModel().getExtractListModel().getReconciler();
	}

	public static DbCartListReorderableTableWithTitleBar<?> getTabPage() {
		return ((DbCartPanel)DbCartAddin.getDbCartWindow().getGUI()).getSelectedTabPage();
	}

	public static String getTabPageName() {
		return ((DbCartPanel)DbCartAddin.getDbCartWindow().getGUI()).getSelectedTabPageName();
	}
	
	public static void setTabPageName(String name) {
		((DbCartPanel)DbCartAddin.getDbCartWindow().getGUI()).setSelectedTabPageName(name);
	}

	/**
	 * @param selectedObjectList selected extract list
	 * @param includeSchema true if duplicates must also have the same schema
	 * @return the objects whose names are not unique
	 */
	public static List<ExtractObject> validateUniqueObjects(List<ExtractObject> selectedObjectList, boolean includeSchema) {
		// check all the items in the selective list and return a list of duplicates
		List<ExtractObject> duplicateList = new ArrayList<ExtractObject>();
		for (ExtractObject obj : selectedObjectList) {
			for (ExtractObject obj2 : selectedObjectList) {
				// make sure we are not looking at the same object, check name and type
				if (obj != obj2 && duplicateList.contains(obj2) == false) {
					if (obj.getDBObject().getObjectName().equals(obj2.getDBObject().getObjectName())
							&& obj.getDBObject().getObjectType().equals(obj2.getDBObject().getObjectType())) {
						// check if we need to look for schemas as well
						if (includeSchema) {
							if (obj.getDBObject().getSchemaName().equals(obj2.getDBObject().getSchemaName())) {
								if (duplicateList.contains(obj) == false) duplicateList.add(obj);
								duplicateList.add(obj2);
							}
						} else {
							if (duplicateList.contains(obj) == false) duplicateList.add(obj);
							duplicateList.add(obj2);
						}
					}
				}
			}		
		}
		return duplicateList;
	}	
	
	/**
	 * @param tabName name of the cart tab; null or empty counts as single schema
	 *       
	 * @return true if the objects of the tab use not more than one schema
	 */
	public static boolean isSingleSchema(String tabName) {
		if (tabName != null && tabName.length() != 0) {
			// no cart tab with this name
			if (getTableModel(tabName) == null) return true;
			List<ExtractObject> selectedExtractList = getTableModel(tabName).getIncludedDBORows();
			return isSingleSchema(selectedExtractList);
		}
		return true;
	}
	
	/**
	 * @param item selected extract list, may contain non-table DB objects
	 *       
	 * @return true if the objects use not more than one schema
	 */
	public static boolean isSingleSchema(List<ExtractObject> item) {
		String schema = "";
		for (ExtractObject obj : item) {
			if (!obj.getDBObject().getSchemaName().equals(schema)) {
				if (schema.length() == 0) {
					schema = obj.getDBObject().getSchemaName();
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @param item selected extract list, may contain non-table DB objects
	 *       
	 * @return highest db version from selected db objects
	 */
	public static Version getHighestVersion(List<ExtractObject> item) {
		Version retVal = null;
		
		// collect distinct connections to only retrieve version by connection, not object
		ArrayList<Connection> conList = new ArrayList<Connection>();
		for (ExtractObject obj : item) {
			try {
				Connection conn = Connections.getInstance().getConnection(obj.getSourceConnName());
				if (!conList.contains(conn)) { 
					conList.add(conn);
				}
			} catch (Exception e) {
		    	LOGGER.warning(e.getMessage());
			}
		}
		
		for (Connection conn : conList) {
			try {
				Version ver = RaptorVersionTracker.getDbVersion(conn);
				if (retVal == null || retVal.compareTo(ver) < 0) {
					retVal = ver;
				}
			} catch (Exception e) {
		    	LOGGER.warning(e.getMessage());
			}			
		}
		
		return retVal;
	}
	
	/**
	 * Accepts only the suffixes .csv, .dsv, .tsv and .txt, compared case-sensitively.
	 */
	public static boolean isCartFileType(URL uri) {
		String name = URLFileSystem.getSuffix(uri);
		if (!name.equals(".csv") && !name.equals(".dsv") && !name.equals(".tsv") && !name.equals(".txt")) {
			return false;
		}
		return true;
	}	
}
