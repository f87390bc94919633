/*
 * Injectable factory for data source targets. One Dependencies object, built from the injected log
 * and data source providers, is shared by every target and builder it creates, so all of them
 * fetch pools through the same provider.
 */
package oracle.dbtools.common.pools;

import javax.inject.Inject;
import javax.inject.Provider;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.jdbc.provider.DataSourceProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class DataSourceTargetsProvider implements DataSourceTargets {

    @Inject
    public DataSourceTargetsProvider(Provider<Log> log, Provider<DataSourceProvider> dataSources) {
        this.deps = new DataSourceTargetImpl.Dependencies(log, dataSources);
    }

    /*
     * (non-Javadoc)
     * @see oracle.dbtools.common.pools.DataSourceTargets#builder(oracle.dbtools.common.pools.PoolType, java.lang.String)
     */
    @Override
    public DataSourceTarget.Builder builder(PoolType poolType, String pool) {
        // The builder starts with the pool type and pool name already set; the caller adds the
        // schema, container or service before build.
        return new DataSourceTargetImpl.Builder(deps) //
                .poolType(poolType) //
                .pool(pool);
    }

    /*
     * (non-Javadoc)
     * @see oracle.dbtools.common.pools.DataSourceTargets#target(oracle.dbtools.common.config.db.DataSourceIdentifier)
     */
    @Override
    public DataSourceTarget target(DataSourceIdentifier id) {
        // Wraps the identifier directly without checking it; validity is only known when the
        // target is queried.
        return new DataSourceTargetImpl(deps, id);
    }

    private final DataSourceTargetImpl.Dependencies deps;
}
