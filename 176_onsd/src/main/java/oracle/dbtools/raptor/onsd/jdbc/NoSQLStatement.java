/*
 * Runs SQL text as a synchronous DDL call on the store's table API and returns an empty result
 * set. execute goes through executeQuery and keeps its result for getResultSet. Fetch size is only
 * stored and read back, and close and cancel do nothing.
 */
package oracle.dbtools.raptor.onsd.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.raptor.onsd.jdbc.abstractdef.AbstractStatement;

public class NoSQLStatement extends AbstractStatement {

    // the connection to the db
    private NoSQLConnection _conn = null;

    private int _fetchSize = 10;

    private ResultSet _rs = null;

    public NoSQLStatement(NoSQLConnection connection) {
        _conn = connection;
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        // Always returns true because a result set, even an empty one, is kept for getResultSet.
        _rs = executeQuery(sql);
        return true;
    }

    /**
     * Runs the statement (DDL, such as CREATE TABLE or DROP TABLE) on the connection's store; it
     * gives no rows.
     */
    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        try {
            // The call is synchronous, so the statement has finished before the empty result set
            // is returned. A runtime failure is rethrown as SQLException with its message and
            // cause kept.
            _conn.getDelegate().getStore().getTableAPI().executeSync(sql);
        } catch (RuntimeException e) {
            throw new SQLException(e.getMessage(), e);
        }
        return new NoSQLResultSetEmpty();
    }

    @Override
    public NoSQLConnection getConnection() throws SQLException {
        return _conn;
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        _fetchSize = rows;
    }

    @Override
    public int getFetchSize() throws SQLException {
        return _fetchSize;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        return _rs;
    }
    
    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
    }

    @Override
    public void close() throws SQLException {
        
    }

    @Override
    public void cancel() throws SQLException {
        
    }
}
