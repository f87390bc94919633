package oracle.dbtools.common.stmt.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.common.stmt.Statement;

/**
 * Prepares statements on a connection, ready to take their parameters' values by name.
 */
public interface JDBCStatements {
	/**
	 * @param text statements, each ended by {@code ;} or by a line holding {@code /}
	 */
	JDBCBatchStatements batchStatements(CharSequence text);

	BindableCall call(Connection conn, Statement stmt) throws SQLException;

	BindableQuery query(Connection conn, Statement stmt) throws SQLException;

	/**
	 * @return the prepared statement as a query
	 */
	QueryStatement query(PreparedStatement stmt);
}
