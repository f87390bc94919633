/*
 * Stand-in for the maker's JDBC driver class oracle.jdbc.pool.OracleDataSource (not served by any
 * registry): the older name of oracle.jdbc.datasource.impl.OracleDataSource.
 */
package oracle.jdbc.pool;

import java.sql.SQLException;

public class OracleDataSource extends oracle.jdbc.datasource.impl.OracleDataSource {

    public OracleDataSource() throws SQLException {
    }
}
