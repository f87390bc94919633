package oracle.dbtools.raptor.onsd.jdbc.abstractdef;

import java.sql.*;

/**
 * The JDBC statement methods the NoSQL store's statements do not serve: each reports that it is not implemented.
 */
public abstract class AbstractStatement implements Statement {

    protected static SQLException notImplemented(String what) {
        return new SQLFeatureNotSupportedException("Not implemented: " + what);
    }

    public void addBatch(String p0) throws SQLException {
        throw notImplemented("addBatch");
    }
    public void cancel() throws SQLException {
        throw notImplemented("cancel");
    }
    public void clearBatch() throws SQLException {
        throw notImplemented("clearBatch");
    }
    public void clearWarnings() throws SQLException {
        throw notImplemented("clearWarnings");
    }
    public void close() throws SQLException {
        throw notImplemented("close");
    }
    public void closeOnCompletion() throws SQLException {
        throw notImplemented("closeOnCompletion");
    }
    public boolean execute(String p0) throws SQLException {
        throw notImplemented("execute");
    }
    public boolean execute(String p0, String[] p1) throws SQLException {
        throw notImplemented("execute");
    }
    public boolean execute(String p0, int[] p1) throws SQLException {
        throw notImplemented("execute");
    }
    public boolean execute(String p0, int p1) throws SQLException {
        throw notImplemented("execute");
    }
    public int[] executeBatch() throws SQLException {
        throw notImplemented("executeBatch");
    }
    public ResultSet executeQuery(String p0) throws SQLException {
        throw notImplemented("executeQuery");
    }
    public int executeUpdate(String p0) throws SQLException {
        throw notImplemented("executeUpdate");
    }
    public int executeUpdate(String p0, String[] p1) throws SQLException {
        throw notImplemented("executeUpdate");
    }
    public int executeUpdate(String p0, int p1) throws SQLException {
        throw notImplemented("executeUpdate");
    }
    public int executeUpdate(String p0, int[] p1) throws SQLException {
        throw notImplemented("executeUpdate");
    }
    public Connection getConnection() throws SQLException {
        throw notImplemented("getConnection");
    }
    public int getFetchDirection() throws SQLException {
        throw notImplemented("getFetchDirection");
    }
    public int getFetchSize() throws SQLException {
        throw notImplemented("getFetchSize");
    }
    public ResultSet getGeneratedKeys() throws SQLException {
        throw notImplemented("getGeneratedKeys");
    }
    public int getMaxFieldSize() throws SQLException {
        throw notImplemented("getMaxFieldSize");
    }
    public int getMaxRows() throws SQLException {
        throw notImplemented("getMaxRows");
    }
    public boolean getMoreResults() throws SQLException {
        throw notImplemented("getMoreResults");
    }
    public boolean getMoreResults(int p0) throws SQLException {
        throw notImplemented("getMoreResults");
    }
    public int getQueryTimeout() throws SQLException {
        throw notImplemented("getQueryTimeout");
    }
    public ResultSet getResultSet() throws SQLException {
        throw notImplemented("getResultSet");
    }
    public int getResultSetConcurrency() throws SQLException {
        throw notImplemented("getResultSetConcurrency");
    }
    public int getResultSetHoldability() throws SQLException {
        throw notImplemented("getResultSetHoldability");
    }
    public int getResultSetType() throws SQLException {
        throw notImplemented("getResultSetType");
    }
    public int getUpdateCount() throws SQLException {
        throw notImplemented("getUpdateCount");
    }
    public SQLWarning getWarnings() throws SQLException {
        throw notImplemented("getWarnings");
    }
    public boolean isCloseOnCompletion() throws SQLException {
        throw notImplemented("isCloseOnCompletion");
    }
    public boolean isClosed() throws SQLException {
        throw notImplemented("isClosed");
    }
    public boolean isPoolable() throws SQLException {
        throw notImplemented("isPoolable");
    }
    public boolean isWrapperFor(Class<?> p0) throws SQLException {
        return p0.isInstance(this);
    }
    public void setCursorName(String p0) throws SQLException {
        throw notImplemented("setCursorName");
    }
    public void setEscapeProcessing(boolean p0) throws SQLException {
        throw notImplemented("setEscapeProcessing");
    }
    public void setFetchDirection(int p0) throws SQLException {
        throw notImplemented("setFetchDirection");
    }
    public void setFetchSize(int p0) throws SQLException {
        throw notImplemented("setFetchSize");
    }
    public void setMaxFieldSize(int p0) throws SQLException {
        throw notImplemented("setMaxFieldSize");
    }
    public void setMaxRows(int p0) throws SQLException {
        throw notImplemented("setMaxRows");
    }
    public void setPoolable(boolean p0) throws SQLException {
        throw notImplemented("setPoolable");
    }
    public void setQueryTimeout(int p0) throws SQLException {
        throw notImplemented("setQueryTimeout");
    }
    public <T> T unwrap(Class<T> p0) throws SQLException {
        if (p0.isInstance(this)) {
            return p0.cast(this);
        }
        throw notImplemented("unwrap");
    }
}
