/*
 * Wraps a DatabasePool together with optional privileges and modules, handing the pool to the
 * PoolDataSourceThunk base and forwarding configuration, descriptor, validity and connection-pool
 * queries to it. The fields are final and are set only through the nested Builder. modify() seeds
 * a new Builder with the current three values, so a caller can replace one of them and build a
 * fresh instance.
 */
package oracle.dbtools.jdbc.pools;

import java.util.Objects;

import oracle.dbtools.common.config.db.ConfiguredPoolDataSource;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DatabasePool;
import oracle.dbtools.common.config.db.DatabasePoolConfiguration;
import oracle.dbtools.common.config.db.PoolDataSourceThunk;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.ucp.UniversalConnectionPool;

public class JDBCPool extends PoolDataSourceThunk implements ConfiguredPoolDataSource {

	private final JDBCPoolModules modules;
	private final DatabasePool pool;
	private final JDBCPoolPrivileges privileges;
	
	private JDBCPool(DatabasePool pool, JDBCPoolPrivileges privileges, JDBCPoolModules modules) {
		super(pool);
		this.pool = pool;
		this.privileges = privileges;
		this.modules = modules;
	}

	@Override
	public DatabasePoolConfiguration conf() {
		return pool().conf();
	}

	public ConnectionDescriptor descriptor() {
		return pool().descriptor();
	}
	/**
	 * Returns the pool's descriptor narrowed by schema(id) to the given data source identifier.
	 */
	public ConnectionDescriptor descriptor(DataSourceIdentifier id) {
		return pool().descriptor().schema(id);
	}

	public boolean isValid() {
		return pool().isValid();
	}

	/**
	 * Copies all three fields into the builder, so calling build() with no further changes gives
	 * an equivalent pool.
	 */
	public Builder modify() {
		return builder(pool()).modules(modules).privileges(privileges);
	}

	public JDBCPoolModules modules() {
		return modules;
	}

	public DatabasePool pool() {
		return pool;
	}

	public JDBCPoolPrivileges privileges() {
		return privileges;
	}

	public boolean supportsContainerSwitch() {
		return pool().descriptor().supportsContainerSwitch();
	}

	public boolean supportsSchemaProxy() {
		return pool().descriptor().supportsSchemaProxy();
	}

	public UniversalConnectionPool universalConnectionPool() {
		return pool().universalConnectionPool();
	}

	/**
	 * Package-private, so code outside this package starts from an existing instance through
	 * modify().
	 */
	static Builder builder(DatabasePool pool) {
		return new Builder(pool);
	}
	
	/**
	 * The pool is checked for null when the builder is created and on each replacement, so build()
	 * never receives a null pool. Modules and privileges stay null unless they are set, and users
	 * of the built pool must allow for that.
	 */
	public static class Builder {

		private JDBCPoolModules modules;
		private DatabasePool pool;
		private JDBCPoolPrivileges privileges;
		
		private Builder(DatabasePool pool) {
			Objects.requireNonNull(pool);
			this.pool = pool;
		}

		public JDBCPool build() {
			return new JDBCPool(pool, privileges, modules);
		}

		public Builder modules(JDBCPoolModules modules) {
			this.modules = modules;
			return this;
		}
		
		public Builder pool(DatabasePool pool) {
			Objects.requireNonNull(pool);
			this.pool = pool;
			return this;	
		}
		
		public Builder privileges(JDBCPoolPrivileges privileges) {
			this.privileges = privileges;
			return this;
		}
	}

	
}
