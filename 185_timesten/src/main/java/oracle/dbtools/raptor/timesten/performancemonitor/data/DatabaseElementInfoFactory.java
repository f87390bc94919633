/*
 * Reads the current distribution map from the database and turns each row into a
 * DatabaseElementInfo keyed by its mapped element id. A lazily created singleton is obtained
 * through the synchronized getTheInstance; the factory keeps no per-call state. A query failure is
 * logged as a warning, and the method returns whatever entries were read before the error,
 * possibly an empty map, instead of throwing.
 */
package oracle.dbtools.raptor.timesten.performancemonitor.data;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class DatabaseElementInfoFactory {
	private static DatabaseElementInfoFactory theInstance;
	private final static Logger LOGGER=Logger.getLogger(DatabaseElementInfoFactory.class.getName());
	
    private static final String DISTRIBUTION_MAP_SQL = "select MAPPEDELEMENTID,HOSTNAME,INSTANCENAME from v$distribution_current order by mappedelementid asc";
	
	private DatabaseElementInfoFactory() {
		
	}
	public synchronized static DatabaseElementInfoFactory getTheInstance() {
		
		if (theInstance == null) {
			theInstance = new DatabaseElementInfoFactory();
		}
		return theInstance;
	}
	public Map <Integer,DatabaseElementInfo> getDatabaseElementInfo (Connection connection){
		Map <Integer,DatabaseElementInfo> theMap = new HashMap <Integer,DatabaseElementInfo>();
		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			ResultSet distributionMapResult = stmt.executeQuery(DISTRIBUTION_MAP_SQL);
			while (distributionMapResult.next()) {
				int Id = distributionMapResult.getInt(1);
				DatabaseElementInfo theElementInfo = new DatabaseElementInfo(Id);
				theElementInfo.setTheHostName(distributionMapResult.getString(2));
				theElementInfo.setTheInstanceName(distributionMapResult.getString(3));
				// A repeated id replaces the earlier entry, so the last row read for an id wins.
				theMap.put(Id, theElementInfo);
			}
		}
		catch (SQLException e) {
			LOGGER.warning("Cannot get database element information: " + e.getLocalizedMessage());
		}
		finally {
			if (stmt != null) {
				try {
					// Under JDBC, closing the statement also closes its result set. Errors on
					// close are swallowed, so the map is still returned.
					stmt.close();
				} catch (SQLException e) {
				}
		}
		}
		return theMap;
	}
	
	
	public static void main(String[] args) {
	}

}
