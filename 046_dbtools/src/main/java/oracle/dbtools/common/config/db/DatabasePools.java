/*
 * Hands out DataSources backed by UCP pools, building each pool entry lazily on first request and
 * caching it in a Guava Cache keyed by the pool-level identifier. activate has to run before any
 * pool is requested, because it creates the DatabasePoolFactory; it also sets JMX, reads the error
 * retention period and registers a change listener on each non-default configuration. A lookup
 * goes databasePool → load, which caches either a working DatabasePool or an error entry; an
 * expired entry is evicted and rebuilt. A configuration change or removal destroys the UCP pool
 * and evicts its entry, and deactivate destroys every pool and empties the cache.
 */
package oracle.dbtools.common.config.db;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.util.concurrent.UncheckedExecutionException;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.sql.DataSource;

import oracle.dbtools.common.activation.Activatable;
import oracle.dbtools.common.activation.CannotActivateException;
import oracle.dbtools.common.app.Version;
import oracle.dbtools.common.config.ConfigurationEventListener;
import oracle.dbtools.common.config.MutableConfigurations;
import oracle.dbtools.common.jdbc.ConfigurationDoesNotExistException;
import oracle.dbtools.common.jdbc.ConnectionPoolConfigurationException;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.DataSourceConnection;
import oracle.dbtools.common.jdbc.provider.DataSourceProvider;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.ucp.Connections;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.TimeDuration;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;
import oracle.ucp.jdbc.JDBCConnectionPoolStatistics;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * Provides data sources backed by cached UCP connection pools, one per
 * configured pool.
 */
@Provides
@ApplicationScoped
public class DatabasePools implements DataSourceProvider, Activatable {    
    
    /**
     * The cache is built with no size or time limits, so entries leave it only through explicit
     * invalidation.
     */
    @Inject
    DatabasePools( Log log, MutableConfigurations confs, DatabaseURLs urls, Connections callbacks, JDBCResourceTracker tracker) {
        this.urls = urls;
        this.callbacks = callbacks;
        this.log = log;
        this.confs = confs;
        this.tracker = tracker;
        this.pools = CacheBuilder.newBuilder().build();
    }

    public void activate() throws CannotActivateException {
        try {
            Configuration conf = confs.get( "defaults");
            // The flag is read as a string and converted to Boolean, with "false" used when it is
            // absent.
            boolean enableJMX = (Boolean)oracle.dbtools.common.util.PrimitiveTypes.valueOf( conf.get( "jdbc.ucp.enableJMX", "false"), Boolean.class);
            UniversalConnectionPoolManager poolManager = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();
            poolManager.setJmxEnabled( enableJMX);
            // errorDuration is given to each DatabasePool built from a configuration failure in
            // load; databasePool rebuilds an entry once it reports expired.
            errorDuration = TimeDuration.parse( conf.get( "db.invalidPoolTimeout", "15m"));
            poolFactory = new DatabasePoolFactory( log, poolManager, urls, callbacks);

            // Only configuration names present at this moment get a listener.
            listenForConfChanges();

        } catch ( UniversalConnectionPoolException e) {
            throw new CannotActivateException(e);
        }
    }  
    
    @Override
    public DataSource dataSource( DataSourceIdentifier id) throws SQLException {
        return getPool( id);
    }   
    
    /**
     * When activate never ran, pool teardown is skipped but the cache is still emptied.
     */
    public void deactivate() {
        if (poolFactory != null){
            poolFactory.destroyPools();
        }
        pools.invalidateAll();
        pools.cleanUp();
    }
    
    /**
     * Goes through databasePool, so it may load or reload the entry. An error entry and a missing
     * configuration both give false. With logError, CONTAINER_DOES_NOT_EXIST is logged at finest
     * and any other error at severe.
     */
    @Override
    public boolean isValid( DataSourceIdentifier id, boolean logError) {
        boolean valid = false;
        
        try {
            DatabasePool pool = databasePool( id);
            if( pool.isValid()) {
               valid = true; 
            } else {
               if( logError) {
                  final ConnectionPoolException e = pool.error();

                  switch ( pool.error().error()) {
                  case CONTAINER_DOES_NOT_EXIST:
                      log.finest( "Service: " + id + " does not exist");
                      break;
                  default:
                      log.severe( e);
                  }   
               }
                           
               valid = false;
            }
            
        } catch ( ConfigurationDoesNotExistException e) {
            if( logError) {
               log.finest( "Pool: " + id + " does not exist");
            }
            
        }
        
        return valid;
    }
    
