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
 * Callable statement for the REST-based connection that also presents the OracleCallableStatement
 * interface. Apart from the constructor, the two executeQuery forms and sqlformatter, every method
 * here refuses the call. It throws an UnsupportedOperationException whose message comes from the
 * RESTJDBC_UNSUPPORTED resource, filled with the calling method's name and this class's simple
 * name. Because getSimpleName is taken from the runtime class, a subclass that inherits these
 * stubs reports its own name.
 */
public class ORestCallableStatement extends CallableStatement implements OracleCallableStatement {
	/**
	 * Created once in the constructor and bound to this statement. Being final, it cannot be
	 * replaced or left unset after construction.
	 */
	protected final ORestCallableStatementImpl impl;

	public ORestCallableStatement(Connection conn, String sql) {
		super(conn, sql);
		// Java requires the super call first, so the impl is built only after the base statement
		// exists. It is handed this statement as its owner.
		this.impl = new ORestCallableStatementImpl(this);
		LogUtil.log();
	}

	/**
	 * Parameter metadata in Oracle form is not available. Callers get the refusal rather than null
	 * or an empty metadata object.
	 */
	@Override
	public OracleParameterMetaData OracleGetParameterMetaData() throws SQLException {
		// LogUtil.log runs before the throw, so every call to an unsupported method passes through
		// it once before failing.
		LogUtil.log();
		// Element 0 of a fresh stack trace is the frame that created the Exception, which is this
		// method. getMethodName therefore gives the name of whichever stub runs this line, so the
		// same throw can be copied into every unsupported method unchanged. The Exception is built
		// only to read that name and is never thrown. UnsupportedOperationException is unchecked,
		// so it escapes even though the method declares only SQLException. A caller that catches
		// SQLException alone will not stop it.
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void defineParameterType(int paramIndex, int type, int maxSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void defineParameterTypeBytes(int paramIndex, int type, int maxSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void defineParameterTypeChars(int paramIndex, int type, int maxSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * getExecuteBatch declares no checked exception, so only an unchecked exception can report the
	 * refusal here. setCheckBindTypes, setDisableStmtCaching, setFormOfUse, creationState and
	 * getRowPrefetch are in the same position.
	 */
	@Override
	public int getExecuteBatch() {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * Refused rather than returning null, so code that tests the return set for null sees an
	 * exception instead.
	 */
	@Override
	public ResultSet getReturnResultSet() throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * The three registerReturnParameter overloads build identical messages, because only the
	 * method name goes into the text. Which overload was called cannot be told from the message.
	 * The same holds for every overloaded stub below.
	 */
	@Override
	public void registerReturnParameter(int arg0, int arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void registerReturnParameter(int arg0, int arg1, int arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void registerReturnParameter(int arg0, int arg1, String arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * From here to setUnicodeStreamAtName, the Oracle index setters and the AtName setters are all
	 * refused. A value bound this way never reaches the request sent by executeQuery.
	 */
	@Override
	public void setARRAY(int arg0, ARRAY arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setARRAYAtName(String arg0, ARRAY arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setArrayAtName(String arg0, Array arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setAsciiStreamAtName(String arg0, InputStream arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setAsciiStreamAtName(String arg0, InputStream arg1, int arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setAsciiStreamAtName(String arg0, InputStream arg1, long arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBFILE(int arg0, BFILE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBFILEAtName(String arg0, BFILE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBLOB(int arg0, BLOB arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBLOBAtName(String arg0, BLOB arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	/**
	 * setBfile and setBFILE are separate methods, and both spellings are refused.
	 */
	@Override
	public void setBfile(int arg0, BFILE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBfileAtName(String arg0, BFILE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBigDecimalAtName(String arg0, BigDecimal arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryDouble(int arg0, double arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryDouble(int arg0, BINARY_DOUBLE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryDoubleAtName(String arg0, double arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryDoubleAtName(String arg0, BINARY_DOUBLE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryFloat(int arg0, float arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryFloat(int arg0, BINARY_FLOAT arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryFloatAtName(String arg0, float arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryFloatAtName(String arg0, BINARY_FLOAT arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryStreamAtName(String arg0, InputStream arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryStreamAtName(String arg0, InputStream arg1, int arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBinaryStreamAtName(String arg0, InputStream arg1, long arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}

	@Override
	public void setBlobAtName(String arg0, Blob arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setBlobAtName(String arg0, InputStream arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setBlobAtName(String arg0, InputStream arg1, long arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setBooleanAtName(String arg0, boolean arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setByteAtName(String arg0, byte arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setBytesAtName(String arg0, byte[] arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setBytesForBlob(int arg0, byte[] arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setBytesForBlobAtName(String arg0, byte[] arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCHAR(int arg0, CHAR arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCHARAtName(String arg0, CHAR arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCLOB(int arg0, CLOB arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCLOBAtName(String arg0, CLOB arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCharacterStreamAtName(String arg0, Reader arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCharacterStreamAtName(String arg0, Reader arg1, long arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCheckBindTypes(boolean arg0) {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setClobAtName(String arg0, Clob arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setClobAtName(String arg0, Reader arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setClobAtName(String arg0, Reader arg1, long arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCursor(int arg0, ResultSet arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCursorAtName(String arg0, ResultSet arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCustomDatum(int arg0, CustomDatum arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setCustomDatumAtName(String arg0, CustomDatum arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setDATE(int arg0, DATE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setDATEAtName(String arg0, DATE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setDateAtName(String arg0, Date arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setDateAtName(String arg0, Date arg1, Calendar arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setDisableStmtCaching(boolean arg0) {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setDoubleAtName(String arg0, double arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setFixedCHAR(int arg0, String arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setFixedCHARAtName(String arg0, String arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setFloatAtName(String arg0, float arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setFormOfUse(int arg0, short arg1) {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setINTERVALDS(int arg0, INTERVALDS arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setINTERVALDSAtName(String arg0, INTERVALDS arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setINTERVALYM(int arg0, INTERVALYM arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setINTERVALYMAtName(String arg0, INTERVALYM arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setIntAtName(String arg0, int arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setLongAtName(String arg0, long arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNCharacterStreamAtName(String arg0, Reader arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNCharacterStreamAtName(String arg0, Reader arg1, long arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNClobAtName(String arg0, NClob arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNClobAtName(String arg0, Reader arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNClobAtName(String arg0, Reader arg1, long arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNStringAtName(String arg0, String arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNUMBER(int arg0, NUMBER arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNUMBERAtName(String arg0, NUMBER arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNullAtName(String arg0, int arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setNullAtName(String arg0, int arg1, String arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setOPAQUE(int arg0, OPAQUE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setOPAQUEAtName(String arg0, OPAQUE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setORAData(int arg0, ORAData arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setORADataAtName(String arg0, ORAData arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setObjectAtName(String arg0, Object arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setObjectAtName(String arg0, Object arg1, int arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setObjectAtName(String arg0, Object arg1, int arg2, int arg3) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setOracleObject(int arg0, Datum arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setOracleObjectAtName(String arg0, Datum arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * All six arguments are ignored, because the call fails before any of them is read.
	 */
	@Override
	public void setPlsqlIndexTable(int arg0, Object arg1, int arg2, int arg3, int arg4, int arg5) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setRAW(int arg0, RAW arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setRAWAtName(String arg0, RAW arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setREF(int arg0, REF arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setREFAtName(String arg0, REF arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setROWID(int arg0, ROWID arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setROWIDAtName(String arg0, ROWID arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setRefAtName(String arg0, Ref arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setRefType(int arg0, REF arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setRefTypeAtName(String arg0, REF arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setRowIdAtName(String arg0, RowId arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setSQLXMLAtName(String arg0, SQLXML arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setSTRUCT(int arg0, STRUCT arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setSTRUCTAtName(String arg0, STRUCT arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setShortAtName(String arg0, short arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setStringAtName(String arg0, String arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setStringForClob(int arg0, String arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setStringForClobAtName(String arg0, String arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setStructDescriptor(int arg0, StructDescriptor arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setStructDescriptorAtName(String arg0, StructDescriptor arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTIMESTAMP(int arg0, TIMESTAMP arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTIMESTAMPAtName(String arg0, TIMESTAMP arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTIMESTAMPLTZ(int arg0, TIMESTAMPLTZ arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTIMESTAMPLTZAtName(String arg0, TIMESTAMPLTZ arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTIMESTAMPTZ(int arg0, TIMESTAMPTZ arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTIMESTAMPTZAtName(String arg0, TIMESTAMPTZ arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTimeAtName(String arg0, Time arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTimeAtName(String arg0, Time arg1, Calendar arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTimestampAtName(String arg0, Timestamp arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setTimestampAtName(String arg0, Timestamp arg1, Calendar arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setURLAtName(String arg0, URL arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	@Override
	public void setUnicodeStreamAtName(String arg0, InputStream arg1, int arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void clearDefines() throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void closeWithKey(String arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public int creationState() {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void defineColumnType(int arg0, int arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void defineColumnType(int arg0, int arg1, int arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void defineColumnType(int arg0, int arg1, String arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void defineColumnType(int arg0, int arg1, int arg2, short arg3) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void defineColumnTypeBytes(int arg0, int arg1, int arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void defineColumnTypeChars(int arg0, int arg1, int arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public int getLobPrefetchSize() throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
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
	 * Even a plain setting like the row prefetch is refused rather than reported as a default
	 * value. getLobPrefetchSize above behaves the same way.
	 */
	public int getRowPrefetch() {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public boolean isNCHAR(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * A change registration cannot be attached. getRegisteredQueryId and getRegisteredTableNames
	 * above fail the same way, so there is never a registered query to report.
	 */
	public void setDatabaseChangeRegistration(DatabaseChangeRegistration arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setLobPrefetchSize(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setRowPrefetch(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Reading an out value as an Oracle type, a stream, a cursor or an index table is refused in
	 * every form below, whether by index or by name.
	 */
	public ARRAY getARRAY(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public Object getAnyDataEmbeddedObject(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public InputStream getAsciiStream(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public BFILE getBFILE(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public BLOB getBLOB(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public BFILE getBfile(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public InputStream getBinaryStream(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public InputStream getBinaryStream(String arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public CHAR getCHAR(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public CLOB getCLOB(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public ResultSet getCursor(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public Object getCustomDatum(int arg0, CustomDatumFactory arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public DATE getDATE(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public INTERVALDS getINTERVALDS(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public INTERVALYM getINTERVALYM(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public NUMBER getNUMBER(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public OPAQUE getOPAQUE(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public Object getORAData(int arg0, ORADataFactory arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public Object getObject(int arg0, OracleDataFactory arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public Datum getOracleObject(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public Datum[] getOraclePlsqlIndexTable(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public Object getPlsqlIndexTable(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public Object getPlsqlIndexTable(int arg0, Class arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public RAW getRAW(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public REF getREF(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public ROWID getROWID(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public STRUCT getSTRUCT(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public TIMESTAMP getTIMESTAMP(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public TIMESTAMPLTZ getTIMESTAMPLTZ(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public TIMESTAMPTZ getTIMESTAMPTZ(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public InputStream getUnicodeStream(int arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public InputStream getUnicodeStream(String arg0) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * Registering out parameters with the extra size, scale or name arguments taken by these forms
	 * is refused.
	 */
	public void registerIndexTableOutParameter(int arg0, int arg1, int arg2, int arg3) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void registerOutParameter(int arg0, int arg1, int arg2, int arg3) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void registerOutParameter(String arg0, int arg1, int arg2, int arg3) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void registerOutParameterAtName(String arg0, int arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void registerOutParameterAtName(String arg0, int arg1, int arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void registerOutParameterAtName(String arg0, int arg1, String arg2) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void registerOutParameterBytes(int arg0, int arg1, int arg2, int arg3) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void registerOutParameterChars(int arg0, int arg1, int arg2, int arg3) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public int sendBatch() throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * The name-keyed overloads that follow mirror the index-keyed setters above and are refused
	 * the same way. No binding is stored by either form.
	 */
	public void setARRAY(String arg0, ARRAY arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setArray(String arg0, Array arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setBFILE(String arg0, BFILE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setBLOB(String arg0, BLOB arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setBfile(String arg0, BFILE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setBinaryDouble(String arg0, BINARY_DOUBLE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setBinaryDouble(String arg0, double arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setBinaryFloat(String arg0, BINARY_FLOAT arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setBinaryFloat(String arg0, float arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setBytesForBlob(String arg0, byte[] arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setCHAR(String arg0, CHAR arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setCLOB(String arg0, CLOB arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setCursor(String arg0, ResultSet arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setCustomDatum(String arg0, CustomDatum arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setDATE(String arg0, DATE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	/**
	 * setExecuteBatch and sendBatch are both refused, so the Oracle style of batching cannot be
	 * switched on. getExecuteBatch likewise fails instead of reporting a batch size.
	 */
	public void setExecuteBatch(int batchSize) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setFixedCHAR(String arg0, String arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setINTERVALDS(String arg0, INTERVALDS arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setINTERVALYM(String arg0, INTERVALYM arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setNUMBER(String arg0, NUMBER arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setOPAQUE(String arg0, OPAQUE arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setORAData(String arg0, ORAData arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setOracleObject(String arg0, Datum arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setRAW(String arg0, RAW arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setREF(String arg0, REF arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setROWID(String arg0, ROWID arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setRef(String arg0, Ref arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setRefType(String arg0, REF arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setSTRUCT(String arg0, STRUCT arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setStringForClob(String arg0, String arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setStructDescriptor(String arg0, StructDescriptor arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setTIMESTAMP(String arg0, TIMESTAMP arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setTIMESTAMPLTZ(String arg0, TIMESTAMPLTZ arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setTIMESTAMPTZ(String arg0, TIMESTAMPTZ arg1) throws SQLException {
		LogUtil.log();
		throw new UnsupportedOperationException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED",
				new Exception().getStackTrace()[0].getMethodName(), this.getClass().getSimpleName()));
	}
	public void setUnicodeStream(String arg0, InputStream arg1, int arg2) throws SQLException {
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
		// The HTTP response is not closed here. It is handed to the result set built on the next
		// line, which holds it after this method returns.
		CloseableHttpResponse response = orestExecuteInternal(sqlformatter(sql));
		// The new result set becomes the statement's current one. The value returned is read back
		// through getCurrentResultSet, so the caller gets whatever the statement records as
		// current after this call.
		setCurrentResultSet(new ORestResultSet(response, this, conn));
		return getCurrentResultSet();
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		// This reassigns the parameter, which hides the sql field. The stored statement text is
		// not changed, so a later executeQuery() still uses the field as it was.
		sql = sqlformatter(sql);
		CloseableHttpResponse response = orestExecuteInternal(sql);
		setCurrentResultSet(new ORestResultSet(response, this, conn));
		return getCurrentResultSet();
	}

	// Strips the enclosing braces of an escaped call such as {call ...}
	private String sqlformatter(String sql) {
		// Requires a non-empty string. charAt(0) throws StringIndexOutOfBoundsException on "", and
		// a null sql throws NullPointerException, both before anything is sent. The first and last
		// characters must both be braces, so "{call p(1)}" becomes "call p(1)". Text with a
		// trailing space, such as "{call p(1)} ", or with leading blanks passes through unchanged.
		// Only one outer pair is removed, so "{{x}}" becomes "{x}" and "{}" becomes an empty
		// string. Blanks just inside the braces stay, so "{ call p }" becomes " call p ".
		if((sql.charAt(0) == '{' && (sql.charAt(sql.length()-1)) == '}'))
			sql = sql.substring(1,sql.length()-1);
		return sql;
	}
}
