/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.OracleOCIFailover (not served by any
 * registry): a failover callback, which the REST connection names; no project code calls its
 * members.
 */
package oracle.jdbc;

public interface OracleOCIFailover {
}
