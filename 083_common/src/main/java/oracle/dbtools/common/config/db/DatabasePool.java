/*
 * Wraps a refreshable pool data source and forwards configuration, descriptor, validity, equality
 * and text to the delegate. It adds a check of whether a named container can be reached through
 * this pool. containerExists builds a container-specific identifier from the pool's configured id
 * and asks a loading cache, whose loader opens and immediately closes a connection.
 */
package oracle.dbtools.common.config.db;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.sql.Connection;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.jdbc.DataSourceConnection;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.jdbc.PoolDataSource;

public class DatabasePool extends PoolDataSourceThunk implements ConfiguredPoolDataSource
{
  /**
   * Results are cached without expiry, so a container found to exist keeps that answer for the life
   * of this pool.
   */
  private final transient LoadingCache<DataSourceIdentifier, Boolean> containerValidity = CacheBuilder.newBuilder()
                                                                                           .build(new ContainerValidityLoader());

  DatabasePool(RefreshablePoolDataSource pds)
  { super(pds); }


  @Override
  public DatabasePoolConfiguration conf()
  { return delegate().conf(); }


  /**
   * A null container means the pool's default target and is always reported present. A negative
   * answer is invalidated right after it is read, so only positive results stay cached and an
   * absent container is retried on each call. Cache load failures surface as
   * IllegalStateException.
   */
  public boolean containerExists(String container)
  {
    if (container == null)
      return true;

    try
    {
      // modify drops the password, and setting the container clears any service, so the key names
      // the requested container instead of a service.
      final DataSourceIdentifier containerId = conf().id().modify().container(container).build();
      final boolean exists = containerValidity.get(containerId);
      if (!exists)
        containerValidity.invalidate(containerId);
      return exists;
    }
    catch (ExecutionException e)
    { throw new IllegalStateException(e); }
  }


  public PoolDataSource dataSource()
  { return this; }


  public ConnectionDescriptor descriptor()
  { return delegate().descriptor(); }


  public boolean equals(Object obj)
  { return delegate().equals(obj); }


  public int hashCode()
  { return delegate().hashCode(); }


  public DataSourceIdentifier id()
  { return null; }


  public boolean isValid()
  { return delegate().isValid(); }


  public String toString()
  { return delegate().toString(); }


  public UniversalConnectionPool universalConnectionPool()
  { return delegate().universalConnectionPool(); }


  @Override
  protected ConfiguredPoolDataSource delegate()
  { return (ConfiguredPoolDataSource)super.delegate(); }

  /**
   * A container is considered to exist if a connection to it can be obtained.
   */
  private final class ContainerValidityLoader extends CacheLoader<DataSourceIdentifier, Boolean>
  {
    @Override
    public Boolean load(DataSourceIdentifier id) throws Exception
    {
      final Log log = FallbackLog.log();

      // try-with-resources closes the probe connection at once. Any Throwable, including errors,
      // is logged at finest and reported as absent.
      try (final Connection conn = new DataSourceConnection(log, DatabasePool.this, id).getConnection())
      { return Boolean.TRUE; }
      catch (Throwable t)
      {
        log.finest(t);

        return Boolean.FALSE;
      }
    }
  }
}
