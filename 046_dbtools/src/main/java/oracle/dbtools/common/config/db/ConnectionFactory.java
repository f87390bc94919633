package oracle.dbtools.common.config.db;

import java.sql.SQLException;

import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.ucp.jdbc.PoolDataSource;

/** The type of connection factory available in UCP. */
enum ConnectionFactory{
	
	/**
	 * The emulator factory is the only one whose connections are not validated on acquisition.
	 */
	DEFAULT("oracle.jdbc.pool.OracleDataSource","default", true),
	EMULATOR("oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator","emulator",false),
	REPLAY("oracle.jdbc.replay.OracleDataSourceImpl","replay", true);
	
	private final String factoryClassName;
	private final String moniker;
	private final boolean validate;
	
	/** Instantiate a connection factory type.
	 * 
	 * @param factoryClassName the name of the connection factory class,
	 * defined as a string to remove the build dependency.
	 * @param moniker the name used in the configuration to select this
	 * connection factory.
	 * @param validate whether connections should be validated.
	 */
	private ConnectionFactory(String factoryClassName, String moniker, boolean validate) {
		this.factoryClassName= factoryClassName;
		this.moniker=moniker;
		this.validate = validate;
	}
	
	/** Configure the data source to use the specified <code>ConnectionFactory</code>.
	 * @param pds the data source to configure.
	 */
	void configure(PoolDataSource pds) throws SQLException {
		pds.setConnectionFactoryClassName(factoryClassName);
	}
	
/** Should the connection be validated when it is acquired from the pool. */
	boolean validate() {
		return validate;
	}

	/** Get the connection factory specified in the configuration.
	 * @param conf for lookup.
	 * @return the connection factory type.
	 */
	static ConnectionFactory connectionFactory(Configuration conf) {
		// An absent setting uses the default moniker; an unrecognized one also falls through to
		// DEFAULT below rather than failing.
		String moniker = conf.get(DatabaseConstants.JDBC_CONNECTION_FACTORY,DEFAULT.moniker); 
		for(ConnectionFactory factory : ConnectionFactory.values()){
			// Monikers match case-sensitively, so "Default" would not select DEFAULT.
			if(factory.moniker.equals(moniker)){
				return factory;
			}
		}
		return DEFAULT;
	}
	
}
