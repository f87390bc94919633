/*
 * Holds the string keys of the admin configuration properties and the fixed values that some of
 * them take, with a map of default values. Keys are grouped by a dotted prefix (cache., db.,
 * debug., error., jdbc., log., misc., procedure., security., init., status.). The static block
 * fills PROPERTY_DEFAULTVALUEMAP once, when the class is initialized. Every default is stored as
 * text, including numbers and booleans, so whoever reads a value must parse it. A key with no
 * entry in the map has no default, and a get on it returns null.
 */
package oracle.dbtools.apex.admin;

import java.util.HashMap;

@SuppressWarnings("nls")
public class AdminConstants {
    /**
     * APPLICATION_NAME is a separate constant from the "apex" default of MISC_DEFAULTPAGE, so
     * changing one does not change the other.
     */
    public static final String APPLICATION_NAME = "apex";

    /**
     * Each cache key is "cache." plus a setting name; only caching, clearCache, duration,
     * expiration, maxEntries, monitorInterval and type get defaults below.
     */
    public final static String CACHE_CACHING = "cache.caching";
    public final static String CACHE_CLEARCACHE = "cache.clearCache";
    public final static String CACHE_DIRECTORY = "cache.directory";
    /**
     * Expiration and duration are read as a pair in the defaults: "7" with "days".
     */
    public final static String CACHE_EXPIRATION = "cache.expiration";
    public final static String CACHE_DURATION = "cache.duration";
    public final static String CACHE_MAXENTRIES = "cache.maxEntries";
    public final static String CACHE_MONITORINTERVAL = "cache.monitorInterval";
    public final static String CACHE_PROCEDURENAMELIST = "cache.procedureNameList";
    public final static String CACHE_TOTALENTRIES = "cache.totalEntries";
    /**
     * The stored value is expected to match CACHETYPE_LRU or CACHETYPE_EXPIRE; the default is the
     * LRU one.
     */
    public final static String CACHE_TYPE = "cache.type";

    // DB Pool Properties
    public final static String DB_CONNECTION_TYPE = "db.connectionType";  // basic, tns or customurl
    /**
     * Of the db keys, only DB_CONNECTION_TYPE has a default ("basic"); URL, host, credentials,
     * port, service name, SID and TNS settings have no map entry and look up as null.
     */
    public final static String DB_CUSTOMURL = "db.customURL";
    public final static String DB_HOST = "db.hostname";
    public final static String DB_PASSWORD = "db.password";
    public final static String DB_PORT = "db.port";
    public final static String DB_SERVICENAME = "db.servicename";
    public final static String DB_SID = "db.sid";
    public final static String DB_TNSALIASNAME = "db.tnsAliasName";
    public final static String DB_TNSDIRECTORY = "db.tnsDirectory";
    public final static String DB_USERNAME = "db.username"; 

    /**
     * Marked deprecated, yet the static block still gives it a "false" default, so removing the
     * constant means removing that put as well.
     */
    @Deprecated
    public final static String DEBUG_DEBUGGER = "debug.debugger";
    public final static String DEBUG_OUTPUT = "debug.output";
    public final static String DEBUG_PRINTDEBUGTOSCREEN = "debug.printDebugToScreen";

    /**
     * error.maxEntries defaults to "50"; error.totalEntries and both external keys have no
     * default.
     */
    public final static String ERROR_CLEARCACHE = "error.clearCache";
    public final static String ERROR_KEEPERRORMESSAGES = "error.keepErrorMessages";
    public final static String ERROR_MAXENTRIES = "error.maxEntries";
    public final static String ERROR_TOTALENTRIES = "error.totalEntries";
    public final static String ERROR_EXTERNAL_PATH = "error.externalPath";
    public final static String ERROR_EXTERNAL_PATTERN = "error.externalPattern";

