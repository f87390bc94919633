/*
 * Stand-in for the maker's connection pool library (not served by any registry): the process's one pool manager, a map of pools by name.
 */
package oracle.ucp.admin;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.jdbc.PoolDataSourceImpl;

public final class UniversalConnectionPoolManagerImpl implements UniversalConnectionPoolManager {

    private static final UniversalConnectionPoolManagerImpl INSTANCE = new UniversalConnectionPoolManagerImpl();
    private static final Logger LOG = Logger.getLogger("oracle.ucp");

    private final Map<String, UniversalConnectionPool> pools = new ConcurrentHashMap<>();
    private volatile boolean jmxEnabled;
    private volatile int metricUpdateInterval = 30;

    private UniversalConnectionPoolManagerImpl() {
    }

    public static UniversalConnectionPoolManager getUniversalConnectionPoolManager()
            throws UniversalConnectionPoolException {
        return INSTANCE;
    }

    private UniversalConnectionPool pool(String name) throws UniversalConnectionPoolException {
        UniversalConnectionPool pool = name == null ? null : pools.get(name);
        if (pool == null) {
            throw new UniversalConnectionPoolException("No connection pool named " + name,
                    UniversalConnectionPoolException.POOL_NOT_FOUND, null);
        }
        return pool;
    }

    @Override
    public void createConnectionPool(UniversalConnectionPoolAdapter adapter) throws UniversalConnectionPoolException {
        setConnectionPool(adapter.createUniversalConnectionPool());
    }

    @Override
    public void setConnectionPool(UniversalConnectionPool pool) throws UniversalConnectionPoolException {
        if (pools.putIfAbsent(pool.getName(), pool) != null) {
            throw new UniversalConnectionPoolException("A connection pool named " + pool.getName() + " exists",
                    UniversalConnectionPoolException.POOL_EXISTS, null);
        }
    }

    @Override
    public void destroyConnectionPool(String name) throws UniversalConnectionPoolException {
        pool(name).stop();
        pools.remove(name);
    }

    @Override
    public UniversalConnectionPool getConnectionPool(String name) throws UniversalConnectionPoolException {
        return pool(name);
    }

    @Override
    public String[] getConnectionPoolNames() {
        return pools.keySet().toArray(new String[0]);
    }

    @Override
    public Level getLogLevel() {
        return LOG.getLevel();
    }

    @Override
    public void setLogLevel(Level level) {
        LOG.setLevel(level);
    }

    @Override
    public int getMetricUpdateInterval() {
        return metricUpdateInterval;
    }

    @Override
    public void setMetricUpdateInterval(int interval) {
        this.metricUpdateInterval = interval;
    }

    @Override
    public boolean isJmxEnabled() {
        return jmxEnabled;
    }

    @Override
    public void setJmxEnabled(boolean enabled) {
        this.jmxEnabled = enabled;
    }

    @Override
    public void purgeConnectionPool(String name) throws UniversalConnectionPoolException {
        pool(name).purge();
    }

    /** Sets the pool's sizes from the properties minPoolSize, maxPoolSize (for pools of pool data sources). */
    @Override
    public void reconfigureConnectionPool(String name, Properties properties) throws UniversalConnectionPoolException {
        UniversalConnectionPool pool = pool(name);
        if (!(pool instanceof PoolDataSourceImpl.Pool)) {
            throw new UniversalConnectionPoolException("Connection pool " + name + " cannot be reconfigured");
        }
        ((PoolDataSourceImpl.Pool) pool).reconfigure(properties);
    }

    @Override
    public void recycleConnectionPool(String name) throws UniversalConnectionPoolException {
        pool(name).recycle();
    }

    @Override
    public void refreshConnectionPool(String name) throws UniversalConnectionPoolException {
        pool(name).refresh();
    }

    @Override
    public void startConnectionPool(String name) throws UniversalConnectionPoolException {
        pool(name).start();
    }

    @Override
    public void stopConnectionPool(String name) throws UniversalConnectionPoolException {
        pool(name).stop();
    }

    /** Metrics are the pools' counts, always current: nothing to start or stop. */
    @Override
    public void startMetricsCollection(String name) throws UniversalConnectionPoolException {
        pool(name);
    }

    @Override
    public void stopMetricsCollection(String name) throws UniversalConnectionPoolException {
        pool(name);
    }
}
