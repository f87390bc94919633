/*
 * Holds the listener module's message keys as string constants and offers static accessors that
 * resolve those keys through one shared instance tied to a resource bundle. Each key holds the
 * same text as its field name, and callers pass a key to getString, get, format, getImage, getIcon
 * or getInteger, or take the whole bundle from getBundle. Every accessor forwards to a matching
 * inherited method on the single INSTANCE, which the private constructor binds to BUNDLE_NAME and
 * to this class's class loader. No call order is needed, because INSTANCE is built during class
 * initialization, before any static accessor can run.
 */
package oracle.dbtools.listener;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message keys and resource accessors for the listener bundle.
 */
public class ListenerArb extends MessagesBase {

    /*-----------------------------------------------------------------------
     * I18N message keys.
     */

    public static final String PATH = "PATH";

    /**
     * Like the other keys, this is a compile-time constant whose value equals its field name.
     * Because javac copies such literals into every class that reads them, changing a value here
     * takes effect in callers only after they are recompiled. A changed value also changes which
     * entry the bundle is asked for.
     */
    public static final String RECORDER_PROCEDURE = "RECORDER_PROCEDURE";

    /**
     * COL_NAME and COL_NAME_TIP are separate keys, and the bundle lookup treats them as unrelated
     * strings. Giving one an entry does not supply the other.
     */
    public static final String COL_NAME = "COL_NAME";

    public static final String PRE_PROCESSING_NODE = "PRE_PROCESSING_NODE";

    public static final String ORDS_METADATA = "ORDS_METADATA";

    /**
     * WARNINGS and WARNING, declared further down, differ only by the trailing S. Each is looked
     * up on its own, so passing the wrong one asks the bundle for a different entry.
     */
    public static final String WARNINGS = "WARNINGS";

    /**
     * IMAGE_PATH and IMAGE_PATH_DEFAULT_VALUE are distinct keys. The field holds only the key
     * text, and any path or default comes from the bundle through getString.
     */
    public static final String IMAGE_PATH = "IMAGE_PATH";

    /**
     * This key and MAX_CONN_LESS_THAN_MIN_CONN are separate entries. No pool sizes are compared in
     * this class, so whichever check chooses between them lives with the caller.
     */
    public static final String MIN_CONN_GREATER_THAN_MAX_CONN = "MIN_CONN_GREATER_THAN_MAX_CONN";

    public static final String VALIDATION_FUNCTION = "VALIDATION_FUNCTION";

    public static final String CANNOT_VALIDATE_USER = "CANNOT_VALIDATE_USER";

    public static final String RPT_ERROR_TRACKING_CURRENT_TIME = "RPT_ERROR_TRACKING_CURRENT_TIME";

    public static final String LOGGING = "LOGGING";

    public static final String JDBC_DRIVER_TYPE = "JDBC_DRIVER_TYPE";

    public static final String EXCLUSION_LIST = "EXCLUSION_LIST";

    public static final String EXPIRES_AFTER = "EXPIRES_AFTER";

    /**
     * CLEAR_BUTTON, CLEAR_ENTRIES_BUTTON and CLEAR_CACHE_BUTTON are three independent keys.
     * Reusing one where another is meant still resolves, but it returns that other key's text.
     */
    public static final String CLEAR_BUTTON = "CLEAR_BUTTON";

    public static final String ADMINISTRATION_DEFAULT_NAME = "ADMINISTRATION_DEFAULT_NAME";

    public static final String RPT_MEDIAN = "RPT_MEDIAN";

    public static final String RESET_PWD_TOOLTIP = "RESET_PWD_TOOLTIP";

    public static final String CLEAR_ENTRIES_BUTTON = "CLEAR_ENTRIES_BUTTON";

    public static final String CONNECT_FAILED = "CONNECT_FAILED";

    public static final String DATABASE_SETTINGS_INFO = "DATABASE_SETTINGS_INFO";

    public static final String APEX_LABEL = "APEX_LABEL";

    public static final String HTTPS_HEADER = "HTTPS_HEADER";

    public static final String BUTTON_ADD_CONNECTION_LABEL = "BUTTON_ADD_CONNECTION_LABEL";

    public static final String GLOBAL_SETTINGS_NODE = "GLOBAL_SETTINGS_NODE";

    public static final String RPT_LOG_MOST_RECENT = "RPT_LOG_MOST_RECENT";

    public static final String DAYS = "DAYS";

    public static final String REPORTS_ENABLED = "REPORTS_ENABLED";

    /**
     * The field holds the key, not a cookie name. The default text is whatever the bundle maps
     * this key to, read through getString or get.
     */
    public static final String COOKIE_NAME_DEFAULT_VALUE = "COOKIE_NAME_DEFAULT_VALUE";

    /**
     * The numeric suffix makes this a different key from ERROR_TRY_AGAIN_PASSWORD. Both must exist
     * in the bundle if both are used, since the lookup never strips or falls back on the suffix.
     */
    public static final String ERROR_TRY_AGAIN_PASSWORD2 = "ERROR_TRY_AGAIN_PASSWORD2";

    public static final String OPEN_ADMINISTRATION = "OPEN_ADMINISTRATION";

    /**
     * PETABYTE is one of the unit keys, alongside BYTES, KILOBYTE, MEGABYTE, GIGABYTE and
     * TERABYTE. Only the key strings live here, and any scaling between units is done by the
     * caller.
     */
    public static final String PETABYTE = "PETABYTE";

    public static final String JDBC_INACTIVITY_TIMEOUT = "JDBC_INACTIVITY_TIMEOUT";

    public static final String TNS_REQUIRED = "TNS_REQUIRED";

    public static final String TITLE_REMOVE_CONNECTION = "TITLE_REMOVE_CONNECTION";

