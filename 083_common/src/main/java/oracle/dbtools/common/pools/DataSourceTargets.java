package oracle.dbtools.common.pools;

import oracle.dbtools.common.config.db.DataSourceIdentifier;

/**
 * Looks up the data source targets: a pool, qualified by its container, service and schema.
 */
public interface DataSourceTargets {
	/**
	 * @return a builder of a target of the pool
	 */
	DataSourceTarget.Builder builder(PoolType poolType, String pool);

	/**
	 * @return the target the identifier names
	 */
	DataSourceTarget target(DataSourceIdentifier id);
}
