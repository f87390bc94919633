/*
 * Stand-in for the maker's SQL value type TypeDescriptor (not served by any registry): describes a
 * named SQL type (object or collection) by its schema-qualified name.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class TypeDescriptor {

    private final String name;
    private final transient Connection connection;

    protected TypeDescriptor(String name, Connection connection) {
        this.name = name;
        this.connection = connection;
    }

    public String getName() throws SQLException {
        return name;
    }

    public String getSchemaName() throws SQLException {
        int dot = name.indexOf('.');
        return dot < 0 ? null : name.substring(0, dot);
    }

    public String getTypeName() throws SQLException {
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(dot + 1);
    }

    /** The type code of the described type, one of oracle.jdbc.OracleTypes. */
    public abstract int getTypeCode() throws SQLException;

    /** The description as a SQL value: the type's name. */
    public Datum toDatum(Connection conn) throws SQLException {
        return new CHAR(getName(), CHAR.DEFAULT_CHARSET);
    }

    public Connection getConnection() {
        return connection;
    }
}
