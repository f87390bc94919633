/*
 * Names the configuration keys read for database pools, JDBC settings and connection retries, plus
 * fixed values some of those settings take. All members are public static final String constants,
 * and lookups match the exact key text.
 */
package oracle.dbtools.common.config.db;

/**
 * Holds no state or behaviour; callers pass the constants directly to configuration lookups.
 */
public class DatabaseConstants
{
	// Configuration Keys
	public static final String DB_CONNECTION_TYPE = "db.connectionType";
	public static final String DB_COMMON_CDB_POOL = "db.commonCDBPool";
	public static final String DB_BLACK_lIST_USERS = "db.proxyBlackList";
	public static final String DB_HOST = "db.hostname";
	public static final String DB_PASSWORD = "db.password";
	public static final String DB_PER_THREAD_CACHE = "db.cacheConnectionPerThread";
	public static final String DB_PORT = "db.port";
	public static final String DB_PROXY_PLSQL_GATEWAY = "db.proxyPlSqlGateway";
	public static final String DB_CUSTOMURL = "db.customURL";
	/**
	 * DataSourceIdentifier's service wrapper supplies this key with the identifier's service, so a
	 * pool with a service name suffix sees the requested service here.
	 */
	public static final String DB_SERVICENAME = "db.servicename";
	public static final String DB_SID = "db.sid";
	public static final String DB_TNSALIASNAME = "db.tnsAliasName";
	public static final String DB_TNSDIRECTORY = "db.tnsDirectory";
	public static final String DB_USERNAME = "db.username";
	/**
	 * Same text as the key DataSourceIdentifier.conf checks; only its presence, not its value,
	 * decides whether the service is wrapped in.
	 */
	public static final String DB_SERVICE_NAME_SUFFIX ="db.serviceNameSuffix";
	/**
	 * ConnectionFactory reads this key with default as the fallback and recognises default,
	 * emulator and replay; any other value also yields the default factory.
	 */
	public static final String JDBC_CONNECTION_FACTORY = "jdbc.connectionFactory";
	public static final String JDBC_DRIVERTYPE = "jdbc.DriverType";
	public static final String JDBC_INITIALLIMIT = "jdbc.InitialLimit";
	
	@Deprecated
	public static final String JDBC_ABANDONEDCONNECTIONTIMEOUT = "jdbc.AbandonedConnectionTimeout";
	public static final String JDBC_MINLIMIT = "jdbc.MinLimit";
	public static final String JDBC_MAXLIMIT = "jdbc.MaxLimit";
	public static final String JDBC_INACTIVITYTIMEOUT = "jdbc.InactivityTimeout";
	public static final String JDBC_MAXCONNECTIONREUSECOUNT = "jdbc.MaxConnectionReuseCount";
	public static final String JDBC_MAXSTATEMENTSLIMIT = "jdbc.MaxStatementsLimit";
	public static final String JDBC_ONS_CONFIG = "jdbc.ONSConfig";
	public static final String JDBC_ONS_ENABLED = "jdbc.enableONS";
	public static final String JDBC_STATEMENT_TIMEOUT = "jdbc.statementTimeout";
	public static final String JDBC_UCP_ENABLED = "jdbc.ucp.enableJMX";
	public static final String DB_INVALID_POOL_TIMEOUT = "db.invalidPoolTimeout";
	public static final String JDBC_MAX_ROWS = "jdbc.maxRows";

	// Connection types
	public static final String CONN_TYPE_BASIC = "basic";
	public static final String CONN_TYPE_TNS = "tns";
	public static final String CONN_TYPE_CUSTOMURL = "customurl";

	public static final String DRIVERTYPE_THIN = "thin";
	public static final String DRIVERTYPE_OCI8 = "oci8";;
	
	public static final String APPLICATION_NAME = "apex";

	// Cache Type
	public static final String CACHETYPE_LRU = "lru";
	public static final String CACHETYPE_EXPIRE = "expire";

	public static final String DEBUG_TRACK_RESOURCES = "debug.trackResources";
	
	/** The number of attempts to acquire a connection before the
	 * configuration is deemed to be invalid.
	 */
	public static final String DB_ACQUIRE_RETRY_COUNT = "db.acquireRetryCount";
	
	/** The number of milliseconds before retrying to acquire a connection after
	 * a configuration error occurs.
	 */
	public static final String DB_ACQUIRE_BACK_OFF_INTERVAL = "db.aquireBackOffInterval";
	
	/** The maximum number of milliseconds to retry connecting.
	 */
	public static final String DB_ACQUIRE_MAXIMUM_INTERVAL = "db.acquireMaximumInterval";
	
	
	
	
}
