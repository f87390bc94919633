package oracle.dbtools.jdbc.pools;

import java.sql.SQLException;

import javax.inject.Inject;

import oracle.dbtools.common.config.db.DatabasePool;
import oracle.dbtools.common.config.db.DatabasePoolsProvider;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.url.mapping.TargetNotAvailableException;

/**
 * The pools of located configurations: each pool is made once from its locator's settings (and
 * closed when the application stops, with the other pools), then given the services its locator's
 * filter adds.
 */
@Provides
public class JDBCPoolCache {
	@Inject
	JDBCPoolCache(final DatabasePoolsProvider pools) {
		this.pools = pools;
	}

	/**
	 * @throws TargetNotAvailableException when the pool cannot be made
	 */
	public JDBCPool pool(final JDBCPoolLocator locator) {
		try {
			final DatabasePool pool = pools.dataSource(locator.id(), locator::conf);
			return locator.poolFilter().apply(JDBCPool.builder(pool).build());
		} catch (final ConnectionPoolException e) {
			throw new TargetNotAvailableException(e);
		} catch (final SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private final DatabasePoolsProvider pools;
}
