/*
 * Static helpers that run SQL against the target database. Credential calls go out as script text
 * through RunSQLcl. The other methods run plain JDBC statements on a caller's Connection and close
 * each statement themselves. The one exception is the query path, which leaves the result set to
 * the caller.
 */
package oracle.dbtools.migration.cloud.dataload;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.migration.cloud.core.utils.RunSQLcl;
import oracle.dbtools.migration.cloud.core.utils.SQLCLException;

public final class DwcsSQLQueryExecution {

	private DwcsSQLQueryExecution() {
		// Throwing here blocks instantiation even through reflection, since the class is only a
		// holder of static methods.
		throw new UnsupportedOperationException("Error");
	}
	
	private static final boolean DEBUG = false;
	private static Logger dwcsSQLQueryExecutionLogger = Logger.getLogger(DwcsSQLQueryExecution.class.getName());
	
	public static void dropOCACredential(RunSQLcl conn, String credentialName) throws SQLException, SQLCLException {
		
		// The name is embedded inside a single-quoted literal, so its quotes are doubled first.
		final String sqlScriptFileContent = "execute DBMS_CLOUD.drop_credential(credential_name => '"
				                         + toSqlLiteralContent(credentialName) + "')";
		// The text uses the execute shorthand of SQL*Plus-style scripts, so it goes to
		// RunSQLcl.runSQLScript as script content rather than to a JDBC statement.
		conn.runSQLScript(sqlScriptFileContent);
	}
	
	public static void createOCACredential(RunSQLcl conn,
			                               String credentialName, String accessKeyID, String secretKeyValue) throws SQLException, SQLCLException {
		
		// Every argument is quote-doubled, so a value such as it's becomes it''s inside the
		// literal.
		final String sqlScriptFileContent = "execute DBMS_CLOUD.create_credential(credential_name => '"
				                         + toSqlLiteralContent(credentialName) + "', "
				                         + "username => '" + toSqlLiteralContent(accessKeyID) + "', "
				                         + "password => '" + toSqlLiteralContent(secretKeyValue) + "')";
		
		conn.runSQLScript(sqlScriptFileContent);
	}
	
	/**
	 * The caller owns the returned result set and must close it. The deploy classes close it at
	 * once and use this only to run a statement.
	 */
	public static ResultSet executeSQLQuery(String query, Connection conn) throws SQLException {

		   traceFlow("Start executeSQLQuery ... query=" + query);

		   ResultSet rs = null;
		   Statement stmt = null;

		   try {
			   stmt = conn.createStatement();
			   stmt.closeOnCompletion();
			   rs = stmt.executeQuery(query);

		    }
		    finally {
		       // The statement is closed here only when no result set was produced; otherwise it
		       // closes when the caller closes the returned result set.
		       if (stmt != null && rs == null) stmt.close();
		    }
		   
		   traceFlow("end executeSQLQuery ...");
		   
		   return rs;
		}
	
	
	public static void executeSQL(String query, Connection conn) throws SQLException {

		   traceFlow("Start executeSQL ... query=" + query);

		   Statement stmt = null;

		   try {
			   stmt = conn.createStatement();
			   // execute accepts any statement type, and whether it produced rows or an update
			   // count is not read.
			   stmt.execute(query); 

		    }
		    finally {
		       if (stmt != null) stmt.close();
		    }
		   
		   traceFlow("end executeSQLQuery ...");
		}
	
	public static void executeUpdateSQL(String query, Connection conn) throws SQLException {

		   traceFlow("Start executeSQL ... query=" + query);

		   Statement stmt = null;

		   try {
			   stmt = conn.createStatement();
			   // The affected-row count returned by executeUpdate is discarded.
			   stmt.executeUpdate(query); 

		    }
		    finally {
		       if (stmt != null) stmt.close();
		    }
		   
		   traceFlow("end executeSQLQuery ...");
		}
	private static String toSqlLiteralContent(String value) {
		// Doubles each single quote, so it's becomes it''s. A null value throws
		// NullPointerException.
		return value.replace("'", "''");
	}

	private static void traceFlow(String s) {
		// With DEBUG false this writes nothing.
		if (DEBUG) {
		   dwcsSQLQueryExecutionLogger.log(Level.INFO, s);
		   dwcsSQLQueryExecutionLogger.log(Level.INFO, "** Execute SQL in " + DwcsSQLQueryExecution.class.getSimpleName() + " **");
		}
	}
	
}
