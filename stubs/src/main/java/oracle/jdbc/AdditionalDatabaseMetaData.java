/*
 * Stand-in for the maker's JDBC driver type AdditionalDatabaseMetaData (not served by any
 * registry): the driver's own database metadata, whose extra members the project finds by
 * reflection.
 */
package oracle.jdbc;

import java.sql.DatabaseMetaData;

public interface AdditionalDatabaseMetaData extends DatabaseMetaData {
}
