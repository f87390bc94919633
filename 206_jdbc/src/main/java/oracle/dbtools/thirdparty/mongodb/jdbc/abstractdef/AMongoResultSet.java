/*
 * Gives the MongoDB driver's result sets the ResultSet members that do not depend on the row data.
 * Cursor type, concurrency and fetch direction are fixed answers, and findColumn maps a name to an
 * index through getMetaData(). Every positioning, update and typed getter method declared here
 * throws SQLFeatureNotSupportedException. next(), close(), getMetaData(), getString() and
 * getStatement() are not declared here, so a concrete subclass supplies them. findColumn depends
 * on that subclass's getMetaData().
 */
package oracle.dbtools.thirdparty.mongodb.jdbc.abstractdef;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The JDBC result set methods the MongoDB driver does not serve: a forward-only, read-only result; the other methods report that they are not implemented.
 */
public abstract class AMongoResultSet implements java.sql.ResultSet {

    /**
     * Returns instead of throwing, so each stub is one "throw notImplemented(...)" line with no
     * dummy return value. The message names the method but not the overload, so getInt(int) and
     * getInt(String) report the same text.
     */
    protected static SQLException notImplemented(String what) {
        return new SQLFeatureNotSupportedException("Not implemented: " + what);
    }

    private boolean wasNull;