    /**
     * RPT_NO_ERRORS2 is looked up independently of RPT_NO_ERRORS. The same holds for RPT_NO_LOGS2,
     * REPORTS_INFO2 and RESTFUL_SCHEMA2 and their unsuffixed partners.
     */
    public static final String RPT_NO_ERRORS2 = "RPT_NO_ERRORS2";

    public static final String RPT_LOGGING_CURRENT_TIME = "RPT_LOGGING_CURRENT_TIME";

    public static final String REPORTS_SERVER_DISABLED = "REPORTS_SERVER_DISABLED";

    public static final String CLEAR_CACHE_BUTTON = "CLEAR_CACHE_BUTTON";

    public static final String SAVE_FILE_LABEL = "SAVE_FILE_LABEL";

    public static final String ORDS_PUBLIC_USER_NODE = "ORDS_PUBLIC_USER_NODE";

    public static final String RESET_TOOLTIP = "RESET_TOOLTIP";

    public static final String TITLE_MANAGE_CONNECTION = "TITLE_MANAGE_CONNECTION";

    public static final String COOKIE_TITLE = "COOKIE_TITLE";

    public static final String SAVE_FILE_MENU_ITEM = "SAVE_FILE_MENU_ITEM";

    public static final String DEBUGGING = "DEBUGGING";

    public static final String HIGHLIGHTED_PWD_FIELDS = "HIGHLIGHTED_PWD_FIELDS";

    public static final String NEW_ADMIN_LABEL = "NEW_ADMIN_LABEL";

    /**
     * ZERO_ENTRY names a bundle entry; the field itself holds this key text and carries no number.
     */
    public static final String ZERO_ENTRY = "ZERO_ENTRY";

    public static final String ORDS_PUBLIC_USER = "ORDS_PUBLIC_USER";

    public static final String TIME_DAYS = "TIME_DAYS";

    public static final String LISTENER_CONNECTIONS = "LISTENER_CONNECTIONS";

    public static final String UPLOAD_SUCCESSFUL = "UPLOAD_SUCCESSFUL";

    public static final String TEST_SETTINGS_TITLE = "TEST_SETTINGS_TITLE";

    public static final String ALLOWED_PROCEDURE_DESCRIP = "ALLOWED_PROCEDURE_DESCRIP";

    public static final String VALIDATION_FUNC_TYPE = "VALIDATION_FUNC_TYPE";

    public static final String SERVICE_NAME = "SERVICE_NAME";

    public static final String ROLE_USERS = "ROLE_USERS";

    public static final String PORT = "PORT";

    public static final String DISCONNECT_MENU_ITEM = "DISCONNECT_MENU_ITEM";

    public static final String NEW_CONNECT_MENU_ITEM = "NEW_CONNECT_MENU_ITEM";

    public static final String DEFAULT_WEB_PAGE = "DEFAULT_WEB_PAGE";

    public static final String NEW_ADMIN_MENU_ITEM = "NEW_ADMIN_MENU_ITEM";

    /**
     * ERROR_CONFIRM_PWD_ALL_SPACES and ERROR_CONFIRM_PWD_ALL_SPACES2 are separate keys. No
     * password check happens in this class; it only supplies the key a caller passes to getString
     * or format.
     */
    public static final String ERROR_CONFIRM_PWD_ALL_SPACES = "ERROR_CONFIRM_PWD_ALL_SPACES";

    public static final String APEX_CONNECTIONS_NODE = "APEX_CONNECTIONS_NODE";

    public static final String TOTAL_ERR_ENTRIES = "TOTAL_ERR_ENTRIES";

    public static final String RPT_ERRORS_MOST_RECENT = "RPT_ERRORS_MOST_RECENT";

    /**
     * SID, SERVICE_NAME and DEFAULT_SID_VALUE are all plain keys. The default value is read from
     * the bundle, not stored in the field.
     */
    public static final String SID = "SID";

    public static final String JDBC_DRIVER_THIN = "JDBC_DRIVER_THIN";

    public static final String ROLE_USER_EXAMPLE = "ROLE_USER_EXAMPLE";

    public static final String LAUNCH_URL_PATH = "LAUNCH_URL_PATH";

    public static final String RULE_TYPE_REG_EXPR = "RULE_TYPE_REG_EXPR";

    public static final String ENABLE_REPORTING = "ENABLE_REPORTING";

    public static final String ERROR_MISSING_PASSWORD = "ERROR_MISSING_PASSWORD";

    public static final String REPORTS_SERVER_ENABLED = "REPORTS_SERVER_ENABLED";

    public static final String RPT_TOTAL_TRAFFIC = "RPT_TOTAL_TRAFFIC";

    public static final String REPORTING_TITLE = "REPORTING_TITLE";

    public static final String RPT_TOTAL_ACCESSES = "RPT_TOTAL_ACCESSES";

    public static final String ENVIRONMENT_NODE = "ENVIRONMENT_NODE";

    public static final String RPT_MAXIMUM = "RPT_MAXIMUM";

    public static final String DOC_TABLE_DEFAULT_VALUE = "DOC_TABLE_DEFAULT_VALUE";

    public static final String MISSING_ICAP_PORT = "MISSING_ICAP_PORT";

    public static final String DISABLE_EXCLUSION_LIST = "DISABLE_EXCLUSION_LIST";

    public static final String ADMIN_SETTINGS_UPLOAD = "ADMIN_SETTINGS_UPLOAD";

    public static final String MISSING_ICAP_SERVER = "MISSING_ICAP_SERVER";

    public static final String ORDS_PUBLIC_USER_DESCRIP = "ORDS_PUBLIC_USER_DESCRIP";

    public static final String PREPROCESS_PROC = "PREPROCESS_PROC";

    public static final String URL_ERROR_TITLE = "URL_ERROR_TITLE";