    /**
     * Runs a single-value query and returns column 1 of its first row. Any Throwable, including
     * the one from getInt when the result is empty, is logged at finest and yields 0, so an error
     * and a real zero count look alike.
     */
    public int schemaCount(DataSource ds, DataSourceIdentifier id, String schemaCountStmt) {
        int schemaCount= 0;
        try{
            java.sql.Connection conn = null;
            java.sql.PreparedStatement stmt = null; 
            java.sql.ResultSet rs = null;
            try {
                conn = new DataSourceConnection(log, ds, id).getConnection();
                stmt = conn.prepareStatement( schemaCountStmt);
                rs = stmt.executeQuery();
                rs.next(); 
                schemaCount = rs.getInt( 1);        
            } finally {
                Closeables.close( rs, stmt, conn);
            }
        } catch(Throwable t) {
            log.finest(t);
        }
        return schemaCount;
    }    
    
    /**
     * Lists only entries already in the cache, each marked valid or followed by its error text.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Database Pool Statistics:\n");
        for( Map.Entry<DataSourceIdentifier, DatabasePool> pool : pools.asMap().entrySet()) {
            builder.append( pool.getKey());
            DatabasePool instance = pool.getValue();
            builder.append( ": ");
            if( instance.isValid()) {
               builder.append( "valid\n"); 
            } else {
               builder.append( instance.error().toString());
            }

            builder.append( "\n");
        }
        
        builder.append( "\n");      
        
        return builder.toString();
    }

    /**
     * Each new UCP pool is wrapped by the tracker, and the wrapped instance is what the
     * DatabasePool creator receives.
     */
    private PoolDataSource createPool( DataSourceIdentifier id, Configuration conf) throws ConnectionPoolException {        
        PoolDataSource pds = poolFactory.createPool( id, conf);
        PoolDataSource tracked = tracker.track( pds);
        return tracked;
    }
    
    /**
     * An expired entry is evicted and loaded once more; the new entry is returned even if it too
     * reports expired.
     */
    private DatabasePool databasePool( DataSourceIdentifier id) throws ConfigurationDoesNotExistException {
        DatabasePool pool = load( id);
        
        if( pool.expired()) {            
           pool = reload( id);
        }
        
        return pool;
    }
    
    /**
     * The UCP pool is destroyed before the cache entry is dropped, so the next lookup builds a
     * fresh entry from the current configuration.
     */
    private void destroyPool( DataSourceIdentifier poolIdentifier) {
        poolFactory.destroyPool( poolIdentifier);  
        pools.invalidate( poolIdentifier);
        pools.cleanUp();
    }

    /**
     * For a failed entry, the result of duplicate() on the stored error is thrown rather than the
     * stored exception itself.
     */
    private DataSource getPool( DataSourceIdentifier id) {        
        DatabasePool pool = databasePool( id);
        
        if( pool.isValid()) {
            PoolDataSource pds = pool.dataSource();
            return pds;
        }
        
        throw pool.error().duplicate();        
    }    

    private void listenForConfChanges() {
        for( String confName : confs) {
            if( !"defaults".equals( confName)) {
                confs.addListener( confName, confListener);
            }
        }
    }  

