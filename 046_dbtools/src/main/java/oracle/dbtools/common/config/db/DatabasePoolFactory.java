/*
 * Builds UCP PoolDataSource instances from a pool's Configuration and tears them down again
 * through the shared UniversalConnectionPoolManager. createPool names the pool after the
 * identifier's pool-level key. It then applies the connection factory's settings, credentials, the
 * URL from DatabaseURLs, connection properties, sizing limits and a labeling callback that carries
 * a retry strategy and an upper-cased schema exclusion set. Teardown works by pool name: purge,
 * stop and destroy run in that order, and a failure in one step is logged so the later steps still
 * run. The factory keeps no mutable state of its own.
 */
package oracle.dbtools.common.config.db;

import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import oracle.dbtools.common.concurrent.RetryStrategy;
import oracle.dbtools.common.config.AsAssociativeArray;
import oracle.dbtools.common.jdbc.ConnectionPoolConfigurationException;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.ucp.Connections;
import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Selector;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.TimeDuration;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;

/**
 * Factory that controls the creation, tear down and destruction of
 * the underlying connection pools.
 *
 */
class DatabasePoolFactory {
    /**
     * Supplies the connection labeling callback registered on each pool created here.
     */
    private final Connections callbacks;
    private final Log log;
    /**
     * Used here only to list, purge, stop and destroy pools; creation goes through
     * PoolDataSourceFactory instead.
     */
    private final UniversalConnectionPoolManager poolManager;
    private final DatabaseURLs urls;
    
    DatabasePoolFactory( Log log, UniversalConnectionPoolManager poolManager, DatabaseURLs urls, Connections callbacks) {
        this.log = log;
        this.poolManager = poolManager;
        this.urls = urls;
        this.callbacks = callbacks;
    }
    
    PoolDataSource createPool( DataSourceIdentifier poolIdentifier, Configuration conf) throws ConnectionPoolException {                
        // The UCP pool name comes from the pool-level identifier, and exists and _destroyPool
        // derive names the same way, so their lookups match the name set here.
        final DataSourceIdentifier poolKey = poolIdentifier.poolIdentifier();
        String name = poolKey.toString();
        ConfigurationValues values = new ConfigurationValues( name, conf, log);
        
        try{
            PoolDataSource pds = PoolDataSourceFactory.getPoolDataSource();
            ConnectionFactory connectionFactory = ConnectionFactory.connectionFactory( conf);        
            log.fine( "Using Connection Factory: " + connectionFactory);
            // The connection factory configures the data source first, so the explicit setters
            // that follow can override any attribute it also set.
            connectionFactory.configure( pds);
            
            log.fine( "Creating Pool:" + name);
            pds.setConnectionPoolName( name);
            String passwd=values.getPassword("db.password");
            // Logs every configuration entry, with values of keys ending in ".password" masked,
            // before the credentials are applied.
            listConfiguration( name, conf);
            pds.setUser( values.get( "db.username"));
            pds.setPassword( passwd);
            
            String url = urls.getURL( conf);
            pds.setURL( url);

            // the configuration doubles as the connection properties; default the
            // session program name and auto-commit when not configured
            Properties props = AssociativeArrays.asProperties( AsAssociativeArray.asAssociativeArray( conf));
            if ( props.getProperty( "v$session.program") == null) {
                props.setProperty( "v$session.program", "APEX Listener");
            }
            if ( props.getProperty( "autoCommit") == null) {
                props.setProperty( "autoCommit","false");      
            }
            
            pds.setConnectionProperties( props);
            // Each borrowed connection is validated before it is handed out.
            pds.setValidateConnectionOnBorrow( true);                       
            pds.setMaxConnectionReuseCount( values.intValue( "jdbc.MaxConnectionReuseCount", 1000));
            pds.setMinPoolSize( values.intValue( "jdbc.MinLimit", 2));
            pds.setMaxPoolSize( values.intValue( Level.WARNING, "jdbc.MaxLimit", 10));
            pds.setInitialPoolSize( values.intValue( Level.WARNING, "jdbc.InitialLimit", 3));
            pds.setInactiveConnectionTimeout( values.intValue( "jdbc.InactivityTimeout", 1800));

            final String jdbcAbandonedconnectiontimeout = "jdbc.AbandonedConnectionTimeout";
            pds.setAbandonedConnectionTimeout( values.intValue( jdbcAbandonedconnectiontimeout, 0));
            pds.setMaxStatements(values.intValue("jdbc.MaxStatementsLimit",10));
            pds.setFastConnectionFailoverEnabled(values.booleanValue("jdbc.enableONS", false));
            pds.setONSConfiguration( values.get("jdbc.ONSConfig"));
            
            // The comma-delimited list becomes a sorted, upper-cased set; for example "hr,Scott"
            // gives [HR, SCOTT], and a missing value gives an empty set.
            final Set<String> schemaBlackList = schemaBlackList( values.get("db.proxyBlackList"));
            log.finer("\n\n\nBlack Listed db users: "+schemaBlackList);
            final RetryStrategy retries = retryStrategy(values);
            pds.registerConnectionLabelingCallback( callbacks.callback( retries,schemaBlackList));
                       
            return pds;
        } catch ( SQLException e) {
            // The exception carries the caller's identifier rather than the derived pool key.
            throw new ConnectionPoolConfigurationException( poolIdentifier, conf, e);
        }
    }    
    