    public static final String RPT_FILES_SCANNED = "RPT_FILES_SCANNED";

    public static final String COOKIE_NAME = "COOKIE_NAME";

    public static final String INCLUSION_LIST = "INCLUSION_LIST";

    public static final String CONN_TYPE_ADVANCED = "CONN_TYPE_ADVANCED";

    public static final String RESTFUL_PW_INSTRUCT = "RESTFUL_PW_INSTRUCT";

    public static final String JDBC_MAX_STATEMENTS = "JDBC_MAX_STATEMENTS";

    /**
     * COLON is a key, not the ':' character. Passing it to getString returns the bundle's entry
     * for the key COLON, so this field cannot be concatenated in place of a separator.
     */
    public static final String COLON = "COLON";

    /**
     * Validation keys such as ORDS_PASSWORD_REQUIRED, TNS_REQUIRED and PORT_REQUIRED only name
     * messages. The rule that triggers each message is not part of this class.
     */
    public static final String ORDS_PASSWORD_REQUIRED = "ORDS_PASSWORD_REQUIRED";

    public static final String FEATURE_NONE = "FEATURE_NONE";

    public static final String ERROR_REPORTING = "ERROR_REPORTING";

    public static final String HOSTNAME = "HOSTNAME";

    public static final String RPT_AVERAGE = "RPT_AVERAGE";

    public static final String LISTENER_CONNECTION_TITLE = "LISTENER_CONNECTION_TITLE";

    public static final String DB_SETTINGS_HDR = "DB_SETTINGS_HDR";

    public static final String RPT_STAT_SECURITY = "RPT_STAT_SECURITY";

    public static final String CONNECTION_LABEL = "CONNECTION_LABEL";

    public static final String DEFAULT_WEB_PAGE_VALUE = "DEFAULT_WEB_PAGE_VALUE";

    public static final String APEX_REST_PUBLIC_USER_TITLE = "APEX_REST_PUBLIC_USER_TITLE";

    public static final String APEX_LISTENER_DESCRIP = "APEX_LISTENER_DESCRIP";

    public static final String DEFAULT_PASSWD_DESCRIP = "DEFAULT_PASSWD_DESCRIP";

    public static final String ERRORS = "ERRORS";

    public static final String ERROR_REPORTING_NODE = "ERROR_REPORTING_NODE";

    public static final String RULE_PREFIX = "RULE_PREFIX";

    public static final String REMOVE_SETTINGS = "REMOVE_SETTINGS";

    public static final String REPORTING_ENABLED = "REPORTING_ENABLED";

    public static final String DELETE_SETTINGS = "DELETE_SETTINGS";

    /**
     * Each COL_HDR_ key is an ordinary key string. Any table that shows these headers must fetch
     * each one through getString at the time the header text is needed.
     */
    public static final String COL_HDR_RESTFUL_SCHEMA = "COL_HDR_RESTFUL_SCHEMA";

    public static final String REPORTS_INFO2 = "REPORTS_INFO2";

    public static final String RPT_DATABASE_TIME = "RPT_DATABASE_TIME";

    public static final String RPT_STAT_TOTAL_ENTRIES = "RPT_STAT_TOTAL_ENTRIES";

    public static final String RPT_TOTAL_ERRORS = "RPT_TOTAL_ERRORS";

    public static final String CONNECTION_SIZE_TITLE = "CONNECTION_SIZE_TITLE";

    public static final String ROLE_ADMIN_INSTRUCT = "ROLE_ADMIN_INSTRUCT";

    public static final String FEATURE_TITLE = "FEATURE_TITLE";

    public static final String ERROR_CONFIRM_PWD_EMPTY = "ERROR_CONFIRM_PWD_EMPTY";

    public static final String LAUNCH_ERROR_TITLE = "LAUNCH_ERROR_TITLE";

    public static final String KILOBYTE = "KILOBYTE";

    public static final String REPORTING_DISABLED = "REPORTING_DISABLED";

    public static final String RPT_TOTAL_LOG_MESSAGES = "RPT_TOTAL_LOG_MESSAGES";

    public static final String CONNECTION_NODE = "CONNECTION_NODE";

    public static final String CONNECT_ERROR_TITLE = "CONNECT_ERROR_TITLE";

    public static final String LISTENER_TAB_LABEL = "LISTENER_TAB_LABEL";

    public static final String ROLE_DEV_EXAMPLE = "ROLE_DEV_EXAMPLE";

    public static final String RPT_ERROR_TRACKING_NODE = "RPT_ERROR_TRACKING_NODE";

    /**
     * JAVASCRIPT is passed through the same lookup as every other key. It is a key string, not
     * markup or code.
     */
    public static final String JAVASCRIPT = "JAVASCRIPT";

    public static final String KEEP_RECENT_LOG_MSGS = "KEEP_RECENT_LOG_MSGS";

    public static final String MISSING_DB_SETTING_NAME = "MISSING_DB_SETTING_NAME";

    public static final String RPT_REFRESHED = "RPT_REFRESHED";

    public static final String COL_HDR_RULE_TYPE = "COL_HDR_RULE_TYPE";

    public static final String URL_MAP_ROW_RULE_TYPE_MISSING = "URL_MAP_ROW_RULE_TYPE_MISSING";

    public static final String REPORT_NODE = "REPORT_NODE";

    public static final String REFRESH_REPORT_MENU_ITEM = "REFRESH_REPORT_MENU_ITEM";

    public static final String PREPOSTPROCESSING_PROC = "PREPOSTPROCESSING_PROC";

    public static final String TOTAL_LOG_ENTRIES = "TOTAL_LOG_ENTRIES";

    public static final String REPORT_SINCE = "REPORT_SINCE";

