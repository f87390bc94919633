package oracle.dbtools.common.config.db;

import oracle.dbtools.common.jdbc.ConnectionPoolException;

/**
 * Makes the pool data source of a pool, from the pool's identifier or its configuration.
 *
 * @param <T> the kind of pool data source made
 */
public abstract class ConfiguredPoolDataSourceLoader<T extends ConfiguredPoolDataSource> {

	private final DatabasePoolConfigurations confs;

	/**
	 * @param confs where the configurations of the pools are found (may be null when the loader
	 *              finds them itself)
	 */
	protected ConfiguredPoolDataSourceLoader(final DatabasePoolConfigurations confs) {
		this.confs = confs;
	}

	protected DatabasePoolConfigurations confs() {
		return confs;
	}

	public abstract T load(DataSourceIdentifier id) throws ConnectionPoolException;

	public abstract T load(DatabasePoolConfiguration conf) throws ConnectionPoolException;
}
