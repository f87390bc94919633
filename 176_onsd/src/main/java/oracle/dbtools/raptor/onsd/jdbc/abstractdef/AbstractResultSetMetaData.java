/*
 * Base for JDBC column metadata over query results: each column-description method throws a
 * SQLFeatureNotSupportedException that names the method, so a subclass overrides only the answers
 * it can give and the rest fail loudly. The two wrapper methods are the exception, since they
 * answer from this object's own type. The shared helper builds each exception, and the per-method
 * bodies only throw it.
 */
package oracle.dbtools.raptor.onsd.jdbc.abstractdef;

import java.sql.*;

/**
 * The JDBC column description methods the NoSQL store's results do not serve: each reports that it is not implemented.
 */
public abstract class AbstractResultSetMetaData implements ResultSetMetaData {

    /**
     * Returns the exception rather than throwing it, so each body reads "throw
     * notImplemented(...)" and needs no return value. The message is "Not implemented: " plus the
     * name. It is a SQLException subclass, so it fits every throws clause here.
     */
    protected static SQLException notImplemented(String what) {
        return new SQLFeatureNotSupportedException("Not implemented: " + what);
    }

    public String getCatalogName(int column) throws SQLException {
        throw notImplemented("getCatalogName");
    }
    public String getColumnClassName(int column) throws SQLException {
        throw notImplemented("getColumnClassName");
    }
    /**
     * The column count throws as well, so a caller that loops over columns fails on its first call
     * unless a subclass overrides this method.
     */
    public int getColumnCount() throws SQLException {
        throw notImplemented("getColumnCount");
    }
    public int getColumnDisplaySize(int column) throws SQLException {
        throw notImplemented("getColumnDisplaySize");
    }
    public String getColumnLabel(int column) throws SQLException {
        throw notImplemented("getColumnLabel");
    }
    public String getColumnName(int column) throws SQLException {
        throw notImplemented("getColumnName");
    }
    public int getColumnType(int column) throws SQLException {
        throw notImplemented("getColumnType");
    }
    public String getColumnTypeName(int column) throws SQLException {
        throw notImplemented("getColumnTypeName");
    }
    public int getPrecision(int column) throws SQLException {
        throw notImplemented("getPrecision");
    }
    public int getScale(int column) throws SQLException {
        throw notImplemented("getScale");
    }
    public String getSchemaName(int column) throws SQLException {
        throw notImplemented("getSchemaName");
    }
    public String getTableName(int column) throws SQLException {
        throw notImplemented("getTableName");
    }
    public boolean isAutoIncrement(int column) throws SQLException {
        throw notImplemented("isAutoIncrement");
    }
    public boolean isCaseSensitive(int column) throws SQLException {
        throw notImplemented("isCaseSensitive");
    }
    public boolean isCurrency(int column) throws SQLException {
        throw notImplemented("isCurrency");
    }
    public boolean isDefinitelyWritable(int column) throws SQLException {
        throw notImplemented("isDefinitelyWritable");
    }
    public int isNullable(int column) throws SQLException {
        throw notImplemented("isNullable");
    }
    public boolean isReadOnly(int column) throws SQLException {
        throw notImplemented("isReadOnly");
    }
    public boolean isSearchable(int column) throws SQLException {
        throw notImplemented("isSearchable");
    }
    public boolean isSigned(int column) throws SQLException {
        throw notImplemented("isSigned");
    }
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // True when this object is itself of the requested type, for example
        // ResultSetMetaData.class or a subclass's class. A null iface throws NullPointerException.
        return iface.isInstance(this);
    }
    public boolean isWritable(int column) throws SQLException {
        throw notImplemented("isWritable");
    }
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Nothing is wrapped, so only this object's own types can be unwrapped. Any other
        // interface falls through to the not-implemented exception.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw notImplemented("unwrap");
    }
}