    public static final String BUTTON_REMOVE_CONNECTION_LABEL = "BUTTON_REMOVE_CONNECTION_LABEL";

    public static final String CONN_TYPE = "CONN_TYPE";

    public static final String UPLOAD_FAILED = "UPLOAD_FAILED";

    public static final String MAX_CACHE_ENTRIES = "MAX_CACHE_ENTRIES";

    public static final String RPT_SUMMARY_STATISTICS_NODE = "RPT_SUMMARY_STATISTICS_NODE";

    public static final String CREATE_ADMIN_SETTING = "CREATE_ADMIN_SETTING";

    public static final String APEX_REST_PUBLIC_USER_DESCRIP = "APEX_REST_PUBLIC_USER_DESCRIP";

    public static final String SELECT_CONNECTION = "SELECT_CONNECTION";

    public static final String TEST_SETTINGS_LABEL = "TEST_SETTINGS_LABEL";

    public static final String COL_NAME_TIP = "COL_NAME_TIP";

    public static final String NEW_DB_SETTINGS_MENU_ITEM = "NEW_DB_SETTINGS_MENU_ITEM";

    public static final String ROLE_USER_INSTRUCT = "ROLE_USER_INSTRUCT";

    public static final String BUTTON_REMOVE_CONNECTION_TOOLTIP = "BUTTON_REMOVE_CONNECTION_TOOLTIP";

    /**
     * TEST_ICON holds only a key string. To obtain an actual Icon, a caller passes it to getIcon,
     * which asks the inherited getIconImpl to resolve it.
     */
    public static final String TEST_ICON = "TEST_ICON";

    public static final String CUSTOM_JDBC_URL_REQUIRED = "CUSTOM_JDBC_URL_REQUIRED";

    public static final String URL_MAP_RULE_TYPE_MISSING = "URL_MAP_RULE_TYPE_MISSING";

    public static final String CLEAR_PASSWORD_FIELDS = "CLEAR_PASSWORD_FIELDS";

    public static final String ADMIN_SETTINGS_OPEN = "ADMIN_SETTINGS_OPEN";

    public static final String RPT_NO_LOGS = "RPT_NO_LOGS";

    public static final String LAUNCH_ERRORED = "LAUNCH_ERRORED";

    public static final String LOGGING_NODE = "LOGGING_NODE";

    /**
     * RETRIEVE_ICON, like TEST_ICON, EXPORT_ICON, LISTENER_ICON and LAUNCHURL_ICON, is meant for
     * getIcon or getImage. Passing it to getString instead asks for the same key but expects text.
     */
    public static final String RETRIEVE_ICON = "RETRIEVE_ICON";

    public static final String MENU_MANAGE_CONNECTION = "MENU_MANAGE_CONNECTION";

    public static final String EXCEL_COLLECTION = "EXCEL_COLLECTION";

    public static final String STATUS = "STATUS";

    public static final String HIGHLIGHTED_FIELDS = "HIGHLIGHTED_FIELDS";

    public static final String MAX_LOG_ENTRIES = "MAX_LOG_ENTRIES";

    public static final String LISTENER_NODE = "LISTENER_NODE";

    public static final String APEX_REST_PUBLIC_USER = "APEX_REST_PUBLIC_USER";

    public static final String ALLOWED_PROCEDURES_NODE = "ALLOWED_PROCEDURES_NODE";

    public static final String BLOCKED_PROCEDURE_DESCRIP = "BLOCKED_PROCEDURE_DESCRIP";

    public static final String RPT_CURRENT_TIME = "RPT_CURRENT_TIME";

    public static final String GIGABYTE = "GIGABYTE";

    public static final String PASSWORD = "PASSWORD";

    public static final String RULE_TYPE = "RULE_TYPE";

    public static final String ORDS_CONNECTIONS_NODE = "ORDS_CONNECTIONS_NODE";

    public static final String ROW = "ROW";

    public static final String CONN_TYPE_TNS = "CONN_TYPE_TNS";

    /**
     * URL_MAP_ROUTE_RULE_EXISTS and URL_MAP_ROUTE_RULE_MISSING are separate keys. Duplicate or
     * missing rules are detected elsewhere, and this class only names the messages.
     */
    public static final String URL_MAP_ROUTE_RULE_EXISTS = "URL_MAP_ROUTE_RULE_EXISTS";

    public static final String DELETE_SETTINGS_TITLE = "DELETE_SETTINGS_TITLE";

    public static final String APEX_REST_USERS_NODE = "APEX_REST_USERS_NODE";

    public static final String DEBUG_MSG_CONSOLE = "DEBUG_MSG_CONSOLE";

    public static final String NOT_CONNECTED = "NOT_CONNECTED";

    public static final String HOSTNAME_REQUIRED = "HOSTNAME_REQUIRED";

    public static final String TEST_SETTINGS_SUCCESS = "TEST_SETTINGS_SUCCESS";

    public static final String EXTENSION_CLASSES = "EXTENSION_CLASSES";

    public static final String RESTFUL_SCHEMA2 = "RESTFUL_SCHEMA2";

    public static final String BUTTON_EDIT_CONNECTION_LABEL = "BUTTON_EDIT_CONNECTION_LABEL";

    public static final String MEGABYTE = "MEGABYTE";

    public static final String ENABLE_REST_SERVICES = "ENABLE_REST_SERVICES";

    public static final String RPT_FILES_DOWNLOADED = "RPT_FILES_DOWNLOADED";

    public static final String RPT_PROCESSING_TIME_MS = "RPT_PROCESSING_TIME_MS";

    public static final String TNS_ALIAS_NAME = "TNS_ALIAS_NAME";

    public static final String TIME_DAY = "TIME_DAY";

    public static final String TOTAL_ERRORS = "TOTAL_ERRORS";

