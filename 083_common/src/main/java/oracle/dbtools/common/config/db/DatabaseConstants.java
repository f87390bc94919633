package oracle.dbtools.common.config.db;

/**
 * 
 * This class contains Constants used by Configuration Manager
 * 
 */
public class DatabaseConstants {
   /* Global */
   public static final String APPLICATION_NAME = "apex";
   
   /** Database Connection Type */
   public static final String JDBC_CONNECTION_FACTORY = "jdbc.connectionFactory";
   public static final String DB_CONNECTION_TYPE = "db.connectionType";
   public static final String JDBC_DRIVERTYPE = "jdbc.DriverType";
   public static final String JDBC_STATEMENT_TIMEOUT = "jdbc.statementTimeout";
   public static final String JDBC_MAX_ROWS = "jdbc.maxRows";
   
   public static final String SECURITY_REQUEST_AUTHENTICATION_FUNCTION = "security.requestAuthenticationFunction";
   /** Authentication Constants */
   public static final String JDBC_AUTHENTICATION_ENABLED = "jdbc.auth.enabled";
   public static final String JDBC_ADMINISTRATOR_ROLE = "jdbc.auth.admin.role";
   
   /** AutoRest Filter Constants */
   public static final String REST_ENABLED_SQL = "restEnabledSql.active";
   
   /* Constants for PL/SQl Gateway */
   public static final String DB_PROXY_PLSQL_GATEWAY = "db.proxyPlSqlGateway";
   public static final String DB_PROXY_PLSQL_GATEWAY_USER = "db.proxyPlSqlGatewayUser";
   public static final String DB_COMMON_CDB_POOL = "db.commonCDBPool";
   /**
    * The property key keeps its odd casing and must be matched exactly.
    */
   public static final String DB_BLACK_lIST_USERS = "db.proxyBlackList";
   
   /* Constants for connection type = basic */
   public static final String DB_USERNAME = "db.username";
   public static final String DB_PASSWORD = "db.password";
   public static final String DB_HOST = "db.hostname";
   public static final String DB_PORT = "db.port";
   public static final String DB_SERVICENAME = "db.servicename";
   public static final String DB_SID = "db.sid";
  
   /* Constants for connection type = tns */
   public static final String DB_TNSALIASNAME = "db.tnsAliasName";
   public static final String DB_TNSDIRECTORY = "db.tnsDirectory";
   
   /* Constants for connection type = customurl */
   public static final String DB_CUSTOMURL = "db.customURL";
   
   /* Wallet related properties */
   public static final String DB_WALLET_ZIP = "db.wallet.zip";
   public static final String DB_WALLET_ZIP_SERVICE = "db.wallet.zip.service";
   
   /* Possible connection type values*/
   public static final String CONN_TYPE_BASIC = "basic";
   public static final String CONN_TYPE_TNS = "tns";
   public static final String CONN_TYPE_CUSTOMURL = "customurl";
   
   /** 
    * Service name suffix e.g. domain 
    */
   public static final String DB_SERVICE_NAME_SUFFIX = "db.serviceNameSuffix"; 
   
   
   /* 
    * DRIVER_TYPE : 
    *     oci8 - Drivers that use the JNI implementation 
    *     thin - Drivers that are all Java
    */
   public static final String DRIVERTYPE_OCI8 = "oci8";
   public static final String DRIVERTYPE_THIN = "thin";
   
   
   /* UCP Connection Pool Properties Constants */
   public static final String JDBC_DRIVER_NAME = "jdbc.driverName";
   
   public static final String JDBC_ONS_CONFIG = "jdbc.ONSConfig";
   public static final String JDBC_ONS_ENABLED = "jdbc.enableONS";
   public static final String JDBC_UCP_ENABLED = "jdbc.ucp.enableJMX";
  
   public static final String JDBC_INITIALLIMIT = "jdbc.InitialLimit";
   public static final String JDBC_MINLIMIT = "jdbc.MinLimit";
   public static final String JDBC_MAXLIMIT = "jdbc.MaxLimit"; 
   public static final String JDBC_INACTIVITYTIMEOUT = "jdbc.InactivityTimeout";
   /**
    * This is kept so that existing configuration still resolves.
    */
   @Deprecated
   public static final String JDBC_ABANDONEDCONNECTIONTIMEOUT = "jdbc.AbandonedConnectionTimeout";
   
   public static final String DB_INVALID_POOL_TIMEOUT = "db.invalidPoolTimeout";
   
   public static final String JDBC_MAXSTATEMENTSLIMIT = "jdbc.MaxStatementsLimit";
   
   public static final String JDBC_MAXCONNECTIONREUSECOUNT = "jdbc.MaxConnectionReuseCount";
   
   public static final String CACHETYPE_EXPIRE = "expire";
   public static final String CACHETYPE_LRU = "lru";
   
   public static final String DEBUG_TRACK_RESOURCES = "debug.trackResources";
   public static final String DB_PER_THREAD_CACHE = "db.cacheConnectionPerThread";
   
   public static final String DB_ACQUIRE_RETRY_COUNT = "db.acquireRetryCount";
   /**
    * The key is spelled "aquire" as it stands; correcting it would stop existing configuration
    * files from being read.
    */
   public static final String DB_ACQUIRE_BACK_OFF_INTERVAL = "db.aquireBackOffInterval";
   public static final String DB_ACQUIRE_MAXIMUM_INTERVAL = "db.acquireMaximumInterval";
   
   /**
    * This is the default number of rows a query may return when jdbc.maxRows is not set.
    */
   public static final int DEFAULT_MAX_ROWS = 10_000;

   
   /* Property to destroy pool after this much time from the first time when 
    * it was detected as invalid.
    */
   public static final String DB_POOL_DESTROY_TIMEOUT = "db.poolDestroyTimeout";
}
