/*
 * Gives result sets a base that implements ResultSet directly and makes every cursor move, column
 * read, row update and setting call fail at once with a SQLFeatureNotSupportedException from a
 * shared helper. A concrete subclass overrides just what it serves. Only isWrapperFor and unwrap
 * do real work, and both test whether this object is an instance of the requested interface. No
 * fields are kept, so the failing methods behave the same in any order and for any column index or
 * label, null included.
 */
package oracle.dbtools.raptor.onsd.jdbc.abstractdef;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * The JDBC result set methods the NoSQL store's results do not serve: each reports that it is not implemented.
 */
public abstract class AbstractResultSet implements ResultSet {

    /**
     * Uses the same pattern as the statement base: the exception is returned, not thrown, so
     * callers write throw notImplemented(...) and non-void methods need no placeholder return. The
     * name given becomes the message text, so getString(1) and getString("A") both report Not
     * implemented: getString, and overloads cannot be told apart from the message.
     */
    protected static SQLException notImplemented(String what) {
        return new SQLFeatureNotSupportedException("Not implemented: " + what);
    }

    /**
     * The cursor positioning methods all fail: absolute, afterLast, beforeFirst, first, last,
     * previous, relative and the is... tests further down. Without overrides the result set can
     * neither report nor change its position, and absolute(0) or relative(-1) fail the same way as
     * any other argument.
     */
    public boolean absolute(int row) throws SQLException {
        throw notImplemented("absolute");
    }
    public void afterLast() throws SQLException {
        throw notImplemented("afterLast");
    }
    public void beforeFirst() throws SQLException {
        throw notImplemented("beforeFirst");
    }
    /**
     * cancelRowUpdates, deleteRow, insertRow, refreshRow and updateRow fail here along with every
     * update method, so no row change can be made through this base.
     */
    public void cancelRowUpdates() throws SQLException {
        throw notImplemented("cancelRowUpdates");
    }
    /**
     * clearWarnings and getWarnings fail instead of returning quietly or giving null, so a caller
     * that polls warnings after each read must catch the exception.
     */
    public void clearWarnings() throws SQLException {
        throw notImplemented("clearWarnings");
    }
    /**
     * close fails too. ResultSet is AutoCloseable, so a subclass that keeps this method throws
     * when a try-with-resources block ends. If the block body had already thrown, this exception
     * is added to that one as suppressed instead of replacing it.
     */
    public void close() throws SQLException {
        throw notImplemented("close");
    }
    public void deleteRow() throws SQLException {
        throw notImplemented("deleteRow");
    }
    /**
     * findColumn fails, so there is no lookup from a column label to its index, and none of the
     * label-based getters below can fall back on it.
     */
    public int findColumn(String columnLabel) throws SQLException {
        throw notImplemented("findColumn");
    }
    public boolean first() throws SQLException {
        throw notImplemented("first");
    }
    /**
     * Each getter comes in an int columnIndex form and a String columnLabel form, and both fail
     * without checking the argument. Column 0, a column past the end or a null label gives this
     * same exception rather than an invalid-column error.
     */
    public Array getArray(int columnIndex) throws SQLException {
        throw notImplemented("getArray");
    }
    public Array getArray(String columnLabel) throws SQLException {
        throw notImplemented("getArray");
    }
    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        throw notImplemented("getAsciiStream");
    }
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        throw notImplemented("getAsciiStream");
    }
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    /**
     * The forms with a scale argument are deprecated in the JDBC interface. The scale is ignored,
     * and they fail with the same message as the other getBigDecimal forms.
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        throw notImplemented("getBinaryStream");
    }
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        throw notImplemented("getBinaryStream");
    }
    public Blob getBlob(String columnLabel) throws SQLException {
        throw notImplemented("getBlob");
    }
    public Blob getBlob(int columnIndex) throws SQLException {
        throw notImplemented("getBlob");
    }
    public boolean getBoolean(String columnLabel) throws SQLException {
        throw notImplemented("getBoolean");
    }
    public boolean getBoolean(int columnIndex) throws SQLException {
        throw notImplemented("getBoolean");
    }
    public byte getByte(String columnLabel) throws SQLException {
        throw notImplemented("getByte");
    }
    public byte getByte(int columnIndex) throws SQLException {
        throw notImplemented("getByte");
    }
    public byte[] getBytes(String columnLabel) throws SQLException {
        throw notImplemented("getBytes");
    }
    public byte[] getBytes(int columnIndex) throws SQLException {
        throw notImplemented("getBytes");
    }
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        throw notImplemented("getCharacterStream");
    }
    public Reader getCharacterStream(String columnLabel) throws SQLException {
        throw notImplemented("getCharacterStream");
    }
    public Clob getClob(int columnIndex) throws SQLException {
        throw notImplemented("getClob");
    }
    public Clob getClob(String columnLabel) throws SQLException {
        throw notImplemented("getClob");
    }
    /**
     * getConcurrency, getType and getHoldability are meant to report ResultSet constants such as
     * CONCUR_READ_ONLY. Here no constant is returned, so a caller cannot learn these properties
     * from this base.
     */
    public int getConcurrency() throws SQLException {
        throw notImplemented("getConcurrency");
    }
    /**
     * getCursorName fails, so positioned updates keyed on a cursor name have nothing to use.
     */
    public String getCursorName() throws SQLException {
        throw notImplemented("getCursorName");
    }
    public Date getDate(int columnIndex) throws SQLException {
        throw notImplemented("getDate");
    }
    public Date getDate(String columnLabel) throws SQLException {
        throw notImplemented("getDate");
    }
    /**
     * The Calendar argument of the date, time and timestamp getters is never read; the Calendar
     * forms fail exactly like the plain ones.
     */
    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        throw notImplemented("getDate");
    }
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        throw notImplemented("getDate");
    }
    public double getDouble(int columnIndex) throws SQLException {
        throw notImplemented("getDouble");
    }
    public double getDouble(String columnLabel) throws SQLException {
        throw notImplemented("getDouble");
    }
    /**
     * getFetchDirection and getFetchSize fail like their setters further down, so fetch hints can
     * be neither read nor set through this base.
     */
    public int getFetchDirection() throws SQLException {
        throw notImplemented("getFetchDirection");
    }
    public int getFetchSize() throws SQLException {
        throw notImplemented("getFetchSize");
    }
    public float getFloat(String columnLabel) throws SQLException {
        throw notImplemented("getFloat");
    }
    public float getFloat(int columnIndex) throws SQLException {
        throw notImplemented("getFloat");
    }
    public int getHoldability() throws SQLException {
        throw notImplemented("getHoldability");
    }
    public int getInt(int columnIndex) throws SQLException {
        throw notImplemented("getInt");
    }
    public int getInt(String columnLabel) throws SQLException {
        throw notImplemented("getInt");
    }
    public long getLong(String columnLabel) throws SQLException {
        throw notImplemented("getLong");
    }
    public long getLong(int columnIndex) throws SQLException {
        throw notImplemented("getLong");
    }
    /**
     * getMetaData fails, so the column count, names and types are not available. A caller that
     * sizes its output from metadata gets the exception before reading any row.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        throw notImplemented("getMetaData");
    }
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        throw notImplemented("getNCharacterStream");
    }
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        throw notImplemented("getNCharacterStream");
    }
    public NClob getNClob(int columnIndex) throws SQLException {
        throw notImplemented("getNClob");
    }
    public NClob getNClob(String columnLabel) throws SQLException {
        throw notImplemented("getNClob");
    }
    public String getNString(String columnLabel) throws SQLException {
        throw notImplemented("getNString");
    }
    public String getNString(int columnIndex) throws SQLException {
        throw notImplemented("getNString");
    }
    /**
     * The six getObject forms, with or without a type Map or a target Class, all fail; the map and
     * type arguments are never looked at.
     */
    public Object getObject(int columnIndex) throws SQLException {
        throw notImplemented("getObject");
    }
    public Object getObject(String columnLabel) throws SQLException {
        throw notImplemented("getObject");
    }
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
        throw notImplemented("getObject");
    }
    /**
     * Both Class-taking forms declare their own type parameter T, matching the interface, and
     * never reach a return because the body always throws.
     */
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        throw notImplemented("getObject");
    }
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        throw notImplemented("getObject");
    }
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        throw notImplemented("getObject");
    }
    public Ref getRef(String columnLabel) throws SQLException {
        throw notImplemented("getRef");
    }
    public Ref getRef(int columnIndex) throws SQLException {
        throw notImplemented("getRef");
    }
    /**
     * getRow fails rather than returning 0, which in JDBC means no current row, so a caller cannot
     * use it to tell whether the cursor is on a row.
     */
    public int getRow() throws SQLException {
        throw notImplemented("getRow");
    }
    public RowId getRowId(String columnLabel) throws SQLException {
        throw notImplemented("getRowId");
    }
    public RowId getRowId(int columnIndex) throws SQLException {
        throw notImplemented("getRowId");
    }
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw notImplemented("getSQLXML");
    }
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw notImplemented("getSQLXML");
    }
    public short getShort(String columnLabel) throws SQLException {
        throw notImplemented("getShort");
    }
    public short getShort(int columnIndex) throws SQLException {
        throw notImplemented("getShort");
    }
    /**
     * getStatement fails, so a result set built on this base gives no link back to a statement.
     */
    public Statement getStatement() throws SQLException {
        throw notImplemented("getStatement");
    }
    public String getString(String columnLabel) throws SQLException {
        throw notImplemented("getString");
    }
    public String getString(int columnIndex) throws SQLException {
        throw notImplemented("getString");
    }
    public Time getTime(String columnLabel) throws SQLException {
        throw notImplemented("getTime");
    }
    public Time getTime(int columnIndex) throws SQLException {
        throw notImplemented("getTime");
    }
    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        throw notImplemented("getTime");
    }
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        throw notImplemented("getTime");
    }
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public int getType() throws SQLException {
        throw notImplemented("getType");
    }
    public URL getURL(int columnIndex) throws SQLException {
        throw notImplemented("getURL");
    }
    public URL getURL(String columnLabel) throws SQLException {
        throw notImplemented("getURL");
    }
    /**
     * getUnicodeStream is deprecated in the JDBC interface; both forms fail like every other
     * reader.
     */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        throw notImplemented("getUnicodeStream");
    }
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        throw notImplemented("getUnicodeStream");
    }
    public SQLWarning getWarnings() throws SQLException {
        throw notImplemented("getWarnings");
    }
    public void insertRow() throws SQLException {
        throw notImplemented("insertRow");
    }
    /**
     * The position tests isAfterLast, isBeforeFirst, isFirst and isLast fail instead of returning
     * false. Code that loops on them needs a subclass that overrides them together with next.
     */
    public boolean isAfterLast() throws SQLException {
        throw notImplemented("isAfterLast");
    }
    public boolean isBeforeFirst() throws SQLException {
        throw notImplemented("isBeforeFirst");
    }
    /**
     * isClosed fails, so a caller cannot check state before use. Since close also fails, this base
     * gives no way to learn or change whether the set is open.
     */
    public boolean isClosed() throws SQLException {
        throw notImplemented("isClosed");
    }
    public boolean isFirst() throws SQLException {
        throw notImplemented("isFirst");
    }
    public boolean isLast() throws SQLException {
        throw notImplemented("isLast");
    }
    /**
     * One of the two methods here that answers: it returns true when this object is an instance of
     * iface, checked at run time against the concrete subclass. For a subclass instance,
     * isWrapperFor(ResultSet.class) and isWrapperFor(AbstractResultSet.class) give true.
     * isWrapperFor(java.sql.Statement.class) gives false unless the subclass also implements
     * Statement. A null iface throws NullPointerException from the isInstance call, and no wrapped
     * object is ever looked for.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
    public boolean last() throws SQLException {
        throw notImplemented("last");
    }
    public void moveToCurrentRow() throws SQLException {
        throw notImplemented("moveToCurrentRow");
    }
    public void moveToInsertRow() throws SQLException {
        throw notImplemented("moveToInsertRow");
    }
    /**
     * next fails, so rows can be read only through a subclass that overrides it; the usual while
     * (rs.next()) loop throws on its first test.
     */
    public boolean next() throws SQLException {
        throw notImplemented("next");
    }
    public boolean previous() throws SQLException {
        throw notImplemented("previous");
    }
    public void refreshRow() throws SQLException {
        throw notImplemented("refreshRow");
    }
    public boolean relative(int rows) throws SQLException {
        throw notImplemented("relative");
    }
    /**
     * rowDeleted, rowInserted and rowUpdated fail rather than returning false, so even a read-only
     * caller that checks them must catch the exception.
     */
    public boolean rowDeleted() throws SQLException {
        throw notImplemented("rowDeleted");
    }
    public boolean rowInserted() throws SQLException {
        throw notImplemented("rowInserted");
    }
    public boolean rowUpdated() throws SQLException {
        throw notImplemented("rowUpdated");
    }
    /**
     * setFetchDirection and setFetchSize do not just ignore the hint: any value, valid or not,
     * gives the exception.
     */
    public void setFetchDirection(int direction) throws SQLException {
        throw notImplemented("setFetchDirection");
    }
    public void setFetchSize(int rows) throws SQLException {
        throw notImplemented("setFetchSize");
    }
    /**
     * Agrees with isWrapperFor: when iface.isInstance(this) holds, the same object is returned
     * typed as iface, so unwrap(ResultSet.class) gives back this object itself. Otherwise the
     * result is the exception with the message Not implemented: unwrap, which is a SQLException as
     * the Wrapper contract requires when nothing fits; unwrap(java.sql.Connection.class), for
     * example, lands there. A null iface throws NullPointerException before either branch.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw notImplemented("unwrap");
    }
    /**
     * Every update method, in int index and String label forms and with or without a stream
     * length, fails before touching the row or its argument. Streams and readers passed in are
     * neither read nor closed here.
     */
    public void updateArray(int columnIndex, Array x) throws SQLException {
        throw notImplemented("updateArray");
    }
    public void updateArray(String columnLabel, Array x) throws SQLException {
        throw notImplemented("updateArray");
    }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    /**
     * The int-length and long-length overloads of each stream update share one message, so
     * updateAsciiStream(1, in, 10) and updateAsciiStream(1, in, 10L) are reported alike.
     */
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        throw notImplemented("updateBigDecimal");
    }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw notImplemented("updateBigDecimal");
    }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw notImplemented("updateBoolean");
    }
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        throw notImplemented("updateBoolean");
    }
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw notImplemented("updateByte");
    }
    public void updateByte(String columnLabel, byte x) throws SQLException {
        throw notImplemented("updateByte");
    }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw notImplemented("updateBytes");
    }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        throw notImplemented("updateBytes");
    }
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateClob(String columnLabel, Clob x) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateDate(String columnLabel, Date x) throws SQLException {
        throw notImplemented("updateDate");
    }
    public void updateDate(int columnIndex, Date x) throws SQLException {
        throw notImplemented("updateDate");
    }
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw notImplemented("updateDouble");
    }
    public void updateDouble(String columnLabel, double x) throws SQLException {
        throw notImplemented("updateDouble");
    }
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw notImplemented("updateFloat");
    }
    public void updateFloat(String columnLabel, float x) throws SQLException {
        throw notImplemented("updateFloat");
    }
    public void updateInt(int columnIndex, int x) throws SQLException {
        throw notImplemented("updateInt");
    }
    public void updateInt(String columnLabel, int x) throws SQLException {
        throw notImplemented("updateInt");
    }
    public void updateLong(String columnLabel, long x) throws SQLException {
        throw notImplemented("updateLong");
    }
    public void updateLong(int columnIndex, long x) throws SQLException {
        throw notImplemented("updateLong");
    }
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNString(String columnLabel, String nString) throws SQLException {
        throw notImplemented("updateNString");
    }
    public void updateNString(int columnIndex, String nString) throws SQLException {
        throw notImplemented("updateNString");
    }
    /**
     * updateNull fails as well, so a column cannot even be cleared through this base.
     */
    public void updateNull(int columnIndex) throws SQLException {
        throw notImplemented("updateNull");
    }
    public void updateNull(String columnLabel) throws SQLException {
        throw notImplemented("updateNull");
    }
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw notImplemented("updateObject");
    }
    public void updateObject(String columnLabel, Object x) throws SQLException {
        throw notImplemented("updateObject");
    }
    /**
     * The scaleOrLength argument of these updateObject forms is ignored, and they fail the same
     * way as the two-argument forms.
     */
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        throw notImplemented("updateObject");
    }
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        throw notImplemented("updateObject");
    }
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw notImplemented("updateRef");
    }
    public void updateRef(String columnLabel, Ref x) throws SQLException {
        throw notImplemented("updateRef");
    }
    public void updateRow() throws SQLException {
        throw notImplemented("updateRow");
    }
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        throw notImplemented("updateRowId");
    }
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        throw notImplemented("updateRowId");
    }
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        throw notImplemented("updateSQLXML");
    }
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        throw notImplemented("updateSQLXML");
    }
    public void updateShort(int columnIndex, short x) throws SQLException {
        throw notImplemented("updateShort");
    }
    public void updateShort(String columnLabel, short x) throws SQLException {
        throw notImplemented("updateShort");
    }
    public void updateString(String columnLabel, String x) throws SQLException {
        throw notImplemented("updateString");
    }
    public void updateString(int columnIndex, String x) throws SQLException {
        throw notImplemented("updateString");
    }
    public void updateTime(int columnIndex, Time x) throws SQLException {
        throw notImplemented("updateTime");
    }
    public void updateTime(String columnLabel, Time x) throws SQLException {
        throw notImplemented("updateTime");
    }
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        throw notImplemented("updateTimestamp");
    }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        throw notImplemented("updateTimestamp");
    }
    /**
     * wasNull fails, so a caller cannot tell a SQL NULL from the zero or false a primitive getter
     * would return unless a subclass overrides this together with the getters.
     */
    public boolean wasNull() throws SQLException {
        throw notImplemented("wasNull");
    }
}
