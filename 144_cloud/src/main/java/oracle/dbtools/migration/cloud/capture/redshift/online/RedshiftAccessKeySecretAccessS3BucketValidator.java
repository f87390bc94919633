/*
 * Checks that a Redshift connection, together with an S3 access key, secret and bucket, works by
 * running a real UNLOAD. The validate method opens the connection and uses getRedshiftTable to
 * find the first base table in the first schema that has one. It then fills the UNLOAD template
 * with escaped values and runs it through executeSQL. It returns null on success and a short
 * message on failure, and the connection is closed whenever it is open.
 */
package oracle.dbtools.migration.cloud.capture.redshift.online;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

import oracle.dbtools.migration.cloud.core.utils.MigrationUtilities;
import oracle.dbtools.migration.cloud.ui.utils.Utilities;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.utils.Connections;

public class RedshiftAccessKeySecretAccessS3BucketValidator {
	
	/**
	 * The constructor throws so that the class cannot be instantiated, and all members are static.
	 */
	private RedshiftAccessKeySecretAccessS3BucketValidator() {
		super();
		throw new UnsupportedOperationException("Error");
	}	

	public static String validateRedshiftAccessKeySecretAccessS3Bucket(String redshift_url
			                                                         , String[] schema_names
			                                                         , String s3_access_key
			                                                         , String s3_access_secret
			                                                         , String s3_bucket_url) throws SQLException {  
		
      Connection redshift_connection = null;
      
      try
      {
		  
   	  redshift_connection  = Connections.getInstance().getUniqueConnection(redshift_url);	  
	  
   	  boolean found_table = false;
   	  String table_name_found = null;
   	  String schema_name_found = null;
   	  // Schemas are tried in array order, and the loop stops at the first schema that has a table.
   	  // A schema whose lookup fails also yields an empty array and is skipped.
   	  for (int i = 0; i < schema_names.length; i++) {
   		  String[] tables = getRedshiftTable(redshift_connection, schema_names[i]);
   		  if (tables == null || tables.length <= 0)
   			  continue;
		  found_table = true;
   		  table_name_found = tables[0];
		  // A name with a leading or trailing space is wrapped in double quotes, so the space
		  // stays part of the identifier.
		  if (table_name_found.startsWith(" ") || table_name_found.endsWith(" "))
			  table_name_found = "\"" + table_name_found + "\"";
		  schema_name_found = schema_names[i];
		  
		  break;
   	  }
   	  if (!found_table) {
   		  return Utilities.nls("VALIDATION_ERROR_REDSHIFT_ACCESSKEY_NO_TABLES");
   	  }

   	  // The select sits inside a quoted literal, so the schema and table names are escaped as
   	  // literal text as well.
   	  String unload_sql = "unload ('select count(*) from <schema_name>.<table_name>') to '<s3_bucket>' credentials 'aws_access_key_id=<aws_access_key>;aws_secret_access_key=<aws_secret_access>' parallel off ALLOWOVERWRITE";
   	  
	  unload_sql = unload_sql.replace("<schema_name>", escapeLiteral(schema_name_found));
	  unload_sql = unload_sql.replace("<table_name>", escapeLiteral(table_name_found));
	  unload_sql = unload_sql.replace("<s3_bucket>"
			  			    , escapeLiteral(MigrationUtilities.generateS3BucketStringFromURL(s3_bucket_url)));
	  unload_sql = unload_sql.replace("<aws_access_key>", escapeLiteral(s3_access_key));
	  unload_sql = unload_sql.replace("<aws_secret_access>", escapeLiteral(s3_access_secret));
	  
	  executeSQL(unload_sql, redshift_connection);
	  
  	} catch (Exception e) {
  		LOGGER.severe(Messages.getString(Utilities.nls("REDSHIFT_CONNECTION_FAILED")));
  		String errorMessage = e.getMessage();
  		if (errorMessage == null)
  			return Utilities.nls("REDSHIFT_CONNECTION_FAILED");
  		if (errorMessage.startsWith("[JDBC Driver]"))
  			return null;
  		return errorMessage.substring(0, errorMessage.indexOf(".") + 1);
  	} finally {
        if (redshift_connection != null && !redshift_connection.isClosed()) {redshift_connection.close(); }  		
  	}
	
	return null; 
	}
	
	/**
	 * Doubles backslashes and single quotes so the value stays inside the surrounding quoted
	 * literal; for example, O'Neil becomes O''Neil. A null value is returned as null.
	 */
	private static String escapeLiteral(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * Returns at most one name, the alphabetically first base table in the schema, because of the
	 * order by clause and limit 1. Errors are logged and produce an empty array instead of an
	 * exception.
	 */
	public static String[] getRedshiftTable(Connection redshift_connection
			                              , String schema_name) throws SQLException {
		ArrayList<String> oracle_show_schemas = new ArrayList<String>();
		ResultSet resultSet = null;
		Statement smt = null;
		
		try
		{
			String sql_query = "select table_name from information_schema.tables where table_schema NOT IN ('pg_internal', 'information_schema', 'pg_catalog') and table_type = 'BASE TABLE' and table_schema in ('<schema_name>') order by table_name limit 1";
			// the schema name sits inside a quoted literal, so quotes in it are doubled
			sql_query = sql_query.replace("<schema_name>", schema_name.replace("'", "''"));
			resultSet = executeSQLQuery(sql_query, redshift_connection);
			// The statement is taken from the result set because executeSQLQuery leaves it open,
			// and closing it in finally also closes the result set.
			smt = resultSet.getStatement();
			while (resultSet.next()) {
				oracle_show_schemas.add(resultSet.getString(1));
			}
			resultSet.close();
		}
		catch (Exception e) {
			LOGGER.severe(Messages.getString(Utilities.nls("REDSHIFT_CONNECTION_FAILED")));
		}
		finally {
			if (smt != null)
				smt.close();
		}

		String[] result = new String[0];
        return oracle_show_schemas.toArray(result);	
	}

	/**
	 * Returns an open result set, and the caller must close its statement. On failure, the
	 * statement is closed here and the error is rethrown, with non-SQL errors wrapped in an
	 * SQLException.
	 */
	public static ResultSet executeSQLQuery(String sql_query, Connection redshift_connection)
			throws SQLException {
		ResultSet resultSet = null;
		Statement smt = null;
		try {
			smt = redshift_connection.createStatement();
			resultSet = smt.executeQuery(sql_query);
		} catch (SQLException e) {
			if (smt != null)
				smt.close();
			throw e;
		} catch (Exception e) {
			if (smt != null)
				smt.close();
			throw new SQLException(e.getLocalizedMessage());
		}
		return resultSet;
	}	

	/**
	 * The statement is closed on success and on failure, and non-SQL errors are wrapped in an
	 * SQLException.
	 */
	public static void executeSQL(String sql_query, Connection redshift_connection)
			throws SQLException {
		Statement smt = null;
		try {
			smt = redshift_connection.createStatement();
			smt.execute(sql_query);
			smt.close();
		} catch (SQLException e) {
			if (smt != null)
				smt.close();
			throw e;
		} catch (Exception e) {
			if (smt != null)
				smt.close();
			throw new SQLException(e.getLocalizedMessage());
		}
	}  	

    /**
     * This logger logs under RedshiftQueryCapture's class name, not this class's name.
     */
    private static final Logger LOGGER = Logger.getLogger(RedshiftQueryCapture.class.getName());

}
