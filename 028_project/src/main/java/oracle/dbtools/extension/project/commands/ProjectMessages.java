/*
 * Gives the project commands a single place to look up localized text. Each public constant is a
 * key into one resource bundle, and the key string matches the constant's name in every case but
 * SQLclVersion_VERSION. One eagerly built instance holds the bundle, and the static methods pass
 * each key to the lookup, formatting or integer parsing that MessagesBase implements. Callers
 * never create the class; they only use the static methods.
 */
package oracle.dbtools.extension.project.commands;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class ProjectMessages extends MessagesBase {

    /**
     * Each constant holds the key string and not the text. Renaming a constant's value without
     * changing the matching key in the bundle breaks lookups for every caller that uses it.
     */
    public static final String PROJECT_ERROR = "PROJECT_ERROR";
    /**
     * Unlike its neighbours, this value uses a dot and mixed case ("SQLclVersion.VERSION"), so the
     * bundle entry has to use that exact spelling and not the constant's name.
     */
    public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
    public static final String PROJECTCONNECTION_AUTOCONNECT_CONNECTIONNAME = "PROJECTCONNECTION_AUTOCONNECT_CONNECTIONNAME";
    public static final String PROJECT_NOT_IDENTIFIED = "PROJECT_NOT_IDENTIFIED";
    public static final String RESTORED_CONNECTION = "RESTORED_CONNECTION";
    public static final String PROJECTCONNECTION_AUTOCONNECT_NOCONNECTIONNAME = "PROJECTCONNECTION_AUTOCONNECT_NOCONNECTIONNAME";
    public static final String PROJECTCONNECTION_CONNECTION_ERROR = "PROJECTCONNECTION_CONNECTION_ERROR";
    public static final String JSON_KEY_DOES_NOT_EXIST_EXCEPTION = "JSON_KEY_DOES_NOT_EXIST_EXCEPTION";
    public static final String CONFIG_NOT_FOUND = "CONFIG_NOT_FOUND";
    public static final String DETECTION_FAILED = "DETECTION_FAILED";
    public static final String PROJECT_CMD_NAME = "PROJECT_CMD_NAME";
    public static final String CONFIG_SETTING_DELETED = "CONFIG_SETTING_DELETED";
    public static final String PROJECT_ALREADY_EXIST_EXCEPTION = "PROJECT_ALREADY_EXIST_EXCEPTION";
    public static final String CONFIG_SETTING_UPDATED = "CONFIG_SETTING_UPDATED";
    public static final String PROJECT_CONNECT_ERROR = "PROJECT_CONNECT_ERROR";
    public static final String WORKING = "WORKING";
    public static final String CURRENT_CONNECTION = "CURRENT_CONNECTION";
    public static final String UNABLE_TO_CREATE_PROJECT_EXCEPTION = "UNABLE_TO_CREATE_PROJECT_EXCEPTION";
    public static final String PROJECT_INIT_GIT = "PROJECT_INIT_GIT";
    public static final String NESTED_PROJECT_EXCEPTION = "NESTED_PROJECT_EXCEPTION";
    public static final String STORED_CONNECTION_FAILED = "STORED_CONNECTION_FAILED";
    public static final String ROLLBACK_INIT_ERROR = "ROLLBACK_INIT_ERROR";
    public static final String PROJECTCONNECTION_NOAUTOCONNECT_CONNECTIONNAME_SWITCH = "PROJECTCONNECTION_NOAUTOCONNECT_CONNECTIONNAME_SWITCH";
    public static final String INVALID_CONFIG_VALUE = "INVALID_CONFIG_VALUE";
    public static final String PROJECT_INIT_FAILED = "PROJECT_INIT_FAILED";
    public static final String CONNECT_USING_GIVEN_CONNECTION_FAILED = "CONNECT_USING_GIVEN_CONNECTION_FAILED";
    public static final String FILE_NOT_CREATED_EXCEPTION = "FILE_NOT_CREATED_EXCEPTION";
    public static final String PROJECT_EXPORT = "PROJECT_EXPORT";
    public static final String PROCESSING_ERROR = "PROCESSING_ERROR";
    public static final String STORED_CONNECTION = "STORED_CONNECTION";
    public static final String CANNOT_LIST_FILES_EXCEPTION = "CANNOT_LIST_FILES_EXCEPTION";
    public static final String PRINTING_SETTINGS_AS_TABLE_FAILED = "PRINTING_SETTINGS_AS_TABLE_FAILED";
    public static final String PROJECT_INIT = "PROJECT_INIT";
    public static final String FILE_ALREADY_EXISTS_EXCEPTION = "FILE_ALREADY_EXISTS_EXCEPTION";
    public static final String VERSIONS_EXCEPTION = "VERSIONS_EXCEPTION";
    public static final String PROJECTCONNECTION_NOAUTOCONNECT_CONNECTIONNAME = "PROJECTCONNECTION_NOAUTOCONNECT_CONNECTIONNAME";
    public static final String NO_CONNECTION = "NO_CONNECTION";
    public static final String NOT_DIRECTORY_EXCEPTION = "NOT_DIRECTORY_EXCEPTION";
    public static final String PROJECTCONNECTION_CURRENT_CONNECTION = "PROJECTCONNECTION_CURRENT_CONNECTION";
    public static final String PROJECT_SUCCESS = "PROJECT_SUCCESS";
    public static final String PROJECT_CREATED = "PROJECT_CREATED";
    public static final String NO_USER_SETTINGS = "NO_USER_SETTINGS";
    public static final String CONNECT_USING_GIVEN_CONNECTION = "CONNECT_USING_GIVEN_CONNECTION";
    public static final String NOT_A_PROJECT_DIR_EXCEPTION = "NOT_A_PROJECT_DIR_EXCEPTION";
    public static final String PROJECT_PATH_BAD = "PROJECT_PATH_BAD";
    public static final String PROJECT_CMD_DESC = "PROJECT_CMD_DESC";
    public static final String PROJECTCONNECTION_AUTOCONNECT_CONNECTIONNAME_SWITCH = "PROJECTCONNECTION_AUTOCONNECT_CONNECTIONNAME_SWITCH";
    public static final String NOT_PROJECT_ERR = "NOT_PROJECT_ERR";
    public static final String ROLLBACK_INIT = "ROLLBACK_INIT";
    public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";
    public static final String NO_ROOT_FOR_CONFIG = "NO_ROOT_FOR_CONFIG";
    public static final String PROJECT_EXPORT_FAILED = "PROJECT_EXPORT_FAILED";
    public static final String PROJECT_VERSION = "PROJECT_VERSION";
    public static final String PROJECTCONNECTION_NOAUTOCONNECT_NOCONNECTIONNAME = "PROJECTCONNECTION_NOAUTOCONNECT_NOCONNECTIONNAME";
    public static final String WRONG_TYPE_CALLING_EXCEPTION_GET_SETTING = "WRONG_TYPE_CALLING_EXCEPTION_GET_SETTING";
    public static final String PROJECT_NAME_MISMATCH_EXCEPTION = "PROJECT_NAME_MISMATCH_EXCEPTION";
    public static final String CONTEXT_DOESNT_EXIST = "CONTEXT_DOESNT_EXIST";
    
	/**
	 * The base name is the class's own fully qualified name, so the bundle sits in the same
	 * package as this class. Because the field is a compile-time constant, it is inlined into the
	 * constructor call. That keeps it valid even while INSTANCE is being built during static
	 * initialization.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.extension.project.commands.ProjectMessages"; //$NON-NLS-1$
	/**
	 * Built once, when the class is initialized, so the first call to any static method creates
	 * the instance and loads its bundle. Each later call reuses it.
	 */
	private static final ProjectMessages INSTANCE = new ProjectMessages();

    /**
     * A private constructor keeps INSTANCE as the only object of this class.
     */
    private ProjectMessages() {
        // This class's own loader is passed in, so the bundle is resolved by the loader that
        // defined this module's classes rather than by a caller's or the thread's loader.
        super(BUNDLE_NAME, ProjectMessages.class.getClassLoader());
    }

    /**
     * Returns the bundle that the single instance holds. Callers that need to iterate keys or use
     * the bundle directly can get it here instead of going through getString.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

	/**
	 * Delegates the key to MessagesBase.getStringImpl. What comes back for a key missing from the
	 * bundle is decided there, not here.
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Convenience method to avoid the verbosity of getString
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * The arguments fill the placeholders in the text stored under the key; with no arguments the
	 * varargs array is simply empty. For example, format(CONFIG_SETTING_UPDATED, name, value)
	 * hands both values to formatImpl.
	 */
	public static String format(String key, Object... arguments) {
		return INSTANCE.formatImpl(key, arguments);
	}

	/**
	 * The value is read under the given key and converted by getIntegerImpl. The return type is
	 * the boxed Integer, not int.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
	
}
