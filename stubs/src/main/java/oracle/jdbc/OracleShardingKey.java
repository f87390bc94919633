/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.OracleShardingKey (not served by any
 * registry): a sharding key, which the REST connection names; no project code calls its members.
 */
package oracle.jdbc;

public interface OracleShardingKey {
}
