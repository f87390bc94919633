/*
 * Extends the prepared statement with the callable-statement interface by recording and routing
 * values rather than reading results. Each registerOutParameter form runs ensureOpen and then
 * stores only the SQL type in outTypes, under an Integer key for an index or a String key for a
 * name. The named set methods pass each value to the inherited bind with a database type name
 * picked from the Java type. The OUT-value getters, wasNull, and the stream, LOB, byte-array, URL,
 * RowId and SQLXML setters all throw an exception built by one helper that names the method and
 * class.
 */
package oracle.dbtools.jdbc;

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
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.jdbc.util.RestJdbcUnsupportedException;
import oracle.dbtools.jdbc.util.RestjdbcResources;

/**
 * A call (a PL/SQL block or procedure) over the REST-enabled SQL service: its parameters take
 * values by index or by name as a prepared statement's do, and its OUT parameters are registered
 * by their SQL type; the service gives no OUT values back, so reading them is not supported.
 */
public class CallableStatement extends PreparedStatement implements java.sql.CallableStatement {
	/**
	 * The SQL types of the registered OUT parameters, by index or name.
	 */
	protected Map<Object, Integer> outTypes = new HashMap<Object, Integer>();

	/**
	 * Keeps no SQL of its own: the connection and call text go to the prepared-statement
	 * constructor, and outTypes starts empty, so no parameter counts as registered until a
	 * registerOutParameter call.
	 */
	public CallableStatement(Connection conn, String sql) {
		super(conn, sql);
	}

	/**
	 * Hands out the map itself, not a copy, so entries a caller adds or removes change what this
	 * statement holds. An index and a name are separate keys, so registering index 1 and name "1"
	 * gives two entries.
	 */
	public Map<Object, Integer> getOutTypes() {
		return outTypes;
	}

	/**
	 * Builds the exception rather than throwing it, so each unsupported method writes throw
	 * unsupported(...) and still satisfies the compiler for non-void returns. The message comes
	 * from the RESTJDBC_UNSUPPORTED resource with the given signature and the runtime simple class
	 * name, so a subclass is named as itself.
	 */
	private RestJdbcUnsupportedException unsupported(String method) {
		return new RestJdbcUnsupportedException(RestjdbcResources.format("RESTJDBC_UNSUPPORTED", method, getClass().getSimpleName()));
	}

	/**
	 * Records sqlType under the boxed index. A second registration of the same index replaces the
	 * first: registering 2 as VARCHAR and then as NUMERIC leaves only NUMERIC for key 2.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		// The open check runs before the map is touched, so a call it rejects records nothing.
		ensureOpen();
		outTypes.put(parameterIndex, sqlType);
	}

	/**
	 * The scale is not stored, so this entry is identical to the two-argument form's, and the two
	 * overloads for one index overwrite each other.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		ensureOpen();
		outTypes.put(parameterIndex, sqlType);
	}

	/**
	 * wasNull and each get method by index throw, with the exact signature in the message (for
	 * example getString(int)), so a log shows which overload was called.
	 */
	@Override
	public boolean wasNull() throws SQLException { throw unsupported("wasNull()"); }
	@Override
	public String getString(int parameterIndex) throws SQLException { throw unsupported("getString(int)"); }
	@Override
	public boolean getBoolean(int parameterIndex) throws SQLException { throw unsupported("getBoolean(int)"); }
	@Override
	public byte getByte(int parameterIndex) throws SQLException { throw unsupported("getByte(int)"); }
	@Override
	public short getShort(int parameterIndex) throws SQLException { throw unsupported("getShort(int)"); }
	@Override
	public int getInt(int parameterIndex) throws SQLException { throw unsupported("getInt(int)"); }
	@Override
	public long getLong(int parameterIndex) throws SQLException { throw unsupported("getLong(int)"); }
	@Override
	public float getFloat(int parameterIndex) throws SQLException { throw unsupported("getFloat(int)"); }
	@Override
	public double getDouble(int parameterIndex) throws SQLException { throw unsupported("getDouble(int)"); }
	@Override
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException { throw unsupported("getBigDecimal(int, int)"); }
	@Override
	public byte[] getBytes(int parameterIndex) throws SQLException { throw unsupported("getBytes(int)"); }
	@Override
	public Date getDate(int parameterIndex) throws SQLException { throw unsupported("getDate(int)"); }
	@Override
	public Time getTime(int parameterIndex) throws SQLException { throw unsupported("getTime(int)"); }
	@Override
	public Timestamp getTimestamp(int parameterIndex) throws SQLException { throw unsupported("getTimestamp(int)"); }
	@Override
	public Object getObject(int parameterIndex) throws SQLException { throw unsupported("getObject(int)"); }
	@Override
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException { throw unsupported("getBigDecimal(int)"); }

