/*
 * Stand-in for the maker's connection pool library (not served by any registry): a named pool of connections, started, stopped and emptied by the pool manager.
 */
package oracle.ucp;

public interface UniversalConnectionPool {

    String getName();

    UniversalConnectionPoolLifeCycleState getLifeCycleState();

    void start() throws UniversalConnectionPoolException;

    void stop() throws UniversalConnectionPoolException;

    /** Closes every connection, borrowed or idle; the pool stays usable. */
    void purge() throws UniversalConnectionPoolException;

    /** Replaces the idle connections with new ones. */
    void refresh() throws UniversalConnectionPoolException;

    /** Closes the idle connections that are no longer valid. */
    void recycle() throws UniversalConnectionPoolException;

    int getAvailableConnectionsCount();

    int getBorrowedConnectionsCount();
}
