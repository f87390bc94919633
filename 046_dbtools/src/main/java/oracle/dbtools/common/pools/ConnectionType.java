/*
 * Classifies a JDBC connection as the emulator, a real Oracle connection or anything else, and
 * lets callers test for or demand a given kind.
 */
package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.jdbc.OracleConnection;

public enum ConnectionType {
	
	EMULATOR,
	ORACLE,
	OTHER;
	
	public boolean matches(Connection conn) {
		ConnectionType actual = type(conn);
		return this == actual;
	}
	
	/**
	 * Throws UnsupportedConnectionType carrying the expected kind, the actual kind and the given
	 * cause when they differ.
	 */
	public void verify(Connection conn, SQLException cause) {
		ConnectionType actual = type(conn);
		if(this != actual) {
			throw new UnsupportedConnectionType(this, actual, cause);
		}
	}
	
	/**
	 * @return true when connections of this type can open proxy sessions for other schemas
	 *         (OracleConnection.openProxySession)
	 */
	public boolean supportsSchemaProxy() {
		return this != OTHER;
	}

	public static ConnectionType type(Connection conn) {
		// The emulator test runs first, so a connection it recognises counts as EMULATOR even if
		// it also implements OracleConnection.
		if(OracleEmulator.isEmulatorConnection(conn)) {
			return EMULATOR;
		}
		else if(conn instanceof OracleConnection) {
			return ORACLE;
		}
		else {
			return OTHER;
		}
	}
}