    public static final String USERNAME_REQUIRED = "USERNAME_REQUIRED";

    public static final String RPT_LOGGING_NODE = "RPT_LOGGING_NODE";

    public static final String RPT_GENERAL_STATISTICS = "RPT_GENERAL_STATISTICS";

    public static final String REMOVE_PROCEDURE_BUTTON = "REMOVE_PROCEDURE_BUTTON";

    public static final String DOC_TABLE = "DOC_TABLE";

    public static final String RESPONSE_STATUS = "RESPONSE_STATUS";

    public static final String RESTFUL_PASSWORD_REQUIRED = "RESTFUL_PASSWORD_REQUIRED";

    public static final String REPORTS_INFO = "REPORTS_INFO";

    public static final String ERROR_USERNAME_MISSING = "ERROR_USERNAME_MISSING";

    public static final String ERROR_MISSING_CONFIRM_PASSWORD = "ERROR_MISSING_CONFIRM_PASSWORD";

    public static final String RPT_PROCESSING_TIME = "RPT_PROCESSING_TIME";

    public static final String FEATURES_NODE = "FEATURES_NODE";

    public static final String ADMIN_SETTINGS_RETRIEVE = "ADMIN_SETTINGS_RETRIEVE";

    /**
     * ERROR_PWD_ALL_SPACES2 is its own key, distinct from ERROR_PWD_ALL_SPACES further down. A
     * caller choosing between them picks the message; the lookup does no matching.
     */
    public static final String ERROR_PWD_ALL_SPACES2 = "ERROR_PWD_ALL_SPACES2";

    public static final String CONNECT_ERROR = "CONNECT_ERROR";

    public static final String SECURITY_PROCEDURE = "SECURITY_PROCEDURE";

    public static final String VIRUS_SCAN_INFO = "VIRUS_SCAN_INFO";

    public static final String MISSING_CONTENT_TYPE = "MISSING_CONTENT_TYPE";

    public static final String RPT_NO_REPORTS = "RPT_NO_REPORTS";

    public static final String LISTENER_ICON = "LISTENER_ICON";

    public static final String JDBC_INIT_POOL_SIZE = "JDBC_INIT_POOL_SIZE";

    public static final String USERNAME = "USERNAME";

    public static final String ERROR = "ERROR";

    public static final String BUTTON_EDIT_CONNECTION_TOOLTIP = "BUTTON_EDIT_CONNECTION_TOOLTIP";

    public static final String URL_MAP_EDIT_TITLE = "URL_MAP_EDIT_TITLE";

    public static final String RPT_FILES_DETECTED = "RPT_FILES_DETECTED";

    public static final String SECURITY_NODE = "SECURITY_NODE";

    public static final String RPT_TOTAL_LOGS = "RPT_TOTAL_LOGS";

    public static final String URL_DESCRIP = "URL_DESCRIP";

    public static final String ADMIN_NAME = "ADMIN_NAME";

    public static final String VALIDATION_FUNCTION_ERR = "VALIDATION_FUNCTION_ERR";

    public static final String ADMIN_ERROR_TITLE = "ADMIN_ERROR_TITLE";

    public static final String RPT_TOTAL_ERR_MESSAGES = "RPT_TOTAL_ERR_MESSAGES";

    public static final String ADMIN_SETTINGS_CONTINUE = "ADMIN_SETTINGS_CONTINUE";

    public static final String TOTAL_CACHE_ENTRIES = "TOTAL_CACHE_ENTRIES";

    public static final String REMOVE_URL_BUTTON = "REMOVE_URL_BUTTON";

    public static final String ICAP_SERVER = "ICAP_SERVER";

    public static final String BLOCKED_PROCEDURES_NODE = "BLOCKED_PROCEDURES_NODE";

    public static final String MAX_CONN_LESS_THAN_MIN_CONN = "MAX_CONN_LESS_THAN_MIN_CONN";

    public static final String PROCESS_PROC_ERR = "PROCESS_PROC_ERR";

    public static final String TOTAL_WARNING = "TOTAL_WARNING";

    public static final String APEX_LISTENER_TITLE = "APEX_LISTENER_TITLE";

    public static final String DESCRIPTION = "DESCRIPTION";

    public static final String OPEN_FILE_LABEL = "OPEN_FILE_LABEL";

    public static final String TNS_DIR_REQUIRED = "TNS_DIR_REQUIRED";

    /**
     * PASSWORD_2 differs from PASSWORD by the underscore and digit. These are two independent
     * bundle keys.
     */
    public static final String PASSWORD_2 = "PASSWORD_2";

    public static final String JDBC_NODE = "JDBC_NODE";

    public static final String SECONDS = "SECONDS";

    public static final String CONNECT_MENU_ITEM = "CONNECT_MENU_ITEM";

    /**
     * EXCEL_1_COLLECTION is a different key from EXCEL_COLLECTION and EXCEL_COLLECTION_NAME. All
     * three are resolved independently.
     */
    public static final String EXCEL_1_COLLECTION = "EXCEL_1_COLLECTION";

    public static final String PASSWORD_USER_REQUIRED = "PASSWORD_USER_REQUIRED";

    public static final String ERROR_PWD_EMPTY = "ERROR_PWD_EMPTY";

    public static final String ROLE_USER_NOTE = "ROLE_USER_NOTE";

    public static final String RPT_NO_ERRORS = "RPT_NO_ERRORS";

    public static final String RULE_TYPE_PATH = "RULE_TYPE_PATH";

    public static final String RPT_DATABASE_TIME_MS = "RPT_DATABASE_TIME_MS";

    public static final String PLSQL_GATEWAY_DESCRIP = "PLSQL_GATEWAY_DESCRIP";

    public static final String PREPROC_DESCRIP = "PREPROC_DESCRIP";

