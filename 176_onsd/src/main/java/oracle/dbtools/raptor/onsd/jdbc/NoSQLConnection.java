/*
 * Adapts an NSConnection to java.sql.Connection. Statements, prepared statements and metadata
 * objects are built around this wrapper, and they reach the store through getDelegate. Closing
 * only drops the reference to the NSConnection, and isClosed reports true once that reference is
 * null.
 */
package oracle.dbtools.raptor.onsd.jdbc;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dbtools.raptor.onsd.connection.NSConnection;
import oracle.dbtools.raptor.onsd.jdbc.abstractdef.AbstractConnection;

/**
 * Wraps NSConnection into a java.sql.Connection.
 *
 */
public class NoSQLConnection extends AbstractConnection {

    /**
     * Null after close, which is the only state isClosed checks.
     */
    private NSConnection _connection;

    public NSConnection getDelegate() {
        return _connection;
    }

    public NoSQLConnection(NSConnection connection) throws SQLException {
		try {
			this._connection = connection;
		} catch (Exception e) {
			throw new SQLException(e);
		}
    }

    @Override
    public Statement createStatement() throws SQLException {
        return new NoSQLStatement(this);

    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new NoSQLPreparedStatement(this, sql);
    }

    /**
     * Returns the store for this connection
     */
    @Override
    public String getSchema() throws SQLException {
        // The store name from the delegate's connection info is reported as the schema.
        return _connection.getConnectionInfo().getStoreName();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return new NoSQLDatabaseMetadata(this);
    }

    @Override
    public String getCatalog() throws SQLException {
        return null;
    }

	@Override
	public void close() throws SQLException {
		// Close only releases the reference here; no method of the NSConnection itself is called.
		if (_connection != null) _connection = null;
	}

    @Override
    public boolean isClosed() throws SQLException {
        if (_connection == null) {
            return true;
        } 
        return false;
    }
}
