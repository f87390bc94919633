package oracle.dbtools.sdks.installer;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Message resource management class for the SDK Installer.
 * 
 * This class provides access to localized messages and error messages
 * used throughout the SDK installer application. It follows the singleton
 * pattern to ensure only one instance exists and provides convenient
 * static methods for message retrieval and formatting.
 */
public class SDKSMessages extends MessagesBase {

	// --- Message keys ---
	public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
	/**
	 * Each constant must match a key in the SDKSMessages resource bundle; the constant's value is
	 * the key.
	 */
	public static final String TABLE_INSTALLED = "TABLE_INSTALLED";
	public static final String SDK_ALREADY_INSTALLED = "SDK_ALREADY_INSTALLED";
	public static final String DIR_CREATED_AT = "DIR_CREATED_AT";
	public static final String EXT_DESC = "EXT_DESC";
	public static final String NO_STABLE_VERSIONS_EXCEPTION = "NO_STABLE_VERSIONS_EXCEPTION";
	public static final String SUCCESSFUL_UNINSTALL_2 = "SUCCESSFUL_UNINSTALL_2";
	public static final String SUCCESSFUL_UNINSTALL_1 = "SUCCESSFUL_UNINSTALL_1";
	public static final String RM_SDK_INVALID = "RM_SDK_INVALID";
	public static final String FETCHING_LATEST = "FETCHING_LATEST";
	public static final String TABLE_YES = "TABLE_YES";
	public static final String DOWNLOADING_DEP_SPEC = "DOWNLOADING_DEP_SPEC";
	public static final String DEPENDENCIES_TXT_NOT_FOUND_EXCEPTION = "DEPENDENCIES_TXT_NOT_FOUND_EXCEPTION";
	public static final String SDK_NOT_FOUND = "SDK_NOT_FOUND";
	public static final String HELP_ERROR = "HELP_ERROR";
	public static final String ERROR_READING_DEPENDENCIES_EXCEPTION = "ERROR_READING_DEPENDENCIES_EXCEPTION";
	public static final String FAILED_PARSING_POM_EXCEPTION = "FAILED_PARSING_POM_EXCEPTION";
	public static final String INVALID_SDK = "INVALID_SDK";
	public static final String POM_DOWNLOADED = "POM_DOWNLOADED";
	public static final String CON_TIMEOUT_EXCEPTION = "CON_TIMEOUT_EXCEPTION";
	public static final String TABLE_SDK = "TABLE_SDK";
	public static final String DOWNLOADING_SDK_AND_DEPS = "DOWNLOADING_SDK_AND_DEPS";
	public static final String UPDATE_PROMPT = "UPDATE_PROMPT";
	public static final String FAILED_DOWNLOAD_POM_EXCEPTION = "FAILED_DOWNLOAD_POM_EXCEPTION";
	public static final String INVALID_SDK_OR_NOT_INSTALLED = "INVALID_SDK_OR_NOT_INSTALLED";
	public static final String DIRECTORY_NOT_CREATED_EXCEPTION = "DIRECTORY_NOT_CREATED_EXCEPTION";
	public static final String TABLE_NO = "TABLE_NO";
	public static final String TABLE_VERSION = "TABLE_VERSION";
	public static final String SDK_REMOVED = "SDK_REMOVED";
	public static final String AT_MESSAGE = "AT_MESSAGE";
	public static final String DIRECTORY_CREATED = "DIRECTORY_CREATED";
	public static final String USING_EXISTING_DIR = "USING_EXISTING_DIR";
	public static final String ALL_DEPS_DOWNLOADED = "ALL_DEPS_DOWNLOADED";
	/**
	 * Two separate keys with similar names; both may be referenced, so neither should be dropped
	 * without checking callers.
	 */
	public static final String ALL_DEPENDENCIES_DOWNLOADED = "ALL_DEPENDENCIES_DOWNLOADED";
	public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";
	public static final String REMOVING_DIR = "REMOVING_DIR";
	public static final String TABLE_DOCS = "TABLE_DOCS";
	public static final String DOWNLOAD_MESSAGE_3 = "DOWNLOAD_MESSAGE_3";
	public static final String DOWNLOADED_POM = "DOWNLOADED_POM";
	public static final String DOWNLOADING_POM = "DOWNLOADING_POM";
	public static final String DOWNLOAD_MESSAGE_2 = "DOWNLOAD_MESSAGE_2";
	public static final String DOWNLOAD_MESSAGE_1 = "DOWNLOAD_MESSAGE_1";
	public static final String VERSION_NOT_SPEC = "VERSION_NOT_SPEC";
	public static final String DEP_DOWNLOADED = "DEP_DOWNLOADED";
	public static final String SDK_INSTALLED_SUCCESSFULLY = "SDK_INSTALLED_SUCCESSFULLY";
	public static final String COLON = "COLON";
	public static final String DOWNLOADING_DEPS = "DOWNLOADING_DEPS";
	public static final String SDK_REMOVAL_EXCEPTION = "SDK_REMOVAL_EXCEPTION";
	public static final String INSTALL_SUCCESSFUL_2 = "INSTALL_SUCCESSFUL_2";
	public static final String SDK_FOUND = "SDK_FOUND";
	public static final String FAILED_REQUEST = "FAILED_REQUEST";
	public static final String SDK_DOWNLOADED = "SDK_DOWNLOADED";
	public static final String INSTALL_SUCCESSFUL = "INSTALL_SUCCESSFUL";
	public static final String FAILED_FETCHING_VERSIONS_EXCEPTION = "FAILED_FETCHING_VERSIONS_EXCEPTION";
	public static final String DEPENDENCIES_MESSAGE = "DEPENDENCIES_MESSAGE";
	public static final String EXISTING_DIR_FOUND = "EXISTING_DIR_FOUND";
	
