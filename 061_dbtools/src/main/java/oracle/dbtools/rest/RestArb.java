/*
 * Supplies localized text, images, icons and integers for the REST tooling from one resource
 * bundle, through a single eagerly built instance of this MessagesBase subclass. Each public
 * String constant is a lookup key whose literal is spelled the same as its identifier, and callers
 * pass these keys to the static accessors at the bottom. Each static accessor reaches the shared
 * instance, directly or, for get, through getString, so all lookups go through the bundle that the
 * private constructor names together with this class's own class loader. No call order is
 * required, because class initialization builds the instance before any static method body can
 * run.
 */
package oracle.dbtools.rest;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 *
 * Messages related to the REST System
 *
 */
public class RestArb extends MessagesBase
{
    /**
     * Keys are compile-time constants, so the Java compiler copies the string into every class
     * that uses it; a class compiled against an older value keeps that old string until it is
     * recompiled. The string, not the identifier, is what reaches the bundle, so the lookup text
     * sent for this field is EXPORT_ENABLE_SCHEMA exactly as written between the quotes.
     */
    public static final String EXPORT_ENABLE_SCHEMA = "EXPORT_ENABLE_SCHEMA";
    /**
     * The order of these declarations carries no meaning: each key is an independent constant
     * whose initializer depends on no other field, so entries can be added, removed or reordered
     * without changing any lookup. A new key needs both a constant here and a matching entry in
     * the bundle; the constant alone supplies no text.
     */
    public static final String WIZ_STEP_ORDS_USERS = "WIZ_STEP_ORDS_USERS";
    public static final String WIZ_TAB_SUMMARY = "WIZ_TAB_SUMMARY";
    /**
     * The trailing _2 is part of the key, so DEFAULT_TABLESPACE_2 and DEFAULT_TABLESPACE, declared
     * further down, address two separate bundle entries; editing the text of one never changes the
     * other.
     */
    public static final String DEFAULT_TABLESPACE_2 = "DEFAULT_TABLESPACE_2";
    public static final String ERR_CANNOT_CREATE_DIR = "ERR_CANNOT_CREATE_DIR";
    public static final String ORA_FILTER_NAME = "ORA_FILTER_NAME";
    /**
     * A key whose name ends in _MNEMONIC is read like any other key; this class offers no char
     * accessor, so such a key comes back as a String from getString or get, or as an Integer from
     * getInteger, depending on the method the caller picks.
     */
    public static final String CONNECT_MNEMONIC = "CONNECT_MNEMONIC";
    public static final String WIZ_TITLE_CDB_REPAIR = "WIZ_TITLE_CDB_REPAIR";
    /**
     * Keys with similar wording, such as ERR_CONN_FAILED, CONNECT_FAILED and CONNECT_ERROR, are
     * distinct strings and therefore distinct entries; a caller gets exactly the entry for the key
     * it passes, with no fallback from one to another inside this class.
     */
    public static final String ERR_CONN_FAILED = "ERR_CONN_FAILED";
    public static final String ERR_MISMATCH_SCHEMA_VER = "ERR_MISMATCH_SCHEMA_VER";
    public static final String RETRIEVE = "RETRIEVE";
    public static final String WIZ_STEP_UNINSTALL_SUMMARY = "WIZ_STEP_UNINSTALL_SUMMARY";
    /**
     * The spacing around the equals sign has no effect; only the characters inside the quotes form
     * the key, here ERROR_HDR_PRIVILEGE, matching the identifier.
     */
    public static final String ERROR_HDR_PRIVILEGE ="ERROR_HDR_PRIVILEGE";
    public static final String DISCONNECT = "DISCONNECT";
    public static final String ERROR_HOST_MISSING = "ERROR_HOST_MISSING";
    public static final String LABEL_LC_INSTALL_UPGRADE = "LABEL_LC_INSTALL_UPGRADE";
    /**
     * Nothing in this class binds a key to one accessor: a key named like an icon reaches the
     * bundle through whichever of getIcon, getImage or getString the caller chooses, and the type
     * of the result is set by that method, not by the key.
     */
    public static final String PARAMETER_ICON = "PARAMETER_ICON";
    /**
     * Short keys such as MEDIUM, HIGH and LOW share one flat namespace with every other key in the
     * bundle, so one key cannot carry two different texts; a second meaning needs a new, distinct
     * key string.
     */
    public static final String MEDIUM = "MEDIUM";
    public static final String SEC_PROTECT_RESOURCES_DESC = "SEC_PROTECT_RESOURCES_DESC";
    public static final String LABEL_TEMPLATE = "LABEL_TEMPLATE";
    public static final String WIZ_SELECT_CONFIG_DIR = "WIZ_SELECT_CONFIG_DIR";
    public static final String HTTP_EXAMPLE_HOST_PORT2 = "HTTP_EXAMPLE_HOST_PORT2";
    public static final String SEC_SELECTED_MODULES = "SEC_SELECTED_MODULES";
    public static final String CONNECT_FAILED = "CONNECT_FAILED";
    public static final String PUBLISH = "PUBLISH";
    public static final String LABEL_VERSION = "LABEL_VERSION";
    public static final String CONNECT_LOCK_FAILED = "CONNECT_LOCK_FAILED";
    /**
     * ACCESS_METHOD_INOUT is not built from ACCESS_METHOD_IN and ACCESS_METHOD_OUT; no key in this
     * class is assembled at run time, so each of the three must exist in the bundle on its own.
     */
    public static final String ACCESS_METHOD_INOUT = "ACCESS_METHOD_INOUT";
    public static final String WIZ_STANDALONE_DESCRIP = "WIZ_STANDALONE_DESCRIP";
    public static final String LABEL_SQL = "LABEL_SQL";
    public static final String LABEL_UL_UNINSTALL = "LABEL_UL_UNINSTALL";
    /**
     * Because the value of a key like PL_SQL repeats its identifier, it contains only characters a
     * Java identifier allows, here letters and an underscore; a key of this form cannot hold a
     * slash or a space.
     */
    public static final String PL_SQL = "PL_SQL";
    public static final String QUERY = "QUERY";
    public static final String BROWSE_BTN = "BROWSE_BTN";
    public static final String WIZ_STEP_REST_HANDLER = "WIZ_STEP_REST_HANDLER";
    public static final String ERR_CREATE_REST_OBJ = "ERR_CREATE_REST_OBJ";
    public static final String WIZ_INSTALL_READONLY_CLOSED = "WIZ_INSTALL_READONLY_CLOSED";
    public static final String VERIFY_DB_USERS_ACCT = "VERIFY_DB_USERS_ACCT";
    /**
     * HTTP_EXAMPLE_HOST_PORT, HTTP_EXAMPLE_HOST_PORT2 and HTTPS_EXAMPLE_HOST_PORT differ only by a
     * suffix or a single letter, yet bundle keys are compared as whole strings, so each needs its
     * own entry.
     */
    public static final String HTTP_EXAMPLE_HOST_PORT = "HTTP_EXAMPLE_HOST_PORT";
    public static final String VERIFY_DB_USERS = "VERIFY_DB_USERS";
    public static final String RENAME_NEW_NAME = "RENAME_NEW_NAME";
    public static final String EXPORT_REST = "EXPORT_REST";
    public static final String WIZ_ERR_INVALID_FILE = "WIZ_ERR_INVALID_FILE";
    public static final String WIZ_SUMMARY_MIGRATE_APEX_REST = "WIZ_SUMMARY_MIGRATE_APEX_REST";
    public static final String EXPORT_RPT_SUMMARY_TEMPLATES = "EXPORT_RPT_SUMMARY_TEMPLATES";
    /**
     * The DATA_TYPE_ keys are separate String constants rather than an enum, so nothing checks
     * that a caller passes only one of them; the accessors take any String, including one never
     * declared in this class.
     */
    public static final String DATA_TYPE_STRING = "DATA_TYPE_STRING";
    public static final String RESET_EXAMPLE_MNEMONIC = "RESET_EXAMPLE_MNEMONIC";
    public static final String ERROR_REASON = "ERROR_REASON";
    public static final String WIZ_CDB_UNINSTALL_DESCRIP = "WIZ_CDB_UNINSTALL_DESCRIP";
    public static final String REST_TOOLTIP = "REST_TOOLTIP";
    public static final String URI_PATTERN = "URI_PATTERN";
    public static final String MISSING_PLSQL = "MISSING_PLSQL";
    /**
     * VALUE_ALREADY_EXIST is a prefix of VALUE_ALREADY_EXIST_MODULE but the two are looked up
     * independently; a shared prefix gives no inheritance or default between keys.
     */
    public static final String VALUE_ALREADY_EXIST = "VALUE_ALREADY_EXIST";
    public static final String WIZ_WAR_FILE_PROCESS_DESCRIP = "WIZ_WAR_FILE_PROCESS_DESCRIP";
    public static final String REST_MENU_PUBLISH = "REST_MENU_PUBLISH";
    public static final String SAVE_AS = "SAVE_AS";
    public static final String WORKSPACE = "WORKSPACE";
    public static final String WIZ_VERIFY_SCHEMA_SYS_REQ = "WIZ_VERIFY_SCHEMA_SYS_REQ";
    public static final String EDIT_TITLE = "EDIT_TITLE";
    public static final String OPEN_ADMINISTRATION = "OPEN_ADMINISTRATION";
    public static final String SQL_TITLE_BORDER = "SQL_TITLE_BORDER";
    public static final String RETRIEVE_RESTFUL_SERVICES = "RETRIEVE_RESTFUL_SERVICES";
    public static final String TNS_DESCRIP = "TNS_DESCRIP";
    public static final String ENTITY_TAG_TITLE = "ENTITY_TAG_TITLE";
    public static final String EXCEEDS_AUTO_OPEN_SIZE = "EXCEEDS_AUTO_OPEN_SIZE";
    public static final String WIZ_VERIFY_SCHEMA_DESCRIP = "WIZ_VERIFY_SCHEMA_DESCRIP";
    public static final String LABEL_FILE_NAME = "LABEL_FILE_NAME";
    public static final String TEMPLATE_URI_SYNTAX_ERROR = "TEMPLATE_URI_SYNTAX_ERROR";
    public static final String SQL_DEVELOPER_WEB = "SQL_DEVELOPER_WEB";
    public static final String ERR_MISMATCH_VERSIONS = "ERR_MISMATCH_VERSIONS";
    public static final String WIZ_RUN_STANDALONE = "WIZ_RUN_STANDALONE";
    public static final String SAVE_HANDLER_FAIL = "SAVE_HANDLER_FAIL";
    public static final String USE_APEX_CB = "USE_APEX_CB";
    public static final String WIZ_TITLE_WAR_FILE = "WIZ_TITLE_WAR_FILE";
    public static final String URI_MODULE_DEFAULT = "URI_MODULE_DEFAULT";
    public static final String WIZ_TITLE_MIGRATE_APEX = "WIZ_TITLE_MIGRATE_APEX";
    public static final String PARAM_MISSING_NAME = "PARAM_MISSING_NAME";
    public static final String LOAD_CONTAINERS = "LOAD_CONTAINERS";
    public static final String LOAD_ERROR_TITLE = "LOAD_ERROR_TITLE";
    public static final String LABEL_MODE = "LABEL_MODE";
    public static final String SELECT_PRIVILEGE = "SELECT_PRIVILEGE";
    public static final String SAVE_HANDLER_SUCCESS = "SAVE_HANDLER_SUCCESS";
    public static final String JSON_URL = "JSON_URL";
    public static final String WIZ_WAR_FILE_SQLDEV = "WIZ_WAR_FILE_SQLDEV";
    public static final String LABEL_LC_REPAIR = "LABEL_LC_REPAIR";
    public static final String WIZ_TITLE_VERSION = "WIZ_TITLE_VERSION";
    public static final String WIZ_SQLDEV_WEB = "WIZ_SQLDEV_WEB";
    public static final String ETAG_NONE_DESCRIP = "ETAG_NONE_DESCRIP";
    public static final String LABEL_SCHEMA = "LABEL_SCHEMA";
    public static final String ERROR_CONFIG_DIR_INVALID = "ERROR_CONFIG_DIR_INVALID";
    public static final String SAVING_REST_HANDLER = "SAVING_REST_HANDLER";
    public static final String USE_APEX_GATEWAY_DESCRIP = "USE_APEX_GATEWAY_DESCRIP";
    /**
     * Keys are case sensitive: this one ends in lower-case modules, so the bundle entry must be
     * spelled LABEL_LC_modules exactly; LABEL_LC_MODULES would be a different key that is not
     * declared here.
     */
    public static final String LABEL_LC_modules = "LABEL_LC_modules";
    public static final String ERROR_MISSING_WAR_FILE = "ERROR_MISSING_WAR_FILE";
    public static final String WIZ_CDB_PDB_ALL_CURRENT = "WIZ_CDB_PDB_ALL_CURRENT";
    public static final String PRIORITY = "PRIORITY";
    public static final String CONFIRM_CREATE_DIR = "CONFIRM_CREATE_DIR";
    public static final String WIZ_UNINSTALL_USER_PRIV = "WIZ_UNINSTALL_USER_PRIV";
    public static final String WIZ_APEX_IMAGES_DESCRIP = "WIZ_APEX_IMAGES_DESCRIP";
    /**
     * Filter keys appear in NAME and MASK pairs for WAR, ZIP, ORA and EXPORT_SQL; the two halves
     * of a pair are separate entries, and this class does not check that both are present.
     */
    public static final String WAR_FILTER_MASK = "WAR_FILTER_MASK";
    public static final String SOURCE_COLLECTION_QUERY_ITEM = "SOURCE_COLLECTION_QUERY_ITEM";
    public static final String ERROR_VERIFY_APEX_REST_ACCT = "ERROR_VERIFY_APEX_REST_ACCT";
    public static final String UNEXPECTED_CONTENT_TYPE = "UNEXPECTED_CONTENT_TYPE";
    public static final String MISSING_JSON_PROP = "MISSING_JSON_PROP";
    public static final String WIZ_STEP_REPAIR_SUMMARY = "WIZ_STEP_REPAIR_SUMMARY";
    public static final String SEC_PROTECT_MODULES = "SEC_PROTECT_MODULES";
    public static final String DATA_TYPE = "DATA_TYPE";
    public static final String WIZ_VERIFY_SCHEMA_TITLE = "WIZ_VERIFY_SCHEMA_TITLE";
    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final String WIZ_STEP_APEX_USERS = "WIZ_STEP_APEX_USERS";
    public static final String MODULES_FOLDER = "MODULES_FOLDER";
    public static final String WIZ_TBS_METADATA = "WIZ_TBS_METADATA";
    public static final String PORT = "PORT";
    public static final String ERROR_SERVICENAME_MISSING = "ERROR_SERVICENAME_MISSING";
    public static final String SEC_INVALID_URI_PATTERN = "SEC_INVALID_URI_PATTERN";
    public static final String WIZ_PUBLIC_USER_DESCRIP = "WIZ_PUBLIC_USER_DESCRIP";
    public static final String OBJECT_EXIST_UPDATE2 = "OBJECT_EXIST_UPDATE2";
    public static final String WIZ_TITLE_REST_USER = "WIZ_TITLE_REST_USER";
    public static final String REST_MENU_RUN = "REST_MENU_RUN";
    public static final String WIZ_MIME_TYPE = "WIZ_MIME_TYPE";
    public static final String VERIFY_DB_USER = "VERIFY_DB_USER";
    /**
     * Renaming an identifier here does not rename its string: the key sent to the bundle stays
     * whatever the literal says. Identifier and literal therefore move independently, and only a
     * change to the literal requires a matching change in the bundle.
     */
    public static final String SID = "SID";
    public static final String LABEL_PRIVILEGE = "LABEL_PRIVILEGE";
    public static final String REST_MENU_REPAIR = "REST_MENU_REPAIR";
    public static final String WIZ_TBS_USER = "WIZ_TBS_USER";
    public static final String LABEL_SECURITY = "LABEL_SECURITY";
    public static final String WIZ_TITLE_CONFIG_FILE = "WIZ_TITLE_CONFIG_FILE";
    public static final String REST_ENABLE_SQL = "REST_ENABLE_SQL";
    public static final String WIZ_SUMMARY_UPGRADE_SCHEMA = "WIZ_SUMMARY_UPGRADE_SCHEMA";
    public static final String TEST = "TEST";
    public static final String MODULE_ICON = "MODULE_ICON";
    public static final String WIZ_CDB_PROCESS_SAME = "WIZ_CDB_PROCESS_SAME";
    public static final String ERROR_HDR_MODULE = "ERROR_HDR_MODULE";
    public static final String USING_APEX_PLSQL_GATEWAY_DEFAULT = "USING_APEX_PLSQL_GATEWAY_DEFAULT";
    public static final String WARNING_REPAIR_INCOMPATIBLE = "WARNING_REPAIR_INCOMPATIBLE";
    public static final String CONNECTION_NAME = "CONNECTION_NAME";
    public static final String ERROR_MISSING_SQL = "ERROR_MISSING_SQL";
    public static final String ERROR_MISSING_PASSWORD = "ERROR_MISSING_PASSWORD";
    public static final String ENTITY_TAG_HASH = "ENTITY_TAG_HASH";
    public static final String WIZ_LOGO_IMAGE = "WIZ_LOGO_IMAGE";
    public static final String UPLOAD_TEMPLATES = "UPLOAD_TEMPLATES";
    public static final String LABEL_UL_INSTALL = "LABEL_UL_INSTALL";
    public static final String DELETE_MNEMONIC = "DELETE_MNEMONIC";
    public static final String WIZ_INSTALL_SUMMARY_ROOT = "WIZ_INSTALL_SUMMARY_ROOT";
    public static final String LABEL_LC_UNINSTALL = "LABEL_LC_UNINSTALL";
    public static final String WIZ_REPAIR_SYS_REQ = "WIZ_REPAIR_SYS_REQ";
    public static final String ERROR_INVALID_VERSION_CDB = "ERROR_INVALID_VERSION_CDB";
    public static final String PRIVILEGE_ICON = "PRIVILEGE_ICON";
    /**
     * String literals and constant expressions are interned, so RestArb.DELETED == "DELETED"
     * holds; a key read from a file or built by concatenation at run time is a different object
     * and must be compared with equals.
     */
    public static final String DELETED = "DELETED";
    public static final String WIZ_CDB_UNINSTALL_READONLY_CLOSED = "WIZ_CDB_UNINSTALL_READONLY_CLOSED";
    public static final String JSON_NAME = "JSON_NAME";
    public static final String ERROR_HDR_MODULE_TEMPLATE_HANDLER = "ERROR_HDR_MODULE_TEMPLATE_HANDLER";
    public static final String URI_EXAMPLE_LABEL = "URI_EXAMPLE_LABEL";
    public static final String UPLOAD_PRIVILEGES = "UPLOAD_PRIVILEGES";
    public static final String SHOW_CLOSED_PDBS = "SHOW_CLOSED_PDBS";
    public static final String SCHEMA = "SCHEMA";
    public static final String RUN_ORDS_INSTALL = "RUN_ORDS_INSTALL";
    public static final String WIZ_USE_APEX_REST = "WIZ_USE_APEX_REST";
    public static final String WIZ_TITLE_CONFIG = "WIZ_TITLE_CONFIG";
    public static final String REST_TEMPLATE = "REST_TEMPLATE";
    public static final String URI_TITLE = "URI_TITLE";
    public static final String LOG_TITLE = "LOG_TITLE";
    public static final String ERROR_SCHEMA_NOT_ENABLED = "ERROR_SCHEMA_NOT_ENABLED";
    /**
     * The DML_ keys for DELETE, INSERT, SELECT and UPDATE are plain strings; nothing here maps an
     * SQL verb to its key, so a caller choosing among them must name the constant itself.
     */
    public static final String DML_DELETE = "DML_DELETE";
    public static final String SAVE_MNEMONIC = "SAVE_MNEMONIC";
    public static final String PAGINATION_SIZE = "PAGINATION_SIZE";
    public static final String WORKSHEET = "WORKSHEET";
    public static final String USER_NOT_FOUND = "USER_NOT_FOUND";
    public static final String WIZ_UPGRADE_DESCRIP = "WIZ_UPGRADE_DESCRIP";
    /**
     * Numbered keys such as EXPORT_PRIVILEGES1 and EXPORT_PRIVILEGES2 are unrelated as far as this
     * class goes; no method walks a numbered series, so each number a caller uses must be declared
     * and present in the bundle.
     */
    public static final String EXPORT_PRIVILEGES1 = "EXPORT_PRIVILEGES1";
    public static final String EXPORT_PRIVILEGES2 = "EXPORT_PRIVILEGES2";
    public static final String WIZ_TITLE_PUBLIC_USER = "WIZ_TITLE_PUBLIC_USER";
    public static final String PUBLISH_ORDS_OLD_VER = "PUBLISH_ORDS_OLD_VER";
    public static final String REST_UPLOAD = "REST_UPLOAD";
    public static final String LABEL_INSTALL_HDR = "LABEL_INSTALL_HDR";
    public static final String WIZ_TITLE_INSTALL_UPGRADE = "WIZ_TITLE_INSTALL_UPGRADE";
    public static final String VERIFY_ORDS_INSTALL = "VERIFY_ORDS_INSTALL";
    public static final String WIZ_SUMMARY_USE_APEX_REST = "WIZ_SUMMARY_USE_APEX_REST";
    public static final String LOAD_TABLESPACES = "LOAD_TABLESPACES";
    public static final String DML_INSERT = "DML_INSERT";
    public static final String TASK_DELETE_MODULE = "TASK_DELETE_MODULE";
    public static final String LABEL_ROLE_LC = "LABEL_ROLE_LC";
    public static final String ACCOUNT_STATUS = "ACCOUNT_STATUS";
    public static final String VALIDATE = "VALIDATE";
    public static final String IMPORTED_FILE = "IMPORTED_FILE";
    public static final String WIZ_RUN_WAR_FILE_DESCRIP = "WIZ_RUN_WAR_FILE_DESCRIP";
    public static final String ERROR_WAR_FILE_INVALID = "ERROR_WAR_FILE_INVALID";
    public static final String URI_PREFIX = "URI_PREFIX";
    public static final String RESULTS_BORDER = "RESULTS_BORDER";
    public static final String ORIGINS_ALLOWED = "ORIGINS_ALLOWED";
    public static final String LABEL_DELETE = "LABEL_DELETE";
    public static final String ERROR_WAR_FILE_VERSION = "ERROR_WAR_FILE_VERSION";
    public static final String DOWNLOAD_RESTFUL_SERVICES = "DOWNLOAD_RESTFUL_SERVICES";
    public static final String EXPORT = "EXPORT";
    public static final String REST_PARAMETER = "REST_PARAMETER";
    public static final String WARNING_REPAIR_SCHEMA_NOT_EXIST = "WARNING_REPAIR_SCHEMA_NOT_EXIST";
    public static final String WIZ_SUMMARY_ORACLE_DB = "WIZ_SUMMARY_ORACLE_DB";
    public static final String REST_ADMIN_RETRIEVE_SINGLE = "REST_ADMIN_RETRIEVE_SINGLE";
    public static final String LABEL_URI_PREFIX = "LABEL_URI_PREFIX";
    public static final String ADD_HANDLER = "ADD_HANDLER";
    public static final String CONN_TYPE_CUSTOM = "CONN_TYPE_CUSTOM";
    public static final String SOURCE_PLSQL = "SOURCE_PLSQL";
    public static final String SELECT_DESC = "SELECT_DESC";
    public static final String REST_ENABLE_SQL_DB_API = "REST_ENABLE_SQL_DB_API";
    public static final String VALIDATE_RESTFUL_SERVICES = "VALIDATE_RESTFUL_SERVICES";
    public static final String REST_ADMIN_UPLOAD_SINGLE = "REST_ADMIN_UPLOAD_SINGLE";
    public static final String WIZ_SUMMARY_CONFIG_DIR = "WIZ_SUMMARY_CONFIG_DIR";
    public static final String LABEL_LC_INSTALL = "LABEL_LC_INSTALL";
    public static final String BIND_NAME = "BIND_NAME";
    public static final String REST_MENU_VALIDATION = "REST_MENU_VALIDATION";
    public static final String SOURCE_COLLECTION_QUERY = "SOURCE_COLLECTION_QUERY";
    public static final String WIZ_WAR_FILE_DOWNLOAD = "WIZ_WAR_FILE_DOWNLOAD";
    public static final String ERROR_CONFIRM_PWD_EMPTY = "ERROR_CONFIRM_PWD_EMPTY";
    public static final String CON_PDB_MSG = "CON_PDB_MSG";
    public static final String WIZ_WAR_VERSION = "WIZ_WAR_VERSION";
    public static final String REST_ADMIN_TITLE = "REST_ADMIN_TITLE";
    public static final String WIZ_CONFIG_FOLDER = "WIZ_CONFIG_FOLDER";
    public static final String FORMAT_BINARY = "FORMAT_BINARY";
    public static final String FORMAT_JSON = "FORMAT_JSON";
    public static final String BIND_PARAM = "BIND_PARAM";
    public static final String WIZ_REST_SQL = "WIZ_REST_SQL";
    /**
     * A key is a name, not the text it yields; the string looked up here is ELLIPSIS, and whatever
     * characters the bundle maps it to appear only in the result.
     */
    public static final String ELLIPSIS = "ELLIPSIS";
    public static final String CONNECT_ERROR_TITLE = "CONNECT_ERROR_TITLE";
    public static final String RETRIEVE_BTN = "RETRIEVE_BTN";
    public static final String CUSTOM_URL = "CUSTOM_URL";
    public static final String APEX = "APEX";
    public static final String DATA_FORMAT = "DATA_FORMAT";
    public static final String WIZ_REST_USER_DESCRIP = "WIZ_REST_USER_DESCRIP";
    public static final String TEST_INFO = "TEST_INFO";
    public static final String DELETE_TITLE = "DELETE_TITLE";
    public static final String REST_FOLDER = "REST_FOLDER";
    public static final String UNEXPECTED_CHARSET = "UNEXPECTED_CHARSET";
    public static final String WIZ_TITLE = "WIZ_TITLE";
    public static final String NEW_PRIVILEGE = "NEW_PRIVILEGE";
    public static final String OPEN_MNEMONIC = "OPEN_MNEMONIC";
    public static final String APEX_PUBLIC_USER = "APEX_PUBLIC_USER";
    public static final String ROLES_FOLDER = "ROLES_FOLDER";
    public static final String LABEL_RESOURCE_HANDLER = "LABEL_RESOURCE_HANDLER";
    public static final String LABEL_NAME = "LABEL_NAME";
    public static final String ROLE_FOLDER_ICON = "ROLE_FOLDER_ICON";
    public static final String LABEL_RESTFUL_MODULE = "LABEL_RESTFUL_MODULE";
    public static final String SOURCE_MEDIA = "SOURCE_MEDIA";
    public static final String ERROR_NOT_ALLOWED_INSTALL_CDB = "ERROR_NOT_ALLOWED_INSTALL_CDB";
    public static final String TASK_RETRIEVE_SCHEMA = "TASK_RETRIEVE_SCHEMA";
    public static final String ORDS_USER = "ORDS_USER";
    public static final String ERROR_NO_VERSION = "ERROR_NO_VERSION";
    public static final String DELETE_HANDLER = "DELETE_HANDLER";
    public static final String ERROR_TNS_ALIAS_MISSING = "ERROR_TNS_ALIAS_MISSING";
    public static final String EDIT_MNEMONIC = "EDIT_MNEMONIC";
    public static final String TEMPLATE_GET_HANDLER_EXISTS = "TEMPLATE_GET_HANDLER_EXISTS";
    public static final String LABEL_STATUS = "LABEL_STATUS";
    public static final String CONN_TYPE = "CONN_TYPE";
    public static final String ERROR_SQLDEV_WAR_FILE = "ERROR_SQLDEV_WAR_FILE";
    public static final String DATA_TYPE_DOUBLE = "DATA_TYPE_DOUBLE";
    public static final String WIZ_APEX_IMAGE_DIR = "WIZ_APEX_IMAGE_DIR";
    public static final String DB_API = "DB_API";
    public static final String WIZ_STEP_STANDALONE = "WIZ_STEP_STANDALONE";
    public static final String FEATURES = "FEATURES";
    public static final String ERROR_DELETE_URL = "ERROR_DELETE_URL";
    public static final String SELECT_CONNECTION = "SELECT_CONNECTION";
    public static final String VALIDATE_SUCCESS = "VALIDATE_SUCCESS";
    public static final String WIZ_PUBLIC_REST = "WIZ_PUBLIC_REST";
    public static final String WIZ_REPAIR_TITLE = "WIZ_REPAIR_TITLE";
    public static final String ERROR_MISSING_SCHEMA_VERSION = "ERROR_MISSING_SCHEMA_VERSION";
    public static final String PIN = "PIN";
    public static final String GET_HANDLER = "GET_HANDLER";
    public static final String PRIVILEGE_FOLDER_ICON = "PRIVILEGE_FOLDER_ICON";
    public static final String WIZ_APEX_PUBLIC_USER_DESCRIP = "WIZ_APEX_PUBLIC_USER_DESCRIP";
    public static final String TEST_ICON = "TEST_ICON";
    public static final String WIZ_ORIGINS_NONE = "WIZ_ORIGINS_NONE";
    public static final String POST_NODE = "POST_NODE";
    public static final String EXPORT_RPT_SUMMARY_ROLES = "EXPORT_RPT_SUMMARY_ROLES";
    public static final String WIZ_DESCRIP_CDBINSTALLUPG = "WIZ_DESCRIP_CDBINSTALLUPG";
    /**
     * Only format hands arguments to the shared instance; getString and get pass the key alone, so
     * a text that needs values substituted has to be read through format.
     */
    public static final String WIZ_SUMMARY_UPGRADE_FROM_TO = "WIZ_SUMMARY_UPGRADE_FROM_TO";
    public static final String WIZ_PLSQL_GATEWAY_DESCRIP = "WIZ_PLSQL_GATEWAY_DESCRIP";
    public static final String WIZ_STEP_INSTALL_SUMMARY = "WIZ_STEP_INSTALL_SUMMARY";
    public static final String ROLE_ICON = "ROLE_ICON";
    public static final String VALIDATE_SUCCESS2 = "VALIDATE_SUCCESS2";
    public static final String CDB_INCLUDE_ALL2 = "CDB_INCLUDE_ALL2";
    public static final String UNINSTALLING = "UNINSTALLING";
    public static final String SEC_AVAIL_MODULES = "SEC_AVAIL_MODULES";
    public static final String HANDLER_DELETE_ICON = "HANDLER_DELETE_ICON";
    public static final String LABEL_URI_TEMPLATE = "LABEL_URI_TEMPLATE";
    public static final String HIGH = "HIGH";
    public static final String CDB_INCLUDE_ALL1 = "CDB_INCLUDE_ALL1";
    public static final String ERR_INVALID_PASSWORD = "ERR_INVALID_PASSWORD";
    public static final String ENTITY_TAG = "ENTITY_TAG";
    public static final String REST_NAVIGATOR_WINDOW = "REST_NAVIGATOR_WINDOW";
    public static final String DETAILS = "DETAILS";
    public static final String REST_NAVIGATOR_MNEMONIC = "REST_NAVIGATOR_MNEMONIC";
    public static final String HOST = "HOST";
    public static final String WIZ_SUMMARY_DONT_APEX_REST = "WIZ_SUMMARY_DONT_APEX_REST";
    public static final String ERROR_WAR_FILE_NOT_EXIST = "ERROR_WAR_FILE_NOT_EXIST";
    public static final String WIZ_SUMMARY_PLSQL_GATEWAY_USER = "WIZ_SUMMARY_PLSQL_GATEWAY_USER";
    public static final String RETRIEVE_ICON = "RETRIEVE_ICON";
    public static final String ERROR_INVALID_ORDS_INSTALL = "ERROR_INVALID_ORDS_INSTALL";
    public static final String WIZ_CDB_PROCESS_READONLY_CLOSED = "WIZ_CDB_PROCESS_READONLY_CLOSED";
    public static final String WIZ_CANCEL_PRIV_USER = "WIZ_CANCEL_PRIV_USER";
    public static final String ERROR_URI_SYNTAX = "ERROR_URI_SYNTAX";
    public static final String SOURCE_TYPE_HEADER = "SOURCE_TYPE_HEADER";
    public static final String WIZ_SUMMARY_SCHEMA_VERSION = "WIZ_SUMMARY_SCHEMA_VERSION";
    public static final String APEX_REST_PUBLIC_USER = "APEX_REST_PUBLIC_USER";
    public static final String LABEL_NONE = "LABEL_NONE";
    public static final String REASON = "REASON";
    public static final String PRIORITY_DESCRIP = "PRIORITY_DESCRIP";
    public static final String WARNING_REPAIR_NOT_INSTALLED = "WARNING_REPAIR_NOT_INSTALLED";
    public static final String WIZ_SUMMARY_RUN_STANDALONE_MODE = "WIZ_SUMMARY_RUN_STANDALONE_MODE";
    public static final String ERROR_SID_MISSING = "ERROR_SID_MISSING";
    public static final String EXPORT_PRIVILEGE_DESCRIP = "EXPORT_PRIVILEGE_DESCRIP";
    public static final String EXPORT_RPT_SUMMARY_MODULES = "EXPORT_RPT_SUMMARY_MODULES";
    public static final String ERR_MISSING_VERSION = "ERR_MISSING_VERSION";
    public static final String TEMP_TABLESPACE = "TEMP_TABLESPACE";
    public static final String PARAMETERS = "PARAMETERS";
    public static final String ORA_FILTER_MASK = "ORA_FILTER_MASK";
    public static final String NEW_MODULE = "NEW_MODULE";
    public static final String TABLESPACE = "TABLESPACE";
    public static final String OPEN_FILE = "OPEN_FILE";
    public static final String PARAMETER_ERROR_TITLE = "PARAMETER_ERROR_TITLE";
    public static final String REPAIRING = "REPAIRING";
    public static final String ERR_ORDS_REGISTRY_VERSION_STATUS = "ERR_ORDS_REGISTRY_VERSION_STATUS";
    public static final String ORDS_DOWNLOAD_LOCATION = "ORDS_DOWNLOAD_LOCATION";
    public static final String ERROR_HDR_MODULE_TEMPLATE = "ERROR_HDR_MODULE_TEMPLATE";
    /**
     * The value of PASSWORD is the key name itself; this class holds only lookup keys, and
     * PASSWORD, PASSWORD_2, CONFIRM_PASSWORD and CONFIRM_PASSWORD_2 are four separate entries.
     */
    public static final String PASSWORD = "PASSWORD";
    public static final String WIZ_WAR_FILE_DESCRIP = "WIZ_WAR_FILE_DESCRIP";
    public static final String RESET_EXAMPLES_COMPLETED = "RESET_EXAMPLES_COMPLETED";
    public static final String EXPORT_FILE_DESCRIP = "EXPORT_FILE_DESCRIP";
    public static final String ORDS_RUN_INSTALL = "ORDS_RUN_INSTALL";
    public static final String ASK_SAVE_HANDLER = "ASK_SAVE_HANDLER";
    public static final String WARN_UPDATES_NOT_SAVED = "WARN_UPDATES_NOT_SAVED";
    public static final String CONN_TYPE_TNS = "CONN_TYPE_TNS";
    public static final String UPLOADED = "UPLOADED";
    public static final String WIZ_REPAIR_DESCRIP = "WIZ_REPAIR_DESCRIP";
    public static final String LAUNCH_TEST = "LAUNCH_TEST";
    public static final String LABEL_PRIVILEGE_LC = "LABEL_PRIVILEGE_LC";
    public static final String ERROR_CODE_GEN_FAILED = "ERROR_CODE_GEN_FAILED";
    public static final String MIME_TYPES = "MIME_TYPES";
    public static final String NOT_CONNECTED = "NOT_CONNECTED";
    public static final String WIZ_ADMIN_USER_DESCRIP = "WIZ_ADMIN_USER_DESCRIP";
    public static final String SEC_LABEL = "SEC_LABEL";
    public static final String UNKNOWN_NODE = "UNKNOWN_NODE";
    public static final String REST_MENU_UNINSTALL = "REST_MENU_UNINSTALL";
    public static final String DB_SCHEMA_NOT_EXIST = "DB_SCHEMA_NOT_EXIST";
    public static final String WIZ_WAR_RESET_CONFIG = "WIZ_WAR_RESET_CONFIG";
    public static final String WIZ_RB_REPLACE_BINDS = "WIZ_RB_REPLACE_BINDS";
    public static final String REST_UPLOAD_TITLE = "REST_UPLOAD_TITLE";
    public static final String WIZ_UNINSTALL_DESCRIP = "WIZ_UNINSTALL_DESCRIP";
    public static final String WIZ_STEP_MIGRATE = "WIZ_STEP_MIGRATE";
    public static final String EXECUTING_SCRIPTS = "EXECUTING_SCRIPTS";
    public static final String HANDLER_PUT_ICON = "HANDLER_PUT_ICON";
    public static final String FORMAT_CSV = "FORMAT_CSV";
    public static final String SOURCE_TYPE = "SOURCE_TYPE";
    public static final String ERROR_UPLOAD = "ERROR_UPLOAD";
    public static final String ENTITY_TAG_QUERY = "ENTITY_TAG_QUERY";
    public static final String RESTFUL_EDITOR = "RESTFUL_EDITOR";
    public static final String DATA_TYPE_INTEGER = "DATA_TYPE_INTEGER";
    public static final String PARAM_MISSING_BIND = "PARAM_MISSING_BIND";
    public static final String WIZ_VERIFY_UPGRADE_DESCRIP = "WIZ_VERIFY_UPGRADE_DESCRIP";
    public static final String SEC_PROTECT_RESOURCES = "SEC_PROTECT_RESOURCES";
    public static final String TEMPLATE_ICON = "TEMPLATE_ICON";
    public static final String WIZ_TAB_SQL = "WIZ_TAB_SQL";
    public static final String RESET_BTN = "RESET_BTN";
    public static final String ERROR_RETRIEVE = "ERROR_RETRIEVE";
    public static final String TOOLTIP_REMOVE_BUTTON = "TOOLTIP_REMOVE_BUTTON";
    public static final String REST_UPLOAD_PRIVILEGE = "REST_UPLOAD_PRIVILEGE";
    public static final String ENTER_BIND_VAR = "ENTER_BIND_VAR";
    public static final String TNS_ALIAS_NAME = "TNS_ALIAS_NAME";
    public static final String VERIFY_USER_DBA_PRIV_DESCRIP = "VERIFY_USER_DBA_PRIV_DESCRIP";
    public static final String WIZ_UNINSTALL_TITLE = "WIZ_UNINSTALL_TITLE";
    public static final String REST_MENU_DEVELOPMENT = "REST_MENU_DEVELOPMENT";
    public static final String DATA_TYPE_TIMESTAMP = "DATA_TYPE_TIMESTAMP";
    public static final String WIZ_ORIGIN = "WIZ_ORIGIN";
    public static final String WIZ_TITLE_ORDS_ADMIN = "WIZ_TITLE_ORDS_ADMIN";
    public static final String ETAG_QUERY = "ETAG_QUERY";
    public static final String VERIFY_SCHEMA_DBA_PRIV_DESCRIP = "VERIFY_SCHEMA_DBA_PRIV_DESCRIP";
    public static final String ADD_MNEMONIC = "ADD_MNEMONIC";
    public static final String RESPONSE_STATUS = "RESPONSE_STATUS";
    public static final String RUN_ORDS_UNINSTALL = "RUN_ORDS_UNINSTALL";
    public static final String WIZ_STEP_SUMMARY = "WIZ_STEP_SUMMARY";
    public static final String RENAME_TITLE = "RENAME_TITLE";
    public static final String SAVE_HANDLER = "SAVE_HANDLER";
    public static final String ERR_ROUTE_PATTERN_QUERY_STRING = "ERR_ROUTE_PATTERN_QUERY_STRING";
    public static final String LABEL_HANDLER = "LABEL_HANDLER";
    public static final String WIZ_REPAIR_SUMMARY_ROOT = "WIZ_REPAIR_SUMMARY_ROOT";
    public static final String EXPORT_MNEMONIC = "EXPORT_MNEMONIC";
    public static final String URI_EXAMPLE3 = "URI_EXAMPLE3";
    public static final String ERROR_USERNAME_MISSING = "ERROR_USERNAME_MISSING";
    public static final String ERROR_MISSING_CONFIRM_PASSWORD = "ERROR_MISSING_CONFIRM_PASSWORD";
    public static final String ERR_APEX_REGISTRY_VERSION_STATUS = "ERR_APEX_REGISTRY_VERSION_STATUS";
    public static final String SEC_URI_BEGIN_FORWARD_SLASH = "SEC_URI_BEGIN_FORWARD_SLASH";
    public static final String URI_EXAMPLE1 = "URI_EXAMPLE1";
    public static final String URI_EXAMPLE2 = "URI_EXAMPLE2";
    public static final String FILE_NAME = "FILE_NAME";
    public static final String EXPORT_RPT_SUMMARY_HANDLERS = "EXPORT_RPT_SUMMARY_HANDLERS";
    public static final String WIZ_SUMMARY_ROOT = "WIZ_SUMMARY_ROOT";
    public static final String BIND_VARIABLE = "BIND_VARIABLE";
    public static final String MISSING_URI = "MISSING_URI";
    public static final String CONNECT_ERROR = "CONNECT_ERROR";
    public static final String MISSING_CONTENT_TYPE = "MISSING_CONTENT_TYPE";
    public static final String VALUE_REQUIRED = "VALUE_REQUIRED";
    public static final String LABEL_LC_UPGRADE = "LABEL_LC_UPGRADE";
    public static final String ERROR_USER_EXISTS_VERSION_MISSING = "ERROR_USER_EXISTS_VERSION_MISSING";
    /**
     * USERNAME and USERNAME_2 are separate keys; the suffix is not a variant selector, so each
     * must be present in the bundle in its own right.
     */
    public static final String USERNAME = "USERNAME";
    public static final String SEC_NAME = "SEC_NAME";
    public static final String PARAM_SOURCE_TYPE = "PARAM_SOURCE_TYPE";
    public static final String WIZ_UNINSTALL_SUMMARY_ROOT = "WIZ_UNINSTALL_SUMMARY_ROOT";
    public static final String VERIFY_BTN = "VERIFY_BTN";
    public static final String CONNECT_ID = "CONNECT_ID";
    public static final String WIZ_STEP_REST_URI = "WIZ_STEP_REST_URI";
    public static final String ERR_MISSING_SCHEMA = "ERR_MISSING_SCHEMA";
    public static final String WIZ_SELECT_TNS_FILE = "WIZ_SELECT_TNS_FILE";
    public static final String WIZ_APEX_LISTENER_DESCRIP = "WIZ_APEX_LISTENER_DESCRIP";
    public static final String WIZ_TITLE_CLOSED_PDBS = "WIZ_TITLE_CLOSED_PDBS";
    public static final String EDIT = "EDIT";
    /**
     * Because each key is a compile-time constant, it can serve as a case label in a switch over a
     * String, for example case RestArb.DML_SELECT, which a field filled at run time could not.
     */
    public static final String DML_SELECT = "DML_SELECT";
    public static final String CANNOT_VERIFY_GATEWAY_ACCOUNT_STATUS = "CANNOT_VERIFY_GATEWAY_ACCOUNT_STATUS";
    public static final String TASK_UPLOAD_PRIV = "TASK_UPLOAD_PRIV";
    public static final String RESET_COMPLETED = "RESET_COMPLETED";
    public static final String WIZ_QUESTION_CREATE_DIR = "WIZ_QUESTION_CREATE_DIR";
    public static final String WIZ_CREATE_SCHEMA_DESCRIP = "WIZ_CREATE_SCHEMA_DESCRIP";
    public static final String CONFIG_FOLDER = "CONFIG_FOLDER";
    public static final String VALID_DB_CONN = "VALID_DB_CONN";
    public static final String ERR_PDB_MISMATCH_VERSION = "ERR_PDB_MISMATCH_VERSION";
    public static final String LOADED_FILE = "LOADED_FILE";
    public static final String SOURCE_FEED = "SOURCE_FEED";
    public static final String WIZ_RB_USE_PARAMETERS = "WIZ_RB_USE_PARAMETERS";
    public static final String ETAG_QUERY_DESCRIP = "ETAG_QUERY_DESCRIP";
    public static final String SKIP_INSTALL_SCHEMA = "SKIP_INSTALL_SCHEMA";
    public static final String SECURE_ACCESS = "SECURE_ACCESS";
    public static final String REST_STATUS = "REST_STATUS";
    public static final String WIZ_CDB_PROCESS_READONLY = "WIZ_CDB_PROCESS_READONLY";
    public static final String DELETE = "DELETE";
    public static final String ERROR_UNKNOWN_CONN_TYPE = "ERROR_UNKNOWN_CONN_TYPE";
    public static final String EXPORT_RPT_SUMMARY = "EXPORT_RPT_SUMMARY";
    public static final String DML_UPDATE = "DML_UPDATE";
    public static final String WIZ_STEP_PLSQL_GATEWAY = "WIZ_STEP_PLSQL_GATEWAY";
    public static final String WARNING_REPAIR_GENERAL_INFO = "WARNING_REPAIR_GENERAL_INFO";
    public static final String ERROR_VALUE_REQUIRED = "ERROR_VALUE_REQUIRED";
    public static final String LABEL_URI_PATTERN = "LABEL_URI_PATTERN";
    public static final String REST_MENU_INSTALL = "REST_MENU_INSTALL";
    public static final String WIZ_STEP_CDB_OPTIONS = "WIZ_STEP_CDB_OPTIONS";
    public static final String CON_ROOT_MSG = "CON_ROOT_MSG";
    public static final String CONFIRM_OVERWRITE_TITLE = "CONFIRM_OVERWRITE_TITLE";
    public static final String LABEL_MODULE = "LABEL_MODULE";
    public static final String PASSWORD_2 = "PASSWORD_2";
    public static final String RETRIEVE_MNEMONIC = "RETRIEVE_MNEMONIC";
    public static final String MISSING_BINDVAR_URIPARM = "MISSING_BINDVAR_URIPARM";
    /**
     * URI_EXAMPLES differs from URI_EXAMPLE1 to URI_EXAMPLE3 only by its last character and is a
     * separate entry; the numbered keys are neither derived from it nor listed by it.
     */
    public static final String URI_EXAMPLES = "URI_EXAMPLES";
    public static final String ERROR_PWD_EMPTY = "ERROR_PWD_EMPTY";
    public static final String URI_MODULE = "URI_MODULE";
    public static final String SEC_URI_SYNTAX_ERROR = "SEC_URI_SYNTAX_ERROR";
    public static final String OPEN = "OPEN";
    public static final String WIZ_VERIFY_CDB_PDBS_UPGRADE = "WIZ_VERIFY_CDB_PDBS_UPGRADE";
    /**
     * As with LABEL_LC_modules, the lower-case suffix is part of the key, so LABEL_LC_roles and
     * upper-case keys such as LABEL_LC_INSTALL coexist and match only their exact spelling.
     */
    public static final String LABEL_LC_roles = "LABEL_LC_roles";
    public static final String USING_APEX = "USING_APEX";
    public static final String RESET_REST_EXAMPLES = "RESET_REST_EXAMPLES";
    /**
     * The key is exactly the characters between the quotes, LABEL_UKNOWN; the bundle entry must
     * carry the same spelling for the lookup to find it.
     */
    public static final String LABEL_UKNOWN = "LABEL_UKNOWN";
    public static final String ERROR_UNSUPPORTED_DB = "ERROR_UNSUPPORTED_DB";
    public static final String LABEL_CURRENT = "LABEL_CURRENT";
    public static final String HANDLER_EDITOR_MENU = "HANDLER_EDITOR_MENU";
    public static final String WIZ_SUMMARY_WAR_FILE = "WIZ_SUMMARY_WAR_FILE";
    public static final String URI_SYNTAX_ERROR = "URI_SYNTAX_ERROR";
    public static final String REST_MENU_MIGRATION = "REST_MENU_MIGRATION";
    public static final String VALIDATE_HEADER = "VALIDATE_HEADER";
    public static final String ERR_CON_INFO_MISSING = "ERR_CON_INFO_MISSING";
    public static final String ENTITY_TAG_NONE = "ENTITY_TAG_NONE";
    public static final String SOURCE_TYPE_RESPONSE_BODY = "SOURCE_TYPE_RESPONSE_BODY";
    public static final String WIZ_WAR_FILE_USER = "WIZ_WAR_FILE_USER";
    public static final String WIZ_CDB_UNINSTALL_READONLY = "WIZ_CDB_UNINSTALL_READONLY";
    public static final String WIZ_VERIFY_UPGRADE = "WIZ_VERIFY_UPGRADE";
    public static final String NAME_PARAM = "NAME_PARAM";
    public static final String SAVE_ADMINISTRATION = "SAVE_ADMINISTRATION";
    public static final String ERR_CODE_NOT_GEN = "ERR_CODE_NOT_GEN";
    public static final String TASK_RETRIEVE_MODULE = "TASK_RETRIEVE_MODULE";
    public static final String WIZ_STEP_TABLESPACE = "WIZ_STEP_TABLESPACE";
    public static final String INVALID_PLSQL_STMT = "INVALID_PLSQL_STMT";
    public static final String UPLOAD_MNEMONIC = "UPLOAD_MNEMONIC";
    public static final String DATA_TYPE_LONG = "DATA_TYPE_LONG";
    public static final String EXPORT_MODULE_DESCRIP = "EXPORT_MODULE_DESCRIP";
    public static final String INVALID_QUERY_STMT = "INVALID_QUERY_STMT";
    public static final String WIZ_STEP_REST_MODULE = "WIZ_STEP_REST_MODULE";
    public static final String MODULE_NAME = "MODULE_NAME";
    public static final String TEST_HANDLER = "TEST_HANDLER";
    public static final String SEC_SELECTED_GROUPS = "SEC_SELECTED_GROUPS";
    /**
     * Examples_LC and EXAMPLES_UC differ in case as well as suffix; since keys are compared case
     * sensitively, Examples_LC must appear in the bundle with this exact capitalization.
     */
    public static final String Examples_LC = "Examples_LC";
    public static final String ENTITY_ERROR = "ENTITY_ERROR";
    public static final String VALUE_ALREADY_EXIST_MODULE = "VALUE_ALREADY_EXIST_MODULE";
    public static final String CONNECTION_TITLE = "CONNECTION_TITLE";
    public static final String UPLOAD_RESTFUL_SERVICES = "UPLOAD_RESTFUL_SERVICES";
    public static final String ERROR_NOT_ALLOWED_UNINSTALL_CDB = "ERROR_NOT_ALLOWED_UNINSTALL_CDB";
    public static final String RETRIEVED = "RETRIEVED";
    public static final String EXPORT_ALL_DESCRIP = "EXPORT_ALL_DESCRIP";
    public static final String WIZ_MIGRATE_DESCRIP2 = "WIZ_MIGRATE_DESCRIP2";
    public static final String FEATURE = "FEATURE";
    public static final String MISSING_BINDVAR_PARAM = "MISSING_BINDVAR_PARAM";
    public static final String ORDS_ADMIN = "ORDS_ADMIN";
    public static final String LABEL_GET = "LABEL_GET";
    public static final String PRIVILEGES_FOLDER = "PRIVILEGES_FOLDER";
    public static final String EXPORT_TITLE_BORDER = "EXPORT_TITLE_BORDER";
    public static final String SEC_DESCRIP = "SEC_DESCRIP";
    public static final String APEX_LISTENER = "APEX_LISTENER";
    public static final String TASK_UPLOAD_MODULE = "TASK_UPLOAD_MODULE";
    public static final String EXPORT_RPT_SUMMARY_PRIVILEGES = "EXPORT_RPT_SUMMARY_PRIVILEGES";
    public static final String REST_ADMIN_OPEN = "REST_ADMIN_OPEN";
    public static final String EXPORT_RPT_GENERATED_BY = "EXPORT_RPT_GENERATED_BY";
    public static final String HANDLER_GET_ICON = "HANDLER_GET_ICON";
    public static final String ENTITY_TAG_DESCIP = "ENTITY_TAG_DESCIP";
    public static final String REST_HANDLER = "REST_HANDLER";
    public static final String WARNING_REPAIR_CDB_PDB_INCOMPATIBLE = "WARNING_REPAIR_CDB_PDB_INCOMPATIBLE";
    public static final String EXAMPLES_UC = "EXAMPLES_UC";
    public static final String FORMAT_URI_PREFIX = "FORMAT_URI_PREFIX";
    public static final String PUT_NODE = "PUT_NODE";
    public static final String WIZ_CDB_PROCESS_MIGRATE = "WIZ_CDB_PROCESS_MIGRATE";
    public static final String WIZ_CONFIRM_CREATE_DIR = "WIZ_CONFIRM_CREATE_DIR";
    public static final String WIZ_VERIFY_INSTALLATION = "WIZ_VERIFY_INSTALLATION";
    public static final String MISSING_BINDVAR_HANDLERPARAM = "MISSING_BINDVAR_HANDLERPARAM";
    public static final String POST_MNEMONIC = "POST_MNEMONIC";
    public static final String RENAME_OLD_NAME = "RENAME_OLD_NAME";
    public static final String WIZ_CANCEL_UPGRADE_USER = "WIZ_CANCEL_UPGRADE_USER";
    public static final String QUESTION_CONTINUE = "QUESTION_CONTINUE";
    public static final String CONFIRM_PASSWORD_2 = "CONFIRM_PASSWORD_2";
    public static final String REST_ICON = "REST_ICON";
    public static final String ERRORWRITELOGFILE = "ERRORWRITELOGFILE";
    public static final String HANDLER_POST_ICON = "HANDLER_POST_ICON";
    public static final String LABEL_PUT = "LABEL_PUT";
    /**
     * Keys with LABEL_UL_ and LABEL_LC_ prefixes for the same word, such as UPGRADE, INSTALL,
     * UNINSTALL and REPAIR, are distinct; asking for one never returns the other.
     */
    public static final String LABEL_UL_UPGRADE = "LABEL_UL_UPGRADE";
    public static final String ZIP_FILTER_NAME = "ZIP_FILTER_NAME";
    public static final String DEFAULT_TABLESPACE = "DEFAULT_TABLESPACE";
    public static final String WIZ_VERIFY_CDB_UPGRADE_DESCRIP = "WIZ_VERIFY_CDB_UPGRADE_DESCRIP";
    public static final String LOAD_ERROR = "LOAD_ERROR";
    public static final String SEC_ERR_WILDCARD = "SEC_ERR_WILDCARD";
    public static final String WIZ_WAR_FILE_UNINSTALL_DESCRIP = "WIZ_WAR_FILE_UNINSTALL_DESCRIP";
    public static final String WIZ_MIGRATE_DESCRIP = "WIZ_MIGRATE_DESCRIP";
    public static final String DATA_TYPE_BOOLEAN = "DATA_TYPE_BOOLEAN";
    public static final String TASK_DELETE_PRIV = "TASK_DELETE_PRIV";
    public static final String WIZ_TITLE_CDB_UNINSTALL = "WIZ_TITLE_CDB_UNINSTALL";
    public static final String WIZ_STEP_CDB_TABLESPACES = "WIZ_STEP_CDB_TABLESPACES";
    public static final String PUBLISH_ERR_RETRIEVE_SCHEMA = "PUBLISH_ERR_RETRIEVE_SCHEMA";
    public static final String SHOW_CLOSED_LABEL = "SHOW_CLOSED_LABEL";
    public static final String NEW_NAME_SAME_OLD_NAME = "NEW_NAME_SAME_OLD_NAME";
    public static final String WIZ_SUMMARY_DB_CONN = "WIZ_SUMMARY_DB_CONN";
    public static final String WIZ_SUMMARY_SKIP_SCHEMA = "WIZ_SUMMARY_SKIP_SCHEMA";
    public static final String ERROR_VERSION_NUM = "ERROR_VERSION_NUM";
    public static final String WIZ_TITLE_PLSQL_GATEWAY = "WIZ_TITLE_PLSQL_GATEWAY";
    public static final String ERROR_TITLE = "ERROR_TITLE";
    public static final String EXPORT_ICON = "EXPORT_ICON";
    public static final String REST_UPLOAD_MODULE = "REST_UPLOAD_MODULE";
    public static final String TEMP_TABLESPACE_2 = "TEMP_TABLESPACE_2";
    public static final String EXPORT_ROLE_DESCRIP = "EXPORT_ROLE_DESCRIP";
    public static final String UPLOAD_MODULES = "UPLOAD_MODULES";
    public static final String ERROR_TNS_DIR_MISSING = "ERROR_TNS_DIR_MISSING";
    public static final String ERROR_FILE_NOT_FOUND = "ERROR_FILE_NOT_FOUND";
    public static final String WIZ_MIGRATE_APEX = "WIZ_MIGRATE_APEX";
    public static final String SET_BIND_VAR = "SET_BIND_VAR";
    public static final String SOURCE_TYPE_URI = "SOURCE_TYPE_URI";
    public static final String ERROR_PASSWORD_NOT_SAME = "ERROR_PASSWORD_NOT_SAME";
    public static final String SECURITY_EDITOR_MENU = "SECURITY_EDITOR_MENU";
    /**
     * NONE, LABEL_NONE and WIZ_NONE are three unrelated keys; they may carry the same text or
     * different texts, and changing one entry leaves the others as they are.
     */
    public static final String NONE = "NONE";
    public static final String SEC_HELP_URI = "SEC_HELP_URI";
    public static final String CHANGE_HANDLER_TYPE = "CHANGE_HANDLER_TYPE";
    public static final String NEW_TITLE = "NEW_TITLE";
    public static final String SOURCE_QUERY_ONE_ROW = "SOURCE_QUERY_ONE_ROW";
    public static final String DELETE_NODE = "DELETE_NODE";
    public static final String MISSING_STATEMENT = "MISSING_STATEMENT";
    public static final String WIZ_RUN_TITLE = "WIZ_RUN_TITLE";
    public static final String REST_ADMIN_CREATE = "REST_ADMIN_CREATE";
    public static final String ORDS_BTN = "ORDS_BTN";
    public static final String ERROR_CONSULT_ORDS_LOG = "ERROR_CONSULT_ORDS_LOG";
    public static final String WIZ_CONFIG_DIR_DESCRIP = "WIZ_CONFIG_DIR_DESCRIP";
    public static final String PUT_HANDLER = "PUT_HANDLER";
    public static final String LAUNCH_TEST_HANDLER = "LAUNCH_TEST_HANDLER";
    public static final String LOW = "LOW";
    public static final String WAR_FILTER_NAME = "WAR_FILTER_NAME";
    public static final String HANDLER = "HANDLER";
    public static final String EXPORT_SQL_FILTER_MASK = "EXPORT_SQL_FILTER_MASK";
    public static final String TABLESPACES = "TABLESPACES";
    public static final String PUBLISH_WARN_ORDS_NOT_INSTALLED = "PUBLISH_WARN_ORDS_NOT_INSTALLED";
    public static final String WIZ_SUMMARY_CREATE_SCHEMA = "WIZ_SUMMARY_CREATE_SCHEMA";
    public static final String CDB_PDB_INSTALL_DESCUPG = "CDB_PDB_INSTALL_DESCUPG";
    public static final String ERROR_MISSING_CONFIG_DIR = "ERROR_MISSING_CONFIG_DIR";
    public static final String WARNING_CONFIG_DIR_REQUIRED = "WARNING_CONFIG_DIR_REQUIRED";
    public static final String EXPORT_FILE_BORDER = "EXPORT_FILE_BORDER";
    public static final String DOWNLOAD = "DOWNLOAD";
    public static final String CONN_TYPE_BASIC = "CONN_TYPE_BASIC";
    /**
     * HTTP_PORT and PORT are separate keys even though one ends with the other; the lookup never
     * strips a prefix to find a shorter key.
     */
    public static final String HTTP_PORT = "HTTP_PORT";
    public static final String CONNECT = "CONNECT";
    public static final String WIZ_NOT_EXIST_SCHEMA_DESCRIP = "WIZ_NOT_EXIST_SCHEMA_DESCRIP";
    public static final String CONSOLE_TITLE = "CONSOLE_TITLE";
    public static final String ERROR_MISSING_ORDS_PUB_USER = "ERROR_MISSING_ORDS_PUB_USER";
    public static final String ERR_MISMATCH_VERSIONS2 = "ERR_MISMATCH_VERSIONS2";
    public static final String PUBLISH_DOWNLOAD_ORDS = "PUBLISH_DOWNLOAD_ORDS";
    public static final String ERROR_TRY_AGAIN_PASSWORD = "ERROR_TRY_AGAIN_PASSWORD";
    public static final String LABEL_SEC_LABEL = "LABEL_SEC_LABEL";
    public static final String WIZ_SELECT_WAR_FILE = "WIZ_SELECT_WAR_FILE";
    public static final String WIZ_UNINSTALL_SYS_REQ = "WIZ_UNINSTALL_SYS_REQ";
    public static final String WIZ_CLOSED_PDB_LABEL = "WIZ_CLOSED_PDB_LABEL";
    public static final String REST_MODULE = "REST_MODULE";
    public static final String WIZ_TITLE_STANDALONE = "WIZ_TITLE_STANDALONE";
    public static final String WIZ_SUMMARY_WAR_VERSION = "WIZ_SUMMARY_WAR_VERSION";
    public static final String LABEL_ROLE = "LABEL_ROLE";
    public static final String GET_NODE = "GET_NODE";
    public static final String ZIP_FILTER_MASK = "ZIP_FILTER_MASK";
    public static final String ERROR_RETRIEVE_REST = "ERROR_RETRIEVE_REST";
    public static final String RESET_EXAMPLES = "RESET_EXAMPLES";
    public static final String ERROR_VERIFY_GATEWAY_ACCT = "ERROR_VERIFY_GATEWAY_ACCT";
    public static final String LABEL_SEC_NAME = "LABEL_SEC_NAME";
    public static final String VERIFY_ORDS_SCHEMA = "VERIFY_ORDS_SCHEMA";
    public static final String WIZ_TITLE_DB_CONN = "WIZ_TITLE_DB_CONN";
    public static final String VALIDATE_MNEMONIC = "VALIDATE_MNEMONIC";
    public static final String ERR_CANNOT_CREATE_FILE = "ERR_CANNOT_CREATE_FILE";
    public static final String WIZ_INSTALL_READONLY = "WIZ_INSTALL_READONLY";
    public static final String TASK_RETRIEVE_PRIV = "TASK_RETRIEVE_PRIV";
    public static final String WIZ_NONE = "WIZ_NONE";
    public static final String HTTPS_EXAMPLE_HOST_PORT = "HTTPS_EXAMPLE_HOST_PORT";
    public static final String CDB_PDB_INSTALLUPG = "CDB_PDB_INSTALLUPG";
    public static final String LABEL_POST = "LABEL_POST";
    public static final String WIZ_STEP_ORDS_SCHEMA = "WIZ_STEP_ORDS_SCHEMA";
    public static final String CONFIRM_OVERWRITE = "CONFIRM_OVERWRITE";
    public static final String URI_TEMPLATE = "URI_TEMPLATE";
    public static final String CANNOT_VERIFY_DB_ACCOUNT_STATUS = "CANNOT_VERIFY_DB_ACCOUNT_STATUS";
    public static final String ACCESS_METHOD = "ACCESS_METHOD";
    public static final String ERROR_PORT_MISSING = "ERROR_PORT_MISSING";
    public static final String NEW_MNEMONIC = "NEW_MNEMONIC";
    public static final String REST_MENU_ADMIN = "REST_MENU_ADMIN";
    public static final String WIZ_VERIFY_SSL = "WIZ_VERIFY_SSL";
    public static final String CONFIRM_PASSWORD = "CONFIRM_PASSWORD";
    public static final String RENAME_NEW_URI_PREFIX = "RENAME_NEW_URI_PREFIX";
    public static final String DISCONNECT_MNEMONIC = "DISCONNECT_MNEMONIC";
    public static final String POST_HANDLER = "POST_HANDLER";
    public static final String LABEL_ROUTE_PATTERN = "LABEL_ROUTE_PATTERN";
    public static final String WIZ_WAR_FILE_REPAIR_DESCRIP = "WIZ_WAR_FILE_REPAIR_DESCRIP";
    public static final String REST_MENU_LABEL = "REST_MENU_LABEL";
    public static final String REST_NAVIGATOR_LABEL = "REST_NAVIGATOR_LABEL";
    public static final String UNINSTALL_ALL2 = "UNINSTALL_ALL2";
    public static final String UPLOAD = "UPLOAD";
    public static final String REST_CONNECT_RETRIEVE = "REST_CONNECT_RETRIEVE";
    public static final String WIZ_CDB_PROCESS_MIGRATE_REQ = "WIZ_CDB_PROCESS_MIGRATE_REQ";
    public static final String UNINSTALL_ALL1 = "UNINSTALL_ALL1";
    public static final String WIZ_CDB_INSTALL_DESCRIP = "WIZ_CDB_INSTALL_DESCRIP";
    public static final String WIZ_WAR_NO_VERSION = "WIZ_WAR_NO_VERSION";
    public static final String TNS_DIRECTORY = "TNS_DIRECTORY";
    public static final String NEW_RESTFUL_SERVICES = "NEW_RESTFUL_SERVICES";
    public static final String SEC_ERR_MULTIPLE_FORWARD_SLASH = "SEC_ERR_MULTIPLE_FORWARD_SLASH";
    public static final String ERR_FOLDER_MISSING_FILENAME = "ERR_FOLDER_MISSING_FILENAME";
    public static final String RESET_MODULE_EXAMPLE = "RESET_MODULE_EXAMPLE";
    public static final String WIZ_SUMMARY_CREATE_USER = "WIZ_SUMMARY_CREATE_USER";
    public static final String USE_PLSQL_GATEWAY = "USE_PLSQL_GATEWAY";
    public static final String VALIDATE_TEMPLATES = "VALIDATE_TEMPLATES";
    public static final String SEC_ERR_RESRV_CHARS = "SEC_ERR_RESRV_CHARS";
    public static final String RUN_ORDS_PROCESSTYPE = "RUN_ORDS_PROCESSTYPE";
    public static final String LABEL_MODULE_LC = "LABEL_MODULE_LC";
    public static final String WIZ_OFF = "WIZ_OFF";
    public static final String DATA_TYPE_RESULTSET = "DATA_TYPE_RESULTSET";
    public static final String ERROR_RETRIEVE_DUPLICATE_NAME = "ERROR_RETRIEVE_DUPLICATE_NAME";
    public static final String WIZ_WAR_SELECT_ORDS = "WIZ_WAR_SELECT_ORDS";
    public static final String LABEL_LC_privileges = "LABEL_LC_privileges";
    public static final String LABEL_UL_REPAIR = "LABEL_UL_REPAIR";
    public static final String WIZ_TITLE_APEX_LISTENER = "WIZ_TITLE_APEX_LISTENER";
    public static final String ERROR_DELETE = "ERROR_DELETE";
    public static final String SOURCE_QUERY = "SOURCE_QUERY";
    public static final String REMOVE_PARAMETER_BUTTON = "REMOVE_PARAMETER_BUTTON";
    public static final String WIZ_STEP_ORDS_LOCATIONS = "WIZ_STEP_ORDS_LOCATIONS";
    public static final String VALIDATION_TITLE = "VALIDATION_TITLE";
    public static final String METHOD = "METHOD";
    public static final String RESET_EXAMPLE_ICON = "RESET_EXAMPLE_ICON";
    public static final String EXPORT_MODULES = "EXPORT_MODULES";
    public static final String WIZ_CLOSED_REQMT = "WIZ_CLOSED_REQMT";
    public static final String DELETE_CONFIRMATION = "DELETE_CONFIRMATION";
    public static final String RUN_ORDS_REPAIR = "RUN_ORDS_REPAIR";
    public static final String CONFIRM_CREATE_DIR_TITLE = "CONFIRM_CREATE_DIR_TITLE";
    public static final String WIZ_TITLE_DB_USER = "WIZ_TITLE_DB_USER";
    public static final String LOADING = "LOADING";
    public static final String OBJECT_EXIST_UPDATE = "OBJECT_EXIST_UPDATE";
    public static final String RESET_EXAMPLE_MODULE_COMPLETED = "RESET_EXAMPLE_MODULE_COMPLETED";
    public static final String GET_MNEMONIC = "GET_MNEMONIC";
    public static final String ADD_PARAMETER_BUTTON = "ADD_PARAMETER_BUTTON";
    public static final String SOURCE_TYPE_RESPONSE = "SOURCE_TYPE_RESPONSE";
    public static final String WIZ_CDB_PROCESS_DESCRIP = "WIZ_CDB_PROCESS_DESCRIP";
    public static final String ERR_CANNOT_DELETE_FILE = "ERR_CANNOT_DELETE_FILE";
    public static final String WIZ_WAR_FILE_NAME = "WIZ_WAR_FILE_NAME";
    public static final String WIZ_INSTALL_TITLE = "WIZ_INSTALL_TITLE";
    public static final String WIZ_CONFIG_DESCRIP = "WIZ_CONFIG_DESCRIP";
    public static final String ACCESS_METHOD_OUT = "ACCESS_METHOD_OUT";
    public static final String ERROR_CUSTOM_URL_MISSING = "ERROR_CUSTOM_URL_MISSING";
    public static final String ACCESS_METHOD_IN = "ACCESS_METHOD_IN";
    public static final String WARNING_PRIV_ASSOC = "WARNING_PRIV_ASSOC";
    public static final String ERROR_UPLOAD_REST = "ERROR_UPLOAD_REST";
    public static final String ERROR_PARM_INVALID = "ERROR_PARM_INVALID";
    public static final String RETRIEVE_TEMPLATES = "RETRIEVE_TEMPLATES";
    public static final String REQUIRED_PRIVILEGES = "REQUIRED_PRIVILEGES";
    public static final String RETRIEVING = "RETRIEVING";
    public static final String ADD_TEMPLATE = "ADD_TEMPLATE";
    public static final String ERROR_MISSING_HTTP_PORT = "ERROR_MISSING_HTTP_PORT";
    public static final String EXPORT_SQL_FILTER_NAME = "EXPORT_SQL_FILTER_NAME";
    public static final String USERNAME_2 = "USERNAME_2";
    public static final String SEC_AVAIL_GROUPS = "SEC_AVAIL_GROUPS";
    public static final String EXPORT_RPT_EXTRACT_VER = "EXPORT_RPT_EXTRACT_VER";
    public static final String WIZ_SUMMARY_WAR_FILE_NAME = "WIZ_SUMMARY_WAR_FILE_NAME";
    public static final String PUT_MNEMONIC = "PUT_MNEMONIC";
    public static final String WIZ_SELECT_TBS = "WIZ_SELECT_TBS";
    public static final String REST_ADMIN_RETRIEVE = "REST_ADMIN_RETRIEVE";
    public static final String BIND_VALUE = "BIND_VALUE";
    public static final String SEC_ERR_PARSE = "SEC_ERR_PARSE";
    public static final String WIZ_APEX_IMAGE_DIR2 = "WIZ_APEX_IMAGE_DIR2";
    public static final String WIZ_TITLE_APEX_PUBLIC_USER = "WIZ_TITLE_APEX_PUBLIC_USER";
    /**
     * USER is a distinct key from USERNAME and USERNAME_2; short keys get no special handling and
     * must match an entry exactly.
     */
    public static final String USER = "USER";
    public static final String LABEL_MODULE_NAME = "LABEL_MODULE_NAME";
    public static final String WIZ_STEP_REST_TEMPLATE = "WIZ_STEP_REST_TEMPLATE";
    public static final String ERR_EXECUTE_SCRIPT = "ERR_EXECUTE_SCRIPT";
    public static final String TOOLTIP_ADD_BUTTON = "TOOLTIP_ADD_BUTTON";
    public static final String MODULE_FOLDER_ICON = "MODULE_FOLDER_ICON";
    public static final String VALIDATE_ICON = "VALIDATE_ICON";
    public static final String DELETE_ON_SERVER = "DELETE_ON_SERVER";
    public static final String HANDLER_SQL_ERROR = "HANDLER_SQL_ERROR";
    public static final String EXPORT_TITLE = "EXPORT_TITLE";
    public static final String ETAG_SECURE_DESCRIP = "ETAG_SECURE_DESCRIP";
    public static final String ERR_MISSING_PUBLIC_USER = "ERR_MISSING_PUBLIC_USER";
    public static final String ERROR_MISSING_ORDS_SCHEMA = "ERROR_MISSING_ORDS_SCHEMA";
    /**
     * The public keys end here; the static fields that follow are private and are not lookup keys,
     * so nothing below is meant to be passed to the accessors.
     */
    public static final String REST_ROOT_NODE = "REST_ROOT_NODE";

