/*
 * Stand-in for the maker's SQL value type CustomDatumFactory (not served by any registry): the
 * older form of ORADataFactory.
 */
package oracle.sql;

import java.sql.SQLException;

public interface CustomDatumFactory {

    CustomDatum create(Datum d, int sqlType) throws SQLException;
}
