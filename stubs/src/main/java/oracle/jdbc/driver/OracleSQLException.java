/*
 * Stand-in for the maker's JDBC driver type OracleSQLException (not served by any registry): the
 * driver's SQLException.
 */
package oracle.jdbc.driver;

import java.sql.SQLException;

public class OracleSQLException extends SQLException {

    private static final long serialVersionUID = 1L;

    public OracleSQLException(String reason, String sqlState, int vendorCode) {
        super(reason, sqlState, vendorCode);
    }
}