    /**
     * Acts only on a pool the manager currently lists; if listing the names fails, the failure is
     * logged as a warning and nothing is torn down.
     */
    void destroyPool( DataSourceIdentifier id) {
        try {
            if( exists( id)) {
               _destroyPool( id); 
            }
        } catch ( UniversalConnectionPoolException e) {
            log.warning( e);
        }
    }
    
    /**
     * Tears down every pool the manager lists, not just those built by this factory; a failure
     * while listing names is logged at fine level.
     */
    void destroyPools() {
        try {
            final String[] existing = poolManager.getConnectionPoolNames();

            for ( String name : existing) {
               _destroyPool( name); 
            }
        } catch ( UniversalConnectionPoolException e) {
            log.fine( e);
        }                   
    }
    
    private void _destroyPool( DataSourceIdentifier id) throws UniversalConnectionPoolException {
        String name = id.poolIdentifier().toString();
         _destroyPool( name);         
    }
    
    /**
     * Each step has its own try block, so a pool on which purge or stop fails still reaches
     * destroy; the closing fine log is written even when every step failed.
     */
    private void _destroyPool( String name) {        
        try {
            poolManager.purgeConnectionPool( name);
        } catch ( UniversalConnectionPoolException e) {
           log.finest( e);
        }
        
        try {
            poolManager.stopConnectionPool( name);
        } catch ( UniversalConnectionPoolException e) {
            log.finest( e);
        }
        
        try {
            poolManager.destroyConnectionPool( name);            
        } catch (UniversalConnectionPoolException e) {
            log.finest( e);        
        }
        
        log.fine( "Destroyed pool : " + name);
    }    
    
    private boolean exists( DataSourceIdentifier id) throws UniversalConnectionPoolException {
        String poolName = id.poolIdentifier().toString();
        final String[] existing = poolManager.getConnectionPoolNames();
        return Arrays.contains( poolName, existing);
    }         
    
    private void listConfiguration( String name, Configuration conf) {      
        StringWriter text = new StringWriter();
        text.append( "Configuration properties for: " + name + "\n");
        AssociativeArrays.dump( AssociativeArrays.sensitive( AsAssociativeArray.asAssociativeArray( conf), "******", IS_PASSWORD), text); 
        log.info( text.toString());
    }
    
    /**
     * Builds the acquisition retry policy handed to the labeling callback; by default it uses a
     * 100 ms back-off, a 2000 ms maximum interval and 3 retries.
     */
    private RetryStrategy retryStrategy( ConfigurationValues values) {
        RetryStrategy.Builder retries = new RetryStrategy.Builder();
        
        TimeDuration backOffInterval = values.duration( "db.aquireBackOffInterval", DEFAULT_BACK_OFF_INTERVAL);
        TimeDuration maximumInterval = values.duration( "db.acquireMaximumInterval", DEFAULT_MAXIMUM_INTERVAL);
        int retryCount = values.intValue( "db.acquireRetryCount", DEFAULT_RETRY_COUNT);
        return retries.log( log).backOffInterval( backOffInterval).maximumInterval( maximumInterval).retryCount( retryCount).build();     
    }
    
    /**
     * Always returns a set, never null; null or empty input yields an empty set.
     */
    private Set<String> schemaBlackList(String lst){
        Set<String> blackList=new TreeSet<String>();
        if (!NullOrEmpty.nullOrEmpty(lst)){
            for (String schema:Text.commaDelimited(lst)){
                blackList.add(schema.toUpperCase());
            }
        }
        return blackList;
    }
    
    private static final TimeDuration DEFAULT_BACK_OFF_INTERVAL = new TimeDuration( 100, TimeUnit.MILLISECONDS);
    private static final TimeDuration DEFAULT_MAXIMUM_INTERVAL = new TimeDuration( 2000, TimeUnit.MILLISECONDS);
    private static final int DEFAULT_RETRY_COUNT = 3;
    private static final Selector<String> IS_PASSWORD = new IsPassword();
    private static final String PASSWORD_SUBSTITUTE = "******";
    
    /**
     * Matches configuration keys such as db.password so that listConfiguration prints their values
     * masked.
     */
    private static class IsPassword implements Selector<String> {
        
        @Override
        public Boolean apply( String x) {
            return x.endsWith( ".password");
        }        
    }
    
}
