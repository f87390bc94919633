/*
 * Holds the message keys for this package as string constants and resolves them through one shared
 * MessagesBase instance, tied to the resource bundle whose base name is this class's fully
 * qualified name. Callers pass one of the constants to a static method: getString, or its alias
 * get, returns the text, format fills in arguments, getInteger reads a number, and getBundle
 * returns the bundle itself. Every static method forwards to the single INSTANCE, which is built
 * when the class is initialized, so no setup call is needed before use.
 */
package oracle.dbtools.extension.apex.help;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class ApexMessages extends MessagesBase {

    /**
     * Each constant's value is the exact key looked up in the bundle, so a constant can be renamed
     * freely, but its string must stay equal to the key in the properties data or the lookup no
     * longer finds that entry. Most constants use the key itself as both name and value.
     */
    public static final String PROPERTY_SOURCE_DEPLOYMENT_FILE = "PROPERTY_SOURCE_DEPLOYMENT_FILE";
    /**
     * Keys such as "ApexDropAction.5" contain a dot, which a Java identifier cannot hold, so the
     * constant name swaps the dot for an underscore while the value keeps the dotted key used in
     * the bundle.
     */
    public static final String ApexDropAction_5 = "ApexDropAction.5";
    public static final String NO_ENTRIES = "NO_ENTRIES";
    public static final String NOT_INSTALLED = "NOT_INSTALLED";
    public static final String WORKSPACE_SOURCE_EXISTING_SESSION = "WORKSPACE_SOURCE_EXISTING_SESSION";
    public static final String DISABLE_EXP_COMMENTS_NOT_SUPPORTED_WARNING = "DISABLE_EXP_COMMENTS_NOT_SUPPORTED_WARNING";
    public static final String APPLICATION_ID_SOURCE_EXISTING_SESSION = "APPLICATION_ID_SOURCE_EXISTING_SESSION";
    public static final String APEXLANG_IMPORT_APP_NOT_INSTALLED = "APEXLANG_IMPORT_APP_NOT_INSTALLED";
    public static final String APEXLANG_GENERATE_APEX_NOT_INSTALLED_MMD_WARNING = "APEXLANG_GENERATE_APEX_NOT_INSTALLED_MMD_WARNING";
    public static final String APEXLANG_GENERATE_APEXLANG_VERSION_QUERY_WARNING = "APEXLANG_GENERATE_APEXLANG_VERSION_QUERY_WARNING";
    public static final String VERSION_MSG = "VERSION_MSG";
    public static final String INPUT_NULL_ERROR = "INPUT_NULL_ERROR";
    public static final String EXPORT_FEEDBACK_FOR_WS = "EXPORT_FEEDBACK_FOR_WS";
    public static final String APEXLANG_IMPORT_UNABLE_TO_VERIFY_APP_INSTALLED = "APEXLANG_IMPORT_UNABLE_TO_VERIFY_APP_INSTALLED";
    public static final String WORKSPACE_SOURCE_WORKSPACE_INPUT = "WORKSPACE_SOURCE_WORKSPACE_INPUT";
    public static final String PROPERTY_FROM_SOURCE_INVALID = "PROPERTY_FROM_SOURCE_INVALID";
    public static final String FILES_ERROR = "FILES_ERROR";
    public static final String APPLICATION_ID_FROM_SOURCE_INVALID = "APPLICATION_ID_FROM_SOURCE_INVALID";
    public static final String PROPERTY_SOURCE_EXISTING_SESSION = "PROPERTY_SOURCE_EXISTING_SESSION";
    public static final String INVALID_EXPWORKSPACE_APPLICATIONID = "INVALID_EXPWORKSPACE_APPLICATIONID";
    public static final String APEXLANG_IMPORT_SPECIFIC_FILE_NOT_SUPPORTED = "APEXLANG_IMPORT_SPECIFIC_FILE_NOT_SUPPORTED";
    public static final String APPLICATION_ID_SOURCE_GENERATION = "APPLICATION_ID_SOURCE_GENERATION";
    public static final String WORKSPACE_SOURCE_DEPLOYMENT_FILE = "WORKSPACE_SOURCE_DEPLOYMENT_FILE";
    public static final String MULTIPLE_WORKSPACES = "MULTIPLE_WORKSPACES";
    public static final String UNSUPPORTED_INPUT_PATH_TYPE = "UNSUPPORTED_INPUT_PATH_TYPE";
    public static final String ApexImporter_0 = "ApexImporter.0";
    public static final String MANIFEST_FILE_PATH_ERROR = "MANIFEST_FILE_PATH_ERROR";
    public static final String APEXLANG_GENERATE_APEXLANG_VERSION_NOT_SUPPORTED_WARNING = "APEXLANG_GENERATE_APEXLANG_VERSION_NOT_SUPPORTED_WARNING";
    /**
     * Like the other keys, this one only names a message; any limits or numbers the text reports
     * come from the arguments that callers give to format, not from this class.
     */
    public static final String APEXLANG_ZIP_SAFETY_LIMIT_DIRECTORY_IMPORT_ERROR = "APEXLANG_ZIP_SAFETY_LIMIT_DIRECTORY_IMPORT_ERROR";
    public static final String APEXLANG_COMPILER_MMD_VERSION_LOG = "APEXLANG_COMPILER_MMD_VERSION_LOG";
    public static final String NO_DATA_PLEASE_VERIFY = "NO_DATA_PLEASE_VERIFY";
    public static final String NO_WORKSPACE = "NO_WORKSPACE";
    public static final String APEXLANG_IMPORT_LOCATION_MSG = "APEXLANG_IMPORT_LOCATION_MSG";
    public static final String APEXLANG_VALIDATE_APEX_VERSION_NOT_SUPPORTED_WARNING = "APEXLANG_VALIDATE_APEX_VERSION_NOT_SUPPORTED_WARNING";
    public static final String WORKSPACE_SOURCE_CONNECTION = "WORKSPACE_SOURCE_CONNECTION";
    public static final String DIRECTORY_FILES_ERROR = "DIRECTORY_FILES_ERROR";
    public static final String APEXLANG_ZIP_IMPORT_OUT_OF_MEMORY_ERROR = "APEXLANG_ZIP_IMPORT_OUT_OF_MEMORY_ERROR";
    public static final String EXPCOMMENTS_DEPRECATED_WARNING = "EXPCOMMENTS_DEPRECATED_WARNING";
    public static final String WORKSPACE_NAME_QUERY_WARNING = "WORKSPACE_NAME_QUERY_WARNING";
    public static final String COMPILE_LINE_ERROR = "COMPILE_LINE_ERROR";
    public static final String READABLE_JSON_NOT_SUPPORTED = "READABLE_JSON_NOT_SUPPORTED";
    public static final String UNSUPPORTED_VALUE_TYPE = "UNSUPPORTED_VALUE_TYPE";
    public static final String PROPERTY_SOURCE_INPUT = "PROPERTY_SOURCE_INPUT";
    public static final String FAILED_REQUEST = "FAILED_REQUEST";
    public static final String EXPORT_WORKSPACE = "EXPORT_WORKSPACE";
    public static final String ApexDropAction_13 = "ApexDropAction.13";
    public static final String ApexDropAction_12 = "ApexDropAction.12";
    public static final String NO_PLSQL = "NO_PLSQL";
    public static final String APPLICATION_ID_SOURCE_DEPLOYMENT_FILE = "APPLICATION_ID_SOURCE_DEPLOYMENT_FILE";
    public static final String APEXLANG_DEFAULT_MMD_VERSION_WARNING = "APEXLANG_DEFAULT_MMD_VERSION_WARNING";
    public static final String ApexDropAction_16 = "ApexDropAction.16";
    /**
     * The value keeps its mixed case and dot, "SQLclVersion.VERSION", because bundle keys are case
     * sensitive and must match character for character.
     */
    public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
    public static final String FILES_NOT_FOUND = "FILES_NOT_FOUND";
    public static final String EXT_DESC = "EXT_DESC";
    public static final String EXPORT_FILE_EMPTY = "EXPORT_FILE_EMPTY";
    public static final String APEXLANG_IMPORT_NOT_SUPPORTED = "APEXLANG_IMPORT_NOT_SUPPORTED";
    public static final String VALIDATION_SUCCESSFUL = "VALIDATION_SUCCESSFUL";
    public static final String PROPERTY_LOG_MESSAGE = "PROPERTY_LOG_MESSAGE";
    /**
     * The numbered PublishQueryToApexApplication keys are not declared in numeric order; order has
     * no effect on lookup, since each constant is resolved on its own by its string value.
     */
    public static final String PublishQueryToApexApplication_27 = "PublishQueryToApexApplication.27";
    public static final String PublishQueryToApexApplication_26 = "PublishQueryToApexApplication.26";
    public static final String INPUT_TYPE_ERROR = "INPUT_TYPE_ERROR";
    public static final String PublishQueryToApexApplication_28 = "PublishQueryToApexApplication.28";
    public static final String READABLE_JSON_DEPRECATED_WARNING = "READABLE_JSON_DEPRECATED_WARNING";
    public static final String APEXLANG_GENERATE_NO_CONNECTION_MMD_WARNING = "APEXLANG_GENERATE_NO_CONNECTION_MMD_WARNING";
    public static final String HELP_ERROR = "HELP_ERROR";
    public static final String PublishQueryToApexApplication_25 = "PublishQueryToApexApplication.25";
    public static final String PublishQueryToApexApplication_24 = "PublishQueryToApexApplication.24";
    public static final String CWD_ERROR = "CWD_ERROR";
    public static final String DEPLOYMENT_FILE_NOT_FOUND = "DEPLOYMENT_FILE_NOT_FOUND";
    public static final String FILES_OPTION_DIRECTORY_ONLY = "FILES_OPTION_DIRECTORY_ONLY";
    public static final String WORKSPACE_NOT_FOUND = "WORKSPACE_NOT_FOUND";
    public static final String MANIFEST_FILE_NOT_FOUND_ERROR = "MANIFEST_FILE_NOT_FOUND_ERROR";
    public static final String DEPLOYMENT_FILE_PARSE_ERROR = "DEPLOYMENT_FILE_PARSE_ERROR";
    public static final String APPLICATION_ID_SOURCE_ID_INPUT = "APPLICATION_ID_SOURCE_ID_INPUT";
    public static final String APEX_INFO_FILE_PARSE_ERROR = "APEX_INFO_FILE_PARSE_ERROR";
    public static final String ZIP_FILES_ERROR = "ZIP_FILES_ERROR";
    public static final String WORKSPACE_NAME_NOT_FOUND = "WORKSPACE_NAME_NOT_FOUND";
    public static final String NO_APPLICATION_ID = "NO_APPLICATION_ID";
    public static final String FILE_CREATED = "FILE_CREATED";
    public static final String WORKSPACE_LOG_MESSAGE = "WORKSPACE_LOG_MESSAGE";
    public static final String ApexImportFinalPanel_3 = "ApexImportFinalPanel.3";
    public static final String GENERATE_APP_ID_ERROR = "GENERATE_APP_ID_ERROR";
    public static final String CREATED_FILES = "CREATED_FILES";
    public static final String APEXLANG_GENERATE_APEX_VERSION_NOT_SUPPORTED_MMD_WARNING = "APEXLANG_GENERATE_APEX_VERSION_NOT_SUPPORTED_MMD_WARNING";
    public static final String INPUT_NOT_FOUND_ERROR = "INPUT_NOT_FOUND_ERROR";
    public static final String NOT_CONNECTED = "NOT_CONNECTED";
    public static final String APPLICATION_ID_LOG_MESSAGE = "APPLICATION_ID_LOG_MESSAGE";
    public static final String FILES_OUTSIDE_INPUT_PATH = "FILES_OUTSIDE_INPUT_PATH";
    public static final String DEPLOYMENT_FILE_DOES_NOT_EXIST = "DEPLOYMENT_FILE_DOES_NOT_EXIST";
    public static final String ZIP_ENTRY_OUTSIDE_TARGET_DIR = "ZIP_ENTRY_OUTSIDE_TARGET_DIR";
    public static final String GENERATE_OFFSET_ERROR = "GENERATE_OFFSET_ERROR";
    public static final String DIRECTORY_PATH_ERROR = "DIRECTORY_PATH_ERROR";
    public static final String IMPORT_SUCCESSFUL = "IMPORT_SUCCESSFUL";
    public static final String EXP_TYPE_FORMAT_NOT_SUPPORTED = "EXP_TYPE_FORMAT_NOT_SUPPORTED";
    public static final String WORKSPACE_FROM_SOURCE_INVALID = "WORKSPACE_FROM_SOURCE_INVALID";
    public static final String ApexImportFinalPanel_14 = "ApexImportFinalPanel.14";
    public static final String ApexImportFinalPanel_13 = "ApexImportFinalPanel.13";
    public static final String PLSQL_COMPLETED = "PLSQL_COMPLETED";
    public static final String COMPILE_ERROR = "COMPILE_ERROR";
    public static final String MANIFEST_FILE_ERROR = "MANIFEST_FILE_ERROR";
    public static final String APEXLANG_MMD_VERSION_NOT_SUPPORTED = "APEXLANG_MMD_VERSION_NOT_SUPPORTED";
    public static final String IMPORT_ERROR = "IMPORT_ERROR";
    public static final String DEPLOYMENT_FILE_PARSE_ERROR_IN_ZIP = "DEPLOYMENT_FILE_PARSE_ERROR_IN_ZIP";
    public static final String COMPILE_WARNING = "COMPILE_WARNING";
    public static final String COMPILE_LINE_WARNING = "COMPILE_LINE_WARNING";
    public static final String IMPORT_RESULT = "IMPORT_RESULT";
    /**
     * Name and value are spelled identically, so any change to this spelling has to be made in
     * both the constant's value and the bundle entry together.
     */
    public static final String EXPORT_APPLICTION = "EXPORT_APPLICTION";
    public static final String WORKSPACE_SOURCE_WORKSPACE_ID_INPUT = "WORKSPACE_SOURCE_WORKSPACE_ID_INPUT";

    /**
     * Set to this class's own fully qualified name, so the bundle is found under this package path
     * through the class loader given in the constructor. As a compile-time constant it is ready
     * before INSTANCE is created during class initialization.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.apex.help.ApexMessages";
    /**
     * Created once during class initialization and shared by all static methods; because the
     * constructor is private, this is the only instance, and every lookup goes through the same
     * MessagesBase state.
     */
    private static final ApexMessages INSTANCE = new ApexMessages();

    /**
     * Private so that callers use only the static methods and cannot create more instances bound
     * to the same bundle.
     */
    private ApexMessages() {
        // Passes the bundle base name and this class's own class loader to MessagesBase, so the
        // bundle is resolved through the loader that loaded ApexMessages rather than through some
        // other loader.
        super(BUNDLE_NAME, ApexMessages.class.getClassLoader());
    }
    
    /**
     * Returns the bundle held by the shared instance, for callers that need to list or read keys
     * directly instead of going through getString or format.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Resolves one key through the shared instance; callers are expected to pass one of the
     * constants above so the key matches the bundle entry exactly.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
    
    /**
     * Short alias that adds no behaviour of its own and gives the same result as getString for the
     * same key.
     */
    public static String get(String key) {
        return getString(key);
    }
    
    /**
     * Varargs let callers pass any number of values; a call with no values passes an empty array,
     * so the message is still resolved and formatted with nothing to insert.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
    
    /**
     * Return the Integer value stored under the given key.
     */
    public static Integer getInteger(String key) {
        // The return type is the boxed Integer, so a caller that unboxes it straight into an int
        // would fail with an exception whenever the superclass returns null for the key.
        return INSTANCE.getIntegerImpl(key);
    }

}