	// --- Singleton Instance Management ---
	private static final String BUNDLE_NAME = "oracle.dbtools.sdks.installer.SDKSMessages";
	/**
	 * Created eagerly when the class loads, so the bundle is found once and shared by every static
	 * call.
	 */
	private static final SDKSMessages INSTANCE = new SDKSMessages();

	/**
     * Private constructor for singleton pattern.
     * 
     * Initializes the message bundle with the specified resource bundle name
     * and class loader.
     */
    private SDKSMessages() {
        // Uses this class's own loader so the bundle resolves inside this module.
        super(BUNDLE_NAME, SDKSMessages.class.getClassLoader());
    }

    /**
     * Gets the resource bundle containing all messages.
     * 
     * @return ResourceBundle instance
     */
    public static ResourceBundle getBundle() {
        // Hands back the shared bundle directly; every caller gets the same instance.
        return INSTANCE.getResourceBundle();
    }

    /**
     * Gets a message string by key.
     * 
     * @param key The message key
     * @return The message string
     */
    public static String getString(final String key) {
        // Every lookup goes through the single shared instance, so all callers see the same
        // bundle.
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Convenience method to get a message string.
     * 
     * @param key The message key
     * @return The message string
     */
    public static String get(final String key) {
        // Alias for getString, kept so both names give the same result.
        return getString(key);
    }

    /**
     * Formats a message with the given arguments.
     * 
     * @param key The message key
     * @param arguments The arguments to insert into the message
     * @return The formatted message string
     */
    public static String format(final String key, final Object... arguments) {
        // Arguments are placed into the pattern stored under the key; fewer arguments than
        // placeholders leave gaps in the text.
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Gets an integer value associated with a message key.
     * 
     * @param key The message key
     * @return The integer value
     */
    public static Integer getInteger(final String key) {
        // Reads an integer value stored under the key in the same bundle.
        return INSTANCE.getIntegerImpl(key);
    }
}
