package oracle.dbtools.thirdparty.mongodb.jdbc.abstractdef;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The JDBC result set methods the MongoDB driver does not serve: a forward-only, read-only result; the other methods report that they are not implemented.
 */
public abstract class AMongoResultSet implements java.sql.ResultSet {

    protected static SQLException notImplemented(String what) {
        return new SQLFeatureNotSupportedException("Not implemented: " + what);
    }

    private boolean wasNull;

    public boolean wasNull() throws SQLException {
        return wasNull;
    }
    public int findColumn(String label) throws SQLException {
        java.sql.ResultSetMetaData md = getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            if (label.equalsIgnoreCase(md.getColumnName(i))) {
                return i;
            }
        }
        throw new SQLException("No column " + label);
    }
    public int getType() throws SQLException {
        return TYPE_FORWARD_ONLY;
    }
    public int getConcurrency() throws SQLException {
        return CONCUR_READ_ONLY;
    }
    public int getFetchDirection() throws SQLException {
        return FETCH_FORWARD;
    }
    public void setFetchSize(int rows) throws SQLException {
    }
    public int getFetchSize() throws SQLException {
        return 0;
    }
    public java.sql.SQLWarning getWarnings() throws SQLException {
        return null;
    }
    public void clearWarnings() throws SQLException {
    }
    public boolean isClosed() throws SQLException {
        return false;
    }
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw notImplemented("unwrap " + iface.getName());
    }
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
    public boolean absolute(int p0) throws SQLException {
        throw notImplemented("absolute");
    }
    public void afterLast() throws SQLException {
        throw notImplemented("afterLast");
    }
    public void beforeFirst() throws SQLException {
        throw notImplemented("beforeFirst");
    }
    public void cancelRowUpdates() throws SQLException {
        throw notImplemented("cancelRowUpdates");
    }
    public void deleteRow() throws SQLException {
        throw notImplemented("deleteRow");
    }
    public boolean first() throws SQLException {
        throw notImplemented("first");
    }
    public java.sql.Array getArray(String p0) throws SQLException {
        throw notImplemented("getArray");
    }
    public java.sql.Array getArray(int p0) throws SQLException {
        throw notImplemented("getArray");
    }
    public java.io.InputStream getAsciiStream(String p0) throws SQLException {
        throw notImplemented("getAsciiStream");
    }
    public java.io.InputStream getAsciiStream(int p0) throws SQLException {
        throw notImplemented("getAsciiStream");
    }
    public java.math.BigDecimal getBigDecimal(String p0, int p1) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    public java.math.BigDecimal getBigDecimal(String p0) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    public java.math.BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    public java.math.BigDecimal getBigDecimal(int p0) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    public java.io.InputStream getBinaryStream(String p0) throws SQLException {
        throw notImplemented("getBinaryStream");
    }
    public java.io.InputStream getBinaryStream(int p0) throws SQLException {
        throw notImplemented("getBinaryStream");
    }
    public java.sql.Blob getBlob(String p0) throws SQLException {
        throw notImplemented("getBlob");
    }
    public java.sql.Blob getBlob(int p0) throws SQLException {
        throw notImplemented("getBlob");
    }
    public boolean getBoolean(String p0) throws SQLException {
        throw notImplemented("getBoolean");
    }
    public boolean getBoolean(int p0) throws SQLException {
        throw notImplemented("getBoolean");
    }
    public byte getByte(String p0) throws SQLException {
        throw notImplemented("getByte");
    }
    public byte getByte(int p0) throws SQLException {
        throw notImplemented("getByte");
    }
    public byte[] getBytes(String p0) throws SQLException {
        throw notImplemented("getBytes");
    }
    public byte[] getBytes(int p0) throws SQLException {
        throw notImplemented("getBytes");
    }
    public java.io.Reader getCharacterStream(String p0) throws SQLException {
        throw notImplemented("getCharacterStream");
    }
    public java.io.Reader getCharacterStream(int p0) throws SQLException {
        throw notImplemented("getCharacterStream");
    }
    public java.sql.Clob getClob(String p0) throws SQLException {
        throw notImplemented("getClob");
    }
    public java.sql.Clob getClob(int p0) throws SQLException {
        throw notImplemented("getClob");
    }
    public String getCursorName() throws SQLException {
        throw notImplemented("getCursorName");
    }
    public java.sql.Date getDate(String p0, java.util.Calendar p1) throws SQLException {
        throw notImplemented("getDate");
    }
    public java.sql.Date getDate(String p0) throws SQLException {
        throw notImplemented("getDate");
    }
    public java.sql.Date getDate(int p0, java.util.Calendar p1) throws SQLException {
        throw notImplemented("getDate");
    }
    public java.sql.Date getDate(int p0) throws SQLException {
        throw notImplemented("getDate");
    }
    public double getDouble(String p0) throws SQLException {
        throw notImplemented("getDouble");
    }
    public double getDouble(int p0) throws SQLException {
        throw notImplemented("getDouble");
    }
    public float getFloat(String p0) throws SQLException {
        throw notImplemented("getFloat");
    }
    public float getFloat(int p0) throws SQLException {
        throw notImplemented("getFloat");
    }
    public int getHoldability() throws SQLException {
        throw notImplemented("getHoldability");
    }
    public int getInt(String p0) throws SQLException {
        throw notImplemented("getInt");
    }
    public int getInt(int p0) throws SQLException {
        throw notImplemented("getInt");
    }
    public long getLong(String p0) throws SQLException {
        throw notImplemented("getLong");
    }
    public long getLong(int p0) throws SQLException {
        throw notImplemented("getLong");
    }
    public java.io.Reader getNCharacterStream(String p0) throws SQLException {
        throw notImplemented("getNCharacterStream");
    }
    public java.io.Reader getNCharacterStream(int p0) throws SQLException {
        throw notImplemented("getNCharacterStream");
    }
    public java.sql.NClob getNClob(String p0) throws SQLException {
        throw notImplemented("getNClob");
    }
    public java.sql.NClob getNClob(int p0) throws SQLException {
        throw notImplemented("getNClob");
    }
    public String getNString(String p0) throws SQLException {
        throw notImplemented("getNString");
    }
    public String getNString(int p0) throws SQLException {
        throw notImplemented("getNString");
    }
    public <T> T getObject(String p0, Class<T> p1) throws SQLException {
        throw notImplemented("getObject");
    }
    public Object getObject(String p0, java.util.Map<String, Class<?>> p1) throws SQLException {
        throw notImplemented("getObject");
    }
    public Object getObject(String p0) throws SQLException {
        throw notImplemented("getObject");
    }
    public <T> T getObject(int p0, Class<T> p1) throws SQLException {
        throw notImplemented("getObject");
    }
    public Object getObject(int p0, java.util.Map<String, Class<?>> p1) throws SQLException {
        throw notImplemented("getObject");
    }
    public Object getObject(int p0) throws SQLException {
        throw notImplemented("getObject");
    }
    public java.sql.Ref getRef(String p0) throws SQLException {
        throw notImplemented("getRef");
    }
    public java.sql.Ref getRef(int p0) throws SQLException {
        throw notImplemented("getRef");
    }
    public int getRow() throws SQLException {
        throw notImplemented("getRow");
    }
    public java.sql.RowId getRowId(String p0) throws SQLException {
        throw notImplemented("getRowId");
    }
    public java.sql.RowId getRowId(int p0) throws SQLException {
        throw notImplemented("getRowId");
    }
    public java.sql.SQLXML getSQLXML(String p0) throws SQLException {
        throw notImplemented("getSQLXML");
    }
    public java.sql.SQLXML getSQLXML(int p0) throws SQLException {
        throw notImplemented("getSQLXML");
    }
    public short getShort(String p0) throws SQLException {
        throw notImplemented("getShort");
    }
    public short getShort(int p0) throws SQLException {
        throw notImplemented("getShort");
    }
    public java.sql.Time getTime(String p0, java.util.Calendar p1) throws SQLException {
        throw notImplemented("getTime");
    }
    public java.sql.Time getTime(String p0) throws SQLException {
        throw notImplemented("getTime");
    }
    public java.sql.Time getTime(int p0, java.util.Calendar p1) throws SQLException {
        throw notImplemented("getTime");
    }
    public java.sql.Time getTime(int p0) throws SQLException {
        throw notImplemented("getTime");
    }
    public java.sql.Timestamp getTimestamp(String p0, java.util.Calendar p1) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public java.sql.Timestamp getTimestamp(String p0) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public java.sql.Timestamp getTimestamp(int p0, java.util.Calendar p1) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public java.sql.Timestamp getTimestamp(int p0) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public java.net.URL getURL(String p0) throws SQLException {
        throw notImplemented("getURL");
    }
    public java.net.URL getURL(int p0) throws SQLException {
        throw notImplemented("getURL");
    }
    public java.io.InputStream getUnicodeStream(String p0) throws SQLException {
        throw notImplemented("getUnicodeStream");
    }
    public java.io.InputStream getUnicodeStream(int p0) throws SQLException {
        throw notImplemented("getUnicodeStream");
    }
    public void insertRow() throws SQLException {
        throw notImplemented("insertRow");
    }
    public boolean isAfterLast() throws SQLException {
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
        throw notImplemented("moveToCurrentRow");
    }
    public void moveToInsertRow() throws SQLException {
        throw notImplemented("moveToInsertRow");
    }
    public boolean previous() throws SQLException {
        throw notImplemented("previous");
    }
    public void refreshRow() throws SQLException {
        throw notImplemented("refreshRow");
    }
    public boolean relative(int p0) throws SQLException {
        throw notImplemented("relative");
    }
    public boolean rowDeleted() throws SQLException {
        throw notImplemented("rowDeleted");
    }
    public boolean rowInserted() throws SQLException {
        throw notImplemented("rowInserted");
    }
    public boolean rowUpdated() throws SQLException {
        throw notImplemented("rowUpdated");
    }
    public void setFetchDirection(int p0) throws SQLException {
        throw notImplemented("setFetchDirection");
    }
    public void updateArray(String p0, java.sql.Array p1) throws SQLException {
        throw notImplemented("updateArray");
    }
    public void updateArray(int p0, java.sql.Array p1) throws SQLException {
        throw notImplemented("updateArray");
    }
    public void updateAsciiStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(String p0, java.io.InputStream p1) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateBigDecimal(String p0, java.math.BigDecimal p1) throws SQLException {
        throw notImplemented("updateBigDecimal");
    }
    public void updateBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
        throw notImplemented("updateBigDecimal");
    }
    public void updateBinaryStream(String p0, java.io.InputStream p1, int p2) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(String p0, java.io.InputStream p1, long p2) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(String p0, java.io.InputStream p1) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBlob(String p0, java.io.InputStream p1, long p2) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(String p0, java.io.InputStream p1) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(String p0, java.sql.Blob p1) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(int p0, java.io.InputStream p1) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(int p0, java.sql.Blob p1) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBoolean(String p0, boolean p1) throws SQLException {
        throw notImplemented("updateBoolean");
    }
    public void updateBoolean(int p0, boolean p1) throws SQLException {
        throw notImplemented("updateBoolean");
    }
    public void updateByte(String p0, byte p1) throws SQLException {
        throw notImplemented("updateByte");
    }
    public void updateByte(int p0, byte p1) throws SQLException {
        throw notImplemented("updateByte");
    }
    public void updateBytes(String p0, byte[] p1) throws SQLException {
        throw notImplemented("updateBytes");
    }
    public void updateBytes(int p0, byte[] p1) throws SQLException {
        throw notImplemented("updateBytes");
    }
    public void updateCharacterStream(String p0, java.io.Reader p1, int p2) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(String p0, java.io.Reader p1) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(int p0, java.io.Reader p1) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateClob(String p0, java.io.Reader p1, long p2) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(String p0, java.io.Reader p1) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(String p0, java.sql.Clob p1) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(int p0, java.io.Reader p1, long p2) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(int p0, java.io.Reader p1) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(int p0, java.sql.Clob p1) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateDate(String p0, java.sql.Date p1) throws SQLException {
        throw notImplemented("updateDate");
    }
    public void updateDate(int p0, java.sql.Date p1) throws SQLException {
        throw notImplemented("updateDate");
    }
    public void updateDouble(String p0, double p1) throws SQLException {
        throw notImplemented("updateDouble");
    }
    public void updateDouble(int p0, double p1) throws SQLException {
        throw notImplemented("updateDouble");
    }
    public void updateFloat(String p0, float p1) throws SQLException {
        throw notImplemented("updateFloat");
    }
    public void updateFloat(int p0, float p1) throws SQLException {
        throw notImplemented("updateFloat");
    }
    public void updateInt(String p0, int p1) throws SQLException {
        throw notImplemented("updateInt");
    }
    public void updateInt(int p0, int p1) throws SQLException {
        throw notImplemented("updateInt");
    }
    public void updateLong(String p0, long p1) throws SQLException {
        throw notImplemented("updateLong");
    }
    public void updateLong(int p0, long p1) throws SQLException {
        throw notImplemented("updateLong");
    }
    public void updateNCharacterStream(String p0, java.io.Reader p1, long p2) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNCharacterStream(String p0, java.io.Reader p1) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNClob(String p0, java.io.Reader p1, long p2) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(String p0, java.io.Reader p1) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(String p0, java.sql.NClob p1) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(int p0, java.io.Reader p1) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(int p0, java.sql.NClob p1) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNString(String p0, String p1) throws SQLException {
        throw notImplemented("updateNString");
    }
    public void updateNString(int p0, String p1) throws SQLException {
        throw notImplemented("updateNString");
    }
    public void updateNull(String p0) throws SQLException {
        throw notImplemented("updateNull");
    }
    public void updateNull(int p0) throws SQLException {
        throw notImplemented("updateNull");
    }
    public void updateObject(String p0, Object p1, int p2) throws SQLException {
        throw notImplemented("updateObject");
    }
    public void updateObject(String p0, Object p1) throws SQLException {
        throw notImplemented("updateObject");
    }
    public void updateObject(int p0, Object p1, int p2) throws SQLException {
        throw notImplemented("updateObject");
    }
    public void updateObject(int p0, Object p1) throws SQLException {
        throw notImplemented("updateObject");
    }
    public void updateRef(String p0, java.sql.Ref p1) throws SQLException {
        throw notImplemented("updateRef");
    }
    public void updateRef(int p0, java.sql.Ref p1) throws SQLException {
        throw notImplemented("updateRef");
    }
    public void updateRow() throws SQLException {
        throw notImplemented("updateRow");
    }
    public void updateRowId(String p0, java.sql.RowId p1) throws SQLException {
        throw notImplemented("updateRowId");
    }
    public void updateRowId(int p0, java.sql.RowId p1) throws SQLException {
        throw notImplemented("updateRowId");
    }
    public void updateSQLXML(String p0, java.sql.SQLXML p1) throws SQLException {
        throw notImplemented("updateSQLXML");
    }
    public void updateSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
        throw notImplemented("updateSQLXML");
    }
    public void updateShort(String p0, short p1) throws SQLException {
        throw notImplemented("updateShort");
    }
    public void updateShort(int p0, short p1) throws SQLException {
        throw notImplemented("updateShort");
    }
    public void updateString(String p0, String p1) throws SQLException {
        throw notImplemented("updateString");
    }
    public void updateString(int p0, String p1) throws SQLException {
        throw notImplemented("updateString");
    }
    public void updateTime(String p0, java.sql.Time p1) throws SQLException {
        throw notImplemented("updateTime");
    }
    public void updateTime(int p0, java.sql.Time p1) throws SQLException {
        throw notImplemented("updateTime");
    }
    public void updateTimestamp(String p0, java.sql.Timestamp p1) throws SQLException {
        throw notImplemented("updateTimestamp");
    }
    public void updateTimestamp(int p0, java.sql.Timestamp p1) throws SQLException {
        throw notImplemented("updateTimestamp");
    }
}
