/*
 * Stand-in for the maker's JDBC driver type OracleClob (not served by any registry): a
 * java.sql.Clob of the driver (oracle.sql.CLOB is one).
 */
package oracle.jdbc;

import java.sql.Clob;

public interface OracleClob extends Clob {
}
