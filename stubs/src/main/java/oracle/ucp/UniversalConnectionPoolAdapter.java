/*
 * Stand-in for the maker's connection pool library (not served by any registry): what makes a pool for the pool manager (a pool data source is one).
 */
package oracle.ucp;

public interface UniversalConnectionPoolAdapter {

    UniversalConnectionPool createUniversalConnectionPool() throws UniversalConnectionPoolException;
}
