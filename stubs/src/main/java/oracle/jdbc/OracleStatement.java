/*
 * Stand-in for the maker's JDBC driver type OracleStatement (not served by any registry): a
 * java.sql.Statement with the Oracle-only members the project calls.
 */
package oracle.jdbc;

import java.sql.Statement;

public interface OracleStatement extends Statement {
}
