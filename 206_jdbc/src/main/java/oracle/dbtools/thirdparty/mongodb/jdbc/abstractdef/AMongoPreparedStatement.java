package oracle.dbtools.thirdparty.mongodb.jdbc.abstractdef;

import java.sql.SQLException;

import oracle.dbtools.thirdparty.mongodb.jdbc.MongoConnection;
import oracle.dbtools.thirdparty.mongodb.jdbc.MongoStatement;

/**
 * A prepared statement of the MongoDB driver is its statement with the text kept: parameters are
 * not bound, and the methods that bind them report that they are not implemented. execute() runs
 * the text as a query (every statement of the driver gives rows), for getResultSet().
 */
public abstract class AMongoPreparedStatement extends MongoStatement implements java.sql.PreparedStatement {

    protected AMongoPreparedStatement(MongoConnection connection) {
        super(connection);
    }

    protected static SQLException notImplemented(String what) {
        return new java.sql.SQLFeatureNotSupportedException("Not implemented: " + what);
    }

    public void addBatch() throws SQLException {
        throw notImplemented("addBatch");
    }
    public void clearParameters() throws SQLException {
        throw notImplemented("clearParameters");
    }
    private java.sql.ResultSet resultSet;

    public boolean execute() throws SQLException {
        resultSet = executeQuery();
        return true;
    }
    @Override
    public java.sql.ResultSet getResultSet() throws SQLException {
        return resultSet != null ? resultSet : super.getResultSet();
    }
    public int executeUpdate() throws SQLException {
        throw notImplemented("executeUpdate");
    }
    public java.sql.ResultSetMetaData getMetaData() throws SQLException {
        throw notImplemented("getMetaData");
    }
    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
        throw notImplemented("getParameterMetaData");
    }
    public void setArray(int p0, java.sql.Array p1) throws SQLException {
        throw notImplemented("setArray");
    }
    public void setAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
        throw notImplemented("setAsciiStream");
    }
    public void setAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
        throw notImplemented("setAsciiStream");
    }
    public void setAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
        throw notImplemented("setAsciiStream");
    }
    public void setBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
        throw notImplemented("setBigDecimal");
    }
    public void setBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
        throw notImplemented("setBinaryStream");
    }
    public void setBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
        throw notImplemented("setBinaryStream");
    }
    public void setBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
        throw notImplemented("setBinaryStream");
    }
    public void setBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
        throw notImplemented("setBlob");
    }
    public void setBlob(int p0, java.io.InputStream p1) throws SQLException {
        throw notImplemented("setBlob");
    }
    public void setBlob(int p0, java.sql.Blob p1) throws SQLException {
        throw notImplemented("setBlob");
    }
    public void setBoolean(int p0, boolean p1) throws SQLException {
        throw notImplemented("setBoolean");
    }
    public void setByte(int p0, byte p1) throws SQLException {
        throw notImplemented("setByte");
    }
    public void setBytes(int p0, byte[] p1) throws SQLException {
        throw notImplemented("setBytes");
    }
    public void setCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
        throw notImplemented("setCharacterStream");
    }
    public void setCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
        throw notImplemented("setCharacterStream");
    }
    public void setCharacterStream(int p0, java.io.Reader p1) throws SQLException {
        throw notImplemented("setCharacterStream");
    }
    public void setClob(int p0, java.io.Reader p1, long p2) throws SQLException {
        throw notImplemented("setClob");
    }
    public void setClob(int p0, java.io.Reader p1) throws SQLException {
        throw notImplemented("setClob");
    }
    public void setClob(int p0, java.sql.Clob p1) throws SQLException {
        throw notImplemented("setClob");
    }
    public void setDate(int p0, java.sql.Date p1, java.util.Calendar p2) throws SQLException {
        throw notImplemented("setDate");
    }
    public void setDate(int p0, java.sql.Date p1) throws SQLException {
        throw notImplemented("setDate");
    }
    public void setDouble(int p0, double p1) throws SQLException {
        throw notImplemented("setDouble");
    }
    public void setFloat(int p0, float p1) throws SQLException {
        throw notImplemented("setFloat");
    }
    public void setInt(int p0, int p1) throws SQLException {
        throw notImplemented("setInt");
    }
    public void setLong(int p0, long p1) throws SQLException {
        throw notImplemented("setLong");
    }
    public void setNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
        throw notImplemented("setNCharacterStream");
    }
    public void setNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
        throw notImplemented("setNCharacterStream");
    }
    public void setNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
        throw notImplemented("setNClob");
    }
    public void setNClob(int p0, java.io.Reader p1) throws SQLException {
        throw notImplemented("setNClob");
    }
    public void setNClob(int p0, java.sql.NClob p1) throws SQLException {
        throw notImplemented("setNClob");
    }
    public void setNString(int p0, String p1) throws SQLException {
        throw notImplemented("setNString");
    }
    public void setNull(int p0, int p1, String p2) throws SQLException {
        throw notImplemented("setNull");
    }
    public void setObject(int p0, Object p1, int p2, int p3) throws SQLException {
        throw notImplemented("setObject");
    }
    public void setObject(int p0, Object p1, int p2) throws SQLException {
        throw notImplemented("setObject");
    }
    public void setObject(int p0, Object p1) throws SQLException {
        throw notImplemented("setObject");
    }
    public void setRef(int p0, java.sql.Ref p1) throws SQLException {
        throw notImplemented("setRef");
    }
    public void setRowId(int p0, java.sql.RowId p1) throws SQLException {
        throw notImplemented("setRowId");
    }
    public void setSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
        throw notImplemented("setSQLXML");
    }
    public void setShort(int p0, short p1) throws SQLException {
        throw notImplemented("setShort");
    }
    public void setString(int p0, String p1) throws SQLException {
        throw notImplemented("setString");
    }
    public void setTime(int p0, java.sql.Time p1, java.util.Calendar p2) throws SQLException {
        throw notImplemented("setTime");
    }
    public void setTime(int p0, java.sql.Time p1) throws SQLException {
        throw notImplemented("setTime");
    }
    public void setTimestamp(int p0, java.sql.Timestamp p1, java.util.Calendar p2) throws SQLException {
        throw notImplemented("setTimestamp");
    }
    public void setTimestamp(int p0, java.sql.Timestamp p1) throws SQLException {
        throw notImplemented("setTimestamp");
    }
    public void setURL(int p0, java.net.URL p1) throws SQLException {
        throw notImplemented("setURL");
    }
    public void setUnicodeStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
        throw notImplemented("setUnicodeStream");
    }
}
