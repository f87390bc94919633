package oracle.dbtools.db;

import java.sql.Connection;

/**
 * A connection named by its registered name, its JDBC connection, or both. A missing connection is
 * asked of {@link DBUtil}'s connection resolver by name; a missing name is asked of it by
 * connection.
 */
public final class DefaultConnectionIdentifier implements ConnectionIdentifier {
    private final String name;
    private final Connection conn;

    private DefaultConnectionIdentifier(String name, Connection conn) {
        this.name = name;
        this.conn = conn;
    }

    public static ConnectionIdentifier createIdentifier(String name, Connection conn) {
        return new DefaultConnectionIdentifier(name, conn);
    }

    public static ConnectionIdentifier createIdentifier(Connection conn) {
        return new DefaultConnectionIdentifier(null, conn);
    }

    public String getConnectionName() {
        if (name == null && conn != null && DBUtil.getConnectionResolver() != null) {
            return DBUtil.getConnectionResolver().getConnectionName(conn);
        }
        return name;
    }

    public Connection getConnection() {
        if (conn == null && name != null && DBUtil.getConnectionResolver() != null) {
            return DBUtil.getConnectionResolver().getConnection(name);
        }
        return conn;
    }

    public String toString() {
        return String.valueOf(getConnectionName());
    }
}
