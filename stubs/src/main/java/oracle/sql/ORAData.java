/*
 * Stand-in for the maker's SQL value type ORAData (not served by any registry): a Java object that
 * turns itself into a SQL value.
 */
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

public interface ORAData {

    Datum toDatum(Connection conn) throws SQLException;
}
