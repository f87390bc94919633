/*
 * Supplies one JDBC principal per data source identifier and rewrites one JDBC escape into Oracle
 * SQL. Principals are built lazily through a Guava loading cache, whose loader looks up the data
 * source targets when it builds each one. Activation registers a configuration listener. Each
 * configuration change runs destroy and then init, which acquires the execution timers and passes
 * them to activated. Deactivation removes the listener and runs destroy.
 */
package oracle.dbtools.common.jdbc.ora;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import oracle.dbtools.common.config.ConfigurationEventListener;
import oracle.dbtools.common.config.ConfigurationsProvider;
import oracle.dbtools.common.config.GlobalConfiguration;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.jdbc.BaseJDBCCallProvider;
import oracle.dbtools.common.jdbc.JDBCCallProvider;
import oracle.dbtools.common.jdbc.JDBCPrincipal;
import oracle.dbtools.common.jdbc.JDBCPrincipalImpl;
import oracle.dbtools.common.pools.DataSourceTargets;
import oracle.dbtools.common.service.ServiceLocator;
import oracle.dbtools.common.service.ServiceProperties;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.plugin.api.conf.Configuration;

@Service(provides = JDBCCallProvider.class)
public class OraJDBCCallProvider extends BaseJDBCCallProvider {

    private final ConfigurationEventListener onConfigChange = new ConfigurationEventListener() {

        @Override
        public void configurationChanged(final String name, final Configuration newConf) {
            destroy();
            init(newConf);
        }

        @Override
        public void configurationRemoved(final String name) {
            // Nothing
        }

    };    
    
    
    /**
     * The cache is built with no size or expiry limit, so each identifier's principal is created
     * once and then reused.
     */
    private final LoadingCache<DataSourceIdentifier, JDBCPrincipalImpl> principals = CacheBuilder
            .newBuilder().build(new JDBCPrincipalLoader());

    @Override
    public synchronized JDBCPrincipal principal(DataSourceIdentifier id) {
        // The first request for an identifier runs the loader; a checked failure there comes back
        // as an unchecked exception.
        return principals.getUnchecked(id);
    }

    protected void activate(final ServiceProperties properties) throws Exception {
        GlobalConfiguration.globalConfiguration().addListener(onConfigChange);
    }

    protected void deactivate(final ServiceProperties properties) throws Exception {
        ConfigurationsProvider.INSTANCE.removeListener(onConfigChange);
        destroy();
    }

    @Override
    protected String translate(String sql) {
        // Only this exact text, spacing included, is replaced. 1/24 of a day is one hour, so the
        // expression reads as the current time stamp plus one hour.
        return 
                //TODO replace with something better
                sql.replace("{fn timestampadd( SQL_TSI_HOUR, 1, CURRENT_TIMESTAMP)}", "SYSTIMESTAMP + 1/24");
    }

    private synchronized void destroy() {
    }
    
    private void init(final oracle.dbtools.plugin.api.conf.Configuration conf) {
        // load the timing
        ExecutionTimers timers = ServiceLocator.acquire(ExecutionTimers.class);
        activated(timers);
    }

    private final static class JDBCPrincipalLoader extends CacheLoader<DataSourceIdentifier, JDBCPrincipalImpl> {

        @Override
        public JDBCPrincipalImpl load(DataSourceIdentifier id) throws Exception {
            // The targets are looked up at each load rather than held by the loader.
            DataSourceTargets pools = ServiceLocator.acquire(DataSourceTargets.class);
            return new JDBCPrincipalImpl(id, pools);
        }

    }
    
}
