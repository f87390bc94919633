package oracle.dbtools.common.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Checks on JDBC connections.
 */
public class JDBCConnections {
	/**
	 * @return true when the connection is open and answers within a few seconds
	 */
	public static boolean isValid(Connection conn) {
		try {
			return conn != null && !conn.isClosed() && conn.isValid(VALIDATION_TIMEOUT);
		} catch (SQLException e) {
			return false;
		}
	}

	private JDBCConnections() {
	}

	private static final int VALIDATION_TIMEOUT = 5;
}
