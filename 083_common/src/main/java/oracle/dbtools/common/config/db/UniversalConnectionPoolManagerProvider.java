/*
 * Exposes the UCP connection pool manager singleton as an injectable
 * UniversalConnectionPoolManager. Each interface method forwards its arguments unchanged to the
 * instance fetched once in the constructor and returns its result. The class keeps no state beyond
 * that reference, so all pool bookkeeping stays in the singleton.
 */
package oracle.dbtools.common.config.db;

import java.util.Properties;
import java.util.logging.Level;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;

/**
 * Delegates to the UCP connection pool manager singleton.
 */
@Provides
public class UniversalConnectionPoolManagerProvider implements UniversalConnectionPoolManager {
  /**
   * Holds null when the singleton lookup failed; none of the forwarding methods checks for that.
   */
  private final UniversalConnectionPoolManager poolManager;

  @Inject
  public UniversalConnectionPoolManagerProvider(
    Log log
  ) {
    // The constructor does not throw on lookup failure: the UniversalConnectionPoolException is
    // logged at severe level and the field is left null, so the provider can still be created by
    // injection.
    UniversalConnectionPoolManager poolManager = null;
    try {
      poolManager = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();
    }
    catch (UniversalConnectionPoolException e) {
      log.severe(e);
    }
    this.poolManager = poolManager;
  }

  /**
   * The pool lifecycle methods take a pool name and pass it through unchanged; errors from the
   * manager propagate as UniversalConnectionPoolException without being logged or wrapped.
   */
  @Override
  public void createConnectionPool(UniversalConnectionPoolAdapter adapter) throws UniversalConnectionPoolException {
    poolManager.createConnectionPool(adapter);
  }

  @Override
  public void destroyConnectionPool(String name) throws UniversalConnectionPoolException {
    poolManager.destroyConnectionPool(name);
  }

  @Override
  public UniversalConnectionPool getConnectionPool(String name) throws UniversalConnectionPoolException {
    return poolManager.getConnectionPool(name);
  }

  @Override
  public String[] getConnectionPoolNames() throws UniversalConnectionPoolException {
    return poolManager.getConnectionPoolNames();
  }

  /**
   * The log level accessors declare no checked exception, matching the interface, while setting
   * the metric interval or JMX flag can throw from the manager.
   */
  @Override
  public Level getLogLevel() {
    return poolManager.getLogLevel();
  }

  @Override
  public int getMetricUpdateInterval() {
    return poolManager.getMetricUpdateInterval();
  }

  @Override
  public boolean isJmxEnabled() {
    return poolManager.isJmxEnabled();
  }

  @Override
  public void purgeConnectionPool(String name) throws UniversalConnectionPoolException {
    poolManager.purgeConnectionPool(name);
  }

  @Override
  public void reconfigureConnectionPool(String name, Properties properties) throws UniversalConnectionPoolException {
    poolManager.reconfigureConnectionPool(name, properties);
  }

  @Override
  public void recycleConnectionPool(String name) throws UniversalConnectionPoolException {
    poolManager.recycleConnectionPool(name);
  }

  @Override
  public void refreshConnectionPool(String name) throws UniversalConnectionPoolException {
    poolManager.refreshConnectionPool(name);
  }

  @Override
  public void setConnectionPool(UniversalConnectionPool pool) throws UniversalConnectionPoolException {
    poolManager.setConnectionPool(pool);
  }

  @Override
  public void setJmxEnabled(boolean enabled) throws UniversalConnectionPoolException {
    poolManager.setJmxEnabled(enabled);
  }

  @Override
  public void setLogLevel(Level level) {
    poolManager.setLogLevel(level);
  }

  @Override
  public void setMetricUpdateInterval(int interval) throws UniversalConnectionPoolException {
    poolManager.setMetricUpdateInterval(interval);
  }

  @Override
  public void startConnectionPool(String name) throws UniversalConnectionPoolException {
    poolManager.startConnectionPool(name);
  }

  @Override
  public void startMetricsCollection(String name) throws UniversalConnectionPoolException {
    poolManager.startMetricsCollection(name);
  }

  @Override
  public void stopConnectionPool(String name) throws UniversalConnectionPoolException {
    poolManager.stopConnectionPool(name);
  }

  @Override
  public void stopMetricsCollection(String name) throws UniversalConnectionPoolException {
    poolManager.stopMetricsCollection(name);
  }
}
