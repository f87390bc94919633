/*
 * Stand-in for the maker's SQL value type StructDescriptor (not served by any registry): describes
 * an object type; its attributes are read from the connection's metadata (getAttributes).
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class StructDescriptor extends TypeDescriptor {

    public StructDescriptor(String name, Connection conn) {
        super(name, conn);
    }

    public static StructDescriptor createDescriptor(String name, Connection conn) throws SQLException {
        return new StructDescriptor(name, conn);
    }

    public static StructDescriptor createDescriptor(String name, Connection conn, boolean recurse, boolean preferCache)
            throws SQLException {
        return createDescriptor(name, conn);
    }

    @Override
    public int getTypeCode() {
        return oracle.jdbc.OracleTypes.STRUCT;
    }

    /** A result set of the type's attributes as the database metadata lists them. */
    public ResultSetMetaData getMetaData() throws SQLException {
        ResultSet rs = getConnection().getMetaData().getAttributes(null, getSchemaName(), getTypeName(), "%");
        return rs.getMetaData();
    }
}
