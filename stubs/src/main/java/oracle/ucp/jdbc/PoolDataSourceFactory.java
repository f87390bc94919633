/*
 * Stand-in for the maker's connection pool library (not served by any registry): makes pool data sources.
 */
package oracle.ucp.jdbc;

public final class PoolDataSourceFactory {

    private PoolDataSourceFactory() {
    }

    public static PoolDataSource getPoolDataSource() {
        return new PoolDataSourceImpl();
    }
}