    /**
     * A get-or-compute on the cache, keyed by the pool-level identifier. The loader resolves the
     * configuration, checks the connection eagerly, and wraps pool creation in a Callable handed
     * to DatabasePool. A ConnectionPoolException raised during that check is cached as an error
     * entry, while a missing configuration leaves the cache unchanged.
     */
    private DatabasePool load( final DataSourceIdentifier id) throws ConfigurationDoesNotExistException {                
        final DataSourceIdentifier poolKey = id.poolIdentifier();
        
        try {                
            DatabasePool pool = pools.get( poolKey, new Callable<DatabasePool>() {
                
                @Override
                public DatabasePool call() throws Exception {
                    try {
                        final Configuration conf = poolKey.conf( confs);
                        
                        if (conf == null) {
                            throw new ConfigurationDoesNotExistException( id);
                        }
                        
                        final Configuration validated = validateConnection( poolKey, conf);
                        
                        // Pool creation and the cross-pool check run when DatabasePool invokes
                        // this Callable.
                        return new DatabasePool( new Callable<PoolDataSource>() {

                            @Override
                            public PoolDataSource call() throws Exception {                                
                                PoolDataSource pds = createPool( poolKey, validated);
                                validateApexPoolConfigView(id, pds);
                                return pds;
                            }                           
                        });
                    } catch ( ConfigurationDoesNotExistException e) {
                        // Rethrown so that Guava stores no entry and the caller learns that the
                        // configuration is missing.
                        throw e;
                    } catch ( ConnectionPoolException e) {                
                        // Caching the failure means repeated lookups return the same error until
                        // databasePool sees the entry as expired.
                        return new DatabasePool( e, errorDuration);
                    }
                } 
            });
            
            return pool;
        } catch ( ExecutionException | UncheckedExecutionException e) {
            // Guava wraps exceptions thrown by the loader; unchecked causes are rethrown
            // unwrapped, and anything else becomes an IllegalStateException.
            Throwable cause = e.getCause();
            if( cause instanceof RuntimeException) {
                throw (RuntimeException)e.getCause();
            }
            throw new IllegalStateException(e);
        }
    }
    
    private DatabasePool reload( DataSourceIdentifier id) {
        final DataSourceIdentifier poolKey = id.poolIdentifier();
        pools.invalidate( poolKey);
        return load( id);
    }    
    
    /**
     * Renders each bean property of the statistics as a "name: value" line, in the map's key
     * order.
     */
    private String stats( JDBCConnectionPoolStatistics statistics) {     
       StringBuilder b = new StringBuilder();        
        
       Map<String, Object> stats = Maps.beanAsMap( statistics);
       
       for( String name : stats.keySet()) {
          Object value = stats.get( name);
          b.append( name);
          b.append( ": ");
          b.append( value);
          b.append( "\n");
       }     
              
       return b.toString();
    }         
    
    /**
     * Applies only to ORDS_PUBLIC_USER pools and compares schema-less identifiers for this pool
     * and its APEX_LISTENER counterpart. If this pool counts 0 matching unified_pool_config rows
     * while the listener pool counts any pool_config rows, a severe message tells the operator
     * which validate command to run. For example, counts of 0 and 4 log the message, while 0 and 0
     * log nothing.
     */
    private void validateApexPoolConfigView(DataSourceIdentifier id, PoolDataSource pds) {
        PoolType type = id.poolType();
        if (PoolType.ORDS_PUBLIC_USER == type) {
            DataSourceIdentifier ordsSchema = id.modify().schema(null).poolType(
                                                  PoolType.ORDS_PUBLIC_USER).build();
            DataSourceIdentifier apexListenerPool = ordsSchema.modify().poolType(
                                                        PoolType.APEX_LISTENER).build();
            
            // The listener pool may itself be loaded here; logging is off, so a missing listener
            // pool passes silently.
            if (isValid(apexListenerPool, false)) {
                // count the workspaces visible to the APEX listener pool
                DataSource ds = getPool(apexListenerPool);
                int apexListenerCount= schemaCount(ds, apexListenerPool, "select count(*) from pool_config");
                
                // count the APEX enabled schemas visible to the ORDS public user pool
                int ordsPublicUserCount = schemaCount(pds, ordsSchema, "select count(*) from ords_metadata" +
                    ".unified_pool_config where schema_type = 'BOTH' or schema_type = 'APEX'");
               
                // check to see if the pool config is stale
                if (0 == ordsPublicUserCount && 0 != apexListenerCount) {
                    String productName = Version.INSTANCE.getProductName();
                    StringBuilder msg = new StringBuilder();
                    msg.append("*** The pool named: ");
                    msg.append(ordsSchema);
                    msg.append(" is reporting no APEX workspaces are enabled for RESTful Services,\n");
                    msg.append(" but the pool named: ");
                    msg.append(apexListenerPool);
                    msg.append(" is reporting ");
                    msg.append(apexListenerCount);
                    msg.append(" workspaces are enabled.\n");
                    msg.append("This implies APEX was installed after " + productName);
                    msg.append(". Please run the following command and restart " + productName + ":\n");
                    msg.append("\tjava -jar ");
                    msg.append(Version.INSTANCE.getProductAbbreviation());
                    msg.append(".war validate --database ");
                    String poolName = ordsSchema.pool();
                    msg.append(poolName);
                    msg.append("\n");
                    msg.append("APEX based RESTful Services, including those used to serve static resources will not function until this has been done.\n***");
                    log.severe(msg.toString());
                }
            }
        }
    }
    
