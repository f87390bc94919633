/* Stand-in for the maker's geometry drawing library (not served by any registry): database
   helpers. */
package oracle.sdovis.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JDBCUtil {
    /** Whether the coordinate system srid is geodetic, as the database's catalog of systems says. */
    public static boolean isGeodeticSRID(Connection conn, long srid) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "SELECT COORD_REF_SYS_KIND FROM MDSYS.SDO_COORD_REF_SYS WHERE SRID = ?")) {
            ps.setLong(1, srid);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && String.valueOf(rs.getString(1)).startsWith("GEOGRAPHIC");
            }
        }
    }
}
