/*
 * Defines the string constants for listener configuration: property keys, their default values,
 * file names, and element names for configuration and report XML. Property keys are grouped by
 * prefix. A static initializer fills SUPPORTED_PROPERTIES with a default value for many of those
 * keys when the class is first initialized. The file names are built by joining a base name or a
 * user suffix with XML_EXTENSION. CONN_JDBC_KEY_SET gathers the connection and pool keys into one
 * set, so a key can be checked for membership in that group.
 */
package oracle.dbtools.listener.xml;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Every member is static, so the class is used without creating an instance.
 */
public class ListenerXMLConstants {
	
	//Listener Properties
	
	public static final String DB_CONNECTION_TYPE = "db.connectionType";
	/**
	 * Key strings mix letter case (db.customURL, jdbc.MaxLimit). The map and set below are hash
	 * based, so a lookup must match that case exactly.
	 */
	public static final String DB_CUSTOMURL = "db.customURL";
	public static final String DB_HOST = "db.hostname";
	public static final String DB_PASSWORD = "db.password";
	public static final String DB_PORT = "db.port";
	public static final String DB_SERVICENAME = "db.servicename";
	public static final String DB_SID = "db.sid";
	public static final String DB_TNSALIASNAME = "db.tnsAliasName";
	public static final String DB_TNSDIRECTORY = "db.tnsDirectory";
	public static final String DB_USERNAME = "db.username";
	
	public static final String DEBUG_DEBUGGER = "debug.debugger";
	public static final String DEBUG_OUTPUT = "debug.output";
	public static final String DEBUG_PRINTDEBUGTOSCREEN = "debug.printDebugToScreen";
	
	public static final String ERROR_CLEARCACHE = "error.clearCache";
	public static final String ERROR_KEEPERRORMESSAGES = "error.keepErrorMessages";
	public static final String ERROR_MAXENTRIES = "error.maxEntries";
	public static final String ERROR_TOTALENTRIES = "error.totalEntries";
	
	/**
	 * These three feature keys sit under three different prefixes (database., restEnabledSql.,
	 * feature.), so they cannot be found by searching for one prefix.
	 */
	public static final String FEATURE_DBAPI = "database.api.enabled";
	public static final String FEATURE_RESTSQL = "restEnabledSql.active";
	public static final String FEATURE_SDW = "feature.sdw";
		
	public static final String JDBC_ABANDONEDCONNECTIONTIMEOUT = "jdbc.AbandonedConnectionTimeout";
	public static final String JDBC_DRIVERTYPE = "jdbc.DriverType";
	public static final String JDBC_MAXLIMIT = "jdbc.MaxLimit";
	public static final String JDBC_MINLIMIT = "jdbc.MinLimit";
	public static final String JDBC_INACTIVITYTIMEOUT = "jdbc.InactivityTimeout";
	public static final String JDBC_INITIALLIMIT = "jdbc.InitialLimit";
	public static final String JDBC_MAXSTATEMENTSLIMIT = "jdbc.MaxStatementsLimit";
	public static final String JDBC_MAXCONNECTIONREUSECOUNT = "jdbc.MaxConnectionReuseCount";
	public static final String JDBC_STATEMENTTIMEOUT = "jdbc.statementTimeout";
	
	public static final String LOG_LOGGING = "log.logging";
	public static final String LOG_PROCEDURE = "log.procedure";
	public static final String LOG_MAXENTRIES = "log.maxEntries";
	public static final String LOG_CLEARCACHE = "log.clearCache";
	public static final String LOG_TOTALENTRIES = "log.totalEntries";
		
	public static final String MISC_COMPRESS = "misc.compress";
	public static final String MISC_DEFAULTPAGE = "misc.defaultPage";
	/**
	 * The MISC_ constants here hold apex.* keys, so the constant's name prefix does not match the
	 * key's prefix.
	 */
	public static final String MISC_DOCTABLE = "apex.docTable";
	public static final String MISC_IMAGEPATH = "apex.imagePath";
	public static final String MISC_EXTENSIONS = "apex.extensions";
	public static final String OWA_DOCTABLE = "owa.docTable";
		
