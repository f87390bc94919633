/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.OracleSavepoint (not served by any
 * registry): a savepoint, which the REST connection names; no project code calls its members.
 */
package oracle.jdbc;

public interface OracleSavepoint {
}