    // JDBC connection pool properties
    public final static String JDBC_ABANDONEDCONNECTIONTIMEOUT = "jdbc.AbandonedConnectionTimeout";
    /**
     * JDBC pool defaults are initial "3", min "1" and max "10" connections, "10" statements and
     * "1000" reuses. The abandoned and inactivity timeouts are "900" and "1800"; no unit is given
     * here. The driver type defaults to DRIVERTYPE_THIN.
     */
    public final static String JDBC_DRIVERTYPE = "jdbc.DriverType";
    public final static String JDBC_MAXLIMIT = "jdbc.MaxLimit";
    public final static String JDBC_MINLIMIT = "jdbc.MinLimit";
    public final static String JDBC_INACTIVITYTIMEOUT = "jdbc.InactivityTimeout";
    public final static String JDBC_INITIALLIMIT = "jdbc.InitialLimit";
    public final static String JDBC_MAXSTATEMENTSLIMIT = "jdbc.MaxStatementsLimit";
    public final static String JDBC_MAXCONNECTIONREUSECOUNT = "jdbc.MaxConnectionReuseCount";

    /**
     * log.logging and log.clearCache default to "false", and log.maxEntries to "50"; totalEntries
     * has none.
     */
    public final static String LOG_LOGGING = "log.logging";
    public final static String LOG_MAXENTRIES = "log.maxEntries";
    public final static String LOG_CLEARCACHE = "log.clearCache";
    public final static String LOG_TOTALENTRIES = "log.totalEntries";

    /**
     * misc.compress and the key "misc.enableOldFOP" have no defaults; the constant name FOP_TO_PDF
     * differs from its key text, so search by the string when tracing it.
     */
    public final static String MISC_COMPRESS = "misc.compress";
    public final static String MISC_DEFAULTPAGE = "misc.defaultPage";
    public final static String FOP_TO_PDF = "misc.enableOldFOP";

    /**
     * Neither procedure key has a default.
     */
    public final static String PROCEDURE_PREPROCESSING = "procedure.preProcess";
    public final static String PROCEDURE_POSTPROCESSING = "procedure.postProcess";

    // Security Properties
    public final static String SECURITY_CLEARCACHE = "security.clearCache";
    /**
     * security.maxEntries defaults to "2000", and disableDefaultExclusionList and clearCache to
     * "false"; every other security key has no entry in the map.
     */
    public final static String SECURITY_DISABLEDEFAULTEXCLUSIONLIST = "security.disableDefaultExclusionList";
    public final static String SECURITY_EXCLUSIONLIST = "security.exclusionList";
    public final static String SECURITY_INCLUSIONLIST = "security.inclusionList";
    public final static String SECURITY_MAXENTRIES = "security.maxEntries";
    public final static String SECURITY_VALIDATIONFUNCTION = "security.requestValidationFunction";
    public final static String SECURITY_VALIDATIONFUNCTION_TYPE = "security.validationFunctionType";
    public final static String SECURITY_TOTALENTRIES = "security.totalEntries";
    public static final String SECURITY_TRUSTED_PROXIES = "security.trustedProxies";
    public static final String SECURITY_JAAS_CONF = "security.jaas.configFile";
    public static final String SECURITY_VERIFY_SSL = "security.verifySSL";
    public static final String SECURITY_FORCE_HTTPS = "security.forceHTTPS";
    public static final String SECURITY_FILE_CREDENTIALS = "security.credentials.file";
    public static final String SECURITY_HTTPS_HEADER_CHECK = "security.httpsHeaderCheck";
    public static final String SECURITY_OAUTH_TOKEN_LIFETIME = "security.oauth.tokenLifetime";

    /**
     * None of the init keys has a default.
     */
    public final static String INIT_DISABLEDBCONNINFO = "init.disableDBConnInfo";
    public final static String INIT_ISCONFIGVALUES = "init.isConfigValues";
    public final static String INIT_ISINITFIELDS = "init.isInitFields";
    public final static String INIT_ISSTATUSPAGEONLY = "init.isStatusPageOnly";

    /**
     * The key text says the date value is in milliseconds.
     */
    public final static String STATUS_DATE = "status.dateMilliSeconds";
    public final static String STATUS_STATISTICS = "status.statistics";
    public final static String STATUS_ERRORS = "status.errors";
    public final static String STATUS_LOGGING = "status.logging";
    public final static String STATUS_VERSION = "status.version";
    
    /**
     * A fixed five-asterisk string, independent of the length of any real password.
     */
    public final static String HIDDEN_PASSWORD = "*****";

