/*
 * Adapts MongoStatement to the PreparedStatement interface without parameter support: the
 * parameter setters declared here, batching, executeUpdate and both metadata getters throw
 * SQLFeatureNotSupportedException. execute() goes through the no-argument executeQuery() and
 * caches the ResultSet it returns. A following getResultSet() then hands back that same object
 * instead of asking the parent statement. Concrete subclasses supply the PreparedStatement members
 * not declared here.
 */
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

    /**
     * Only the connection is passed up to MongoStatement; this constructor takes no statement
     * text.
     */
    protected AMongoPreparedStatement(MongoConnection connection) {
        super(connection);
    }

    /**
     * Returns the exception rather than throwing it, so each body reads "throw
     * notImplemented(...)" and the compiler sees that the method ends in a throw, with no dummy
     * return value. The message is "Not implemented: " plus the method name, and overloads share
     * one name.
     */
    protected static SQLException notImplemented(String what) {
        return new java.sql.SQLFeatureNotSupportedException("Not implemented: " + what);
    }

    /**
     * There is no batching, so the interface's batch path stops here with
     * SQLFeatureNotSupportedException.
     */
    public void addBatch() throws SQLException {
        throw notImplemented("addBatch");
    }
    /**
     * Throws even though nothing is ever bound, so code that clears parameters before reusing a
     * statement must catch SQLFeatureNotSupportedException.
     */
    public void clearParameters() throws SQLException {
        throw notImplemented("clearParameters");
    }
    /**
     * Null until execute() has returned a result; it is then read by getResultSet(). A failed
     * executeQuery() inside execute() leaves any earlier value in place.
     */
    private java.sql.ResultSet resultSet;

    /**
     * Runs the no-argument executeQuery() and keeps its ResultSet. An exception from
     * executeQuery() propagates before the assignment, so the cached result is not touched.
     */
    public boolean execute() throws SQLException {
        resultSet = executeQuery();
        // Always true: under the JDBC contract this says the first result is a ResultSet, which is
        // the only kind this statement produces.
        return true;
    }
    @Override
    public java.sql.ResultSet getResultSet() throws SQLException {
        // Before any execute() the field is null and MongoStatement answers. After execute() the
        // cached result is returned on every call, because nothing here resets the field.
        return resultSet != null ? resultSet : super.getResultSet();
    }
    /**
     * There are no update counts; execute() or executeQuery() is the only way to run the text.
     */
    public int executeUpdate() throws SQLException {
        throw notImplemented("executeUpdate");
    }
    /**
     * Column metadata is not available before execution. It can only come from a ResultSet that
     * the statement returns.
     */
    public java.sql.ResultSetMetaData getMetaData() throws SQLException {
        throw notImplemented("getMetaData");
    }
    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
        // Parameter metadata would describe bindings, which this statement does not support.
        throw notImplemented("getParameterMetaData");
    }
    public void setArray(int parameterIndex, java.sql.Array x) throws SQLException {
        throw notImplemented("setArray");
    }
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        throw notImplemented("setAsciiStream");
    }
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        throw notImplemented("setAsciiStream");
    }
    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        throw notImplemented("setAsciiStream");
    }
    public void setBigDecimal(int parameterIndex, java.math.BigDecimal x) throws SQLException {
        throw notImplemented("setBigDecimal");
    }
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        throw notImplemented("setBinaryStream");
    }
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        throw notImplemented("setBinaryStream");
    }
    public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        throw notImplemented("setBinaryStream");
    }
    public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException {
        throw notImplemented("setBlob");
    }
    public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException {
        throw notImplemented("setBlob");
    }
    public void setBlob(int parameterIndex, java.sql.Blob x) throws SQLException {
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
    public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException {
        throw notImplemented("setCharacterStream");
    }
    public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        throw notImplemented("setCharacterStream");
    }
    public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
        throw notImplemented("setCharacterStream");
    }
    public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        throw notImplemented("setClob");
    }
    public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        throw notImplemented("setClob");
    }
    public void setClob(int parameterIndex, java.sql.Clob x) throws SQLException {
        throw notImplemented("setClob");
    }
    public void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws SQLException {
        throw notImplemented("setDate");
    }
    public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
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
    public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException {
        throw notImplemented("setNCharacterStream");
    }
    public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException {
        throw notImplemented("setNCharacterStream");
    }
    public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        throw notImplemented("setNClob");
    }
    public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        throw notImplemented("setNClob");
    }
    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
        throw notImplemented("setNClob");
    }
    public void setNString(int parameterIndex, String value) throws SQLException {
        throw notImplemented("setNString");
    }
    /**
     * Only the three-argument form of setNull is declared in this class. The two-argument form of
     * the interface is not declared here.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        throw notImplemented("setNull");
    }
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        throw notImplemented("setObject");
    }
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        throw notImplemented("setObject");
    }
    /**
     * Each setObject form throws, so frameworks that bind every parameter through setObject fail
     * on the first parameter.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
        throw notImplemented("setObject");
    }
    public void setRef(int parameterIndex, java.sql.Ref x) throws SQLException {
        throw notImplemented("setRef");
    }
    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
        throw notImplemented("setRowId");
    }
    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
        throw notImplemented("setSQLXML");
    }
    public void setShort(int parameterIndex, short x) throws SQLException {
        throw notImplemented("setShort");
    }
    /**
     * setString throws too, so a statement with "?" markers cannot be run with values through this
     * class.
     */
    public void setString(int parameterIndex, String x) throws SQLException {
        throw notImplemented("setString");
    }
    public void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal) throws SQLException {
        throw notImplemented("setTime");
    }
    public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
        throw notImplemented("setTime");
    }
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
        throw notImplemented("setTimestamp");
    }
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException {
        throw notImplemented("setTimestamp");
    }
    public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
        throw notImplemented("setURL");
    }
    /**
     * This last setter, for the deprecated unicode stream, throws the same
     * SQLFeatureNotSupportedException as the others.
     */
    public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        throw notImplemented("setUnicodeStream");
    }
}
