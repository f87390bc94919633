package oracle.dbtools.thirdparty.mongodb.jdbc.abstractdef;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The JDBC connection methods the MongoDB driver does not serve: each reports that it is not implemented. A store without transactions commits each call by itself.
 */
public abstract class AMongoConnection implements java.sql.Connection {

    protected static SQLException notImplemented(String what) {
        return new SQLFeatureNotSupportedException("Not implemented: " + what);
    }

    public boolean getAutoCommit() throws SQLException {
        return true;
    }
    public void setAutoCommit(boolean autoCommit) throws SQLException {
    }
    public void commit() throws SQLException {
    }
    public void rollback() throws SQLException {
    }
    public boolean isReadOnly() throws SQLException {
        return false;
    }
    public void setReadOnly(boolean readOnly) throws SQLException {
    }
    public int getTransactionIsolation() throws SQLException {
        return TRANSACTION_NONE;
    }
    public boolean isValid(int timeout) throws SQLException {
        return !isClosed();
    }
    public java.sql.SQLWarning getWarnings() throws SQLException {
        return null;
    }
    public void clearWarnings() throws SQLException {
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
    public void abort(java.util.concurrent.Executor p0) throws SQLException {
        throw notImplemented("abort");
    }
    public java.sql.Array createArrayOf(String p0, Object[] p1) throws SQLException {
        throw notImplemented("createArrayOf");
    }
    public java.sql.Blob createBlob() throws SQLException {
        throw notImplemented("createBlob");
    }
    public java.sql.Clob createClob() throws SQLException {
        throw notImplemented("createClob");
    }
    public java.sql.NClob createNClob() throws SQLException {
        throw notImplemented("createNClob");
    }
    public java.sql.SQLXML createSQLXML() throws SQLException {
        throw notImplemented("createSQLXML");
    }
    public java.sql.Statement createStatement(int p0, int p1, int p2) throws SQLException {
        throw notImplemented("createStatement");
    }
    public java.sql.Statement createStatement(int p0, int p1) throws SQLException {
        throw notImplemented("createStatement");
    }
    public java.sql.Struct createStruct(String p0, Object[] p1) throws SQLException {
        throw notImplemented("createStruct");
    }
    public java.util.Properties getClientInfo() throws SQLException {
        throw notImplemented("getClientInfo");
    }
    public String getClientInfo(String p0) throws SQLException {
        throw notImplemented("getClientInfo");
    }
    public int getHoldability() throws SQLException {
        throw notImplemented("getHoldability");
    }
    public int getNetworkTimeout() throws SQLException {
        throw notImplemented("getNetworkTimeout");
    }
    public java.util.Map<String, Class<?>> getTypeMap() throws SQLException {
        throw notImplemented("getTypeMap");
    }
    public String nativeSQL(String p0) throws SQLException {
        throw notImplemented("nativeSQL");
    }
    public java.sql.CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException {
        throw notImplemented("prepareCall");
    }
    public java.sql.CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException {
        throw notImplemented("prepareCall");
    }
    public java.sql.CallableStatement prepareCall(String p0) throws SQLException {
        throw notImplemented("prepareCall");
    }
    public java.sql.PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException {
        throw notImplemented("prepareStatement");
    }
    public java.sql.PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException {
        throw notImplemented("prepareStatement");
    }
    public java.sql.PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException {
        throw notImplemented("prepareStatement");
    }
    public java.sql.PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException {
        throw notImplemented("prepareStatement");
    }
    public java.sql.PreparedStatement prepareStatement(String p0, int p1) throws SQLException {
        throw notImplemented("prepareStatement");
    }
    public void releaseSavepoint(java.sql.Savepoint p0) throws SQLException {
        throw notImplemented("releaseSavepoint");
    }
    public void rollback(java.sql.Savepoint p0) throws SQLException {
        throw notImplemented("rollback");
    }
    public void setCatalog(String p0) throws SQLException {
        throw notImplemented("setCatalog");
    }
    public void setClientInfo(String p0, String p1) throws java.sql.SQLClientInfoException {
        throw new java.sql.SQLClientInfoException("Not implemented: setClientInfo", null);
    }
    public void setClientInfo(java.util.Properties p0) throws java.sql.SQLClientInfoException {
        throw new java.sql.SQLClientInfoException("Not implemented: setClientInfo", null);
    }
    public void setHoldability(int p0) throws SQLException {
        throw notImplemented("setHoldability");
    }
    public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws SQLException {
        throw notImplemented("setNetworkTimeout");
    }
    public java.sql.Savepoint setSavepoint() throws SQLException {
        throw notImplemented("setSavepoint");
    }
    public java.sql.Savepoint setSavepoint(String p0) throws SQLException {
        throw notImplemented("setSavepoint");
    }
    public void setSchema(String p0) throws SQLException {
        throw notImplemented("setSchema");
    }
    public void setTransactionIsolation(int p0) throws SQLException {
        throw notImplemented("setTransactionIsolation");
    }
    public void setTypeMap(java.util.Map<String, Class<?>> p0) throws SQLException {
        throw notImplemented("setTypeMap");
    }
}