	public static final String EXCEL_APEXCOLLECTION = "apex.excel2collection";
	/**
	 * EXCEL_APEXCOLLECTION is a key in its own right. The other three keys extend it by one more
	 * dotted segment.
	 */
	public static final String EXCEL_ONECOLLECTION = "apex.excel2collection.onecollection";
	public static final String EXCEL_USESHEETNAME = "apex.excel2collection.useSheetName";
	public static final String EXCEL_COLLECTIONNAME = "apex.excel2collection.name";
	
	public static final String PROCEDURE_PREPROCESSING = "procedure.preProcess";
	public static final String PROCEDURE_POSTPROCESSING = "procedure.postProcess";

	
	public static final String SECURITY_CLEARCACHE = "security.clearCache";
	public static final String SECURITY_COOKIENAME = "security.cookieName";
	public static final String SECURITY_DISABLEDEFAULTEXCLUSIONLIST = "security.disableDefaultExclusionList";
	public static final String SECURITY_EXCLUSIONLIST = "security.exclusionList";
	public static final String SECURITY_INCLUSIONLIST = "security.inclusionList";
	public static final String SECURITY_MAXENTRIES = "security.maxEntries";
	public static final String SECURITY_VALIDATIONFUNCTION = "security.requestValidationFunction";
	public static final String SECURITY_VALIDATIONFUNCTIONTYPE = "security.validationFunctionType";
	public static final String SECURITY_TOTALENTRIES = "security.totalEntries";
	public static final String SECURITY_VERIFYSSL = "security.verifySSL";
	
	public static final String ICAP_PORT = "icap.port" ;
	public static final String ICAP_SERVER = "icap.server" ;
	
	/**
	 * The reporting flag is stored under the status. prefix, not report.
	 */
	public static final String REPORT_REPORTING = "status.statistics";
	
	public static final String SQLDEV_NAME = "sqldev.name";
	public static final String SQLDEV_DESCRIP = "sqldev.description";
	public static final String SQLDEV_VERSION = "sqldev.version";
	
