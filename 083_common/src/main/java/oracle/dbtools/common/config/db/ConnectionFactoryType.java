package oracle.dbtools.common.config.db;

import java.sql.SQLException;

import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * The kinds of connection factory a pool can use, chosen by the setting
 * {@link DatabaseConstants#JDBC_CONNECTION_FACTORY} (default, emulator or replay).
 */
public enum ConnectionFactoryType {

	/** The emulator factory is the only one whose connections are not validated on acquisition. */
	DEFAULT("oracle.jdbc.pool.OracleDataSource", "default", true),
	EMULATOR("oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator", "emulator", false),
	REPLAY("oracle.jdbc.replay.OracleDataSourceImpl", "replay", true);

	private final String factoryClassName;
	private final String moniker;
	private final boolean validate;

	ConnectionFactoryType(final String factoryClassName, final String moniker, final boolean validate) {
		this.factoryClassName = factoryClassName;
		this.moniker = moniker;
		this.validate = validate;
	}

	/**
	 * Makes the pool data source use this connection factory.
	 */
	void configure(final PoolDataSource pds, final Configuration conf) throws SQLException {
		pds.setConnectionFactoryClassName(factoryClassName);
	}

	/**
	 * @return the connection factory class
	 * @throws IllegalStateException if the class is not present
	 */
	Class<?> factoryType(final Configuration conf) {
		try {
			return Class.forName(factoryClassName);
		} catch (final ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether connections should be validated when they are acquired from the pool. */
	boolean validate() {
		return validate;
	}

	/**
	 * @return the connection factory the configuration names; an absent or unknown name gives
	 *         DEFAULT
	 */
	static ConnectionFactoryType connectionFactoryType(final Configuration conf) {
		final String moniker = conf.get(DatabaseConstants.JDBC_CONNECTION_FACTORY, DEFAULT.moniker);
		for (final ConnectionFactoryType type : values()) {
			if (type.moniker.equals(moniker)) {
				return type;
			}
		}
		return DEFAULT;
	}
}
