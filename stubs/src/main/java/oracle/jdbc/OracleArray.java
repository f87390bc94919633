/*
 * Stand-in for the maker's JDBC driver type OracleArray (not served by any registry): a
 * java.sql.Array of the driver (oracle.sql.ARRAY is one) that also gives its elements as doubles.
 */
package oracle.jdbc;

import java.sql.Array;
import java.sql.SQLException;

public interface OracleArray extends Array {

    double[] getDoubleArray() throws SQLException;
}
