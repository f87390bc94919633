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

    protected static SQLException notImplemented(String what) {
        return new SQLFeatureNotSupportedException("Not implemented: " + what);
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
    public void clearWarnings() throws SQLException {
        throw notImplemented("clearWarnings");
    }
    public void close() throws SQLException {
        throw notImplemented("close");
    }
    public void deleteRow() throws SQLException {
        throw notImplemented("deleteRow");
    }
    public int findColumn(String p0) throws SQLException {
        throw notImplemented("findColumn");
    }
    public boolean first() throws SQLException {
        throw notImplemented("first");
    }
    public Array getArray(int p0) throws SQLException {
        throw notImplemented("getArray");
    }
    public Array getArray(String p0) throws SQLException {
        throw notImplemented("getArray");
    }
    public InputStream getAsciiStream(String p0) throws SQLException {
        throw notImplemented("getAsciiStream");
    }
    public InputStream getAsciiStream(int p0) throws SQLException {
        throw notImplemented("getAsciiStream");
    }
    public BigDecimal getBigDecimal(int p0) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    public BigDecimal getBigDecimal(String p0) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    public BigDecimal getBigDecimal(int p0, int p1) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    public BigDecimal getBigDecimal(String p0, int p1) throws SQLException {
        throw notImplemented("getBigDecimal");
    }
    public InputStream getBinaryStream(String p0) throws SQLException {
        throw notImplemented("getBinaryStream");
    }
    public InputStream getBinaryStream(int p0) throws SQLException {
        throw notImplemented("getBinaryStream");
    }
    public Blob getBlob(String p0) throws SQLException {
        throw notImplemented("getBlob");
    }
    public Blob getBlob(int p0) throws SQLException {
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
    public Reader getCharacterStream(int p0) throws SQLException {
        throw notImplemented("getCharacterStream");
    }
    public Reader getCharacterStream(String p0) throws SQLException {
        throw notImplemented("getCharacterStream");
    }
    public Clob getClob(int p0) throws SQLException {
        throw notImplemented("getClob");
    }
    public Clob getClob(String p0) throws SQLException {
        throw notImplemented("getClob");
    }
    public int getConcurrency() throws SQLException {
        throw notImplemented("getConcurrency");
    }
    public String getCursorName() throws SQLException {
        throw notImplemented("getCursorName");
    }
    public Date getDate(int p0) throws SQLException {
        throw notImplemented("getDate");
    }
    public Date getDate(String p0) throws SQLException {
        throw notImplemented("getDate");
    }
    public Date getDate(String p0, Calendar p1) throws SQLException {
        throw notImplemented("getDate");
    }
    public Date getDate(int p0, Calendar p1) throws SQLException {
        throw notImplemented("getDate");
    }
    public double getDouble(int p0) throws SQLException {
        throw notImplemented("getDouble");
    }
    public double getDouble(String p0) throws SQLException {
        throw notImplemented("getDouble");
    }
    public int getFetchDirection() throws SQLException {
        throw notImplemented("getFetchDirection");
    }
    public int getFetchSize() throws SQLException {
        throw notImplemented("getFetchSize");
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
    public int getInt(int p0) throws SQLException {
        throw notImplemented("getInt");
    }
    public int getInt(String p0) throws SQLException {
        throw notImplemented("getInt");
    }
    public long getLong(String p0) throws SQLException {
        throw notImplemented("getLong");
    }
    public long getLong(int p0) throws SQLException {
        throw notImplemented("getLong");
    }
    public ResultSetMetaData getMetaData() throws SQLException {
        throw notImplemented("getMetaData");
    }
    public Reader getNCharacterStream(int p0) throws SQLException {
        throw notImplemented("getNCharacterStream");
    }
    public Reader getNCharacterStream(String p0) throws SQLException {
        throw notImplemented("getNCharacterStream");
    }
    public NClob getNClob(int p0) throws SQLException {
        throw notImplemented("getNClob");
    }
    public NClob getNClob(String p0) throws SQLException {
        throw notImplemented("getNClob");
    }
    public String getNString(String p0) throws SQLException {
        throw notImplemented("getNString");
    }
    public String getNString(int p0) throws SQLException {
        throw notImplemented("getNString");
    }
    public Object getObject(int p0) throws SQLException {
        throw notImplemented("getObject");
    }
    public Object getObject(String p0) throws SQLException {
        throw notImplemented("getObject");
    }
    public Object getObject(String p0, Map<String, Class<?>> p1) throws SQLException {
        throw notImplemented("getObject");
    }
    public <T> T getObject(String p0, Class<T> p1) throws SQLException {
        throw notImplemented("getObject");
    }
    public Object getObject(int p0, Map<String, Class<?>> p1) throws SQLException {
        throw notImplemented("getObject");
    }
    public <T> T getObject(int p0, Class<T> p1) throws SQLException {
        throw notImplemented("getObject");
    }
    public Ref getRef(String p0) throws SQLException {
        throw notImplemented("getRef");
    }
    public Ref getRef(int p0) throws SQLException {
        throw notImplemented("getRef");
    }
    public int getRow() throws SQLException {
        throw notImplemented("getRow");
    }
    public RowId getRowId(String p0) throws SQLException {
        throw notImplemented("getRowId");
    }
    public RowId getRowId(int p0) throws SQLException {
        throw notImplemented("getRowId");
    }
    public SQLXML getSQLXML(String p0) throws SQLException {
        throw notImplemented("getSQLXML");
    }
    public SQLXML getSQLXML(int p0) throws SQLException {
        throw notImplemented("getSQLXML");
    }
    public short getShort(String p0) throws SQLException {
        throw notImplemented("getShort");
    }
    public short getShort(int p0) throws SQLException {
        throw notImplemented("getShort");
    }
    public Statement getStatement() throws SQLException {
        throw notImplemented("getStatement");
    }
    public String getString(String p0) throws SQLException {
        throw notImplemented("getString");
    }
    public String getString(int p0) throws SQLException {
        throw notImplemented("getString");
    }
    public Time getTime(String p0) throws SQLException {
        throw notImplemented("getTime");
    }
    public Time getTime(int p0) throws SQLException {
        throw notImplemented("getTime");
    }
    public Time getTime(String p0, Calendar p1) throws SQLException {
        throw notImplemented("getTime");
    }
    public Time getTime(int p0, Calendar p1) throws SQLException {
        throw notImplemented("getTime");
    }
    public Timestamp getTimestamp(int p0) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public Timestamp getTimestamp(String p0) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public Timestamp getTimestamp(String p0, Calendar p1) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public Timestamp getTimestamp(int p0, Calendar p1) throws SQLException {
        throw notImplemented("getTimestamp");
    }
    public int getType() throws SQLException {
        throw notImplemented("getType");
    }
    public URL getURL(int p0) throws SQLException {
        throw notImplemented("getURL");
    }
    public URL getURL(String p0) throws SQLException {
        throw notImplemented("getURL");
    }
    public InputStream getUnicodeStream(int p0) throws SQLException {
        throw notImplemented("getUnicodeStream");
    }
    public InputStream getUnicodeStream(String p0) throws SQLException {
        throw notImplemented("getUnicodeStream");
    }
    public SQLWarning getWarnings() throws SQLException {
        throw notImplemented("getWarnings");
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
    public boolean isClosed() throws SQLException {
        throw notImplemented("isClosed");
    }
    public boolean isFirst() throws SQLException {
        throw notImplemented("isFirst");
    }
    public boolean isLast() throws SQLException {
        throw notImplemented("isLast");
    }
    public boolean isWrapperFor(Class<?> p0) throws SQLException {
        return p0.isInstance(this);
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
    public boolean next() throws SQLException {
        throw notImplemented("next");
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
    public void setFetchSize(int p0) throws SQLException {
        throw notImplemented("setFetchSize");
    }
    public <T> T unwrap(Class<T> p0) throws SQLException {
        if (p0.isInstance(this)) {
            return p0.cast(this);
        }
        throw notImplemented("unwrap");
    }
    public void updateArray(int p0, Array p1) throws SQLException {
        throw notImplemented("updateArray");
    }
    public void updateArray(String p0, Array p1) throws SQLException {
        throw notImplemented("updateArray");
    }
    public void updateAsciiStream(int p0, InputStream p1) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(String p0, InputStream p1) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(String p0, InputStream p1, long p2) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(int p0, InputStream p1, int p2) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(int p0, InputStream p1, long p2) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateAsciiStream(String p0, InputStream p1, int p2) throws SQLException {
        throw notImplemented("updateAsciiStream");
    }
    public void updateBigDecimal(String p0, BigDecimal p1) throws SQLException {
        throw notImplemented("updateBigDecimal");
    }
    public void updateBigDecimal(int p0, BigDecimal p1) throws SQLException {
        throw notImplemented("updateBigDecimal");
    }
    public void updateBinaryStream(String p0, InputStream p1) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(int p0, InputStream p1) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(int p0, InputStream p1, long p2) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(String p0, InputStream p1, int p2) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(int p0, InputStream p1, int p2) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBinaryStream(String p0, InputStream p1, long p2) throws SQLException {
        throw notImplemented("updateBinaryStream");
    }
    public void updateBlob(String p0, InputStream p1) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(int p0, InputStream p1) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(String p0, Blob p1) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(int p0, Blob p1) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(String p0, InputStream p1, long p2) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBlob(int p0, InputStream p1, long p2) throws SQLException {
        throw notImplemented("updateBlob");
    }
    public void updateBoolean(int p0, boolean p1) throws SQLException {
        throw notImplemented("updateBoolean");
    }
    public void updateBoolean(String p0, boolean p1) throws SQLException {
        throw notImplemented("updateBoolean");
    }
    public void updateByte(int p0, byte p1) throws SQLException {
        throw notImplemented("updateByte");
    }
    public void updateByte(String p0, byte p1) throws SQLException {
        throw notImplemented("updateByte");
    }
    public void updateBytes(int p0, byte[] p1) throws SQLException {
        throw notImplemented("updateBytes");
    }
    public void updateBytes(String p0, byte[] p1) throws SQLException {
        throw notImplemented("updateBytes");
    }
    public void updateCharacterStream(String p0, Reader p1) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(int p0, Reader p1) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(int p0, Reader p1, long p2) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(String p0, Reader p1, long p2) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(String p0, Reader p1, int p2) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateCharacterStream(int p0, Reader p1, int p2) throws SQLException {
        throw notImplemented("updateCharacterStream");
    }
    public void updateClob(String p0, Clob p1) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(int p0, Clob p1) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(int p0, Reader p1) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(String p0, Reader p1) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(int p0, Reader p1, long p2) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateClob(String p0, Reader p1, long p2) throws SQLException {
        throw notImplemented("updateClob");
    }
    public void updateDate(String p0, Date p1) throws SQLException {
        throw notImplemented("updateDate");
    }
    public void updateDate(int p0, Date p1) throws SQLException {
        throw notImplemented("updateDate");
    }
    public void updateDouble(int p0, double p1) throws SQLException {
        throw notImplemented("updateDouble");
    }
    public void updateDouble(String p0, double p1) throws SQLException {
        throw notImplemented("updateDouble");
    }
    public void updateFloat(int p0, float p1) throws SQLException {
        throw notImplemented("updateFloat");
    }
    public void updateFloat(String p0, float p1) throws SQLException {
        throw notImplemented("updateFloat");
    }
    public void updateInt(int p0, int p1) throws SQLException {
        throw notImplemented("updateInt");
    }
    public void updateInt(String p0, int p1) throws SQLException {
        throw notImplemented("updateInt");
    }
    public void updateLong(String p0, long p1) throws SQLException {
        throw notImplemented("updateLong");
    }
    public void updateLong(int p0, long p1) throws SQLException {
        throw notImplemented("updateLong");
    }
    public void updateNCharacterStream(int p0, Reader p1) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNCharacterStream(String p0, Reader p1) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNCharacterStream(String p0, Reader p1, long p2) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNCharacterStream(int p0, Reader p1, long p2) throws SQLException {
        throw notImplemented("updateNCharacterStream");
    }
    public void updateNClob(String p0, Reader p1) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(int p0, Reader p1) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(int p0, NClob p1) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(String p0, NClob p1) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(String p0, Reader p1, long p2) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNClob(int p0, Reader p1, long p2) throws SQLException {
        throw notImplemented("updateNClob");
    }
    public void updateNString(String p0, String p1) throws SQLException {
        throw notImplemented("updateNString");
    }
    public void updateNString(int p0, String p1) throws SQLException {
        throw notImplemented("updateNString");
    }
    public void updateNull(int p0) throws SQLException {
        throw notImplemented("updateNull");
    }
    public void updateNull(String p0) throws SQLException {
        throw notImplemented("updateNull");
    }
    public void updateObject(int p0, Object p1) throws SQLException {
        throw notImplemented("updateObject");
    }
    public void updateObject(String p0, Object p1) throws SQLException {
        throw notImplemented("updateObject");
    }
    public void updateObject(String p0, Object p1, int p2) throws SQLException {
        throw notImplemented("updateObject");
    }
    public void updateObject(int p0, Object p1, int p2) throws SQLException {
        throw notImplemented("updateObject");
    }
    public void updateRef(int p0, Ref p1) throws SQLException {
        throw notImplemented("updateRef");
    }
    public void updateRef(String p0, Ref p1) throws SQLException {
        throw notImplemented("updateRef");
    }
    public void updateRow() throws SQLException {
        throw notImplemented("updateRow");
    }
    public void updateRowId(int p0, RowId p1) throws SQLException {
        throw notImplemented("updateRowId");
    }
    public void updateRowId(String p0, RowId p1) throws SQLException {
        throw notImplemented("updateRowId");
    }
    public void updateSQLXML(String p0, SQLXML p1) throws SQLException {
        throw notImplemented("updateSQLXML");
    }
    public void updateSQLXML(int p0, SQLXML p1) throws SQLException {
        throw notImplemented("updateSQLXML");
    }
    public void updateShort(int p0, short p1) throws SQLException {
        throw notImplemented("updateShort");
    }
    public void updateShort(String p0, short p1) throws SQLException {
        throw notImplemented("updateShort");
    }
    public void updateString(String p0, String p1) throws SQLException {
        throw notImplemented("updateString");
    }
    public void updateString(int p0, String p1) throws SQLException {
        throw notImplemented("updateString");
    }
    public void updateTime(int p0, Time p1) throws SQLException {
        throw notImplemented("updateTime");
    }
    public void updateTime(String p0, Time p1) throws SQLException {
        throw notImplemented("updateTime");
    }
    public void updateTimestamp(String p0, Timestamp p1) throws SQLException {
        throw notImplemented("updateTimestamp");
    }
    public void updateTimestamp(int p0, Timestamp p1) throws SQLException {
        throw notImplemented("updateTimestamp");
    }
    public boolean wasNull() throws SQLException {
        throw notImplemented("wasNull");
    }
}
