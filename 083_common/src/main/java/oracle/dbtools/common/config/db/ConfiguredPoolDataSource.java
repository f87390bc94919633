package oracle.dbtools.common.config.db;

import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * A pool data source made from a pool configuration: its configuration, what it connects to,
 * whether it still serves, and the pool underneath.
 */
public interface ConfiguredPoolDataSource extends PoolDataSource, HasUniversalConnectionPool, HasConnectionDescriptor {

	DatabasePoolConfiguration conf();

	@Override
	ConnectionDescriptor descriptor();

	/**
	 * @return true while the pool can lend connections
	 */
	boolean isValid();

	@Override
	UniversalConnectionPool universalConnectionPool();
}