    // Connection Types
    public final static String CONN_TYPE_BASIC = "basic";
    /**
     * CONN_TYPE_BASIC, CONN_TYPE_TNS and CONN_TYPE_CUSTOMURL are the values that the
     * db.connectionType comment lists; basic is the default.
     */
    public final static String CONN_TYPE_TNS = "tns";
    public final static String CONN_TYPE_CUSTOMURL = "customurl";

    // Driver Types
    public final static String DRIVERTYPE_THIN = "thin";
    /**
     * DRIVERTYPE_THIN and DRIVERTYPE_OCI8 are the jdbc.DriverType values; thin is the default.
     */
    public final static String DRIVERTYPE_OCI8 = "oci8";
    
    // Cache Types
    public final static String CACHETYPE_LRU = "lru";
    public final static String CACHETYPE_EXPIRE = "expire";

    /**
     * final fixes only the reference; the HashMap itself is public and mutable, so any caller can
     * put or remove entries after the static block runs.
     */
    public final static HashMap<String, String> PROPERTY_DEFAULTVALUEMAP = new HashMap<String, String>();

    static {
        // Each key is put once; a second put of the same key would silently replace the earlier
        // default.
        PROPERTY_DEFAULTVALUEMAP.put(DB_CONNECTION_TYPE, CONN_TYPE_BASIC);
        PROPERTY_DEFAULTVALUEMAP.put(CACHE_CACHING, "false");
        PROPERTY_DEFAULTVALUEMAP.put(CACHE_CLEARCACHE, "false");
        PROPERTY_DEFAULTVALUEMAP.put(CACHE_DURATION, "days");
        PROPERTY_DEFAULTVALUEMAP.put(CACHE_EXPIRATION, "7");
        PROPERTY_DEFAULTVALUEMAP.put(CACHE_MAXENTRIES, "500");
        PROPERTY_DEFAULTVALUEMAP.put(CACHE_MONITORINTERVAL, "60");
        PROPERTY_DEFAULTVALUEMAP.put(CACHE_TYPE, CACHETYPE_LRU);
        PROPERTY_DEFAULTVALUEMAP.put(DEBUG_DEBUGGER, "false");
        PROPERTY_DEFAULTVALUEMAP.put(DEBUG_PRINTDEBUGTOSCREEN, "false");
        PROPERTY_DEFAULTVALUEMAP.put(ERROR_CLEARCACHE, "false");
        PROPERTY_DEFAULTVALUEMAP.put(ERROR_KEEPERRORMESSAGES, "false");
        PROPERTY_DEFAULTVALUEMAP.put(ERROR_MAXENTRIES, "50");
        PROPERTY_DEFAULTVALUEMAP.put(JDBC_ABANDONEDCONNECTIONTIMEOUT, "900");
        PROPERTY_DEFAULTVALUEMAP.put(JDBC_DRIVERTYPE, DRIVERTYPE_THIN);
        PROPERTY_DEFAULTVALUEMAP.put(JDBC_INACTIVITYTIMEOUT, "1800");
        PROPERTY_DEFAULTVALUEMAP.put(JDBC_INITIALLIMIT, "3");
        PROPERTY_DEFAULTVALUEMAP.put(JDBC_MAXCONNECTIONREUSECOUNT, "1000");
        PROPERTY_DEFAULTVALUEMAP.put(JDBC_MAXLIMIT, "10");
        PROPERTY_DEFAULTVALUEMAP.put(JDBC_MAXSTATEMENTSLIMIT, "10");
        PROPERTY_DEFAULTVALUEMAP.put(JDBC_MINLIMIT, "1");
        PROPERTY_DEFAULTVALUEMAP.put(LOG_CLEARCACHE, "false");
        PROPERTY_DEFAULTVALUEMAP.put(LOG_LOGGING, "false");
        PROPERTY_DEFAULTVALUEMAP.put(LOG_MAXENTRIES, "50");
        PROPERTY_DEFAULTVALUEMAP.put(MISC_DEFAULTPAGE, "apex");
        PROPERTY_DEFAULTVALUEMAP.put(SECURITY_CLEARCACHE, "false");
        PROPERTY_DEFAULTVALUEMAP.put(SECURITY_DISABLEDEFAULTEXCLUSIONLIST, "false");
        PROPERTY_DEFAULTVALUEMAP.put(SECURITY_MAXENTRIES, "2000");
    }
}
