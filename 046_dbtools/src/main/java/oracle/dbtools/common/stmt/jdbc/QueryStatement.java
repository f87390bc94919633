package oracle.dbtools.common.stmt.jdbc;

import java.io.Closeable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Query statement.
 * 
 */
public interface QueryStatement extends Closeable {

	/**
	 * Execute query.
	 * 
	 * @return resulting resultset.
	 * @throws SQLException when JDBC encounters an error
	 */
	ResultSet executeQuery() throws SQLException;
	
}
