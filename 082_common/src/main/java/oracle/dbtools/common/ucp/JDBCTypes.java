package oracle.dbtools.common.ucp;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Finds a JDBC type in a connection that may wrap another (a pool's connection around the
 * driver's).
 */
public final class JDBCTypes {

	private JDBCTypes() {
	}

	/**
	 * @return true when the connection is, or wraps, one of the type
	 */
	public static boolean isInstanceOf(final Class<?> type, final Connection conn) {
		if (type.isInstance(conn)) {
			return true;
		}
		try {
			return conn != null && conn.isWrapperFor(type);
		} catch (final SQLException e) {
			return false;
		}
	}

	/**
	 * @return the connection, or the one it wraps, as the type
	 * @throws IllegalArgumentException when it is neither
	 */
	public static <T> T downcast(final Connection conn, final Class<T> type) {
		if (type.isInstance(conn)) {
			return type.cast(conn);
		}
		try {
			return conn.unwrap(type);
		} catch (final SQLException e) {
			throw new IllegalArgumentException(conn + " is no " + type.getName(), e);
		}
	}
}
