/*
 * Declares the JDBC and pool configuration settings with their defaults. Each public constant is a
 * configuration key, and the private ConfigurationSetting field beside it is bound to that key
 * through @Named, so a key string and its setting must change together. The class is abstract and
 * declares no methods, so these annotated fields are its whole content.
 */
package oracle.dbtools.common.jdbc;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;

import oracle.dbtools.common.version.Version;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public abstract class JDBCSettings {
	
	public static final String ADMINISTRATOR_ROLE_NAME = "jdbc.auth.admin.role";
    public static final String CONNECTION_USE_COUNT = "jdbc.MaxConnectionReuseCount";
    public static final String DB_INVALID_POOL_TIMEOUT = "db.invalidPoolTimeout";
    public static final String DEBUG_TRACK_RESOURCES = "debug.trackResources";
    public static final String JDBC_STATEMENT_TIMEOUT = "jdbc.statementTimeout";
    public static final String POOL_DESTROY_TIMEOUT_DEFAULT = "5m";
    public static final String POOL_DESTROY_TIMEOUT = "db.poolDestroyTimeout";
    public static final String REST_ENABLED_SQL_ENABLED = "restEnabledSql.active";
    public static final String SERVICE_NAME_SUFFIX = "db.serviceNameSuffix";
    public static final String WALLET_CACHE_FOLDER = "db.wallet.cache";

    /**
     * Built with no default, so the injected role name can be null; JDBCAuthenticatedSchemas takes
     * it as an optional value, and JDBCSchemaChecker then falls back to the connection
     * descriptor's default DBA role.
     */
    @Named(ADMINISTRATOR_ROLE_NAME)
    private static final ConfigurationSetting _ADMINISTRATOR_ROLE_NAME = ConfigurationSetting.setting().build();
    
    @Named(CONNECTION_USE_COUNT)
    private static final ConfigurationSetting _CONNECTION_USE_COUNT = ConfigurationSetting.setting(1000);
    
	@Named(DB_INVALID_POOL_TIMEOUT)
    private static final ConfigurationSetting _DB_INVALID_POOL_TIMEOUT = 
	ConfigurationSetting.setting(new TimeDuration(15,TimeUnit.MINUTES)).modify().global(true).build(); 
    @Named(DEBUG_TRACK_RESOURCES)
    private static final ConfigurationSetting _DEBUG_TRACK_RESOURCES = ConfigurationSetting.setting(false);
    @Named(JDBC_STATEMENT_TIMEOUT)
    private static final ConfigurationSetting _JDBC_STATEMENT_TIMEOUT =
        ConfigurationSetting.setting(new TimeDuration(15,TimeUnit.MINUTES));
    /**
     * The default is parsed from the POOL_DESTROY_TIMEOUT_DEFAULT text of five minutes, so editing
     * that constant changes this default too.
     */
    @Named(POOL_DESTROY_TIMEOUT)
    private static final ConfigurationSetting _POOL_DESTROY_TIMEOUT = 
    	ConfigurationSetting.setting(TimeDuration.parse(POOL_DESTROY_TIMEOUT_DEFAULT));
    @Named(REST_ENABLED_SQL_ENABLED)
    private static final ConfigurationSetting _REST_ENABLED_SQL_ENABLED = ConfigurationSetting.setting(false);
    
    @Named(SERVICE_NAME_SUFFIX)
    private static final ConfigurationSetting _SERVICE_NAME_SUFFIX = ConfigurationSetting.setting().defaultValue(null).build();
    /**
     * The default folder is the JVM temp directory joined with the product abbreviation, e.g. /tmp
     * plus the separator plus the abbreviation plus -wallet-cache, computed once when the class
     * initialises.
     */
    @Named(WALLET_CACHE_FOLDER)
    private static final ConfigurationSetting _WALLET_CACHE_FOLDER = ConfigurationSetting.setting(
    System.getProperty("java.io.tmpdir") + File.separator + 
    		            Version.INSTANCE.getProductAbbreviation() + "-wallet-cache").modify().global(true).build();
}
