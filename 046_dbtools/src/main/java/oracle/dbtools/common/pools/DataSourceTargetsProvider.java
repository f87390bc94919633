/*
 * Injectable DataSourceTargets that creates DataSourceTargetImpl instances. Every target and
 * builder it hands out shares one Dependencies object built from the injected Providers.
 */
package oracle.dbtools.common.pools;

import javax.inject.Inject;
import javax.inject.Provider;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.jdbc.provider.DataSourceProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class DataSourceTargetsProvider implements DataSourceTargets {
	
	private final DataSourceTargetImpl.Dependencies deps;
	
	@Inject
	DataSourceTargetsProvider(Provider<Log> log, Provider<DataSourceProvider> dataSources, Provider<Configurations> confs) {
		// The Providers are stored unresolved, so the services are looked up only when a target
		// uses them.
		deps = new DataSourceTargetImpl.Dependencies(log, dataSources, confs);
	}
	
	@Override
	public DataSourceTarget.Builder builder(PoolType poolType, String pool) {
		// Returns a builder with the pool type and pool preset; the caller adds the schema,
		// service or container before calling build().
		return new DataSourceTargetImpl.Builder(deps).poolType(poolType).pool(pool);
	}
	
	@Override
	public DataSourceTarget target(DataSourceIdentifier id) {
		return new DataSourceTargetImpl(deps, id);
	}
}
