/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.OracleDataFactory (not served by any
 * registry): a factory of custom values, which the REST callable statement names; no project code
 * calls its members.
 */
package oracle.jdbc;

public interface OracleDataFactory {
}