    /**
     * The connection is checked here only when the connection factory asks for it. A failure
     * becomes a ConnectionPoolConfigurationException carrying the validator's error, and on
     * success the configuration that ValidatedConnection returns replaces the original.
     */
    private Configuration validateConnection( DataSourceIdentifier poolIdentifier, Configuration conf) throws ConnectionPoolException {
        ConnectionFactory connectionFactory = ConnectionFactory.connectionFactory( conf);
        
        if( connectionFactory.validate()) {
            ValidatedConnection validated = new ValidatedConnection( conf, urls);
            
            if( !validated.isValid()) {
                throw new ConnectionPoolConfigurationException( poolIdentifier, conf, validated.error());
            }
            
            conf = validated.conf();
        }
        
        return conf;
    }    
    
    /**
     * Because isValid goes through load, the replacement entry is built right after the old pool
     * is destroyed, and its state is logged.
     */
    private void validatePool( DataSourceIdentifier poolIdentifier) {
        log.info( "Validating pool: " + poolIdentifier);
        
        if( isValid( poolIdentifier, true)) {
            log.info( "Pool: " + poolIdentifier + " is correctly configured");
        } else {
            log.severe( "*** Pool: " + poolIdentifier + " is not correctly configured and will be ignored ***");
        }
    }
    
    private final PoolConfigurationListener confListener = new PoolConfigurationListener();
    
    /**
     * Both events destroy the current pool for the identifier derived from the configuration name;
     * a change then rebuilds the entry and reports whether it is usable.
     */
    private class PoolConfigurationListener implements ConfigurationEventListener {        

        @Override
        public void configurationChanged( String name, Configuration newConf) {
            DataSourceIdentifier id = id(name);
           
            // destroy existing pool to allow new values to take effect
            destroyPool( id);
            validatePool( id);
        }

        @Override
        public void configurationRemoved( String name) {
            DataSourceIdentifier id = id(name);
            destroyPool( id);
        }        
        
        /**
         * The pool type and the pool name are both derived from the configuration name.
         */
        private DataSourceIdentifier id( String name) {
            PoolType poolType = PoolType.poolType( name);
            String pool = PoolType.PLSQL.poolName( name);
            DataSourceIdentifier id = new DataSourceIdentifier.Builder().poolType( poolType).pool( pool).build();
            return id;
        }
    }
    
    /**
     * Prints the name of every MBean on the platform server to standard output, one per line; the
     * "*:*" pattern matches all names, and a malformed-name exception is ignored.
     */
    public static void dumpJMX() {
        try {
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
            Set<ObjectName> allMBeanNames = mBeanServer.queryNames(new ObjectName("*:*"), null);
            for (ObjectName objectName : allMBeanNames) {
                 System.out.append(objectName.toString());
                 System.out.append("\n");
            }
        } catch (MalformedObjectNameException e) {
        }
    }
    
    private final Connections callbacks;
    private final MutableConfigurations confs;
    /**
     * This initial value holds until activate reads db.invalidPoolTimeout.
     */
    private TimeDuration errorDuration = TimeDuration.parse( "15m");    
    private final Log log;
    /**
     * Set in activate and read by request and shutdown paths; it is null until activate runs.
     */
    private volatile DatabasePoolFactory poolFactory;
    private final Cache<DataSourceIdentifier, DatabasePool> pools;
    private final JDBCResourceTracker tracker;   
    private final DatabaseURLs urls;    
}
