package oracle.dbtools.raptor.onsd.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.raptor.onsd.jdbc.abstractdef.AbstractPreparedStatement;

/**
 * A statement of the store prepared from its text. Parameters are not substituted: it runs the text
 * as given, as a {@link NoSQLStatement} of the same connection does.
 */
public class NoSQLPreparedStatement extends AbstractPreparedStatement {

    private final NoSQLStatement _stmt;

    private final String _sql;

    public NoSQLPreparedStatement(NoSQLConnection connection, String sql) {
        _stmt = new NoSQLStatement(connection);
        _sql = sql;
    }

    @Override
    public boolean execute() throws SQLException {
        return _stmt.execute(_sql);
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        return _stmt.executeQuery(_sql);
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        return _stmt.getResultSet();
    }

    @Override
    public NoSQLConnection getConnection() throws SQLException {
        return _stmt.getConnection();
    }

    @Override
    public void close() throws SQLException {
        _stmt.close();
    }
}