    public boolean wasNull() throws SQLException {
        return wasNull;
    }
    /**
     * Maps a column name to its 1-based index through getMetaData(), so it works only once the
     * subclass supplies metadata.
     */
    public int findColumn(String label) throws SQLException {
        // Metadata comes from the subclass's getMetaData(). Any SQLException it throws propagates
        // unchanged.
        java.sql.ResultSetMetaData md = getMetaData();
        // JDBC columns are numbered from 1, so the loop runs from 1 to getColumnCount() inclusive.
        // The count is re-read on each pass.
        for (int i = 1; i <= md.getColumnCount(); i++) {
            // Matching ignores case and compares against getColumnName, not getColumnLabel. With
            // columns "_id" and "name", findColumn("NAME") gives 2. If two columns share a name,
            // the first wins. A null label throws NullPointerException here rather than
            // SQLException.
            if (label.equalsIgnoreCase(md.getColumnName(i))) {
                return i;
            }
        }
        // No match, including when there are no columns at all, ends in a plain SQLException, not
        // SQLFeatureNotSupportedException.
        throw new SQLException("No column " + label);
    }
    public int getType() throws SQLException {
        // Fixed at forward-only, which is why absolute, previous, first, last and the other
        // positioning methods below all throw.
        return TYPE_FORWARD_ONLY;
    }
    public int getConcurrency() throws SQLException {
        // Fixed at read-only, which matches every update, insert and delete method below throwing.
        return CONCUR_READ_ONLY;
    }
    public int getFetchDirection() throws SQLException {
        // Always forward. setFetchDirection throws for every direction, FETCH_FORWARD included.
        return FETCH_FORWARD;
    }
    /**
     * The fetch size hint is accepted and dropped. Nothing is stored, so no argument, even zero or
     * negative, is rejected.
     */
    public void setFetchSize(int rows) throws SQLException {
    }
    public int getFetchSize() throws SQLException {
        // Zero is the JDBC value for "no hint", and it stays zero whatever setFetchSize was given.
        return 0;
    }
    public java.sql.SQLWarning getWarnings() throws SQLException {
        // No warnings are ever collected, so this is always null and clearWarnings() has nothing
        // to clear.
        return null;
    }
    public void clearWarnings() throws SQLException {
    }
    public boolean isClosed() throws SQLException {
        // This class keeps no closed state, so it reports false. That holds after close() unless a
        // subclass overrides this method.
        return false;
    }
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Succeeds only when this object itself implements iface, for example ResultSet.class or
        // this class. Nothing is wrapped, so there is no inner object to return. A null iface
        // throws NullPointerException.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        // A type this object does not implement gives SQLFeatureNotSupportedException naming the
        // requested class.
        throw notImplemented("unwrap " + iface.getName());
    }
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Uses the same isInstance test as unwrap, so isWrapperFor(x) is true exactly when
        // unwrap(x) returns instead of throwing.
        return iface.isInstance(this);
    }
    public boolean absolute(int row) throws SQLException {
        // Absolute positioning would need a scrollable cursor, and getType() reports
        // TYPE_FORWARD_ONLY.
        throw notImplemented("absolute");
    }
    public void afterLast() throws SQLException {
        // afterLast and beforeFirst would move the cursor to an end. A forward-only result has no
        // such jumps, so the cursor moves only through next().
        throw notImplemented("afterLast");
    }
    public void beforeFirst() throws SQLException {
        throw notImplemented("beforeFirst");
    }
    public void cancelRowUpdates() throws SQLException {
        // There are no row updates, so there is nothing to cancel. This still throws instead of
        // doing nothing.
        throw notImplemented("cancelRowUpdates");
    }
    public void deleteRow() throws SQLException {
        // Deleting would need an updatable result, and getConcurrency() reports CONCUR_READ_ONLY.
        throw notImplemented("deleteRow");
    }
    public boolean first() throws SQLException {
        // first(), like last(), is a scroll operation and is not offered on a forward-only result.
        throw notImplemented("first");
    }
    public java.sql.Array getArray(String columnLabel) throws SQLException {
        // Neither array overload is served here. A subclass must override both, by label and by
        // index, for array columns to be readable.
        throw notImplemented("getArray");
    }
    public java.sql.Array getArray(int columnIndex) throws SQLException {
        throw notImplemented("getArray");
    }
    public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException {
        throw notImplemented("getAsciiStream");
    }
    public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
        throw notImplemented("getAsciiStream");
    }
    public java.math.BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        // Both scale overloads of getBigDecimal throw along with the unscaled ones. Numeric
        // columns need a subclass getter.
        throw notImplemented("getBigDecimal");
    }
    public java.math.BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException {
        throw notImplemented("getBinaryStream");
    }
    public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
        throw notImplemented("getBinaryStream");
    }
    public java.sql.Blob getBlob(String columnLabel) throws SQLException {
        throw notImplemented("getBlob");
    }
    public java.sql.Blob getBlob(int columnIndex) throws SQLException {
        throw notImplemented("getBlob");
    }
    public boolean getBoolean(String columnLabel) throws SQLException {
        // Each typed getter here comes in a by-label and a by-index form. Both throw, so
        // overriding only one still leaves the other failing.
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
        // Raw byte access is not offered in either form.
        throw notImplemented("getBytes");
    }
    public byte[] getBytes(int columnIndex) throws SQLException {
        throw notImplemented("getBytes");
    }
    public java.io.Reader getCharacterStream(String columnLabel) throws SQLException {
        throw notImplemented("getCharacterStream");
    }
    public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
        throw notImplemented("getCharacterStream");
    }
    public java.sql.Clob getClob(String columnLabel) throws SQLException {
        throw notImplemented("getClob");
    }
    public java.sql.Clob getClob(int columnIndex) throws SQLException {
        throw notImplemented("getClob");
    }
    public String getCursorName() throws SQLException {
        // Positioned updates through a named cursor are not supported, so no cursor name exists to
        // return.
        throw notImplemented("getCursorName");
    }
    public java.sql.Date getDate(String columnLabel, java.util.Calendar cal) throws SQLException {
        // The Calendar overloads throw as the plain ones do. A Calendar argument is never read.
        throw notImplemented("getDate");
    }
    public java.sql.Date getDate(String columnLabel) throws SQLException {
        throw notImplemented("getDate");
    }
    public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException {
        throw notImplemented("getDate");
    }
    public java.sql.Date getDate(int columnIndex) throws SQLException {
        throw notImplemented("getDate");
    }
    public double getDouble(String columnLabel) throws SQLException {
        throw notImplemented("getDouble");
    }
    public double getDouble(int columnIndex) throws SQLException {
        throw notImplemented("getDouble");
    }
    public float getFloat(String columnLabel) throws SQLException {
        throw notImplemented("getFloat");
    }
    public float getFloat(int columnIndex) throws SQLException {
        throw notImplemented("getFloat");
    }
    public int getHoldability() throws SQLException {
        // Holdability is not reported. Callers that ask for it get SQLFeatureNotSupportedException
        // instead of a default.
        throw notImplemented("getHoldability");
    }
    public int getInt(String columnLabel) throws SQLException {
        // getInt throws in both forms. Integer values stay unreadable through this class until a
        // subclass overrides them.
        throw notImplemented("getInt");
    }
    public int getInt(int columnIndex) throws SQLException {
        throw notImplemented("getInt");
    }
    public long getLong(String columnLabel) throws SQLException {
        throw notImplemented("getLong");
    }
    public long getLong(int columnIndex) throws SQLException {
        throw notImplemented("getLong");
    }
    public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
        throw notImplemented("getNCharacterStream");
    }
    public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
        throw notImplemented("getNCharacterStream");
    }
    public java.sql.NClob getNClob(String columnLabel) throws SQLException {
        throw notImplemented("getNClob");
    }
    public java.sql.NClob getNClob(int columnIndex) throws SQLException {
        throw notImplemented("getNClob");
    }
    public String getNString(String columnLabel) throws SQLException {
        throw notImplemented("getNString");
    }
    public String getNString(int columnIndex) throws SQLException {
        throw notImplemented("getNString");
    }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        // Every getObject form throws, the typed and map variants included. Generic readers that
        // fetch each column through getObject fail on the first column unless a subclass overrides
        // it.
        throw notImplemented("getObject");
    }
    public Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) throws SQLException {
        throw notImplemented("getObject");
    }
    public Object getObject(String columnLabel) throws SQLException {
        throw notImplemented("getObject");
    }
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        throw notImplemented("getObject");
    }
    public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws SQLException {
        throw notImplemented("getObject");
    }
    public Object getObject(int columnIndex) throws SQLException {
        throw notImplemented("getObject");
    }
    public java.sql.Ref getRef(String columnLabel) throws SQLException {
        throw notImplemented("getRef");
    }
    public java.sql.Ref getRef(int columnIndex) throws SQLException {
        throw notImplemented("getRef");
    }
    public int getRow() throws SQLException {
        // The current row number is not tracked here. Callers cannot get a row count by reading
        // getRow after the last next().
        throw notImplemented("getRow");
    }
    public java.sql.RowId getRowId(String columnLabel) throws SQLException {
        throw notImplemented("getRowId");
    }
    public java.sql.RowId getRowId(int columnIndex) throws SQLException {
        throw notImplemented("getRowId");
    }
    public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw notImplemented("getSQLXML");
    }
    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw notImplemented("getSQLXML");
    }
    public short getShort(String columnLabel) throws SQLException {
        // Among the getters, getString is not declared in this class, so it is the text accessor a
        // concrete subclass must provide. getShort throws.
        throw notImplemented("getShort");
    }
    public short getShort(int columnIndex) throws SQLException {
        throw notImplemented("getShort");
    }
    public java.sql.Time getTime(String columnLabel, java.util.Calendar cal) throws SQLException {
        throw notImplemented("getTime");
    }
    public java.sql.Time getTime(String columnLabel) throws SQLException {
        throw notImplemented("getTime");
    }
    public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException {
        throw notImplemented("getTime");
    }
    public java.sql.Time getTime(int columnIndex) throws SQLException {
        throw notImplemented("getTime");
    }
    public java.sql.Timestamp getTimestamp(String columnLabel, java.util.Calendar cal) throws SQLException {
        // Timestamp reads throw in all four forms, with or without a Calendar.
        throw notImplemented("getTimestamp");
    }
    public java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public java.net.URL getURL(String columnLabel) throws SQLException {
        // URL values are not converted, by label or by index.
        throw notImplemented("getURL");
    }
    public java.net.URL getURL(int columnIndex) throws SQLException {
        throw notImplemented("getURL");
    }
    public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException {
        throw notImplemented("getUnicodeStream");
    }
    public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
        throw notImplemented("getUnicodeStream");
    }
    public void insertRow() throws SQLException {
        // Inserting would need an updatable result, which this is not.
        throw notImplemented("insertRow");
    }
    public boolean isAfterLast() throws SQLException {
        // isAfterLast, isBeforeFirst, isFirst and isLast all throw. A caller can only learn the
        // position from whether next() returned false.
        throw notImplemented("isAfterLast");
    }
    public boolean isBeforeFirst() throws SQLException {
        throw notImplemented("isBeforeFirst");
    }
    public boolean isFirst() throws SQLException {
        throw notImplemented("isFirst");
    }
    public boolean isLast() throws SQLException {
        throw notImplemented("isLast");
    }
    public boolean last() throws SQLException {
        throw notImplemented("last");
    }
    public void moveToCurrentRow() throws SQLException {
        // moveToCurrentRow and moveToInsertRow belong to the insert-row mechanism of updatable
        // results, so both throw here.
        throw notImplemented("moveToCurrentRow");
    }
    public void moveToInsertRow() throws SQLException {
        throw notImplemented("moveToInsertRow");
    }
    public boolean previous() throws SQLException {
        // Moving backward contradicts TYPE_FORWARD_ONLY.
        throw notImplemented("previous");
    }
    public void refreshRow() throws SQLException {
        // There is no re-read of the current row from the database.
        throw notImplemented("refreshRow");
    }
    public boolean relative(int rows) throws SQLException {
        // Relative moves would need a scrollable cursor, whatever the count, including zero.
        throw notImplemented("relative");
    }
    public boolean rowDeleted() throws SQLException {
        // rowDeleted, rowInserted and rowUpdated cannot be answered without tracking changes, so
        // each throws instead of returning false.
        throw notImplemented("rowDeleted");
    }
    public boolean rowInserted() throws SQLException {
        throw notImplemented("rowInserted");
    }
    public boolean rowUpdated() throws SQLException {
        throw notImplemented("rowUpdated");
    }
    public void setFetchDirection(int direction) throws SQLException {
        // Throws for every argument, FETCH_FORWARD included, even though getFetchDirection()
        // always reports FETCH_FORWARD.
        throw notImplemented("setFetchDirection");
    }
    public void updateArray(String columnLabel, java.sql.Array x) throws SQLException {
        // Each update method from here on throws, in both label and index forms, consistent with
        // CONCUR_READ_ONLY.
        throw notImplemented("updateArray");
    }
    public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
        throw notImplemented("updateArray");
    }
    public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateBigDecimal(String columnLabel, java.math.BigDecimal x) throws SQLException {
        throw notImplemented("updateBigDecimal");
    }
    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException {
        throw notImplemented("updateBigDecimal");
    }
    public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(String columnLabel, java.io.InputStream inputStream) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        throw notImplemented("updateBoolean");
    }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        throw notImplemented("updateBoolean");
    }
    public void updateByte(String columnLabel, byte x) throws SQLException {
        throw notImplemented("updateByte");
    }
    public void updateByte(int columnIndex, byte x) throws SQLException {
        throw notImplemented("updateByte");
    }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        throw notImplemented("updateBytes");
    }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        throw notImplemented("updateBytes");
    }
    public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(String columnLabel, java.io.Reader reader) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateDate(String columnLabel, java.sql.Date x) throws SQLException {
        throw notImplemented("updateDate");
    }
    public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
        throw notImplemented("updateDate");
    }
    public void updateDouble(String columnLabel, double x) throws SQLException {
        throw notImplemented("updateDouble");
    }
    public void updateDouble(int columnIndex, double x) throws SQLException {
        throw notImplemented("updateDouble");
    }
    public void updateFloat(String columnLabel, float x) throws SQLException {
        throw notImplemented("updateFloat");
    }
    public void updateFloat(int columnIndex, float x) throws SQLException {
        throw notImplemented("updateFloat");
    }
    public void updateInt(String columnLabel, int x) throws SQLException {
        throw notImplemented("updateInt");
    }
    public void updateInt(int columnIndex, int x) throws SQLException {
        throw notImplemented("updateInt");
    }
    public void updateLong(String columnLabel, long x) throws SQLException {
        throw notImplemented("updateLong");
    }
    public void updateLong(int columnIndex, long x) throws SQLException {
        throw notImplemented("updateLong");
    }
    public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(String columnLabel, java.io.Reader reader) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(String columnLabel, java.sql.NClob nClob) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNString(String columnLabel, String nString) throws SQLException {
        throw notImplemented("updateNString");
    }
    public void updateNString(int columnIndex, String nString) throws SQLException {
        throw notImplemented("updateNString");
    }
    public void updateNull(String columnLabel) throws SQLException {
        throw notImplemented("updateNull");
    }
    public void updateNull(int columnIndex) throws SQLException {
        throw notImplemented("updateNull");
    }
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        throw notImplemented("updateObject");
    }
    public void updateObject(String columnLabel, Object x) throws SQLException {
        throw notImplemented("updateObject");
    }
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        // updateObject throws for every scale or length argument as well.
        throw notImplemented("updateObject");
    }
    public void updateObject(int columnIndex, Object x) throws SQLException {
        throw notImplemented("updateObject");
    }
    public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException {
        throw notImplemented("updateRef");
    }
    public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
        throw notImplemented("updateRef");
    }
    public void updateRow() throws SQLException {
        // updateRow would write pending changes back, and none can be made on this result.
        throw notImplemented("updateRow");
    }
    public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
        throw notImplemented("updateRowId");
    }
    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
        throw notImplemented("updateRowId");
    }
    public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject) throws SQLException {
        throw notImplemented("updateSQLXML");
    }
    public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException {
        throw notImplemented("updateSQLXML");
    }
    public void updateShort(String columnLabel, short x) throws SQLException {
        throw notImplemented("updateShort");
    }
    public void updateShort(int columnIndex, short x) throws SQLException {
        throw notImplemented("updateShort");
    }
    public void updateString(String columnLabel, String x) throws SQLException {
        throw notImplemented("updateString");
    }
    public void updateString(int columnIndex, String x) throws SQLException {
        throw notImplemented("updateString");
    }
    public void updateTime(String columnLabel, java.sql.Time x) throws SQLException {
        throw notImplemented("updateTime");
    }
    public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
        throw notImplemented("updateTime");
    }
    public void updateTimestamp(String columnLabel, java.sql.Timestamp x) throws SQLException {
        throw notImplemented("updateTimestamp");
    }
    public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
        // The last update stub, like every update method above, never changes data and always
        // throws.
        throw notImplemented("updateTimestamp");
    }
}
