/*
 * Gives Oracle-specific statement calls to a REST-backed JDBC statement, of which only query
 * execution does real work. Every OracleStatement method shown here logs the call through LogUtil
 * and then throws an UnsupportedOperationException. That exception carries a localized message
 * naming the method and the runtime class. executeQuery passes the SQL to orestExecuteInternal,
 * wraps the HTTP response in an ORestResultSet and stores it as the statement's current result
 * set. The public constructor needs a Connection and builds an ORestStatementImpl that points back
 * to this statement.
 */
package oracle.dbtools.jdbc.orest;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.jdbc.Connection;
import oracle.dbtools.jdbc.Statement;
import oracle.dbtools.jdbc.util.LogUtil;
import oracle.dbtools.jdbc.util.RestjdbcResources;
import oracle.jdbc.OracleStatement;
import oracle.jdbc.dcn.DatabaseChangeRegistration;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;

public class ORestStatement extends Statement implements OracleStatement {
    /**
     * Helper built by the public constructor with a back-reference to this statement; it stays
     * null only in the private constructor, which never returns an instance.
     */
    protected final ORestStatementImpl impl;

    /**
     * Always throws IllegalArgumentException, so a statement can only be made through the
     * constructor that takes a Connection.
     */
    private ORestStatement() {
        super();
        impl = null;
        LogUtil.log();
        throw new IllegalArgumentException();
    }

    public ORestStatement(Connection conn){
        super(conn);
        LogUtil.log();
        // Created after super(conn) has run, so the helper receives a statement whose connection
        // is already set.
        impl = new ORestStatementImpl( this );
        LogUtil.log();
    }

    @Override
    public void clearDefines() throws SQLException {
        LogUtil.log();
        // The stack trace of a fresh Exception has the current method at index 0, so the message
        // names this method ("clearDefines") and the runtime class ("ORestStatement", or a
        // subclass name). The same pattern repeats in every unsupported method below. The
        // exception is unchecked and not a SQLException, so a caller's catch of SQLException will
        // not stop it.
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void closeWithKey(String s) throws SQLException {
        LogUtil.log();
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        throw new UnsupportedOperationException(message);
    }

    @Override
    public int creationState() {
        LogUtil.log();
        // This method declares no checked exception, yet it still fails on every call.
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void defineColumnType(int i, int i1) throws SQLException {
        LogUtil.log();
        // Every defineColumnType overload behaves the same way, so column types cannot be defined
        // for this statement whatever arguments are given.
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void defineColumnType(int i, int i1, int i2) throws SQLException {
        LogUtil.log();
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void defineColumnType(int i, int i1, String s) throws SQLException {
        LogUtil.log();
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void defineColumnType(int i, int i1, int i2, short i3) throws SQLException {
        LogUtil.log();
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void defineColumnTypeBytes(int i1, int i2, int i3) throws SQLException {
        LogUtil.log();
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void defineColumnTypeChars(int i1, int i2, int i3) throws SQLException {
        LogUtil.log();
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        throw new UnsupportedOperationException(message);
    }

    @Override
    public int getLobPrefetchSize() throws SQLException {
        LogUtil.log();
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        // LOB prefetch cannot be read or changed: both getLobPrefetchSize and setLobPrefetchSize
        // throw.
        throw new UnsupportedOperationException(message);
    }

    @Override
    public long getRegisteredQueryId() throws SQLException {
        LogUtil.log();
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        // Query registration is not supported, so the registered id, the table names and
        // setDatabaseChangeRegistration all throw.
        throw new UnsupportedOperationException(message);
    }

    @Override
    public String[] getRegisteredTableNames() throws SQLException {
        LogUtil.log();
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        throw new UnsupportedOperationException(message);
    }

    @Override
    public int getRowPrefetch() {
        LogUtil.log();
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        // Row prefetch cannot be read or changed either: getRowPrefetch throws rather than
        // returning a default, and so does setRowPrefetch.
        throw new UnsupportedOperationException(message);
    }

    @Override
    public boolean isNCHAR(int i) throws SQLException {
        LogUtil.log();
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void setDatabaseChangeRegistration(DatabaseChangeRegistration dcn) throws SQLException {
        LogUtil.log();
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void setLobPrefetchSize(int i) throws SQLException {
        LogUtil.log();
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        throw new UnsupportedOperationException(message);
    }

    @Override
    public void setRowPrefetch(int i) throws SQLException {
        LogUtil.log();
        String message = RestjdbcResources.format("RESTJDBC_UNSUPPORTED", (new Exception()).getStackTrace()[0].getMethodName(), this.getClass().getSimpleName());
        throw new UnsupportedOperationException(message);
    }


    @Override
    public ResultSet	executeQuery(String	sql) throws SQLException {
        // The HTTP call is made first; if it throws, the current result set is left as it was.
        CloseableHttpResponse response = orestExecuteInternal(sql);
        // The new result set owns the open HTTP response and keeps references to this statement
        // and its connection.
        setCurrentResultSet(new ORestResultSet(response, this, getConn()));
        // Returns what was just stored, read back through the getter, rather than the local
        // object.
        return getCurrentResultSet();
    }

}
