/*
 * Stand-in for the maker's connection pool library (not served by any registry): keeps the pools of the process by name and runs their life cycle.
 */
package oracle.ucp.admin;

import java.util.Properties;
import java.util.logging.Level;

import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;

public interface UniversalConnectionPoolManager {

    void createConnectionPool(UniversalConnectionPoolAdapter adapter) throws UniversalConnectionPoolException;

    void destroyConnectionPool(String name) throws UniversalConnectionPoolException;

    UniversalConnectionPool getConnectionPool(String name) throws UniversalConnectionPoolException;

    String[] getConnectionPoolNames() throws UniversalConnectionPoolException;

    Level getLogLevel();

    int getMetricUpdateInterval();

    boolean isJmxEnabled();

    void purgeConnectionPool(String name) throws UniversalConnectionPoolException;

    void reconfigureConnectionPool(String name, Properties properties) throws UniversalConnectionPoolException;

    void recycleConnectionPool(String name) throws UniversalConnectionPoolException;

    void refreshConnectionPool(String name) throws UniversalConnectionPoolException;

    void setConnectionPool(UniversalConnectionPool pool) throws UniversalConnectionPoolException;

    void setJmxEnabled(boolean enabled) throws UniversalConnectionPoolException;

    void setLogLevel(Level level);

    void setMetricUpdateInterval(int interval) throws UniversalConnectionPoolException;

    void startConnectionPool(String name) throws UniversalConnectionPoolException;

    void startMetricsCollection(String name) throws UniversalConnectionPoolException;

    void stopConnectionPool(String name) throws UniversalConnectionPoolException;

    void stopMetricsCollection(String name) throws UniversalConnectionPoolException;
}
