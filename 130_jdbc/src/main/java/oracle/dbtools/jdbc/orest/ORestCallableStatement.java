/*
 * Provides a callable-statement object that fits the Oracle OracleCallableStatement interface and
 * runs queries through an HTTP exchange, using the Apache HttpClient 5 CloseableHttpResponse type.
 * Real work happens only in the constructor, the two executeQuery forms and their sqlformatter
 * helper. Each executeQuery strips the braces of an escaped call, passes the text to
 * orestExecuteInternal, wraps the returned response in an ORestResultSet and records it as the
 * current result set. Every other method declared here calls LogUtil.log() and then throws
 * UnsupportedOperationException. Its message is built from the method's own name and the runtime
 * class name.
 */
package oracle.dbtools.jdbc.orest;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import oracle.dbtools.jdbc.CallableStatement;
import oracle.dbtools.jdbc.Connection;
import oracle.dbtools.jdbc.util.LogUtil;
import oracle.dbtools.jdbc.util.RestjdbcResources;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleParameterMetaData;
import oracle.jdbc.dcn.DatabaseChangeRegistration;
import oracle.sql.ARRAY;
import oracle.sql.BFILE;
import oracle.sql.BINARY_DOUBLE;
import oracle.sql.BINARY_FLOAT;
import oracle.sql.BLOB;
import oracle.sql.CHAR;
import oracle.sql.CLOB;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.NUMBER;
import oracle.sql.OPAQUE;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.RAW;
import oracle.sql.REF;
import oracle.sql.ROWID;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;

/**
 * Extends the project's CallableStatement, which supplies the sql and conn fields and the
 * current-result-set accessors used at the bottom of the class. Implementing
 * OracleCallableStatement lets the object be passed wherever that Oracle type is expected. Each
 * Oracle-specific method below still rejects the call at run time rather than at compile time.
 */
public class ORestCallableStatement extends CallableStatement implements OracleCallableStatement {
	/**
	 * Companion object created once per statement and never reassigned, since the field is final.
	 * It is built with a back reference to this statement, so the two objects refer to each other
	 * for the statement's whole life. Because it is protected, subclasses in any package can reach
	 * it.
	 */
	protected final ORestCallableStatementImpl impl;

	/**
	 * Builds the statement for one connection and one SQL string. Java requires the superclass
	 * constructor to run first, so impl is still unassigned while that constructor runs. The
	 * companion then receives a reference to an object whose own constructor has not yet returned.
	 */
	public ORestCallableStatement(Connection conn, String sql) {
		super(conn, sql);
		this.impl = new ORestCallableStatementImpl(this);
		// Comes last, after impl exists, so it runs only once both the superclass state and the
		// companion are in place. If the companion's constructor throws, this call is never
		// reached.
		LogUtil.log();
	}