    /**
     * The bundle base name is this class's own fully qualified name written as a literal; moving
     * or renaming the class leaves the literal unchanged, so the base name keeps its old value
     * until edited. Being a compile-time constant, it already holds its value when the constructor
     * reads it during class initialization.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.rest.RestArb";
    /**
     * Created once during class initialization, which the JVM runs under a lock before any static
     * method here executes, so every accessor sees the same fully constructed instance without
     * further synchronization. Static fields initialize in textual order, so a non-constant static
     * field added below this line and read by the constructor would still be null when the
     * constructor runs.
     */
    private static final RestArb INSTANCE = new RestArb();

    /**
     * Private, so INSTANCE is the only object this class creates and callers reach it solely
     * through the static methods. It hands MessagesBase the base name and the class loader that
     * defined RestArb, so the loader passed on is the same whatever loader the calling code runs
     * under.
     */
    private RestArb() {
        super( BUNDLE_NAME, RestArb.class.getClassLoader() );
    }

    /**
     * Returns the bundle held by the shared instance, letting a caller read entries with
     * ResourceBundle's own methods such as keySet or getString; lookups made that way go straight
     * to the bundle and do not pass through the ...Impl methods used by the accessors below.
     */
    public static ResourceBundle getBundle( )
    {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Passes the key unchanged to getStringImpl on the shared instance and returns its result; no
     * arguments go along. Example: getString(PORT) sends the string PORT to the instance.
     */
    public static String getString( String aKey )
    {
        return INSTANCE.getStringImpl( aKey );
    }

    /**
     * Alias for getString: it forwards the same key and returns the same result, adding one call
     * and no behavior, so either name can be used.
     */
    public static String get( String key )
    {
        return getString( key );
    }

    /**
     * Returns a java.awt.Image from getImageImpl for the key. The key is the same kind of string
     * used for text, so the method chosen, not the key, decides whether the caller gets text, an
     * Image or an Icon.
     */
    public static Image getImage( String aKey )
    {
        return INSTANCE.getImageImpl( aKey );
    }

    /**
     * Forwards the key and the argument array to formatImpl. Because the parameter is varargs,
     * format(KEY) passes an empty array, format(KEY, "a", 3) passes a two-element array holding
     * "a" and the boxed Integer 3, and a single Object[] argument is passed as that array itself
     * rather than wrapped in another one.
     */
    public static String format( String aKey, Object... aargs )
    {
        return INSTANCE.formatImpl( aKey, aargs );
    }

    /**
     * Returns a javax.swing.Icon from getIconImpl for the key; unlike the Image from getImage,
     * this result can be given directly to Swing components that take an Icon, such as JLabel.
     */
    public static Icon getIcon( String aKey )
    {
        return INSTANCE.getIconImpl( aKey );
    }

    /**
     * Returns a boxed Integer from getIntegerImpl for the key. Assigning the result to an int
     * unboxes it, and if the value were ever null that unboxing would throw NullPointerException,
     * so a caller storing it in a primitive depends on a non-null result.
     */
    public static Integer getInteger( String aKey )
    {
        return INSTANCE.getIntegerImpl( aKey );
    }
}
