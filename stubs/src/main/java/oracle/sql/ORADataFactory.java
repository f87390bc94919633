/*
 * Stand-in for the maker's SQL value type ORADataFactory (not served by any registry): makes an
 * ORAData from a SQL value.
 */
package oracle.sql;

import java.sql.SQLException;

public interface ORADataFactory {

    ORAData create(Datum d, int sqlType) throws SQLException;
}