    public static final String URL_MAP_ROW_MISSING_PREFIX = "URL_MAP_ROW_MISSING_PREFIX";

    public static final String ERROR_PWD_ALL_SPACES = "ERROR_PWD_ALL_SPACES";

    public static final String SAVE_ADMINISTRATION = "SAVE_ADMINISTRATION";

    public static final String GLOBAL_SETTINGS_INFO = "GLOBAL_SETTINGS_INFO";

    public static final String ADD_URL_BUTTON = "ADD_URL_BUTTON";

    public static final String FEATURE_SELECT = "FEATURE_SELECT";

    public static final String RETRIEVE_SETTINGS_LABEL = "RETRIEVE_SETTINGS_LABEL";

    public static final String JDBC_MIN_CONN = "JDBC_MIN_CONN";

    public static final String UPLOAD_SETTINGS_LABEL = "UPLOAD_SETTINGS_LABEL";

    public static final String CONNECTION_TITLE = "CONNECTION_TITLE";

    public static final String ADMIN_SETTINGS_NEW = "ADMIN_SETTINGS_NEW";

    public static final String WARNING = "WARNING";

    public static final String NAME = "NAME";

    public static final String TEST_BUTTON = "TEST_BUTTON";

    public static final String ERROR_CONFIRM_PWD_ALL_SPACES2 = "ERROR_CONFIRM_PWD_ALL_SPACES2";

    /**
     * Keys with an RPT_ prefix are ordinary strings with no grouping in code. Looking up one does
     * not load or require any other.
     */
    public static final String RPT_MAXIMUM_ENTRIES_ALLOWED = "RPT_MAXIMUM_ENTRIES_ALLOWED";

    public static final String PLSQL = "PLSQL";

    public static final String AS_OF = "AS_OF";

    public static final String APEX_LISTENER = "APEX_LISTENER";

    public static final String ERROR_RETRIEVE_REPORTS = "ERROR_RETRIEVE_REPORTS";

    public static final String JDBC_DRIVER_OCI = "JDBC_DRIVER_OCI";

    public static final String COL_HDR_ROUTING_RULE = "COL_HDR_ROUTING_RULE";

    public static final String ADMIN_LOAD_ERROR_TITLE = "ADMIN_LOAD_ERROR_TITLE";

    public static final String VALIDATION_FUNCTION_NODE = "VALIDATION_FUNCTION_NODE";

    public static final String ROLE_DEV_INSTRUCT = "ROLE_DEV_INSTRUCT";

    public static final String POSTPROC_DESCRIP = "POSTPROC_DESCRIP";

    public static final String REQUIRED_REST_SERVICES = "REQUIRED_REST_SERVICES";

    public static final String CREATE_DB_SETTING = "CREATE_DB_SETTING";

    public static final String FEATURE_SDW = "FEATURE_SDW";

    public static final String ADMIN_UPLOAD_TITLE = "ADMIN_UPLOAD_TITLE";

    public static final String PRE_POST_PROCESSING_NODE = "PRE_POST_PROCESSING_NODE";

    public static final String RPT_ACTIVE_REQUESTS = "RPT_ACTIVE_REQUESTS";

    public static final String ADMIN_SETTINGS_CONNECT_RETRIEVE = "ADMIN_SETTINGS_CONNECT_RETRIEVE";

    public static final String VALIDATE_SETTINGS = "VALIDATE_SETTINGS";

    public static final String VALIDATION_FUNCTION_DESCRIP = "VALIDATION_FUNCTION_DESCRIP";

    public static final String ROLES_NODE = "ROLES_NODE";

    public static final String ADMINISTRATION_NODE = "ADMINISTRATION_NODE";

    public static final String ADMIN_ERR_NAME_REQUIRED = "ADMIN_ERR_NAME_REQUIRED";

    public static final String LIST_TITLE = "LIST_TITLE";

    public static final String JDBC_ABANDONED_CONN_TIMEOUT = "JDBC_ABANDONED_CONN_TIMEOUT";

    public static final String ADMIN_LOAD_ERROR = "ADMIN_LOAD_ERROR";

    public static final String HOURS = "HOURS";

    public static final String EXCEL_NODE = "EXCEL_NODE";

    public static final String DB_SETTINGS_REST_HDR = "DB_SETTINGS_REST_HDR";

    public static final String ADMIN_SETTINGS_TITLE = "ADMIN_SETTINGS_TITLE";

    public static final String DIRECTORY = "DIRECTORY";

    public static final String RPT_STATISTICS_CURRENT_TIME = "RPT_STATISTICS_CURRENT_TIME";

    public static final String TERABYTE = "TERABYTE";

    public static final String MINUTES = "MINUTES";

    /**
     * ZIP_FILTER_NAME and ZIP_FILTER_MASK, further down, are separate keys. Any filter built from
     * their text is assembled by the caller after resolving each through getString.
     */
    public static final String ZIP_FILTER_NAME = "ZIP_FILTER_NAME";

    public static final String COL_HDR_UPDATED = "COL_HDR_UPDATED";

    public static final String URL_MAPPING_NODE = "URL_MAPPING_NODE";

    public static final String POSTPROCESS_PROC = "POSTPROCESS_PROC";

    public static final String MAX_ENTRIES = "MAX_ENTRIES";

    public static final String EXCEL_COLLECTION_NAME = "EXCEL_COLLECTION_NAME";

    public static final String GLOBAL_SETTINGS_HDR = "GLOBAL_SETTINGS_HDR";

    public static final String RPT_TOTAL_FILE_DOWNLOADS = "RPT_TOTAL_FILE_DOWNLOADS";

    public static final String COL_HDR_RESTFUL_WORKSPACE = "COL_HDR_RESTFUL_WORKSPACE";

