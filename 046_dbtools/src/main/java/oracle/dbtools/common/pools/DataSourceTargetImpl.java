/*
 * DataSourceTarget backed by a DataSourceIdentifier, with configuration, connections and validity
 * looked up on each call through the Providers in Dependencies. The nested Builder wraps the
 * identifier's builder to make new targets, and resolve uses it to derive a PDB-specific target.
 */
package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.sql.SQLException;

import javax.inject.Provider;
import javax.sql.DataSource;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.jdbc.DataSourceConnection;
import oracle.dbtools.common.jdbc.provider.DataSourceProvider;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

class DataSourceTargetImpl implements DataSourceTarget {
	
	private final Dependencies deps;
	private final DataSourceIdentifier id;
	
	public DataSourceTargetImpl(Dependencies deps, DataSourceIdentifier id) {
		this.deps = deps;
		this.id = id;
	}
	
	@Override
	public Configuration conf() {		
		Configurations confs = deps.confs();
		return id.conf(confs);
	}
	
	@Override
	public Connection connection() throws SQLException {
		// Looks up the pool for this identifier on every call and wraps it in a
		// DataSourceConnection with the log and id; a SQLException from either step propagates to
		// the caller.
		DataSource ds = deps.dataSources().dataSource(id);
		Log log = deps.log();
		DataSourceConnection dataSourceConnection = new DataSourceConnection(log, ds, id);
		return dataSourceConnection.getConnection();
	}
	
	@Override
	public DataSourceIdentifier id() {
		return id;
	}
	
	@Override
	public boolean isValid() {
		return deps.dataSources().isValid(id, false);
	}
	
	@Override
	public Builder modify() {
		// Starts from id.modify(), so the returned builder shapes a new identifier and build()
		// gives a separate target sharing these Dependencies.
		return new Builder(deps, id.modify());
	}
	
	@Override
	public DataSourceTarget resolve(String maybePDBIdentifier) {
		// Only an identifier with neither a service nor a container is resolved; otherwise, and
		// for an empty argument or null configuration, the method returns null.
		boolean resolved = id.service() != null || id.container() != null;
		if(!resolved) {
			if(!NullOrEmpty.nullOrEmpty(maybePDBIdentifier)) {			
				Configuration conf = conf();
				if(conf != null) {
					// With db.commonCDBPool true (the default is false), the argument becomes the
					// container in upper case, so "hr" gives HR.
					boolean commonCDB = (Boolean) PrimitiveTypes.valueOf(conf.get("db.commonCDBPool", "false"), Boolean.class);
					if(commonCDB) {
						DataSourceTarget pdbPool = modify().container(maybePDBIdentifier.toUpperCase()).build();
						// A derived target is returned only when its pool is valid; otherwise the
						// result is null.
						return pdbPool.isValid() ? pdbPool : null;
					}
					else {
						// Otherwise the argument is joined with this suffix, so "hr" and ".db"
						// give the service "hr.db"; if no suffix is set, the result is null.
						String value = conf.get("db.serviceNameSuffix");
						if(value != null) {
							StringBuilder b = new StringBuilder();
							b.append(maybePDBIdentifier).append(value);
							String fullyQualifiedServiceName = b.toString();						
							DataSourceTarget pdbPool = modify().service(fullyQualifiedServiceName).build();
							return pdbPool.isValid() ? pdbPool : null;
						}
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return id.toString();
	}
	
	/**
	 * Each setter writes to the wrapped identifier builder and returns this for chaining.
	 */
	static class Builder implements DataSourceTarget.Builder {
		
		private final DataSourceIdentifier.Builder connection;
		private final Dependencies deps;
		
		public Builder(Dependencies deps, DataSourceIdentifier.Builder builder) {
			this.deps = deps;
			this.connection = builder;
		}
		
		Builder(Dependencies deps) {
			this(deps, new DataSourceIdentifier.Builder());
		}
		
		@Override
		public DataSourceTarget build() {
			return new DataSourceTargetImpl(deps, connection.build());
		}
		
		@Override
		public Builder container(String container) {
			connection.container(container);
			return this;
		}
		
		@Override
		public Builder pool(String pool) {
			connection.pool(pool);
			return this;
		}
		
		@Override
		public Builder poolType(PoolType poolType) {
			connection.poolType(poolType);
			return this;
		}
		
		@Override
		public Builder schema(String schema) {
			connection.schema(schema);
			return this;
		}
		
		@Override
		public Builder schemaType(SchemaType schemaType) {
			connection.schemaType(schemaType);
			return this;
		}
		
		@Override
		public Builder service(String service) {
			connection.service(service);
			return this;
		}
	}
	
	/**
	 * Holds Providers rather than instances, so each accessor call resolves the current service.
	 */
	static class Dependencies {
		
		private final Provider<Configurations> confs;
		private final Provider<DataSourceProvider> dataSources;
		private final Provider<Log> log;
		
		Dependencies(Provider<Log> log, Provider<DataSourceProvider> dataSources, Provider<Configurations> confs) {
			this.log = log;
			this.dataSources = dataSources;
			this.confs = confs;
		}
		
		public Log log() {
			return log.get();
		}
		
		private Configurations confs() {
			return confs.get();
		}
		
		private DataSourceProvider dataSources() {
			return dataSources.get();
		}
	}
}
