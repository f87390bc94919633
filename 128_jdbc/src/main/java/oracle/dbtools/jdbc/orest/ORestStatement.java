/*
 * Adapts the driver's Statement base class to Oracle's OracleStatement interface for a statement
 * that runs over HTTP. A statement needs a Connection to be built; the no-argument constructor
 * logs and then throws. Most Oracle-specific methods log the call through LogUtil and then throw
 * an unchecked UnsupportedOperationException whose text comes from the RESTJDBC_UNSUPPORTED
 * resource, filled with the called method's name and the runtime class name. executeQuery sends
 * the SQL through orestExecuteInternal, wraps the HTTP response in an ORestResultSet and records
 * it as the statement's current result set before returning it.
 */
package oracle.dbtools.jdbc.orest;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.jdbc.Connection;
import oracle.dbtools.jdbc.Statement;
import oracle.dbtools.jdbc.util.LogUtil;
import oracle.dbtools.jdbc.util.RestjdbcResources;
import oracle.jdbc.ErrorSet;
import oracle.jdbc.OracleStatement;
import oracle.jdbc.dcn.DatabaseChangeRegistration;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;

public class ORestStatement extends Statement implements OracleStatement {

    /**
     * Helper bound to this statement; final, so it is assigned once per constructor.
     */
    protected final ORestStatementImpl impl;

	/**
	 * Private and always throwing, so no instance can be made without a Connection.
	 */
	private ORestStatement() {
		impl = null;
        LogUtil.log();
        throw new IllegalArgumentException();
	}

	public ORestStatement(Connection conn) {
		// The base class takes the connection first; executeQuery later reads it back through
		// getConn.
		super(conn);
        LogUtil.log();
        // The helper receives this statement, so it is created only after the base class has been
        // set up with the connection.
        impl = new ORestStatementImpl(this);
        LogUtil.log();
	}



    @Override
    public void clearDefines() throws SQLException {
        LogUtil.log();
        // new Exception().getStackTrace()[0] is the frame of the method that creates the
        // exception, so the message names that method, and getClass().getSimpleName() gives the
        // runtime class. For example, clearDefines on an ORestStatement calls
        // format("RESTJDBC_UNSUPPORTED", "clearDefines", "ORestStatement").
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    @Override
    public void closeWithKey(String arg0) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));

    }

    @Override
    public int creationState() {
        LogUtil.log();
        // This method does not declare SQLException; like its neighbours, it fails with the
        // unchecked UnsupportedOperationException.
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    @Override
    public void defineColumnType(int arg0, int arg1) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    /**
     * Each defineColumnType overload logs and throws in the same way, whatever its arguments.
     */
    @Override
    public void defineColumnType(int arg0, int arg1, int arg2) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    @Override
    public void defineColumnType(int arg0, int arg1, String arg2) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    @Override
    public void defineColumnType(int arg0, int arg1, int arg2, short arg3) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    @Override
    public void defineColumnTypeBytes(int arg0, int arg1, int arg2) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    @Override
    public void defineColumnTypeChars(int arg0, int arg1, int arg2) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    @Override
    public int getLobPrefetchSize() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    @Override
    public long getRegisteredQueryId() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    @Override
    public String getSqlId() throws SQLException {
        // Unlike its neighbours, this returns null without logging or throwing, so callers must
        // handle a null SQL id.
        return null;
    }

    @Override
    public String[] getRegisteredTableNames() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    @Override
    public int getRowPrefetch() {
        LogUtil.log();
        // Even the getter for the row prefetch throws, so code that reads this value cannot assume
        // a default.
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    @Override
    public boolean isNCHAR(int arg0) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    @Override
    public void setDatabaseChangeRegistration(DatabaseChangeRegistration arg0) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    @Override
    public void setLobPrefetchSize(int arg0) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }

    @Override
    public void setRowPrefetch(int arg0) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(
                RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                        new Exception().getStackTrace()[0].getMethodName(),this.getClass().getSimpleName()));
    }


	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
        // The request is made before any state changes, so if orestExecuteInternal throws, the
        // previous current result set stays in place.
        CloseableHttpResponse response = orestExecuteInternal(sql);
        // The new result set is given the HTTP response, this statement and the connection, and it
        // replaces the current result set.
        setCurrentResultSet(new ORestResultSet(response, this, getConn()));
        // Returning through the getter hands callers the same object the statement now tracks.
        return getCurrentResultSet();
    }

    /**
     * The error set is accepted and ignored, with no logging and no exception.
     */
    @Override
    public void continueOnError(ErrorSet errorSet) throws SQLException {
	}

}
