package oracle.dbtools.jdbc.util;

/**
 * The kind of the REST JDBC driver's sessions with a web service: the client it gets is made for
 * it ({@link JDBCClient}).
 */
public class JDBCSessionType {
	public JDBCSessionType() {
	}
}