	/**
	 * Every Oracle-specific method from here down follows one pattern: call LogUtil.log(), then
	 * throw UnsupportedOperationException. That exception is unchecked, not a SQLException, so it
	 * passes straight through a caller's catch (SQLException e) block. The declared throws clause
	 * is never exercised by these bodies. For this method, no parameter metadata object is ever
	 * produced.
	 */
	@Override
	public OracleParameterMetaData OracleGetParameterMetaData() throws SQLException {
		// Runs before the message is built and before the throw, so it executes on every call even
		// though the call always fails.
		LogUtil.log();
		// Fills the RESTJDBC_UNSUPPORTED resource with two values. A fresh Exception records the
		// stack at this point, so element 0 is the frame of the method that created it, which
		// gives this method's own name. getClass().getSimpleName() gives the runtime class. On a
		// plain instance the arguments are OracleGetParameterMetaData and ORestCallableStatement;
		// on a subclass instance the second value is the subclass name.
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Column-definition hint for a parameter. paramIndex, type and maxSize are never read, because
	 * the body throws before using them. No index range check is made, so an out-of-range index
	 * fails with the same unsupported message as a valid one.
	 */
	@Override
	public void defineParameterType(int paramIndex, int type, int maxSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Byte-length variant of the same definition call. maxSize is ignored and the call fails
	 * identically, so switching between the byte, char and plain variants changes nothing about
	 * the outcome.
	 */
	@Override
	public void defineParameterTypeBytes(int paramIndex, int type, int maxSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Character-length variant. Like the two before it, it throws before looking at any argument,
	 * including a zero or negative maxSize.
	 */
	@Override
	public void defineParameterTypeChars(int paramIndex, int type, int maxSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Declares no checked exception, yet still throws the unchecked UnsupportedOperationException.
	 * A caller reading the batch value gets an exception instead of a number, and there is no
	 * default batch size to fall back on.
	 */
	@Override
	public int getExecuteBatch() {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Throws instead of returning a result set, so a caller cannot use this method to tell an
	 * empty result from an absent one; the exception is the only outcome.
	 */
	@Override
	public ResultSet getReturnResultSet() throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Three registerReturnParameter overloads, differing only by an optional maxSize or typeName,
	 * all reject the call the same way. The type codes passed in are never validated.
	 */
	@Override
	public void registerReturnParameter(int index, int type) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * The maxSize overload ignores its limit, so a zero or negative size is not reported as such.
	 */
	@Override
	public void registerReturnParameter(int index, int type, int maxSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * The typeName overload does not resolve or check the name, so a null or misspelled type name
	 * fails with the same message.
	 */
	@Override
	public void registerReturnParameter(int index, int type, String typeName) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Index-based and name-based setters for Oracle types start here. None of them records a bind
	 * value before throwing, so inside this class a failed set has no effect beyond the
	 * LogUtil.log() call.
	 */
	@Override
	public void setARRAY(int index, ARRAY value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Named form of the Oracle ARRAY setter. The name is not looked up or matched against the SQL
	 * text, so an unknown name fails with the same message as a known one.
	 */
	@Override
	public void setARRAYAtName(String name, ARRAY value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Takes the standard java.sql.Array rather than the Oracle ARRAY class but has the same
	 * outcome. The parameter name appears nowhere in the message; only the method name does.
	 */
	@Override
	public void setArrayAtName(String name, Array value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Three setAsciiStreamAtName overloads differ by no length, an int length or a long length.
	 * The stream is never read or closed here, so the caller still owns it and must close it after
	 * the exception.
	 */
	@Override
	public void setAsciiStreamAtName(String name, InputStream value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setAsciiStreamAtName(String name, InputStream value, int length) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setAsciiStreamAtName(String name, InputStream value, long length) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * setBFILE and setBfile below are separate interface methods with identical behaviour here.
	 * The BFILE value, including null, is not inspected.
	 */
	@Override
	public void setBFILE(int index, BFILE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBFILEAtName(String name, BFILE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Oracle BLOB setter by index. The index is not checked against the placeholder count, so
	 * index 0 or a negative index produces the unsupported exception rather than an index error.
	 */
	@Override
	public void setBLOB(int index, BLOB value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Named BLOB setter. The name and value are both ignored before the throw.
	 */
	@Override
	public void setBLOBAtName(String name, BLOB value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Lower-case spelling of setBFILE. The method name placed in the message is setBfile, so the
	 * two calls can be told apart in the resulting text.
	 */
	@Override
	public void setBfile(int index, BFILE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBfileAtName(String name, BFILE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * The BigDecimal is not rounded or rescaled before the throw; the value never reaches any
	 * conversion.
	 */
	@Override
	public void setBigDecimalAtName(String name, BigDecimal value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Four setBinaryDouble forms, split between primitive double and BINARY_DOUBLE and between
	 * index and name. Java picks the overload at compile time from the argument's static type, but
	 * every one throws, so the choice has no runtime consequence.
	 */
	@Override
	public void setBinaryDouble(int index, double value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryDouble(int index, BINARY_DOUBLE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryDoubleAtName(String name, double value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryDoubleAtName(String name, BINARY_DOUBLE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * The float family mirrors the double family: primitive float or BINARY_FLOAT, by index or by
	 * name, all rejected. A float NaN or infinity is handled no differently from any other value.
	 */
	@Override
	public void setBinaryFloat(int index, float value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryFloat(int index, BINARY_FLOAT value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryFloatAtName(String name, float value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryFloatAtName(String name, BINARY_FLOAT value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Binary stream setters by name, with no length, an int length or a long length. None of them
	 * reads from the stream, so its position is unchanged when the exception arrives.
	 */
	@Override
	public void setBinaryStreamAtName(String name, InputStream value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryStreamAtName(String name, InputStream value, int length) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryStreamAtName(String name, InputStream value, long length) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Three setBlobAtName forms accept a Blob, an InputStream, or an InputStream with a long
	 * length. The length is never compared with anything, so a zero or negative length is not the
	 * reason for the failure.
	 */
	@Override
	public void setBlobAtName(String name, Blob value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setBlobAtName(String name, InputStream value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setBlobAtName(String name, InputStream value, long length) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Named scalar setters for boolean, byte, double, float, int, long and short all fail, so this
	 * class offers no binding of scalars by name.
	 */
	@Override
	public void setBooleanAtName(String name, boolean value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setByteAtName(String name, byte value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * The byte array is neither copied nor retained; after the exception the caller's array is
	 * untouched.
	 */
	@Override
	public void setBytesAtName(String name, byte[] value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * setBytesForBlob by index and its named twins reject the data; an empty array fails exactly
	 * as a large one does.
	 */
	@Override
	public void setBytesForBlob(int index, byte[] value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setBytesForBlobAtName(String name, byte[] value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * CHAR binding by index, by name and through the String-keyed setCHAR further down all throw.
	 */
	@Override
	public void setCHAR(int index, CHAR value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCHARAtName(String name, CHAR value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * CLOB setters by index and by name. The CLOB object passed in is not freed or otherwise
	 * touched.
	 */
	@Override
	public void setCLOB(int index, CLOB value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCLOBAtName(String name, CLOB value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Character stream setters by name. The Reader stays open and unread, so the caller remains
	 * responsible for it.
	 */
	@Override
	public void setCharacterStreamAtName(String name, Reader value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCharacterStreamAtName(String name, Reader value, long length) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Flag setter with no throws clause. The boolean is discarded and
	 * UnsupportedOperationException is thrown, so bind-type checking cannot be switched on or off
	 * through this object.
	 */
	@Override
	public void setCheckBindTypes(boolean enabled) {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Three setClobAtName overloads (Clob, Reader, Reader with long length) share the same
	 * failure; a Reader argument is left unread.
	 */
	@Override
	public void setClobAtName(String name, Clob value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setClobAtName(String name, Reader value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setClobAtName(String name, Reader value, long length) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Binding a ResultSet as a cursor is rejected by index and by name. The ResultSet passed in is
	 * not closed here.
	 */
	@Override
	public void setCursor(int index, ResultSet value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCursorAtName(String name, ResultSet value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * CustomDatum binders by index and by name. The datum is never asked to convert itself, so its
	 * conversion code does not run.
	 */
	@Override
	public void setCustomDatum(int index, CustomDatum value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCustomDatumAtName(String name, CustomDatum value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Oracle DATE setters by index and by name. No time-zone or calendar conversion happens,
	 * because the value is never read.
	 */
	@Override
	public void setDATE(int index, DATE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setDATEAtName(String name, DATE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Standard java.sql.Date by name, with or without a Calendar. The Calendar is not consulted,
	 * so its zone has no effect on the outcome.
	 */
	@Override
	public void setDateAtName(String name, Date value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setDateAtName(String name, Date value, Calendar calendar) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Another flag setter without a throws clause. A request to disable statement caching fails
	 * with an exception rather than being silently accepted.
	 */
	@Override
	public void setDisableStmtCaching(boolean enabled) {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Named double setter. NaN, infinities and negative zero all reach the same throw.
	 */
	@Override
	public void setDoubleAtName(String name, double value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * setFixedCHAR by index and by name take a plain String. No blank padding or length logic is
	 * applied before the throw.
	 */
	@Override
	public void setFixedCHAR(int index, String value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setFixedCHARAtName(String name, String value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Named float setter, identical in outcome to the double one above.
	 */
	@Override
	public void setFloatAtName(String name, float value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * setFormOfUse has no throws clause and takes a short form code. The code is not
	 * range-checked, and the call fails for every value.
	 */
	@Override
	public void setFormOfUse(int index, short form) {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * INTERVALDS and INTERVALYM setters, each by index and by name: four methods with one outcome.
	 */
	@Override
	public void setINTERVALDS(int index, INTERVALDS value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setINTERVALDSAtName(String name, INTERVALDS value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setINTERVALYM(int index, INTERVALYM value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setINTERVALYMAtName(String name, INTERVALYM value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Named int and long setters. Integer.MIN_VALUE and Long.MAX_VALUE fail the same way as zero,
	 * since nothing is converted.
	 */
	@Override
	public void setIntAtName(String name, int value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setLongAtName(String name, long value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * National-character stream setters by name, with and without a long length. The Reader is
	 * left open.
	 */
	@Override
	public void setNCharacterStreamAtName(String name, Reader value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNCharacterStreamAtName(String name, Reader value, long length) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Three setNClobAtName overloads taking an NClob, a Reader, or a Reader plus length, all
	 * rejected.
	 */
	@Override
	public void setNClobAtName(String name, NClob value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNClobAtName(String name, Reader value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNClobAtName(String name, Reader value, long length) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Never reaches binding, so it makes no distinction between national and ordinary strings. A
	 * null String also throws UnsupportedOperationException rather than binding SQL NULL.
	 */
	@Override
	public void setNStringAtName(String name, String value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Oracle NUMBER by index and by name; the value's precision is never examined.
	 */
	@Override
	public void setNUMBER(int index, NUMBER value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNUMBERAtName(String name, NUMBER value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Named null binding, with only a SQL type code or with a type name as well. This class offers
	 * no way to bind SQL NULL by name.
	 */
	@Override
	public void setNullAtName(String name, int sqlType) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNullAtName(String name, int sqlType, String typeName) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * OPAQUE values by index and by name, rejected without inspection.
	 */
	@Override
	public void setOPAQUE(int index, OPAQUE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setOPAQUEAtName(String name, OPAQUE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * ORAData by index and by name. The object's own conversion routine is never called.
	 */
	@Override
	public void setORAData(int index, ORAData value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setORADataAtName(String name, ORAData value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Three setObjectAtName overloads add an optional target SQL type and scale. Both are ignored,
	 * so no rounding to the given scale takes place.
	 */
	@Override
	public void setObjectAtName(String name, Object value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setObjectAtName(String name, Object value, int targetSqlType) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setObjectAtName(String name, Object value, int targetSqlType, int scale) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Generic Datum setters by index and by name; the Datum's concrete subclass makes no
	 * difference.
	 */
	@Override
	public void setOracleObject(int index, Datum value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setOracleObjectAtName(String name, Datum value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Index-table binder with five numeric parameters describing capacity and element shape. None
	 * is validated: a length greater than maxLength, for instance, is not reported as such, and
	 * the call simply fails as unsupported.
	 */
	@Override
	public void setPlsqlIndexTable(int index, Object values, int maxLength, int length, int elementType, int elementLength) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * RAW by index and by name; the byte content is not read.
	 */
	@Override
	public void setRAW(int index, RAW value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setRAWAtName(String name, RAW value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * REF by index and by name. setRefType and setRefTypeAtName below take the same REF type and
	 * behave identically.
	 */
	@Override
	public void setREF(int index, REF value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setREFAtName(String name, REF value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * ROWID by index and by name, alongside setRowIdAtName further down for the standard RowId
	 * interface.
	 */
	@Override
	public void setROWID(int index, ROWID value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setROWIDAtName(String name, ROWID value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Standard Ref interface by name, rejected before the reference is examined.
	 */
	@Override
	public void setRefAtName(String name, Ref value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setRefType(int index, REF value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setRefTypeAtName(String name, REF value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setRowIdAtName(String name, RowId value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * SQLXML by name. The SQLXML object's content is not read, so it is not consumed.
	 */
	@Override
	public void setSQLXMLAtName(String name, SQLXML value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * STRUCT by index and by name; the structure's attributes are not read.
	 */
	@Override
	public void setSTRUCT(int index, STRUCT value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setSTRUCTAtName(String name, STRUCT value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Named short and String setters. setStringAtName throws the same exception for an empty
	 * string, a null or any other text.
	 */
	@Override
	public void setShortAtName(String name, short value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setStringAtName(String name, String value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * setStringForClob by index and by name. The string length plays no part, so there is no size
	 * threshold here.
	 */
	@Override
	public void setStringForClob(int index, String value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setStringForClobAtName(String name, String value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * StructDescriptor setters by index and by name throw the same way; the descriptor is not
	 * resolved.
	 */
	@Override
	public void setStructDescriptor(int index, StructDescriptor value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setStructDescriptorAtName(String name, StructDescriptor value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Six Oracle timestamp setters (TIMESTAMP, TIMESTAMPLTZ and TIMESTAMPTZ, each by index and by
	 * name) share the same failure.
	 */
	@Override
	public void setTIMESTAMP(int index, TIMESTAMP value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTIMESTAMPAtName(String name, TIMESTAMP value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTIMESTAMPLTZ(int index, TIMESTAMPLTZ value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTIMESTAMPLTZAtName(String name, TIMESTAMPLTZ value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTIMESTAMPTZ(int index, TIMESTAMPTZ value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTIMESTAMPTZAtName(String name, TIMESTAMPTZ value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Standard Time and Timestamp by name, each with an optional Calendar that is never read.
	 */
	@Override
	public void setTimeAtName(String name, Time value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTimeAtName(String name, Time value, Calendar calendar) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTimestampAtName(String name, Timestamp value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTimestampAtName(String name, Timestamp value, Calendar calendar) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * URL by name. The URL is not opened or resolved.
	 */
	@Override
	public void setURLAtName(String name, URL value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Unicode stream by name with an int length. The stream is not read, and its length is not
	 * checked.
	 */
	@Override
	public void setUnicodeStreamAtName(String name, InputStream value, int length) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void clearDefines() throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Throws before doing anything else. Nothing in this body closes the statement, so the
	 * statement has not been closed by this call when the exception arrives.
	 */
	public void closeWithKey(String key) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Declares no checked exception and returns int, but the body has no return path; every call
	 * ends in the exception.
	 */
	public int creationState() {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Four defineColumnType overloads, followed by byte and char variants. Column index, type
	 * code, maxSize, type name and form are all ignored.
	 */
	public void defineColumnType(int columnIndex, int type) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void defineColumnType(int columnIndex, int type, int maxSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void defineColumnType(int columnIndex, int type, String typeName) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void defineColumnType(int columnIndex, int type, int maxSize, short form) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void defineColumnTypeBytes(int columnIndex, int type, int maxSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void defineColumnTypeChars(int columnIndex, int type, int maxSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * LOB prefetch size can be neither read nor set; getLobPrefetchSize has no default value to
	 * report.
	 */
	public int getLobPrefetchSize() throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Query registration identifiers and table names are unavailable. getRegisteredTableNames
	 * throws rather than returning an empty array, so callers must handle the exception rather
	 * than check a length.
	 */
	public long getRegisteredQueryId() throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public String[] getRegisteredTableNames() throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Has no throws clause. Like getExecuteBatch, it gives callers an exception instead of a
	 * number.
	 */
	public int getRowPrefetch() {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * isNCHAR gives no answer, true or false, for any column index.
	 */
	public boolean isNCHAR(int columnIndex) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * A change registration object passed here is not attached to the statement.
	 */
	public void setDatabaseChangeRegistration(DatabaseChangeRegistration registration) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Both prefetch setters reject any value, including zero and negative counts.
	 */
	public void setLobPrefetchSize(int size) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setRowPrefetch(int rows) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Output-parameter getters start here. Each throws before reading any value, so none returns
	 * null for an unset parameter, and the exception appears whether or not the statement has
	 * executed.
	 */
	public ARRAY getARRAY(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * getAnyDataEmbeddedObject by index, rejected like the typed getters.
	 */
	public Object getAnyDataEmbeddedObject(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Stream getters by index or name return no stream object, so there is nothing for the caller
	 * to close after the failure.
	 */
	public InputStream getAsciiStream(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public BFILE getBFILE(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * BLOB, BFILE in both spellings, CHAR and CLOB getters by index all throw.
	 */
	public BLOB getBLOB(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public BFILE getBfile(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * getBinaryStream has an index form and a name form with the same result.
	 */
	public InputStream getBinaryStream(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public InputStream getBinaryStream(String name) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public CHAR getCHAR(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public CLOB getCLOB(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * getCursor returns no ResultSet, so calling it never creates a second current result set.
	 */
	public ResultSet getCursor(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * The factory argument is never invoked, so no object is built from it.
	 */
	public Object getCustomDatum(int index, CustomDatumFactory factory) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * DATE and both interval types by index, each rejected before any value is read.
	 */
	public DATE getDATE(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public INTERVALDS getINTERVALDS(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public INTERVALYM getINTERVALYM(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public NUMBER getNUMBER(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public OPAQUE getOPAQUE(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Factory-based getters for ORAData and OracleDataFactory. Neither factory is called.
	 */
	public Object getORAData(int index, ORADataFactory factory) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public Object getObject(int index, OracleDataFactory factory) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Generic Datum getter by index, with no conversion attempted.
	 */
	public Datum getOracleObject(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Three index-table getters return Datum[] or Object, one of them taking a target Class. The
	 * Class argument is not inspected, so any class, including null, leads to the same exception.
	 */
	public Datum[] getOraclePlsqlIndexTable(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public Object getPlsqlIndexTable(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public Object getPlsqlIndexTable(int index, Class type) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * RAW, REF, ROWID and STRUCT getters by index.
	 */
	public RAW getRAW(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public REF getREF(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public ROWID getROWID(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public STRUCT getSTRUCT(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Timestamp getters in all three Oracle forms.
	 */
	public TIMESTAMP getTIMESTAMP(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public TIMESTAMPLTZ getTIMESTAMPLTZ(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public TIMESTAMPTZ getTIMESTAMPTZ(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Unicode stream getters by index and by name.
	 */
	public InputStream getUnicodeStream(int index) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public InputStream getUnicodeStream(String name) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Index-table out-parameter registration. maxLength, elementType and elementLength are not
	 * checked.
	 */
	public void registerIndexTableOutParameter(int index, int maxLength, int elementType, int elementLength) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * The four-argument registerOutParameter forms with scale and maxSize, by index and by name,
	 * both throw.
	 */
	public void registerOutParameter(int index, int sqlType, int scale, int maxSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void registerOutParameter(String name, int sqlType, int scale, int maxSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * registerOutParameterAtName with a type, a type plus scale, or a type plus type name. No
	 * registration is stored by any of them.
	 */
	public void registerOutParameterAtName(String name, int sqlType) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void registerOutParameterAtName(String name, int sqlType, int scale) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void registerOutParameterAtName(String name, int sqlType, String typeName) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Byte and char length variants of out-parameter registration, both rejected.
	 */
	public void registerOutParameterBytes(int index, int sqlType, int scale, int maxSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void registerOutParameterChars(int index, int sqlType, int scale, int maxSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Returns no count, and no rows are sent by this method.
	 */
	public int sendBatch() throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Name-keyed overloads of the Oracle setters follow, taking a String where the earlier ones
	 * took an int index. Java chooses between setARRAY(int, ARRAY) and setARRAY(String, ARRAY)
	 * from the first argument's static type, and both end in a throw.
	 */
	public void setARRAY(String name, ARRAY value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * setArray by name with the standard Array interface.
	 */
	public void setArray(String name, Array value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setBFILE(String name, BFILE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setBLOB(String name, BLOB value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setBfile(String name, BFILE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Name-keyed binary double and float setters, in wrapper and primitive forms.
	 */
	public void setBinaryDouble(String name, BINARY_DOUBLE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setBinaryDouble(String name, double value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setBinaryFloat(String name, BINARY_FLOAT value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setBinaryFloat(String name, float value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * setBytesForBlob by name; the array is left as passed.
	 */
	public void setBytesForBlob(String name, byte[] value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Name-keyed CHAR and CLOB setters.
	 */
	public void setCHAR(String name, CHAR value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setCLOB(String name, CLOB value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Name-keyed cursor setter. The ResultSet argument is left open.
	 */
	public void setCursor(String name, ResultSet value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setCustomDatum(String name, CustomDatum value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Name-keyed DATE setter; no date conversion takes place.
	 */
	public void setDATE(String name, DATE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Cannot change the batch size. Since getExecuteBatch also throws, the batch setting can be
	 * neither read nor written.
	 */
	public void setExecuteBatch(int batchSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Name-keyed fixed CHAR, with no padding applied.
	 */
	public void setFixedCHAR(String name, String value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Name-keyed interval setters.
	 */
	public void setINTERVALDS(String name, INTERVALDS value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setINTERVALYM(String name, INTERVALYM value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Name-keyed NUMBER, OPAQUE, ORAData and Datum setters.
	 */
	public void setNUMBER(String name, NUMBER value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setOPAQUE(String name, OPAQUE value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setORAData(String name, ORAData value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setOracleObject(String name, Datum value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Name-keyed RAW, REF, ROWID, Ref and REF-type setters.
	 */
	public void setRAW(String name, RAW value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setREF(String name, REF value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setROWID(String name, ROWID value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setRef(String name, Ref value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setRefType(String name, REF value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Name-keyed STRUCT, String-for-CLOB and StructDescriptor setters.
	 */
	public void setSTRUCT(String name, STRUCT value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setStringForClob(String name, String value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setStructDescriptor(String name, StructDescriptor value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Name-keyed timestamp setters in the three Oracle forms.
	 */
	public void setTIMESTAMP(String name, TIMESTAMP value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setTIMESTAMPLTZ(String name, TIMESTAMPLTZ value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setTIMESTAMPTZ(String name, TIMESTAMPTZ value) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Last of the unsupported methods: a name-keyed unicode stream with an int length. The stream
	 * is left unread.
	 */
	public void setUnicodeStream(String name, InputStream value, int length) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * This form sends the stored sql field after passing it through sqlformatter, so the braces of
	 * an escaped call are removed here as in executeQuery(String).
	 */
	@Override
	public ResultSet executeQuery() throws SQLException {
		// Reads the inherited sql field. The field itself is not changed, because sqlformatter
		// returns a new string when it strips braces. For example, a statement holding {call p(1)}
		// sends call p(1) to orestExecuteInternal. A null field makes sql.charAt throw
		// NullPointerException before any request is made.
		CloseableHttpResponse response = orestExecuteInternal(sqlformatter(sql));
		// The HTTP response goes straight into a new ORestResultSet, together with this statement
		// and the connection. setCurrentResultSet then makes it the current one in place of any
		// earlier result set.
		setCurrentResultSet(new ORestResultSet(response, this, conn));
		// Returns through the getter rather than the local object, so the caller receives what the
		// superclass now records as current.
		return getCurrentResultSet();
	}

	/**
	 * Takes the SQL text per call instead of reading the stored field, and leaves the stored sql
	 * field as it was.
	 */
	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		// Reassigns the parameter, which shadows the field of the same name. Only this call's copy
		// is stripped, so the statement's own sql stays intact for a later executeQuery().
		sql = sqlformatter(sql);
		// Sends the request with the stripped text. If orestExecuteInternal throws,
		// setCurrentResultSet is never reached, so a failed call leaves the previous current
		// result set in place.
		CloseableHttpResponse response = orestExecuteInternal(sql);
		// Same wrapping as the no-argument form, so both paths produce an ORestResultSet tied to
		// this statement and conn.
		setCurrentResultSet(new ORestResultSet(response, this, conn));
		return getCurrentResultSet();
	}

	// Strips the enclosing braces of an escaped call such as {call ...}
	private String sqlformatter(String sql) {
		// Both ends must be braces for anything to change: {call p(?)} becomes call p(?), and {}
		// becomes the empty string. A string with a leading space or a trailing semicolon is
		// returned unchanged, because only the first and last characters are tested; a lone {
		// fails the closing test. Inner braces are never touched. The string must be non-empty,
		// since charAt(0) throws StringIndexOutOfBoundsException on an empty one.
		if((sql.charAt(0) == '{' && (sql.charAt(sql.length()-1)) == '}'))
			sql = sql.substring(1,sql.length()-1);
		// Returns either the stripped copy or the original reference unchanged. Whitespace just
		// inside the braces, as in { call p }, is kept.
		return sql;
	}
}
