/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.pool.OracleConnectionCacheCallback (not
 * served by any registry): a connection cache callback, which the REST connection names; no
 * project code calls its members.
 */
package oracle.jdbc.pool;

public interface OracleConnectionCacheCallback {
}
