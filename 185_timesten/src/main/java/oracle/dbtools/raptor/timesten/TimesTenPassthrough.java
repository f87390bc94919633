/*
 * Runs SQL through a TimesTen connection against the backing Oracle database by switching the
 * session's PassThrough flag with ttOptSetFlag. The constructor fetches a unique connection for
 * the object's connection name and saves its autocommit setting. executeQueryOnOracle turns
 * autocommit off, sets PassThrough to 3, runs the query while holding the Connections lock, and
 * then restores the saved autocommit. resetPassthrough sets the flag back to 0 under that same
 * saved setting. The two count methods build on executeQueryOnOracle and read only the first value
 * of its first row.
 */
package oracle.dbtools.raptor.timesten;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Wrapper class to manage passthrough calls to backend database
 */
public class TimesTenPassthrough {
	
	/**
	 * PassThrough levels passed to ttOptSetFlag: 0 when switching back to TimesTen, 3 when routing
	 * statements to Oracle.
	 */
	private static int PASSTHROUGH_TIMESTEN = 0;
	private static int PASSTHROUGH_ORACLE = 3;
	
	private static String ORACLE_PASSTHROUGH_CALL = "call ttOptSetFlag('PassThrough', 3);";
	
	/**
	 * executePasswthrough replaces #level# with the numeric level before running the call.
	 */
	private static String PASSTHROUGH_CALL = "call ttOptSetFlag('PassThrough', #level#);";
	private static String GET_PASSTHROUGH = "call ttOptGetFlag('PassThrough');";
	
	private Connection connection;	
	/**
	 * Holds the last level set successfully through executePasswthrough; executeQueryOnOracle sets
	 * level 3 directly and does not update it.
	 */
	private int currentPassthrough;
	/**
	 * Read once in the constructor and restored after each Oracle query and by resetPassthrough;
	 * it stays false if the read failed.
	 */
	private boolean defaultAutocommit;
	private String lastError;
	
	 private static Logger _logger = Logger.getLogger(TimesTenPassthrough.class.getPackage().getName());
	 
	/**
	 * Constructor
	 * @param dbObject database object
	 */
	public TimesTenPassthrough(DBObject dbObject) {
		// Failures are logged, not rethrown, so the object is still built. If getUniqueConnection
		// fails, the connection field stays null. A SQLException from getUniqueConnection is
		// caught by the first handler and logged with the autocommit message.
		try {
			this.connection = Connections.getInstance().getUniqueConnection(dbObject.getConnectionName());
			defaultAutocommit = this.connection.getAutoCommit();
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Can't get autocommit configuration", ex);
		} catch (Exception e){
			_logger.log(Level.SEVERE, "Can't get connection", e);
		}
	}
	
	private void executePasswthrough(int passthroughLevel)throws SQLException{			
		Statement statement = null;
		try {
			// For level 3 the command becomes "call ttOptSetFlag('PassThrough', 3);".
			String command = PASSTHROUGH_CALL.replace("#level#", Integer.toString(passthroughLevel));
			statement = this.connection.createStatement();			
			statement.execute(command);
			// Reached only when execute did not throw, so the recorded level is one the session
			// accepted.
			this.currentPassthrough = passthroughLevel;
		} finally {			
			// Closing in finally releases the statement when execute fails too. A close error is
			// only logged, so it cannot replace an exception from execute.
			if(statement != null){
				try {
					statement.close();
				}catch (SQLException ex){
					_logger.log(Level.SEVERE, "Can't close statement", ex);
				}
			}			
		}
	}
	
	private void doOraclePassthrough(){
		try {
			// Errors are logged, not thrown, so callers of these two helpers cannot tell whether
			// the switch happened.
			this.connection.setAutoCommit(false);
			executePasswthrough(PASSTHROUGH_ORACLE);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Can't passthrough to oracle", ex);
		} 
	}
	
	private void doTimestenPassthrough(){
		try {
			this.connection.setAutoCommit(this.defaultAutocommit);
			executePasswthrough(PASSTHROUGH_TIMESTEN);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Can't passthrough to timesten", ex);
		} 
	}
	
