/*
 * Stand-in for the maker's SQL value type CustomDatum (not served by any registry): the older form
 * of ORAData.
 */
package oracle.sql;

import java.sql.SQLException;

public interface CustomDatum {

    Datum toDatum(oracle.jdbc.OracleConnection conn) throws SQLException;
}
