/*
 * Stand-in for the maker's SQL value type OPAQUE (not served by any registry): a value of a type
 * the driver does not open (such as XMLTYPE), kept as its bytes and its SQL type name.
 */
package oracle.sql;

import java.sql.SQLException;

public class OPAQUE extends Datum {

    private final String typeName;

    private final transient oracle.jdbc.OracleConnection connection;

    public OPAQUE(String typeName, byte[] bytes, oracle.jdbc.OracleConnection connection) {
        super(bytes);
        this.typeName = typeName;
        this.connection = connection;
    }

    public oracle.jdbc.OracleConnection getOracleConnection() throws SQLException {
        return connection;
    }

    public String getSQLTypeName() throws SQLException {
        return typeName;
    }

    @Override
    public Object toJdbc() {
        return this;
    }

    @Override
    public String stringValue() {
        return typeName;
    }
}
