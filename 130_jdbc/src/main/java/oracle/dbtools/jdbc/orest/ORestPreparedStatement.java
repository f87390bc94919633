/*
 * Adds the Oracle prepared-statement methods to the driver's prepared statement without supporting
 * any of them. Binding, sending and reading results all run through the inherited code, while each
 * Oracle method overridden here calls LogUtil.log() and then throws an unchecked
 * UnsupportedOperationException. The constructor builds the companion ORestPreparedStatementImpl
 * once the inherited state exists. Because the exception is unchecked, it passes through catch
 * blocks for SQLException and out of methods that declare no exceptions.
 */
package oracle.dbtools.jdbc.orest;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.SQLException;

import oracle.dbtools.jdbc.Connection;
import oracle.dbtools.jdbc.PreparedStatement;
import oracle.dbtools.jdbc.util.LogUtil;
import oracle.dbtools.jdbc.util.RestjdbcResources;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.dcn.DatabaseChangeRegistration;
import oracle.sql.BFILE;
import oracle.sql.CLOB;
import oracle.sql.DATE;
import oracle.sql.NUMBER;
import oracle.sql.TIMESTAMP;

/**
 * Prepared statement of the REST connection that also presents the OraclePreparedStatement
 * interface: its statements and parameters go as the driver's prepared statement sends them, and
 * the Oracle-only members throw UnsupportedOperationException (RESTJDBC_UNSUPPORTED, naming the
 * method and this class).
 */
public class ORestPreparedStatement extends PreparedStatement implements OraclePreparedStatement {
    /**
     * Made from this statement in the constructor and never replaced.
     */
    protected final ORestPreparedStatementImpl impl;

    /**
     * super(conn, sql) runs first, so the statement's text and empty parameter maps exist before
     * impl is given this.
     */
    public ORestPreparedStatement(Connection conn, String sql) {
        super(conn, sql);
        impl = new ORestPreparedStatementImpl(this);
        LogUtil.log();
    }

    @Override
    public void clearDefines() throws SQLException {
        // The name comes from the first frame of a new Exception's stack trace, which is this
        // method. The message therefore says clearDefines without parameter types, unlike the
        // inherited unsupported(), which spells them out.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void closeWithKey(String key) throws SQLException {
        // Throws before anything is closed, so the statement stays open after this call.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public int creationState() {
        // Declares no SQLException, yet the unchecked exception still reaches the caller instead
        // of a state value.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void defineColumnType(int columnIndex, int type) throws SQLException {
        // All four defineColumnType overloads report the same name, defineColumnType, so the
        // message does not tell them apart.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void defineColumnType(int columnIndex, int type, int maxSize) throws SQLException {
        // Same message as the other overloads; maxSize is not looked at.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void defineColumnType(int columnIndex, int type, String typeName) throws SQLException {
        // The typeName is neither checked nor kept.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void defineColumnType(int columnIndex, int type, int maxSize, short form) throws SQLException {
        // The form argument is not looked at either.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void defineColumnTypeBytes(int columnIndex, int type, int maxSize) throws SQLException {
        // The byte and char variants report their own names, defineColumnTypeBytes and
        // defineColumnTypeChars.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void defineColumnTypeChars(int columnIndex, int type, int maxSize) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public int getLobPrefetchSize() throws SQLException {
        // There is no LOB prefetch value to return, so the call throws instead.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setLobPrefetchSize(int size) throws SQLException {
        // The size is neither checked nor stored.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public long getRegisteredQueryId() throws SQLException {
        // Neither a query id nor table names can be read, since change registration is refused as
        // well.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public String[] getRegisteredTableNames() throws SQLException {
        // Throws rather than returning an empty array.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public int getRowPrefetch() {
        // This getter declares no exceptions yet throws. Rows per request follow the inherited
        // fetchSize in generatePost, 25 when it is not positive.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setRowPrefetch(int rows) throws SQLException {
        // The inherited fetchSize, not this method, sets the limit sent with each request.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public boolean isNCHAR(int columnIndex) throws SQLException {
        // The column index is not checked before the call throws.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setDatabaseChangeRegistration(DatabaseChangeRegistration registration) throws SQLException {
        // The registration is not kept, and the statement's requests are unchanged by the call.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setStringAtName(String name, String value) throws SQLException {
        // Name binds stop here before bind is reached, so nothing is stored under the name in
        // data.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setBigDecimalAtName(String name, BigDecimal value) throws SQLException {
        // Like setStringAtName, this throws before any value is stored.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setNullAtName(String name, int sqlType) throws SQLException {
        // Unlike setNull, no VARCHAR2 null is bound under a name.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setCLOBAtName(String name, CLOB value) throws SQLException {
        // An oracle.sql.CLOB given by name is refused; the inherited setClob binds a java.sql.Clob
        // by index.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setBlobAtName(String name, Blob value) throws SQLException {
        // Blobs are refused by name as they are by index.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setObjectAtName(String name, Object value) throws SQLException {
        // Does not go through the type dispatch of the inherited setObject.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setStringForClob(int index, String value) throws SQLException {
        // For CLOB text by index, the inherited setClob(int, Reader) binds it with type CLOB.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setExecuteBatch(int rows) throws SQLException {
        // No batch size is set; rows are sent when the inherited executeBatch is called.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public int sendBatch() throws SQLException {
        // Throws, so rows collected with addBatch stay until executeBatch or clearBatch runs.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setFormOfUse(int index, short form) {
        // Declares no exceptions, yet the unchecked exception still reaches the caller; national
        // text goes through setNString.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setNUMBER(int index, NUMBER value) throws SQLException {
        // Oracle NUMBER values are not converted; setBigDecimal binds type NUMBER.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setTIMESTAMP(int index, TIMESTAMP value) throws SQLException {
        // setTimestamp binds java.sql.Timestamp values with type TIMESTAMP instead.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setDATE(int index, DATE value) throws SQLException {
        // setDate binds java.sql.Date values with type DATE instead.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }

    @Override
    public void setBfile(int index, BFILE value) throws SQLException {
        // BFILE values have no binding here and are refused.
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
    }
}