	/**
	 * Values are kept as text, including numbers and booleans ("1521", "false"), so a reader must
	 * parse them. Keys that are never put here have no entry, so get returns null instead of a
	 * default. Examples are debug.debugger, jdbc.MaxConnectionReuseCount, and every *.totalEntries
	 * key.
	 */
	public static final HashMap<String, String> SUPPORTED_PROPERTIES = new HashMap<>();
	static {
		SUPPORTED_PROPERTIES.put(DB_CONNECTION_TYPE, "basic");
		SUPPORTED_PROPERTIES.put(DB_CUSTOMURL, "");
		SUPPORTED_PROPERTIES.put(DB_HOST, "localhost");
		SUPPORTED_PROPERTIES.put(DB_PASSWORD, "");
		// The port is a decimal string; for example, "1521" needs Integer.parseInt before it can
		// be used as a number.
		SUPPORTED_PROPERTIES.put(DB_PORT, "1521");
		SUPPORTED_PROPERTIES.put(DB_SERVICENAME, "orcl");
		SUPPORTED_PROPERTIES.put(DB_SID, "");
		SUPPORTED_PROPERTIES.put(DB_TNSALIASNAME, "");
		SUPPORTED_PROPERTIES.put(DB_TNSDIRECTORY, "");
		SUPPORTED_PROPERTIES.put(DB_USERNAME, "");
		
		SUPPORTED_PROPERTIES.put(DEBUG_PRINTDEBUGTOSCREEN, "false");
		
		SUPPORTED_PROPERTIES.put(ERROR_KEEPERRORMESSAGES, "false");
		SUPPORTED_PROPERTIES.put(ERROR_MAXENTRIES, "50");
		
		SUPPORTED_PROPERTIES.put(FEATURE_DBAPI, "false");
		SUPPORTED_PROPERTIES.put(FEATURE_RESTSQL, "false");
		SUPPORTED_PROPERTIES.put(FEATURE_SDW, "false");
		
		SUPPORTED_PROPERTIES.put(ICAP_PORT, "");
		SUPPORTED_PROPERTIES.put(ICAP_SERVER, "");
			
		SUPPORTED_PROPERTIES.put(JDBC_ABANDONEDCONNECTIONTIMEOUT, "900");
		SUPPORTED_PROPERTIES.put(JDBC_DRIVERTYPE, "thin");
		// The pool defaults keep min 2 ≤ initial 3 ≤ max 10. Changing one of them may break that
		// order.
		SUPPORTED_PROPERTIES.put(JDBC_MAXLIMIT, "10");
		SUPPORTED_PROPERTIES.put(JDBC_MINLIMIT, "2");
		SUPPORTED_PROPERTIES.put(JDBC_INACTIVITYTIMEOUT, "1800");
		SUPPORTED_PROPERTIES.put(JDBC_INITIALLIMIT, "3");
		SUPPORTED_PROPERTIES.put(JDBC_MAXSTATEMENTSLIMIT, "10");
		SUPPORTED_PROPERTIES.put(JDBC_STATEMENTTIMEOUT, "900");
		
		SUPPORTED_PROPERTIES.put(LOG_PROCEDURE, "false");
		SUPPORTED_PROPERTIES.put(LOG_LOGGING, "false");
		SUPPORTED_PROPERTIES.put(LOG_MAXENTRIES, "50");
		
		SUPPORTED_PROPERTIES.put(MISC_DEFAULTPAGE, "apex");
		SUPPORTED_PROPERTIES.put(MISC_IMAGEPATH, "");
		SUPPORTED_PROPERTIES.put(MISC_EXTENSIONS, "");
		// The same table name is the default for both apex.docTable and owa.docTable. The dollar
		// sign is a literal character in the string.
		SUPPORTED_PROPERTIES.put(MISC_DOCTABLE, "FLOWS_FILES.WWV_FLOW_FILE_OBJECTS$");
		SUPPORTED_PROPERTIES.put(OWA_DOCTABLE, "FLOWS_FILES.WWV_FLOW_FILE_OBJECTS$");
		
		SUPPORTED_PROPERTIES.put(EXCEL_APEXCOLLECTION, "false");
		SUPPORTED_PROPERTIES.put(EXCEL_ONECOLLECTION, "false");
		SUPPORTED_PROPERTIES.put(EXCEL_USESHEETNAME, "false");
		SUPPORTED_PROPERTIES.put(EXCEL_COLLECTIONNAME, "");
		
		SUPPORTED_PROPERTIES.put(PROCEDURE_PREPROCESSING, "");
		SUPPORTED_PROPERTIES.put(PROCEDURE_POSTPROCESSING, ""); 
		
		SUPPORTED_PROPERTIES.put(REPORT_REPORTING, "false");
		
		SUPPORTED_PROPERTIES.put(SECURITY_CLEARCACHE, "false");
		SUPPORTED_PROPERTIES.put(SECURITY_DISABLEDEFAULTEXCLUSIONLIST, "false");
		SUPPORTED_PROPERTIES.put(SECURITY_EXCLUSIONLIST, "");
		SUPPORTED_PROPERTIES.put(SECURITY_INCLUSIONLIST, "");
		// The security cache defaults to 2000 entries, while error.maxEntries and log.maxEntries
		// default to 50.
		SUPPORTED_PROPERTIES.put(SECURITY_MAXENTRIES, "2000");
		SUPPORTED_PROPERTIES.put(SECURITY_VALIDATIONFUNCTION, "");
		SUPPORTED_PROPERTIES.put(SECURITY_VALIDATIONFUNCTIONTYPE, "plsql");
		// security.verifySSL is the only key whose default is "true". Every other boolean default
		// in this block is "false".
		SUPPORTED_PROPERTIES.put(SECURITY_VERIFYSSL, "true");
		
		SUPPORTED_PROPERTIES.put(SQLDEV_NAME, "");
		SUPPORTED_PROPERTIES.put(SQLDEV_DESCRIP, "");
		SUPPORTED_PROPERTIES.put(SQLDEV_VERSION, "");

	}
	
	public static final String DEFAULTS_NAME = "defaults";
	
	/**
	 * These suffixes also form the per-user file names below; for example, "_rt" + ".xml" gives
	 * "_rt.xml".
	 */
	public static final String LISTENER_USER_SUFFIX = "_al";
	public static final String REST_USER_SUFFIX = "_rt";
	public static final String PUBLIC_USER_SUFFIX = "_pu";
	
	/**
	 * The extension includes its leading dot, so it is appended directly without adding a
	 * separator.
	 */
	public static final String XML_EXTENSION = ".xml";
	
	/**
	 * This evaluates to "defaults.xml".
	 */
	public static final String DEFAULTS_FILENAME = DEFAULTS_NAME + XML_EXTENSION;
	public static final String URLMAPPING_FILENAME = "url-mapping" + XML_EXTENSION ;
	public static final String REPORTS_FILENAME = "listener_report" + XML_EXTENSION ;
	
