/*
 * Stand-in for the maker's connection pool library (not served by any registry): the counts of a pool's connections.
 */
package oracle.ucp.jdbc;

public interface JDBCConnectionPoolStatistics {

    int getAvailableConnectionsCount();

    int getBorrowedConnectionsCount();

    int getTotalConnectionsCount();
}
