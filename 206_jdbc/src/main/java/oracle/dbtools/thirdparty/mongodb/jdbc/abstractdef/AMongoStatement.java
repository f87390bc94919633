package oracle.dbtools.thirdparty.mongodb.jdbc.abstractdef;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The JDBC statement methods the MongoDB driver does not serve: each reports that it is not implemented; a query gives no update count and no further results.
 */
public abstract class AMongoStatement implements java.sql.Statement {

    protected static SQLException notImplemented(String what) {
        return new SQLFeatureNotSupportedException("Not implemented: " + what);
    }

    public int getUpdateCount() throws SQLException {
        return -1;
    }
    public boolean getMoreResults() throws SQLException {
        return false;
    }
    public int getMaxRows() throws SQLException {
        return 0;
    }
    public void setMaxRows(int max) throws SQLException {
    }
    public void setQueryTimeout(int seconds) throws SQLException {
    }
    public int getResultSetType() throws SQLException {
        return java.sql.ResultSet.TYPE_FORWARD_ONLY;
    }
    public int getResultSetConcurrency() throws SQLException {
        return java.sql.ResultSet.CONCUR_READ_ONLY;
    }
    public java.sql.SQLWarning getWarnings() throws SQLException {
        return null;
    }
    public void clearWarnings() throws SQLException {
    }
    public boolean isClosed() throws SQLException {
        return false;
    }
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw notImplemented("unwrap " + iface.getName());
    }
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
    public void addBatch(String p0) throws SQLException {
        throw notImplemented("addBatch");
    }
    public void clearBatch() throws SQLException {
        throw notImplemented("clearBatch");
    }
    public void closeOnCompletion() throws SQLException {
        throw notImplemented("closeOnCompletion");
    }
    public boolean execute(String p0, int[] p1) throws SQLException {
        throw notImplemented("execute");
    }
    public boolean execute(String p0, String[] p1) throws SQLException {
        throw notImplemented("execute");
    }
    public boolean execute(String p0, int p1) throws SQLException {
        throw notImplemented("execute");
    }
    public boolean execute(String p0) throws SQLException {
        throw notImplemented("execute");
    }
    public int[] executeBatch() throws SQLException {
        throw notImplemented("executeBatch");
    }
    public java.sql.ResultSet executeQuery(String p0) throws SQLException {
        throw notImplemented("executeQuery");
    }
    public int executeUpdate(String p0, int[] p1) throws SQLException {
        throw notImplemented("executeUpdate");
    }
    public int executeUpdate(String p0, String[] p1) throws SQLException {
        throw notImplemented("executeUpdate");
    }
    public int executeUpdate(String p0, int p1) throws SQLException {
        throw notImplemented("executeUpdate");
    }
    public int executeUpdate(String p0) throws SQLException {
        throw notImplemented("executeUpdate");
    }
    public int getFetchDirection() throws SQLException {
        throw notImplemented("getFetchDirection");
    }
    public java.sql.ResultSet getGeneratedKeys() throws SQLException {
        throw notImplemented("getGeneratedKeys");
    }
    public int getMaxFieldSize() throws SQLException {
        throw notImplemented("getMaxFieldSize");
    }
    public boolean getMoreResults(int p0) throws SQLException {
        throw notImplemented("getMoreResults");
    }
    public int getQueryTimeout() throws SQLException {
        throw notImplemented("getQueryTimeout");
    }
    public int getResultSetHoldability() throws SQLException {
        throw notImplemented("getResultSetHoldability");
    }
    public boolean isCloseOnCompletion() throws SQLException {
        throw notImplemented("isCloseOnCompletion");
    }
    public boolean isPoolable() throws SQLException {
        throw notImplemented("isPoolable");
    }
    public void setCursorName(String p0) throws SQLException {
        throw notImplemented("setCursorName");
    }
    public void setFetchDirection(int p0) throws SQLException {
        throw notImplemented("setFetchDirection");
    }
    public void setMaxFieldSize(int p0) throws SQLException {
        throw notImplemented("setMaxFieldSize");
    }
    public void setPoolable(boolean p0) throws SQLException {
        throw notImplemented("setPoolable");
    }
}