    public static final String RPT_TOTAL_DATABASE_TIME = "RPT_TOTAL_DATABASE_TIME";

    public static final String VALIDATE_DB_SETTINGS = "VALIDATE_DB_SETTINGS";

    public static final String ERROR_TITLE = "ERROR_TITLE";

    public static final String FEATURE_RESTSQL_DBAPI = "FEATURE_RESTSQL_DBAPI";

    public static final String EXPORT_ICON = "EXPORT_ICON";

    public static final String REPORT_LOAD_ERROR = "REPORT_LOAD_ERROR";

    public static final String LAUNCH_URL_LABEL = "LAUNCH_URL_LABEL";

    public static final String PASSWORD_REQUIRED = "PASSWORD_REQUIRED";

    public static final String MAX_ERR_ENTRIES = "MAX_ERR_ENTRIES";

    public static final String PATH_REQUIRED = "PATH_REQUIRED";

    public static final String ERROR_RETRIEVE_SETTINGS = "ERROR_RETRIEVE_SETTINGS";

    public static final String PORT_REQUIRED = "PORT_REQUIRED";

    public static final String RPT_TOTAL_PROCESSING_TIME = "RPT_TOTAL_PROCESSING_TIME";

    public static final String RPT_ERROR_TRACKING = "RPT_ERROR_TRACKING";

    public static final String DEL_DB_SETTINGS_MENU_ITEM = "DEL_DB_SETTINGS_MENU_ITEM";

    public static final String DEFAULT_SID_VALUE = "DEFAULT_SID_VALUE";

    public static final String EDIT_CONNECTION_MENU_ITEM = "EDIT_CONNECTION_MENU_ITEM";

    public static final String APEX_DB_SETTINGS_NAME = "APEX_DB_SETTINGS_NAME";

    public static final String TIMEOUT_TITLE = "TIMEOUT_TITLE";

    public static final String DELETE_SETTINGS_CONFIRM = "DELETE_SETTINGS_CONFIRM";

    /**
     * UPLOAD_SETTINGS_INFO and UPLOAD_SETTINGS_LABEL are distinct keys with separate entries.
     */
    public static final String UPLOAD_SETTINGS_INFO = "UPLOAD_SETTINGS_INFO";

    public static final String RPT_STATISTICS = "RPT_STATISTICS";

    public static final String CONN_TYPE_BASIC = "CONN_TYPE_BASIC";

    public static final String EXCEL_USE_SHEET_NAME = "EXCEL_USE_SHEET_NAME";

    public static final String BUTTON_ADD_CONNECTION_TOOLTIP = "BUTTON_ADD_CONNECTION_TOOLTIP";

    public static final String LISTENER_VIEW_LABEL = "LISTENER_VIEW_LABEL";

    public static final String JDBC_MAX_CONN = "JDBC_MAX_CONN";

    public static final String ERROR_TRY_AGAIN_PASSWORD = "ERROR_TRY_AGAIN_PASSWORD";

    public static final String DUPLICATE_DB_SETTING_NAME = "DUPLICATE_DB_SETTING_NAME";

    public static final String VIRUS_SCAN = "VIRUS_SCAN";

    public static final String RPT_NO_LOGS2 = "RPT_NO_LOGS2";

    public static final String ERROR_MSG_BROWSER = "ERROR_MSG_BROWSER";

    public static final String ZIP_FILTER_MASK = "ZIP_FILTER_MASK";

    public static final String COOKIE_INSTRUCTIONS = "COOKIE_INSTRUCTIONS";

    public static final String MISSING_COLLECTION_NAME = "MISSING_COLLECTION_NAME";

    public static final String REPORT_ERROR_TITLE = "REPORT_ERROR_TITLE";

    public static final String ROLE_DEVELOPERS = "ROLE_DEVELOPERS";

    public static final String ROLE_NAME = "ROLE_NAME";

    /**
     * SID_SERVICENAME_REQUIRED is independent of the SID and SERVICE_NAME keys. Resolving it does
     * not consult theirs.
     */
    public static final String SID_SERVICENAME_REQUIRED = "SID_SERVICENAME_REQUIRED";

    public static final String POST_PROCESSING_NODE = "POST_PROCESSING_NODE";

    public static final String DATABASE_SETTINGS_NODE = "DATABASE_SETTINGS_NODE";

    public static final String KEEP_RECENT_ERR_MSGS = "KEEP_RECENT_ERR_MSGS";

    public static final String DB_ERR_NAME_EXIST = "DB_ERR_NAME_EXIST";

    public static final String TAB_MANAGE_DEV = "TAB_MANAGE_DEV";

    public static final String ADD_PROCEDURE_BUTTON = "ADD_PROCEDURE_BUTTON";

    public static final String BYTES = "BYTES";

    public static final String DB_ERR_NAME_REQUIRED = "DB_ERR_NAME_REQUIRED";

    public static final String CONFIRM_PASSWORD = "CONFIRM_PASSWORD";

    public static final String RPT_SERVER_UPTIME = "RPT_SERVER_UPTIME";

    public static final String URL_REGEXP = "URL_REGEXP";

    public static final String URL_MAP_ROW_MISSING_BOTH = "URL_MAP_ROW_MISSING_BOTH";

    public static final String ROLE_ADMINISTRATORS = "ROLE_ADMINISTRATORS";

    public static final String REPORTS_DISABLED = "REPORTS_DISABLED";

    /**
     * WILDCARD_QUESTIONMARK_INFO names a bundle entry. The field itself carries no wildcard or
     * pattern.
     */
    public static final String WILDCARD_QUESTIONMARK_INFO = "WILDCARD_QUESTIONMARK_INFO";

    public static final String DB_SETTING_NAME = "DB_SETTING_NAME";

