/*
 * Gives prepared statements a base in which every PreparedStatement method declared here fails at
 * once with a SQLFeatureNotSupportedException made by one shared helper. A concrete subclass
 * overrides only the calls it serves and inherits the failing form of the rest. The plain
 * Statement behaviour comes from AbstractStatement. No fields are kept and no argument is read, so
 * these methods can be called in any order and fail the same way for any input, null or out of
 * range included.
 */
package oracle.dbtools.raptor.onsd.jdbc.abstractdef;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;

/**
 * The JDBC prepared statement methods the NoSQL store's statements do not serve: each reports that it is not implemented.
 */
public abstract class AbstractPreparedStatement extends AbstractStatement implements PreparedStatement {

    /**
     * Returns the exception rather than throwing it, so each caller writes throw
     * notImplemented(...) and the compiler sees the method end there. Methods that return a value,
     * such as executeQuery, then need no dummy return. The result is a
     * SQLFeatureNotSupportedException, a subclass of SQLException, so it fits every throws
     * SQLException clause; for example notImplemented("setInt") yields the message Not
     * implemented: setInt.
     */
    protected static SQLException notImplemented(String what) {
        return new SQLFeatureNotSupportedException("Not implemented: " + what);
    }

    public void addBatch() throws SQLException {
        throw notImplemented("addBatch");
    }
    /**
     * Fails like the setters even though nothing has been bound, so a caller cannot use it as a
     * harmless reset before binding.
     */
    public void clearParameters() throws SQLException {
        throw notImplemented("clearParameters");
    }
    /**
     * The no-argument execute, executeQuery and executeUpdate are the PreparedStatement forms that
     * run the statement's bound text; the forms that take SQL text are not declared in this class.
     * All three fail here, so no statement runs unless a subclass overrides them.
     */
    public boolean execute() throws SQLException {
        throw notImplemented("execute");
    }
    public ResultSet executeQuery() throws SQLException {
        throw notImplemented("executeQuery");
    }
    public int executeUpdate() throws SQLException {
        throw notImplemented("executeUpdate");
    }
    /**
     * Gives no description of result columns; the caller gets the exception, not null, so code
     * that treats null as unknown metadata still has to catch it.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        throw notImplemented("getMetaData");
    }
    public ParameterMetaData getParameterMetaData() throws SQLException {
        throw notImplemented("getParameterMetaData");
    }
    /**
     * The parameterIndex is never checked, so an index of 0, a negative one or one past the last
     * marker fails with this same not-implemented error rather than an index error. The same holds
     * for every setter below.
     */
    public void setArray(int parameterIndex, Array x) throws SQLException {
        throw notImplemented("setArray");
    }
    /**
     * The three setAsciiStream overloads pass the same name to the helper, so the message alone
     * does not tell which one was called; the stack trace does. The int-length, long-length and
     * no-length forms all behave alike.
     */
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        throw notImplemented("setAsciiStream");
    }
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw notImplemented("setAsciiStream");
    }
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw notImplemented("setAsciiStream");
    }
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        throw notImplemented("setBigDecimal");
    }
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        throw notImplemented("setBinaryStream");
    }
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw notImplemented("setBinaryStream");
    }
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw notImplemented("setBinaryStream");
    }
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        throw notImplemented("setBlob");
    }
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        throw notImplemented("setBlob");
    }
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        throw notImplemented("setBlob");
    }
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        throw notImplemented("setBoolean");
    }
    public void setByte(int parameterIndex, byte x) throws SQLException {
        throw notImplemented("setByte");
    }
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        throw notImplemented("setBytes");
    }
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        throw notImplemented("setCharacterStream");
    }
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        throw notImplemented("setCharacterStream");
    }
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        throw notImplemented("setCharacterStream");
    }
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        throw notImplemented("setClob");
    }
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        throw notImplemented("setClob");
    }
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw notImplemented("setClob");
    }
    public void setDate(int parameterIndex, Date x) throws SQLException {
        throw notImplemented("setDate");
    }
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        throw notImplemented("setDate");
    }
    public void setDouble(int parameterIndex, double x) throws SQLException {
        throw notImplemented("setDouble");
    }
    public void setFloat(int parameterIndex, float x) throws SQLException {
        throw notImplemented("setFloat");
    }
    public void setInt(int parameterIndex, int x) throws SQLException {
        throw notImplemented("setInt");
    }
    public void setLong(int parameterIndex, long x) throws SQLException {
        throw notImplemented("setLong");
    }
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        throw notImplemented("setNCharacterStream");
    }
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        throw notImplemented("setNCharacterStream");
    }
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        throw notImplemented("setNClob");
    }
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        throw notImplemented("setNClob");
    }
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw notImplemented("setNClob");
    }
    public void setNString(int parameterIndex, String value) throws SQLException {
        throw notImplemented("setNString");
    }
    /**
     * Neither setNull form reads sqlType or typeName, so the java.sql.Types code passed makes no
     * difference to the failure.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        throw notImplemented("setNull");
    }
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        throw notImplemented("setNull");
    }
    /**
     * targetSqlType and scaleOrLength in the longer setObject forms are ignored as well. All three
     * fail with the message Not implemented: setObject, whatever the Java type of x.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
        throw notImplemented("setObject");
    }
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        throw notImplemented("setObject");
    }
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        throw notImplemented("setObject");
    }
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        throw notImplemented("setRef");
    }
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw notImplemented("setRowId");
    }
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        throw notImplemented("setSQLXML");
    }
    public void setShort(int parameterIndex, short x) throws SQLException {
        throw notImplemented("setShort");
    }
    public void setString(int parameterIndex, String x) throws SQLException {
        throw notImplemented("setString");
    }
    public void setTime(int parameterIndex, Time x) throws SQLException {
        throw notImplemented("setTime");
    }
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        throw notImplemented("setTime");
    }
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        throw notImplemented("setTimestamp");
    }
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        throw notImplemented("setTimestamp");
    }
    public void setURL(int parameterIndex, URL x) throws SQLException {
        throw notImplemented("setURL");
    }
    /**
     * setUnicodeStream is deprecated in the JDBC interface but is still part of what a concrete
     * implementer must declare; here it fails like the rest.
     */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        throw notImplemented("setUnicodeStream");
    }
}
