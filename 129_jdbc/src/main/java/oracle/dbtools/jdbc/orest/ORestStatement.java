/*
 * Statement for the REST-backed driver that adds the OracleStatement interface to the package's
 * base Statement. Queries go through executeQuery, which sends the SQL via orestExecuteInternal,
 * wraps the HTTP response in an ORestResultSet tied to this statement and its connection, and
 * records it as the current result set before returning it. Every Oracle-specific method here
 * calls LogUtil.log and then throws UnsupportedOperationException with a message naming that
 * method and this class. The constructor also creates an ORestStatementImpl that keeps a
 * back-reference to this statement.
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

import org.apache.http.client.methods.CloseableHttpResponse;

public class ORestStatement extends Statement implements OracleStatement {

	/**
	 * Final and set once in the public constructor; it holds this statement as its
	 * OracleStatement.
	 */
	protected final ORestStatementImpl impl;
	
    private ORestStatement() {
    	super();
        impl = null;
    	LogUtil.log();
        // Always throws IllegalArgumentException, so the only way to build one is with a
        // Connection.
        throw new IllegalArgumentException();// $JL-EXC$
    }
    
    public ORestStatement(Connection conn) {
    	super(conn);
    	LogUtil.log();
        // Hands this to ORestStatementImpl, which keeps it as its OracleStatement reference.
        impl = new ORestStatementImpl(this);
    	LogUtil.log();
    }

	@Override
	public void clearDefines() throws SQLException {
        LogUtil.log();
        // Element 0 of a fresh exception's stack trace is the method that created it, so the
        // message names the method without hard-coding it; getSimpleName reports the runtime
        // class, which may be a subclass.
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void closeWithKey(String key) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public int creationState() {
        LogUtil.log();
        // creationState declares no SQLException, so the unchecked UnsupportedOperationException
        // lets it fail the same way as the other methods; getRowPrefetch relies on this too.
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void defineColumnType(int columnIndex, int type) throws SQLException {
        LogUtil.log();
        // Each defineColumnType overload, like the byte and char variants, produces a message that
        // names only the method, so the overloads are indistinguishable in it.
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void defineColumnType(int columnIndex, int type, int maxSize) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void defineColumnType(int columnIndex, int type, String columnTypeName) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void defineColumnType(int columnIndex, int type, int maxSize, short form) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void defineColumnTypeBytes(int columnIndex, int maxSize, int form) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void defineColumnTypeChars(int columnIndex, int maxSize, int form) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public int getLobPrefetchSize() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public long getRegisteredQueryId() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public String[] getRegisteredTableNames() throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public int getRowPrefetch() {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public boolean isNCHAR(int columnIndex) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setDatabaseChangeRegistration(DatabaseChangeRegistration registration) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setLobPrefetchSize(int size) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setRowPrefetch(int rows) throws SQLException {
        LogUtil.log();
        throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
                new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public ResultSet executeQuery (String sql) throws SQLException {
		// The HTTP response from the inherited orestExecuteInternal is handed whole to the new
		// result set.
		CloseableHttpResponse response = orestExecuteInternal(sql);
		setCurrentResultSet(new ORestResultSet(response,this,getConn())); // ResultSet that will be emitted for REST is ORestResultSet
		// Returns through the getter, so the caller receives the same object stored as the current
		// result set.
		return getCurrentResultSet(); 
	}

}