    public static final String TNS_DIRECTORY = "TNS_DIRECTORY";

    public static final String URL_MAP_MISSING_PREFIX = "URL_MAP_MISSING_PREFIX";

    public static final String VIRUS_SCANNING_NODE = "VIRUS_SCANNING_NODE";

    public static final String URL_MAP_ROUTE_RULE_MISSING = "URL_MAP_ROUTE_RULE_MISSING";

    public static final String TAB_MANAGE_ADMIN = "TAB_MANAGE_ADMIN";

    public static final String DEBUG_MSG_LOGGER = "DEBUG_MSG_LOGGER";

    public static final String SECURITY_CACHE_TITLE = "SECURITY_CACHE_TITLE";

    public static final String LABEL_MANAGE_CONNECTIONS = "LABEL_MANAGE_CONNECTIONS";

    public static final String CUSTOM_JDBC_URL = "CUSTOM_JDBC_URL";

    public static final String TITLE_NODE_AND_SETTING_NAME = "TITLE_NODE_AND_SETTING_NAME";

    /**
     * IMAGE_PATH_DEFAULT_VALUE holds the key, not a path. The path text comes from the bundle
     * through getString.
     */
    public static final String IMAGE_PATH_DEFAULT_VALUE = "IMAGE_PATH_DEFAULT_VALUE";

    public static final String RPT_LOGGING = "RPT_LOGGING";

    public static final String VALIDATE_DB_SETTINGS_WARN = "VALIDATE_DB_SETTINGS_WARN";

    public static final String SECURITY_PROCEDURE_EXAMPLE = "SECURITY_PROCEDURE_EXAMPLE";

    public static final String URL_MAP_ADD_TITLE = "URL_MAP_ADD_TITLE";

    public static final String REPORTING_NODE = "REPORTING_NODE";

    public static final String VERIFY_SSL_REQUESTS = "VERIFY_SSL_REQUESTS";

    public static final String OPEN_FILE_MENU_ITEM = "OPEN_FILE_MENU_ITEM";

    public static final String PLSQL_GATEWAY_USER_NODE = "PLSQL_GATEWAY_USER_NODE";

    public static final String LAUNCHURL_ICON = "LAUNCHURL_ICON";

    public static final String GATEWAY_LABEL = "GATEWAY_LABEL";

    public static final String FEATURE_DBAPI = "FEATURE_DBAPI";

    public static final String REPORTS_TITLE = "REPORTS_TITLE";

    public static final String RESET_BUTTON = "RESET_BUTTON";

    public static final String LISTENER_SETTINGS_INFO = "LISTENER_SETTINGS_INFO";

    public static final String EXCEL_APEX_COLLECTION_TITLE = "EXCEL_APEX_COLLECTION_TITLE";

    /**
     * PASSWORD_CLEAR_TXT is a plain key. Like every constant here, it stores only its own name.
     */
    public static final String PASSWORD_CLEAR_TXT = "PASSWORD_CLEAR_TXT";

    public static final String RULE_TYPE_URL = "RULE_TYPE_URL";

    public static final String FIX_GLOBAL_SETTINGS = "FIX_GLOBAL_SETTINGS";

    public static final String RPT_NO_REQUESTS = "RPT_NO_REQUESTS";

    public static final String RPT_MINIMUM = "RPT_MINIMUM";

    public static final String FEATURE_RESTSQL = "FEATURE_RESTSQL";

    public static final String REQUIRES_DB_SETTING = "REQUIRES_DB_SETTING";

    /**
     * ICAP_PORT is the last key and is independent of MISSING_ICAP_PORT. Adding a key means adding
     * a field with a matching value, plus the entry in the bundle named by BUNDLE_NAME.
     */
    public static final String ICAP_PORT = "ICAP_PORT";

    /*-----------------------------------------------------------------------
     * Static implementation.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.listener.ListenerArb"; //$NON-NLS-1$

    /**
     * Created eagerly during class initialization. The JVM's class-initialization lock makes this
     * one construction visible to every thread that later calls the static accessors, so reading
     * the reference needs no extra locking. BUNDLE_NAME is a compile-time constant, so it already
     * holds its value when this initializer runs.
     */
    private static final ListenerArb INSTANCE = new ListenerArb();

    /**
     * The constructor is private, so INSTANCE is the only object of this class and every caller
     * goes through the static methods. If BUNDLE_NAME stopped being a compile-time constant, its
     * earlier declaration would still initialize it first. Moving it below INSTANCE would then
     * pass null to the superclass.
     */
    private ListenerArb() {
        // Passing this class's own loader makes the superclass look up the bundle relative to the
        // loader that loaded ListenerArb, rather than the caller's loader.
        super(BUNDLE_NAME, ListenerArb.class.getClassLoader());
    }

    /**
     * Returns whatever the inherited getResourceBundle yields for INSTANCE. This suits code that
     * needs the ResourceBundle API directly, such as getKeys, rather than one lookup per key.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Forwards the key unchanged to the inherited getStringImpl on INSTANCE. What happens for a
     * null or unknown key is decided there, not here.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * A shorter alias whose only step is calling getString, so both return the same result for the
     * same key.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Delegates to getImageImpl on INSTANCE. Turning the key into an Image, and handling a key
     * with no image, is left entirely to the inherited code.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Forwards the key and the varargs array to formatImpl. Calling format(key) passes an empty
     * array, not null. A single bare null argument is passed by the language as a null array, so
     * formatImpl then receives null rather than a one-element array holding null.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    /**
     * Delegates to getIconImpl on INSTANCE. The icon keys declared above are the ones intended for
     * this method.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    /**
     * Returns the boxed Integer produced by getIntegerImpl. Callers that unbox it to int should
     * account for whatever getIntegerImpl returns when a key has no usable number.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