	/**
	 * The trailing slash lets a file name be appended directly; for example, CONFIG_DIR +
	 * DEFAULTS_FILENAME gives "conf/defaults.xml".
	 */
	public static final String CONFIG_DIR = "conf/";
	public static final String REST_RT_FILE = REST_USER_SUFFIX + XML_EXTENSION ;
	public static final String REST_AL_FILE = LISTENER_USER_SUFFIX + XML_EXTENSION ;
	/**
	 * This evaluates to "_pu.xml".
	 */
	public static final String ORDS_PU_FILE = PUBLIC_USER_SUFFIX + XML_EXTENSION ;
	
	//XML tags
	public static final String PROPERTIES = "properties";
	/**
	 * Element and attribute names for pool entries in the configuration XML. A pool is named by
	 * NAME and matched by URI_PATTERN or BASE_PATH.
	 */
	public static final String POOL = "pool";
	public static final String NAME = "name";
	public static final String URI_PATTERN = "uri-pattern";
	public static final String SCHEMA_NAME ="schema-name";
	public static final String WORKSPACE_ID = "workspace-id";
	public static final String BASE_PATH = "base-path";
	public static final String BASE_URL = "base-url";
	public static final String UPDATED ="updated";
	/**
	 * These have the same text as the boolean defaults in SUPPORTED_PROPERTIES.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	
	//Report XML tags
	public static final String REPORTS = "reports";
	/**
	 * Element names for the report file named by REPORTS_FILENAME. REPORTS is the root element and
	 * DATE records when the report was written.
	 */
	public static final String DATE = "date";
	
	public static final String SUMMARY = "summary";
	public static final String DB_SETTING = "database_setting";
	
	public static final String STATISTICS = "statistics";
	public static final String SERVER_UPTIME = "serveruptime";
	/**
	 * Each statistic named here takes the child elements TOTAL through MEDIAN, defined below.
	 */
	public static final String PAGES_SERVED = "pagesserved";
	public static final String TRAFFIC = "traffic";
	public static final String ERRORS = "errors";
	public static final String FILES_DOWNLOADED = "filesdownloaded";
	public static final String ACTIVE_REQUESTS = "activerequests";
	public static final String PROCESSING_TIME = "processingtime";
	public static final String DB_TIME = "dbtime";
	
	/**
	 * The five aggregate names used under each statistic element.
	 */
	public static final String TOTAL = "total";
	public static final String MIN = "min";
	public static final String MAX = "max";
	public static final String AVERAGE = "average";
	public static final String MEDIAN = "median";
	
	/**
	 * Cache sections use TOTAL_ENTRIES and MAX_ENTRIES as their children.
	 */
	public static final String SECURITY_CACHE = "security_cache";
	public static final String FILE_CACHE = "file_cache";
	
	public static final String TOTAL_ENTRIES = "totalentries";
	public static final String MAX_ENTRIES = "maxentries";
	
	/**
	 * ERROR_TRACKING holds ERROR elements, each with a MESSAGE.
	 */
	public static final String ERROR_TRACKING = "error_tracking";
	public static final String ERROR = "error";
	public static final String MESSAGE = "message";
	
	public static final String LOGGING = "logging";
	public static final String LOG = "log";
	
	/**
	 * Holds 18 keys: all ten db.* keys and eight jdbc.* keys. jdbc.MaxConnectionReuseCount is not
	 * included, so a membership test for it returns false. Collectors.toCollection(HashSet::new)
	 * produces a HashSet, and duplicates would merge into one entry.
	 */
	public static final Set<String> CONN_JDBC_KEY_SET = Stream.of(DB_CONNECTION_TYPE, DB_CUSTOMURL, DB_HOST, DB_PASSWORD, DB_PORT, DB_SERVICENAME, DB_SID, DB_TNSALIASNAME, DB_TNSDIRECTORY, DB_USERNAME, JDBC_ABANDONEDCONNECTIONTIMEOUT, JDBC_DRIVERTYPE, JDBC_MAXLIMIT, JDBC_MINLIMIT, JDBC_INACTIVITYTIMEOUT, JDBC_INITIALLIMIT, JDBC_MAXSTATEMENTSLIMIT, JDBC_STATEMENTTIMEOUT)
			.collect(Collectors.toCollection(HashSet::new));
}
