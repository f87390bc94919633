package oracle.dbtools.common.config.db;

import java.io.IOException;
import java.sql.SQLException;
import java.util.function.Supplier;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.MaybeValidCache;
import oracle.dbtools.common.jdbc.ConfigurationDoesNotExistException;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.ConnectionPoolExceptions;
import oracle.dbtools.common.jdbc.JDBCSettings;
import oracle.dbtools.common.jdbc.provider.DataSourceProvider;
import oracle.dbtools.common.pools.DataSourceConfigurations;
import oracle.dbtools.common.timing.TimingClock;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The application's database pools, one per configured pool (and service), made when first asked
 * for from the pool's configuration: a pool that fails is remembered as failed for
 * {@value JDBCSettings#DB_INVALID_POOL_TIMEOUT} before it is tried again, a pool without a
 * configuration is not remembered. When the application stops, every pool is closed and destroyed.
 */
@Provides({ DataSourceProvider.class, DatabasePoolsProvider.class, Lifecycle.class })
@ApplicationScoped
@Priority(DatabaseLifecyclePriority.DATABASE_POOLS)
public class DatabasePoolsProvider implements DataSourceProvider, Lifecycle {

	private final TimingClock clock;
	private final DataSourceConfigurations confs;
	private final DatabasePoolDestroyer destroyer;
	private final ConfiguredPoolDataSourceImplLoader loader;
	private final Log log;
	private final MaybeValidCache<DataSourceIdentifier, DatabasePool> pools;

	@Inject
	DatabasePoolsProvider(final Log log, final TimingClock clock, final DataSourceConfigurations confs,
			final ConfiguredPoolDataSourceImplLoader loader, final DatabasePoolDestroyer destroyer,
			@Named(JDBCSettings.DB_INVALID_POOL_TIMEOUT) final TimeDuration retryInterval) {
		this.log = log;
		this.clock = clock;
		this.confs = confs;
		this.loader = loader;
		this.destroyer = destroyer;
		this.pools = MaybeValidCache.builder(clock)
				.notPresentIndicatedBy(ConnectionPoolExceptions.notPresentExceptions()).retryAfter(retryInterval)
				.onRemoval((MaybeValidCache.RemovalEvent<DataSourceIdentifier, DatabasePool> removed) -> {
					if (removed.validity().isValid()) {
						close(removed.key(), removed.getUnchecked());
					}
				}).build();
	}

	@Override
	public DatabasePool dataSource(final DataSourceIdentifier id) throws SQLException {
		final MaybeValid<DatabasePool> pool = pool(id);
		if (pool.isValid()) {
			return pool.get();
		}
		final Throwable error = pool.error();
		if (error instanceof ConnectionPoolException) {
			throw ((ConnectionPoolException) error).duplicate();
		}
		throw ConnectionPoolExceptions.from(id.poolIdentifier(), null, error);
	}

	/**
	 * The pool of id whose settings are not in the pool folder but given by conf (e.g. a pool
	 * folder's own {@code pool.xml}); it is made, kept and closed as the others are.
	 */
	public DatabasePool dataSource(final DataSourceIdentifier id, final Supplier<Configuration> conf) throws SQLException {
		final MaybeValid<DatabasePool> pool = pools.get(id.poolIdentifier(), () -> load(id.poolIdentifier(), conf));
		if (pool.isValid()) {
			return pool.get();
		}
		final Throwable error = pool.error();
		if (error instanceof ConnectionPoolException) {
			throw ((ConnectionPoolException) error).duplicate();
		}
		throw ConnectionPoolExceptions.from(id.poolIdentifier(), null, error);
	}

	@Override
	public boolean isValid(final DataSourceIdentifier id, final boolean logError) {
		final MaybeValid<DatabasePool> pool = pool(id);
		if (!pool.isValid() && logError) {
			log.severe(pool.error());
		}
		return pool.isValid();
	}

	@Override
	public MaybeValid<DataSourceIdentifier> validity(final DataSourceIdentifier id) {
		return pool(id).transform(pool -> id);
	}

	/**
	 * Closes every pool; the destroyer then destroys them, giving the connections still in use
	 * their graceful timeout.
	 */
	@Override
	public void shutdown() {
		pools.close();
		try {
			destroyer.close();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The pools are made when they are first asked for. */
	@Override
	public void startup() {
	}

	private void close(final DataSourceIdentifier id, final DatabasePool pool) {
		try {
			pool.close();
			log.fine("Closed pool: " + id);
		} catch (final IOException e) {
			log.warning(e);
		}
	}

	private DatabasePool load(final DataSourceIdentifier id) throws ConnectionPoolException {
		return load(id, () -> confs.conf(id));
	}

	private DatabasePool load(final DataSourceIdentifier id, final Supplier<Configuration> confs) throws ConnectionPoolException {
		final Configuration conf = confs.get();
		if (conf == null) {
			throw new ConfigurationDoesNotExistException(id);
		}
		final DatabasePoolConfiguration poolConf = new DatabasePoolConfiguration(id, clock.instant(), conf);
		final ConfiguredPoolDataSourceImpl pds = loader.load(poolConf);
		return new DatabasePool(new RefreshablePoolDataSource(log, clock, pds, confs, loader));
	}

	private MaybeValid<DatabasePool> pool(final DataSourceIdentifier id) {
		final DataSourceIdentifier key = id.poolIdentifier();
		return pools.get(key, () -> load(key));
	}
}
