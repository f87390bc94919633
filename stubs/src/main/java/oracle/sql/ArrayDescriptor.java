/*
 * Stand-in for the maker's SQL value type ArrayDescriptor (not served by any registry): describes
 * a collection type by name.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public class ArrayDescriptor extends TypeDescriptor {

    /** Kinds of collection, as getArrayType tells them. */
    public static final int TYPE_VARRAY = 3;
    public static final int TYPE_NESTED_TABLE = 2;

    public ArrayDescriptor(String name, Connection conn) {
        super(name, conn);
    }

    @Override
    public int getTypeCode() {
        return oracle.jdbc.OracleTypes.ARRAY;
    }

    /** The kind of collection, read from the database's type metadata (ALL_COLL_TYPES). */
    public int getArrayType() throws SQLException {
        try (java.sql.PreparedStatement ps = getConnection().prepareStatement(
                "select coll_type from all_coll_types where owner = nvl(?, user) and type_name = ?")) {
            ps.setString(1, getSchemaName());
            ps.setString(2, getTypeName());
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                return rs.next() && "TABLE".equals(rs.getString(1)) ? TYPE_NESTED_TABLE : TYPE_VARRAY;
            }
        }
    }

    public static ArrayDescriptor createDescriptor(String name, Connection conn) throws SQLException {
        return new ArrayDescriptor(name, conn);
    }

    public static ArrayDescriptor createDescriptor(String name, Connection conn, boolean recurse, boolean preferCache)
            throws SQLException {
        return createDescriptor(name, conn);
    }
}