	/**
	 * Switches the session to PassThrough 3, runs query and copies every row into an array of its
	 * column values. The autocommit reset, the close and the unlock also run after an exception
	 * part way through.
	 */
	public List<Object[]> executeQueryOnOracle(String query) throws SQLException{
		ResultSet rs = null;	   
	    
		this.connection.setAutoCommit(false);
		List<Object[]> result = new LinkedList<Object[]>();				    
		this.connection.setAutoCommit(false);
		Statement statement = null;
		boolean locked = false;
		try {
		statement = this.connection.createStatement();		
	    // The PassThrough call runs on the same statement and session as the query that follows.
	    statement.execute(ORACLE_PASSTHROUGH_CALL);			    
	    Connections.getInstance().lock(this.connection);
	    // Set only after lock returns, so the finally block releases only a lock this call holds.
	    locked = true;
	    rs = statement.executeQuery(query);
	    int columns = rs.getMetaData().getColumnCount();
	    Object[] map = null;
		while (rs.next()) {
			// Each row gets a fresh array because every array is kept in the result list; reusing
			// one array would make all entries show the last row.
			map= new Object[columns];
		    for (int i = 0; i < columns; i++) {
		        // JDBC numbers columns from 1, so array slot i holds column i + 1.
		        map[i] = rs.getObject(i + 1);
		    }
		    result.add(map);
		}		
		} finally {
			// The nested finally blocks make each cleanup step run even if the step before it
			// throws: autocommit restore, then statement close, then unlock.
			try {
				this.connection.setAutoCommit(this.defaultAutocommit);
			} finally {
				try {
					if (statement != null){
						statement.close();
					}
				} finally {
					if (locked) {
						Connections.getInstance().unlock(this.connection);
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Expects query to return a count in its first column. The first row's first value is returned
	 * as a Long when it is an Integer or a BigDecimal, so a BigDecimal of 42 gives 42L. An empty
	 * result, a null value or any other type gives null.
	 */
	public Long executeTableCountOnOracle (String query) throws SQLException{		
		List<Object[]> resultdbaTables = executeQueryOnOracle(query);
		if (resultdbaTables.size() > 0){
			if (resultdbaTables.get(0)[0] instanceof Integer){
				return ((Integer) resultdbaTables.get(0)[0]).longValue();
			}else if (resultdbaTables.get(0)[0] instanceof BigDecimal) {
				BigDecimal bd = (BigDecimal) resultdbaTables.get(0)[0];
				return bd.longValue();
			}
		}
		return null;		
	}
	
	/**
	 * The schema is upper-cased but the table name is used as given, and a null table name becomes
	 * the text "null" through String.valueOf. A schema of o'neil appears in the literal as
	 * O''NEIL. Returns null when no row matches or NUM_ROWS is null.
	 */
	public Integer executeTableCountOnOracleFromAllTables (String Schema, String TableName) throws SQLException{		
		// single quotes are doubled so the names stay inside their SQL literals
		List<Object[]> resultdbaTables = executeQueryOnOracle("SELECT NUM_ROWS FROM ALL_TABLES WHERE TABLE_NAME='" + String.valueOf(TableName).replace("'", "''") + "' AND OWNER ='" + Schema.toUpperCase().replace("'", "''") + "'");
		if (resultdbaTables.size() > 0){
			if (resultdbaTables.get(0)[0] instanceof Integer){
				return (Integer) resultdbaTables.get(0)[0];
			}else if (resultdbaTables.get(0)[0] instanceof BigDecimal) {
				BigDecimal bd = (BigDecimal) resultdbaTables.get(0)[0];
				// BigDecimal.intValue keeps only the low-order 32 bits for counts outside the int
				// range.
				return bd.intValue();
			}
		}
		return null;		
	}
	
	/**
	 * Returns the second column of ttOptGetFlag's first row as the current level, or -1 when there
	 * is no row or a SQLException occurs, which is only logged.
	 */
	private int getPassthrough(){
		Statement statement = null;
		try {
			statement = this.connection.createStatement();			
			Connections.getInstance().lock(this.connection);
			ResultSet rs = statement.executeQuery(GET_PASSTHROUGH);						
			if (rs.next()){
				return rs.getInt(2);
			}
			
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "Can't get passthrough", ex);
		} finally {			
			if(statement != null){
				try {
					statement.close();
				}catch (SQLException ex){
					_logger.log(Level.SEVERE, "Can't close statement", ex);
				}
			}
			Connections.getInstance().unlock(this.connection);
		}	
		return -1;
	}
	
	/**
	 * Reset connection back to Timesten passthrough
	 */
	public void resetPassthrough(){
	    doTimestenPassthrough();
	}
	
	public Connection getConnection(){
		return this.connection;
	}
	
	/**
	 * Synchronized so reading and clearing happen together: a stored error is returned to one
	 * caller, and later calls get null until a new error is stored.
	 */
	public synchronized String getLastError() {
		String err = this.lastError;
		this.lastError = null;
		return err;
	}
}