	/**
	 * The type map is never consulted; the call fails before it is read, so a null map raises the
	 * same exception.
	 */
	@Override
	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
		throw unsupported("getObject(int, Map<String, Class<?>>)");
	}

	@Override
	public Ref getRef(int parameterIndex) throws SQLException { throw unsupported("getRef(int)"); }
	@Override
	public Blob getBlob(int parameterIndex) throws SQLException { throw unsupported("getBlob(int)"); }
	@Override
	public Clob getClob(int parameterIndex) throws SQLException { throw unsupported("getClob(int)"); }
	@Override
	public Array getArray(int parameterIndex) throws SQLException { throw unsupported("getArray(int)"); }
	@Override
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException { throw unsupported("getDate(int, Calendar)"); }
	@Override
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException { throw unsupported("getTime(int, Calendar)"); }
	@Override
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { throw unsupported("getTimestamp(int, Calendar)"); }

	/**
	 * The user-defined or REF type name is dropped; the entry keeps only sqlType under the index
	 * key.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
		ensureOpen();
		outTypes.put(parameterIndex, sqlType);
	}

	/**
	 * Name-keyed registrations use the String exactly as given, so "P_OUT" and "p_out" become
	 * separate entries.
	 */
	@Override
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		ensureOpen();
		outTypes.put(parameterName, sqlType);
	}

	/**
	 * As with the index form, scale is dropped and only the type is stored under the name.
	 */
	@Override
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		ensureOpen();
		outTypes.put(parameterName, sqlType);
	}

	/**
	 * typeName is dropped here too, so all three name overloads write the same kind of entry.
	 */
	@Override
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		ensureOpen();
		outTypes.put(parameterName, sqlType);
	}

	/**
	 * getURL throws, and so does setURL below, so URL values can be neither bound by name nor
	 * read.
	 */
	@Override
	public URL getURL(int parameterIndex) throws SQLException { throw unsupported("getURL(int)"); }
	@Override
	public void setURL(String parameterName, URL val) throws SQLException { throw unsupported("setURL(String, URL)"); }
	/**
	 * sqlType is not used: a null set through this overload is bound as VARCHAR2 whatever type was
	 * asked for. The three-argument form below lets the caller choose the bind type.
	 */
	@Override
	public void setNull(String parameterName, int sqlType) throws SQLException { bind(parameterName, "VARCHAR2", null); }
	/**
	 * Each named setter passes its value to bind with a fixed database type name chosen by its
	 * Java type. Integral types and BigDecimal bind as NUMBER, float as BINARY_FLOAT, double as
	 * BINARY_DOUBLE and boolean as BOOLEAN; primitives are boxed on the call.
	 */
	@Override
	public void setBoolean(String parameterName, boolean x) throws SQLException { bind(parameterName, "BOOLEAN", x); }
	@Override
	public void setByte(String parameterName, byte x) throws SQLException { bind(parameterName, "NUMBER", x); }
	@Override
	public void setShort(String parameterName, short x) throws SQLException { bind(parameterName, "NUMBER", x); }
	@Override
	public void setInt(String parameterName, int x) throws SQLException { bind(parameterName, "NUMBER", x); }
	@Override
	public void setLong(String parameterName, long x) throws SQLException { bind(parameterName, "NUMBER", x); }
	@Override
	public void setFloat(String parameterName, float x) throws SQLException { bind(parameterName, "BINARY_FLOAT", x); }
	@Override
	public void setDouble(String parameterName, double x) throws SQLException { bind(parameterName, "BINARY_DOUBLE", x); }
	@Override
	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { bind(parameterName, "NUMBER", x); }
	@Override
	public void setString(String parameterName, String x) throws SQLException { bind(parameterName, "VARCHAR2", x); }
	@Override
	public void setBytes(String parameterName, byte[] x) throws SQLException { throw unsupported("setBytes(String, byte[])"); }
	/**
	 * Dates bind as DATE, while a Time binds as TIMESTAMP, the same type setTimestamp uses.
	 */
	@Override
	public void setDate(String parameterName, Date x) throws SQLException { bind(parameterName, "DATE", x); }
	@Override
	public void setTime(String parameterName, Time x) throws SQLException { bind(parameterName, "TIMESTAMP", x); }
	@Override
	public void setTimestamp(String parameterName, Timestamp x) throws SQLException { bind(parameterName, "TIMESTAMP", x); }

	/**
	 * Stream-fed values are rejected without the stream being read, so the stream is left
	 * untouched and open for the caller.
	 */
	@Override
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
		throw unsupported("setAsciiStream(String, InputStream, int)");
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
		throw unsupported("setBinaryStream(String, InputStream, int)");
	}

	/**
	 * Target type and scale are ignored. A non-null object binds as the text of toString() with
	 * type VARCHAR2, so setObject("n", 42, Types.INTEGER, 0) binds "42"; null binds a null
	 * VARCHAR2.
	 */
	@Override
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
		bind(parameterName, "VARCHAR2", x == null ? null : x.toString());
	}

	/**
	 * Same string conversion as the four-argument form, with the target type unused.
	 */
	@Override
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		bind(parameterName, "VARCHAR2", x == null ? null : x.toString());
	}

	@Override
	public void setObject(String parameterName, Object x) throws SQLException {
		bind(parameterName, "VARCHAR2", x == null ? null : x.toString());
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
		throw unsupported("setCharacterStream(String, Reader, int)");
	}

	/**
	 * With both a date and a calendar, the millisecond value is passed with the calendar to
	 * inDefaultZone, and a new Date is built from the result. If either is null, x is bound
	 * unchanged, so a null date binds null and a missing calendar skips the conversion.
	 */
	@Override
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { bind(parameterName, "DATE", x == null || cal == null ? x : new Date(inDefaultZone(x.getTime(), cal))); }
	/**
	 * Same rule for Time: when both values are present, a converted Time is bound as TIMESTAMP;
	 * otherwise x is bound as is.
	 */
	@Override
	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { bind(parameterName, "TIMESTAMP", x == null || cal == null ? x : new Time(inDefaultZone(x.getTime(), cal))); }
	/**
	 * Unlike the two methods above, the Timestamp and calendar go straight to inDefaultZone with
	 * no null test here, so the null cases are left to that overload.
	 */
	@Override
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { bind(parameterName, "TIMESTAMP", inDefaultZone(x, cal)); }
	/**
	 * typeName picks the bind type for the null, so typeName "NUMBER" binds a null NUMBER. A null
	 * typeName falls back to VARCHAR2, as in the two-argument setNull.
	 */
	@Override
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { bind(parameterName, typeName == null ? "VARCHAR2" : typeName, null); }
	/**
	 * Getters by name throw like those by index; each message carries the String overload's
	 * signature.
	 */
	@Override
	public String getString(String parameterName) throws SQLException { throw unsupported("getString(String)"); }
	@Override
	public boolean getBoolean(String parameterName) throws SQLException { throw unsupported("getBoolean(String)"); }
	@Override
	public byte getByte(String parameterName) throws SQLException { throw unsupported("getByte(String)"); }
	@Override
	public short getShort(String parameterName) throws SQLException { throw unsupported("getShort(String)"); }
	@Override
	public int getInt(String parameterName) throws SQLException { throw unsupported("getInt(String)"); }
	@Override
	public long getLong(String parameterName) throws SQLException { throw unsupported("getLong(String)"); }
	@Override
	public float getFloat(String parameterName) throws SQLException { throw unsupported("getFloat(String)"); }
	@Override
	public double getDouble(String parameterName) throws SQLException { throw unsupported("getDouble(String)"); }
	@Override
	public byte[] getBytes(String parameterName) throws SQLException { throw unsupported("getBytes(String)"); }
	@Override
	public Date getDate(String parameterName) throws SQLException { throw unsupported("getDate(String)"); }
	@Override
	public Time getTime(String parameterName) throws SQLException { throw unsupported("getTime(String)"); }
	@Override
	public Timestamp getTimestamp(String parameterName) throws SQLException { throw unsupported("getTimestamp(String)"); }
	@Override
	public Object getObject(String parameterName) throws SQLException { throw unsupported("getObject(String)"); }
	@Override
	public BigDecimal getBigDecimal(String parameterName) throws SQLException { throw unsupported("getBigDecimal(String)"); }

	@Override
	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
		throw unsupported("getObject(String, Map<String, Class<?>>)");
	}

	@Override
	public Ref getRef(String parameterName) throws SQLException { throw unsupported("getRef(String)"); }
	@Override
	public Blob getBlob(String parameterName) throws SQLException { throw unsupported("getBlob(String)"); }
	@Override
	public Clob getClob(String parameterName) throws SQLException { throw unsupported("getClob(String)"); }
	@Override
	public Array getArray(String parameterName) throws SQLException { throw unsupported("getArray(String)"); }
	@Override
	public Date getDate(String parameterName, Calendar cal) throws SQLException { throw unsupported("getDate(String, Calendar)"); }
	@Override
	public Time getTime(String parameterName, Calendar cal) throws SQLException { throw unsupported("getTime(String, Calendar)"); }
	@Override
	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { throw unsupported("getTimestamp(String, Calendar)"); }
	@Override
	public URL getURL(String parameterName) throws SQLException { throw unsupported("getURL(String)"); }
	@Override
	public RowId getRowId(int parameterIndex) throws SQLException { throw unsupported("getRowId(int)"); }
	@Override
	public RowId getRowId(String parameterName) throws SQLException { throw unsupported("getRowId(String)"); }
	@Override
	public void setRowId(String parameterName, RowId x) throws SQLException { throw unsupported("setRowId(String, RowId)"); }
	/**
	 * National-character strings bind as NVARCHAR2, where setString uses VARCHAR2.
	 */
	@Override
	public void setNString(String parameterName, String value) throws SQLException { bind(parameterName, "NVARCHAR2", value); }

	@Override
	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
		throw unsupported("setNCharacterStream(String, Reader, long)");
	}

	/**
	 * LOB setters by name throw whether they are given a LOB object or a reader or stream, with or
	 * without a length.
	 */
	@Override
	public void setNClob(String parameterName, NClob value) throws SQLException { throw unsupported("setNClob(String, NClob)"); }
	@Override
	public void setClob(String parameterName, Reader reader, long length) throws SQLException { throw unsupported("setClob(String, Reader, long)"); }
	@Override
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { throw unsupported("setBlob(String, InputStream, long)"); }
	@Override
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException { throw unsupported("setNClob(String, Reader, long)"); }
	@Override
	public NClob getNClob(int parameterIndex) throws SQLException { throw unsupported("getNClob(int)"); }
	@Override
	public NClob getNClob(String parameterName) throws SQLException { throw unsupported("getNClob(String)"); }
	@Override
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { throw unsupported("setSQLXML(String, SQLXML)"); }
	@Override
	public SQLXML getSQLXML(int parameterIndex) throws SQLException { throw unsupported("getSQLXML(int)"); }
	@Override
	public SQLXML getSQLXML(String parameterName) throws SQLException { throw unsupported("getSQLXML(String)"); }
	@Override
	public String getNString(int parameterIndex) throws SQLException { throw unsupported("getNString(int)"); }
	@Override
	public String getNString(String parameterName) throws SQLException { throw unsupported("getNString(String)"); }
	@Override
	public Reader getNCharacterStream(int parameterIndex) throws SQLException { throw unsupported("getNCharacterStream(int)"); }
	@Override
	public Reader getNCharacterStream(String parameterName) throws SQLException { throw unsupported("getNCharacterStream(String)"); }
	@Override
	public Reader getCharacterStream(int parameterIndex) throws SQLException { throw unsupported("getCharacterStream(int)"); }
	@Override
	public Reader getCharacterStream(String parameterName) throws SQLException { throw unsupported("getCharacterStream(String)"); }
	@Override
	public void setBlob(String parameterName, Blob x) throws SQLException { throw unsupported("setBlob(String, Blob)"); }
	@Override
	public void setClob(String parameterName, Clob x) throws SQLException { throw unsupported("setClob(String, Clob)"); }

	@Override
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
		throw unsupported("setAsciiStream(String, InputStream, long)");
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
		throw unsupported("setBinaryStream(String, InputStream, long)");
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		throw unsupported("setCharacterStream(String, Reader, long)");
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException { throw unsupported("setAsciiStream(String, InputStream)"); }
	@Override
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException { throw unsupported("setBinaryStream(String, InputStream)"); }
	@Override
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException { throw unsupported("setCharacterStream(String, Reader)"); }
	@Override
	public void setNCharacterStream(String parameterName, Reader value) throws SQLException { throw unsupported("setNCharacterStream(String, Reader)"); }
	@Override
	public void setClob(String parameterName, Reader reader) throws SQLException { throw unsupported("setClob(String, Reader)"); }
	@Override
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException { throw unsupported("setBlob(String, InputStream)"); }
	@Override
	public void setNClob(String parameterName, Reader reader) throws SQLException { throw unsupported("setNClob(String, Reader)"); }
	/**
	 * The typed getObject overloads throw as well, so no method in this class returns an OUT
	 * value.
	 */
	@Override
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { throw unsupported("getObject(int, Class<T>)"); }
	@Override
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException { throw unsupported("getObject(String, Class<T>)"); }
}
