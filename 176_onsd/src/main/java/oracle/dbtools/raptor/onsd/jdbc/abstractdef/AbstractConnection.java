package oracle.dbtools.raptor.onsd.jdbc.abstractdef;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The JDBC connection methods the NoSQL store's connection does not serve: each reports that it is not implemented.
 */
public abstract class AbstractConnection implements Connection {

    protected static SQLException notImplemented(String what) {
        return new SQLFeatureNotSupportedException("Not implemented: " + what);
    }

    public void abort(Executor p0) throws SQLException {
        throw notImplemented("abort");
    }
    public void clearWarnings() throws SQLException {
        throw notImplemented("clearWarnings");
    }
    public void close() throws SQLException {
        throw notImplemented("close");
    }
    public void commit() throws SQLException {
        throw notImplemented("commit");
    }
    public Array createArrayOf(String p0, Object[] p1) throws SQLException {
        throw notImplemented("createArrayOf");
    }
    public Blob createBlob() throws SQLException {
        throw notImplemented("createBlob");
    }
    public Clob createClob() throws SQLException {
        throw notImplemented("createClob");
    }
    public NClob createNClob() throws SQLException {
        throw notImplemented("createNClob");
    }
    public SQLXML createSQLXML() throws SQLException {
        throw notImplemented("createSQLXML");
    }
    public Statement createStatement() throws SQLException {
        throw notImplemented("createStatement");
    }
    public Statement createStatement(int p0, int p1) throws SQLException {
        throw notImplemented("createStatement");
    }
    public Statement createStatement(int p0, int p1, int p2) throws SQLException {
        throw notImplemented("createStatement");
    }
    public Struct createStruct(String p0, Object[] p1) throws SQLException {
        throw notImplemented("createStruct");
    }
    public boolean getAutoCommit() throws SQLException {
        throw notImplemented("getAutoCommit");
    }
    public String getCatalog() throws SQLException {
        throw notImplemented("getCatalog");
    }
    public Properties getClientInfo() throws SQLException {
        throw notImplemented("getClientInfo");
    }
    public String getClientInfo(String p0) throws SQLException {
        throw notImplemented("getClientInfo");
    }
    public int getHoldability() throws SQLException {
        throw notImplemented("getHoldability");
    }
    public DatabaseMetaData getMetaData() throws SQLException {
        throw notImplemented("getMetaData");
    }
    public int getNetworkTimeout() throws SQLException {
        throw notImplemented("getNetworkTimeout");
    }
    public String getSchema() throws SQLException {
        throw notImplemented("getSchema");
    }
    public int getTransactionIsolation() throws SQLException {
        throw notImplemented("getTransactionIsolation");
    }
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw notImplemented("getTypeMap");
    }
    public SQLWarning getWarnings() throws SQLException {
        throw notImplemented("getWarnings");
    }
    public boolean isClosed() throws SQLException {
        throw notImplemented("isClosed");
    }
    public boolean isReadOnly() throws SQLException {
        throw notImplemented("isReadOnly");
    }
    public boolean isValid(int p0) throws SQLException {
        throw notImplemented("isValid");
    }
    public boolean isWrapperFor(Class<?> p0) throws SQLException {
        return p0.isInstance(this);
    }
    public String nativeSQL(String p0) throws SQLException {
        throw notImplemented("nativeSQL");
    }
    public CallableStatement prepareCall(String p0) throws SQLException {
        throw notImplemented("prepareCall");
    }
    public CallableStatement prepareCall(String p0, int p1, int p2) throws SQLException {
        throw notImplemented("prepareCall");
    }
    public CallableStatement prepareCall(String p0, int p1, int p2, int p3) throws SQLException {
        throw notImplemented("prepareCall");
    }
    public PreparedStatement prepareStatement(String p0) throws SQLException {
        throw notImplemented("prepareStatement");
    }
    public PreparedStatement prepareStatement(String p0, String[] p1) throws SQLException {
        throw notImplemented("prepareStatement");
    }
    public PreparedStatement prepareStatement(String p0, int p1) throws SQLException {
        throw notImplemented("prepareStatement");
    }
    public PreparedStatement prepareStatement(String p0, int[] p1) throws SQLException {
        throw notImplemented("prepareStatement");
    }
    public PreparedStatement prepareStatement(String p0, int p1, int p2) throws SQLException {
        throw notImplemented("prepareStatement");
    }
    public PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) throws SQLException {
        throw notImplemented("prepareStatement");
    }
    public void releaseSavepoint(Savepoint p0) throws SQLException {
        throw notImplemented("releaseSavepoint");
    }
    public void rollback() throws SQLException {
        throw notImplemented("rollback");
    }
    public void rollback(Savepoint p0) throws SQLException {
        throw notImplemented("rollback");
    }
    public void setAutoCommit(boolean p0) throws SQLException {
        throw notImplemented("setAutoCommit");
    }
    public void setCatalog(String p0) throws SQLException {
        throw notImplemented("setCatalog");
    }
    public void setClientInfo(Properties p0) throws SQLClientInfoException {
        throw new UnsupportedOperationException("Not implemented: setClientInfo");
    }
    public void setClientInfo(String p0, String p1) throws SQLClientInfoException {
        throw new UnsupportedOperationException("Not implemented: setClientInfo");
    }
    public void setHoldability(int p0) throws SQLException {
        throw notImplemented("setHoldability");
    }
    public void setNetworkTimeout(Executor p0, int p1) throws SQLException {
        throw notImplemented("setNetworkTimeout");
    }
    public void setReadOnly(boolean p0) throws SQLException {
        throw notImplemented("setReadOnly");
    }
    public Savepoint setSavepoint() throws SQLException {
        throw notImplemented("setSavepoint");
    }
    public Savepoint setSavepoint(String p0) throws SQLException {
        throw notImplemented("setSavepoint");
    }
    public void setSchema(String p0) throws SQLException {
        throw notImplemented("setSchema");
    }
    public void setTransactionIsolation(int p0) throws SQLException {
        throw notImplemented("setTransactionIsolation");
    }
    public void setTypeMap(Map<String, Class<?>> p0) throws SQLException {
        throw notImplemented("setTypeMap");
    }
    public <T> T unwrap(Class<T> p0) throws SQLException {
        if (p0.isInstance(this)) {
            return p0.cast(this);
        }
        throw notImplemented("unwrap");
    }
}
