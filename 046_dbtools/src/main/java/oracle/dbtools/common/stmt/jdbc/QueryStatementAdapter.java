/*
 * Wraps a JDBC PreparedStatement as a QueryStatement: executeQuery runs the statement as given,
 * and close closes it.
 */
package oracle.dbtools.common.stmt.jdbc;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.common.jdbc.JDBCException;

/**
 * A prepared statement seen as a query.
 */
class QueryStatementAdapter implements QueryStatement {
	private final PreparedStatement stmt;

	QueryStatementAdapter(final PreparedStatement stmt) {
		this.stmt = stmt;
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		return stmt.executeQuery();
	}

	@Override
	public void close() throws IOException {
		try {
			stmt.close();
		} catch (final SQLException e) {
			// close may throw only IOException, so a SQLException leaves as whatever
			// JDBCException.wrap gives.
			throw JDBCException.wrap(e);
		}
	}
}
