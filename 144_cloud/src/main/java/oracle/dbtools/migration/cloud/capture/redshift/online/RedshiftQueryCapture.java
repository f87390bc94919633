/*
 * Reads Redshift catalog data through named connections taken from the shared Connections
 * registry.
 */
package oracle.dbtools.migration.cloud.capture.redshift.online;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;

public final class RedshiftQueryCapture
{
	/**
	 * The constructor throws so that the class cannot be instantiated.
	 */
	private RedshiftQueryCapture() {
		super();
		throw new UnsupportedOperationException("Error");
	}	

	/**
	 * Returns each non-system schema that has at least one entry in information_schema.tables,
	 * listed once each and in no set order. The result set, statement and connection are closed in
	 * finally.
	 */
	public static String[] getRedshiftSchemaNames(String connection_string)
			throws Exception
	{
		ArrayList<String> metastore_postgres_objects = new ArrayList<String>();
		Connection metastore_postgres_connection  = null;
		ResultSet resultSet = null;
		Statement smt = null;
		try
		{
			metastore_postgres_connection  = Connections.getInstance().getUniqueConnection(connection_string);
			smt = metastore_postgres_connection.createStatement();
			String sql_query = "select distinct table_schema as schema_name from information_schema.tables where table_schema NOT IN ('pg_internal', 'information_schema', 'pg_catalog')";
			resultSet = smt.executeQuery(sql_query);
			while (resultSet.next()) {
			metastore_postgres_objects.add(resultSet.getString(1));
			}
		}
		finally
		{
			if (resultSet != null)
				resultSet.close();
			if (smt != null)
				smt.close();
			if (metastore_postgres_connection != null && !metastore_postgres_connection.isClosed()) {metastore_postgres_connection.close(); }
		}
		String[] result = new String[0];
		return  metastore_postgres_objects.toArray(result);

	}
	
	/**
	 * Runs a query and discards its rows by closing the statement, which also closes the result
	 * set. The caller keeps ownership of the connection.
	 */
	public static void executeSQLQueryNoResultSet(String sql_query, Connection redshift_connection)
			throws SQLException {
		Statement smt = null;
		try {
			smt = redshift_connection.createStatement();
			smt.executeQuery(sql_query);
		} finally {
			if (smt != null)
				smt.close();
		}
	}
	
    private static final Logger LOGGER = Logger.getLogger(RedshiftQueryCapture.class.getName());
	
}
