/*
 * Gives fixed answers to most ResultSetMetaData column questions, so a subclass only has to supply
 * the rest, such as the column name and count. Any column index gets the same answers: its label
 * is its name, its class is Object, its scale is zero, and it is read-only, case-sensitive,
 * unsigned and not searchable. Its schema, table and catalog are empty. unwrap succeeds only for
 * types this object already is.
 */
package oracle.dbtools.thirdparty.mongodb.jdbc.abstractdef;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The JDBC column description methods the MongoDB driver does not serve; a column reads as its name, and is not writable.
 */
public abstract class AMongoResultSetMetaData implements java.sql.ResultSetMetaData {

    /**
     * Returns the exception instead of throwing it, so callers write "throw notImplemented(...)"
     * and the compiler sees that the method ends there.
     */
    protected static SQLException notImplemented(String what) {
        return new SQLFeatureNotSupportedException("Not implemented: " + what);
    }

    public String getColumnLabel(int column) throws SQLException {
        // Takes the label from the subclass's getColumnName, so the label always matches the name.
        return getColumnName(column);
    }
    public String getColumnClassName(int column) throws SQLException {
        // Every column reports java.lang.Object, so callers get no narrower Java type to cast to.
        return Object.class.getName();
    }
    public int getScale(int column) throws SQLException {
        return 0;
    }
    public boolean isReadOnly(int column) throws SQLException {
        return true;
    }
    public boolean isWritable(int column) throws SQLException {
        return false;
    }
    public boolean isDefinitelyWritable(int column) throws SQLException {
        return false;
    }
    public boolean isAutoIncrement(int column) throws SQLException {
        return false;
    }
    public boolean isCaseSensitive(int column) throws SQLException {
        return true;
    }
    public boolean isSearchable(int column) throws SQLException {
        return false;
    }
    public boolean isCurrency(int column) throws SQLException {
        return false;
    }
    public boolean isSigned(int column) throws SQLException {
        return false;
    }
    public String getSchemaName(int column) throws SQLException {
        // Returns an empty string rather than null, which marks the value as not applicable; the
        // same holds for the table and catalog names.
        return "";
    }
    public String getTableName(int column) throws SQLException {
        return "";
    }
    public String getCatalogName(int column) throws SQLException {
        return "";
    }
    /**
     * Does not delegate to any wrapped object: it returns this object cast to iface, or throws
     * SQLFeatureNotSupportedException, for example "Not implemented: unwrap java.sql.Connection".
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw notImplemented("unwrap " + iface.getName());
    }
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Uses the same test as unwrap, so a true result means unwrap will not throw.
        return iface.isInstance(this);
    }
}
