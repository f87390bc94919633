package oracle.dbtools.raptor.onsd.jdbc.abstractdef;

import java.sql.*;

/**
 * The JDBC column description methods the NoSQL store's results do not serve: each reports that it is not implemented.
 */
public abstract class AbstractResultSetMetaData implements ResultSetMetaData {

    protected static SQLException notImplemented(String what) {
        return new SQLFeatureNotSupportedException("Not implemented: " + what);
    }

    public String getCatalogName(int p0) throws SQLException {
        throw notImplemented("getCatalogName");
    }
    public String getColumnClassName(int p0) throws SQLException {
        throw notImplemented("getColumnClassName");
    }
    public int getColumnCount() throws SQLException {
        throw notImplemented("getColumnCount");
    }
    public int getColumnDisplaySize(int p0) throws SQLException {
        throw notImplemented("getColumnDisplaySize");
    }
    public String getColumnLabel(int p0) throws SQLException {
        throw notImplemented("getColumnLabel");
    }
    public String getColumnName(int p0) throws SQLException {
        throw notImplemented("getColumnName");
    }
    public int getColumnType(int p0) throws SQLException {
        throw notImplemented("getColumnType");
    }
    public String getColumnTypeName(int p0) throws SQLException {
        throw notImplemented("getColumnTypeName");
    }
    public int getPrecision(int p0) throws SQLException {
        throw notImplemented("getPrecision");
    }
    public int getScale(int p0) throws SQLException {
        throw notImplemented("getScale");
    }
    public String getSchemaName(int p0) throws SQLException {
        throw notImplemented("getSchemaName");
    }
    public String getTableName(int p0) throws SQLException {
        throw notImplemented("getTableName");
    }
    public boolean isAutoIncrement(int p0) throws SQLException {
        throw notImplemented("isAutoIncrement");
    }
    public boolean isCaseSensitive(int p0) throws SQLException {
        throw notImplemented("isCaseSensitive");
    }
    public boolean isCurrency(int p0) throws SQLException {
        throw notImplemented("isCurrency");
    }
    public boolean isDefinitelyWritable(int p0) throws SQLException {
        throw notImplemented("isDefinitelyWritable");
    }
    public int isNullable(int p0) throws SQLException {
        throw notImplemented("isNullable");
    }
    public boolean isReadOnly(int p0) throws SQLException {
        throw notImplemented("isReadOnly");
    }
    public boolean isSearchable(int p0) throws SQLException {
        throw notImplemented("isSearchable");
    }
    public boolean isSigned(int p0) throws SQLException {
        throw notImplemented("isSigned");
    }
    public boolean isWrapperFor(Class<?> p0) throws SQLException {
        return p0.isInstance(this);
    }
    public boolean isWritable(int p0) throws SQLException {
        throw notImplemented("isWritable");
    }
    public <T> T unwrap(Class<T> p0) throws SQLException {
        if (p0.isInstance(this)) {
            return p0.cast(this);
        }
        throw notImplemented("unwrap");
    }
}
