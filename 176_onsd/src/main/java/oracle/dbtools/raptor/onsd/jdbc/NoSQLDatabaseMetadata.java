package oracle.dbtools.raptor.onsd.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.raptor.onsd.jdbc.abstractdef.AbstractDatabaseMetaData;

/**
 * The description of a NoSQL store reached through a {@link NoSQLConnection}: its connection and
 * the user it connects as.
 */
public class NoSQLDatabaseMetadata extends AbstractDatabaseMetaData {

    private final NoSQLConnection _conn;

    public NoSQLDatabaseMetadata(NoSQLConnection connection) {
        _conn = connection;
    }

    @Override
    public Connection getConnection() throws SQLException {
        return _conn;
    }

    @Override
    public String getUserName() throws SQLException {
        return _conn.getDelegate().getConnectionInfo().getUsername();
    }
}
