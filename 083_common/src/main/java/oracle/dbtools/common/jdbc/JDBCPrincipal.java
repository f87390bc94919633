package oracle.dbtools.common.jdbc;

import java.io.Serializable;
import java.security.Principal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * The database pool (and schema) a party's statements run in.
 */
public interface JDBCPrincipal extends Principal, Serializable {
	/**
	 * Builder of a {@link JDBCPrincipal}.
	 */
	interface Builder {
		JDBCPrincipal build();

		Builder container(String container);

		Builder pool(String name);

		Builder poolType(PoolType poolType);

		Builder schema(String schema);

		Builder schema(String schema, String password);

		Builder schemaType(SchemaType schemaType);

		Builder service(String service);
	}

	/**
	 * @return the settings of the pool
	 */
	Configuration conf();

	/**
	 * @param proxyUser the schema to connect as through the pool, or null for the pool's own
	 * @return a connection of the pool
	 */
	Connection connection(String proxyUser) throws SQLException;

	/**
	 * @return true when the pool can give connections
	 */
	boolean isValid();

	Builder modify();
}
