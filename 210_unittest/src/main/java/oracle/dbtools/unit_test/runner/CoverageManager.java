/*
 * Gathers coverage statistics for a test run and stores them in the unit-test repository.
 * startCoverage runs the startCoverage query on the connection under test and keeps the run number
 * from its out parameter, and stopCoverage ends the run. collectStats then reads that run's
 * per-line statistics from the test connection and batch-inserts them through the repository
 * connection under the Connections lock. The first SQL error from these steps is kept in
 * _errorText and stored as its own stats row, so callers use the order start, stop, collect.
 */
package oracle.dbtools.unit_test.runner;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.unit_test.UtAddin;
import oracle.jdbc.OraclePreparedStatement;

public class CoverageManager {
	private Connection _testConnection;
	/**
	 * Run id from startCoverage, bound as RUNID in collectStats; it stays 0 if starting failed.
	 */
	private long _runNumber;
	/**
	 * Error text from the profiler steps: profilerInstalled and startCoverage overwrite it, while
	 * stopCoverage sets it only when it is still null.
	 */
	private String _errorText;
	
	public CoverageManager(Connection conn) {
		_testConnection = conn;
	}
	
	public boolean profilerInstalled() {
		boolean bInstalled = false;
		try {
			PreparedStatement pstmt = _testConnection.prepareStatement("select count(*) from all_objects where object_name = 'DBMS_PROFILER'");
	        try {
	        	ResultSet rset = pstmt.executeQuery();
	        	rset.next();
	        	// True when at least one object named DBMS_PROFILER is visible; a query error
	        	// leaves it false and records the message.
	        	bInstalled = (rset.getInt(1) != 0);
	        } finally {
	            pstmt.close();
	        }
		} catch (SQLException e) {
			_errorText = e.getLocalizedMessage();
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}		
		return bInstalled;
	}
	public  void startCoverage() {
		try {
			String sql = ResultsWriter.getQuery("startCoverage");
			CallableStatement pstmt = _testConnection.prepareCall(sql);
			try {
				// The statement's first parameter is an out NUMERIC that receives the new run
				// number.
				pstmt.registerOutParameter(1,Types.NUMERIC);
				pstmt.execute();
				_runNumber = pstmt.getLong(1);
			} finally {
				pstmt.close();
			}
		} catch (SQLException e) {
			_errorText = e.getLocalizedMessage();
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}		
	}
	
	public  void stopCoverage() {
		try {
			String sql = ResultsWriter.getQuery("stopCoverage");
			CallableStatement pstmt = _testConnection.prepareCall(sql);
			try {
				pstmt.execute();
			} finally {
				pstmt.close();
			}
		} catch (SQLException e) {
			if (_errorText == null) _errorText = e.getLocalizedMessage();
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}		
	}
	
	public  void collectStats(String uti_id, String utir_id) {
		// Rows are written through the repository connection, while the coverage data is read from
		// the test connection below.
		Connection conn = UtAddin.getRepositoryManager().getConnection();
		// Nothing is written if the repository connection cannot be locked.
		if (Connections.getInstance().lock(conn)) {
			try {	
				String sql = ResultsWriter.getQuery("addCoverageStats");
				OraclePreparedStatement statspstmt = (OraclePreparedStatement) conn.prepareStatement(sql);	  
                try {
                	// A recorded error becomes a placeholder row with empty unit names, -1 for
                	// line, occurrence and time, and the error text, so the failure appears among
                	// the results.
                	if (_errorText != null) {
                		statspstmt.setStringAtName("UTC_ID", UUID.randomUUID().toString());
                		statspstmt.setStringAtName("UTIR_ID", utir_id);
                		statspstmt.setStringAtName("UTI_ID", uti_id);
                		statspstmt.setStringAtName("UNIT_OWNER", "");
                		statspstmt.setStringAtName("UNIT_NAME", "");
                		statspstmt.setIntAtName("LINE", -1);
                		statspstmt.setIntAtName("TOTAL_OCCUR", -1);
                		statspstmt.setIntAtName("TOTAL_TIME", -1);
                		statspstmt.setStringAtName("TEXT", _errorText);
                		statspstmt.addBatch();
                	}
                	String pldbs = ResultsWriter.getQuery("coverageRunStats");
                	// This statement is closed once its rows are read, which also closes its result set.
                	OraclePreparedStatement rslts = (OraclePreparedStatement) _testConnection.prepareStatement(pldbs);
                	try {
                	rslts.setStringAtName("RUNID", Long.toString(_runNumber));
                	ResultSet rset = rslts.executeQuery();
        			String owner;
        			String name;
        			String line;	        			
        			String total_occur;
        			String total_time;
        			String text;	        			

                	while (rset.next()) {
        				owner = rset.getString("OWNER");
        				name = rset.getString("NAME");
        				line = rset.getString("LINE");	        			
        				total_occur = rset.getString("TOTAL_OCCUR");
        				total_time = rset.getString("TOTAL_TIME");
        				text = rset.getString("TEXT");
                		// Each row gets a fresh random UTC_ID, and the numeric columns are bound
                		// as the strings that were read.
                		statspstmt.setStringAtName("UTC_ID", UUID.randomUUID().toString());
                		statspstmt.setStringAtName("UTIR_ID", utir_id);
                		statspstmt.setStringAtName("UTI_ID", uti_id);
                		statspstmt.setStringAtName("UNIT_OWNER", owner);
                		statspstmt.setStringAtName("UNIT_NAME", name);
                		statspstmt.setStringAtName("LINE", line);
                		statspstmt.setStringAtName("TOTAL_OCCUR", total_occur);
                		statspstmt.setStringAtName("TOTAL_TIME", total_time);
                		statspstmt.setStringAtName("TEXT", text);
                		statspstmt.addBatch();
        			}
                	} finally {
                		rslts.close();
                	}
                	// All rows go in one batch, committed only after it succeeds; any SQLException
                	// rolls back the repository connection and is logged, not thrown.
                	statspstmt.executeBatch();	        				        			
				} finally {
					statspstmt.close();
				}
                conn.commit();
			} catch (SQLException e) {
				Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				try {
					conn.rollback();
				} catch (SQLException e1) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);

				}
			} finally {
				Connections.getInstance().unlock(conn);
			}
		}
	}

}
