/*
 * Holds the message keys used by the connection store commands and gives static access to their
 * localized text. Each key constant's value is its own name, and that string is what gets looked
 * up in the bundle named by BUNDLE_NAME. Every static accessor delegates to one private instance,
 * constructed with that bundle name and this class's class loader, so callers never create their
 * own.
 */
package oracle.dbtools.plusplus.connections.db;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class ConnectionStoreResources extends MessagesBase{
	/**
	 * Keys are plain strings resolved at run time, so a typo in a value, or a bundle entry renamed
	 * without its constant, is not caught at compile time.
	 */
	public static final String IMPORT_SUCCESS = "IMPORT_SUCCESS";
	public static final String IMPORT_FAILURE = "IMPORT_FAILURE";
	public static final String IMPORT_MANIFEST_PARSE_WARNING = "IMPORT_MANIFEST_PARSE_WARNING";
	public static final String FAILURE_UNSUPPORTED_TYPE = "FAILURE_UNSUPPORTED_TYPE";
	public static final String OCI_FOLDER_NOT_SUPPORTED = "OCI_FOLDER_NOT_SUPPORTED";
	public static final String ERROR_SAVING_CONNECTION = "ERROR_SAVING_CONNECTION";
	public static final String EXPORT_NO_SELECTION = "EXPORT_NO_SELECTION";
	public static final String FAILURE_UNSUPPORTED_ORACLE_TYPE = "FAILURE_UNSUPPORTED_ORACLE_TYPE";
	public static final String OCI_INVALID_OPTIONS_COMBINATION = "OCI_INVALID_OPTIONS_COMBINATION";
	public static final String CONNECTION_CLONNED_SUCCESSFULLY = "CONNECTION_CLONNED_SUCCESSFULLY";
	public static final String ERROR_PROCESSING_CONNECTION_SHOW = "ERROR_PROCESSING_CONNECTION_SHOW";
	public static final String ERROR_CANNOT_FIND_CONNECTION = "ERROR_CANNOT_FIND_CONNECTION";
	public static final String FOLDER_MOVED = "FOLDER_MOVED";
	public static final String ERROR_INVALID_CONNSPEC = "ERROR_INVALID_CONNSPEC";
	public static final String FAILURE_FILE_NOT_FOUND = "FAILURE_FILE_NOT_FOUND";
	public static final String IMPORT_ARCHIVE_LOAD_WARNING = "IMPORT_ARCHIVE_LOAD_WARNING";
	public static final String IMPORT_FOLDER_RESTORE_WARNING = "IMPORT_FOLDER_RESTORE_WARNING";
	public static final String IMPORT_LIST_ENTRY = "IMPORT_LIST_ENTRY";
	public static final String FAILURE_INVALID_KEY = "FAILURE_INVALID_KEY";
	public static final String ERROR_UNKNOWN_CONNECTION = "ERROR_UNKNOWN_CONNECTION";
	public static final String MISSING_HELP = "MISSING_HELP";
	public static final String ORA_PKI_DESCRIPTION = "ORA_PKI_DESCRIPTION";
	public static final String IMPORT_LIST_KEY_REQUIRED = "IMPORT_LIST_KEY_REQUIRED";
	public static final String IMPORT_LIST_NO_CONNECTIONS = "IMPORT_LIST_NO_CONNECTIONS";
	public static final String IMPORT_LIST_HEADER = "IMPORT_LIST_HEADER";
	public static final String IMPORT_STRIP_PASSWORD_WARNING = "IMPORT_STRIP_PASSWORD_WARNING";
	public static final String FAILURE_MISSING_FILE = "FAILURE_MISSING_FILE";
	public static final String FAILURE_DUPLICATION_CONNECTION = "FAILURE_DUPLICATION_CONNECTION";
	public static final String CONNECTION_MOVED = "CONNECTION_MOVED";
	public static final String CONNECTION_DELETED_SUCCESSFULLY = "CONNECTION_DELETED_SUCCESSFULLY";
	public static final String EXPORT_FOLDER_EMPTY = "EXPORT_FOLDER_EMPTY";
	public static final String IMPORT_RESULT_MESSAGE = "IMPORT_RESULT_MESSAGE";
	public static final String EXPORT_KEY_NOT_FOUND = "EXPORT_KEY_NOT_FOUND";
	public static final String EXPORT_MUTUALLY_EXCLUSIVE_OPTIONS = "EXPORT_MUTUALLY_EXCLUSIVE_OPTIONS";
	public static final String ERROR_EXISTING_CONNECTION = "ERROR_EXISTING_CONNECTION";
	public static final String UNSUPPORTED_IMPORT_LOCATION = "UNSUPPORTED_IMPORT_LOCATION";
	public static final String ERROR_UNSUPPORTED_TYPE = "ERROR_UNSUPPORTED_TYPE";
	public static final String FAILURE_UNSUPPORTED_CONNECTION = "FAILURE_UNSUPPORTED_CONNECTION";
	public static final String IMPORT_ARCHIVE_FAILED = "IMPORT_ARCHIVE_FAILED";
	public static final String IMPORT_ARCHIVE_KEY_REQUIRED = "IMPORT_ARCHIVE_KEY_REQUIRED";
	public static final String PASSWORDS_STRIPPED = "PASSWORDS_STRIPPED";
	public static final String FOLDER_RENAMED_SUCCESSFULLY = "FOLDER_RENAMED_SUCCESSFULLY";
	public static final String INVALID_OPTIONS_COMBINATION = "INVALID_OPTIONS_COMBINATION";
	public static final String ERROR_IMPROPER_COMFIGURATION = "ERROR_IMPROPER_COMFIGURATION";
	public static final String TEST_BANNER_DISPLAY = "TEST_BANNER_DISPLAY";
	public static final String CONNECTION_RENAMED_SUCCESSFULLY = "CONNECTION_RENAMED_SUCCESSFULLY";
	public static final String OCI_LIST_NOT_SUPPORTED = "OCI_LIST_NOT_SUPPORTED";
	public static final String FAILURE_LOADING_FILE = "FAILURE_LOADING_FILE";
	public static final String ERROR_CONFLICTING_SERVICE_AND_SID = "ERROR_CONFLICTING_SERVICE_AND_SID";
	public static final String EXPORT_FOLDER_NOT_FOUND = "EXPORT_FOLDER_NOT_FOUND";
	public static final String IMPORT_FOLDER_CREATED = "IMPORT_FOLDER_CREATED";
	public static final String FOLDER_ADDED_SUCCESSFULLY = "FOLDER_ADDED_SUCCESSFULLY";
	public static final String EXPORT_KEY_REQUIRED = "EXPORT_KEY_REQUIRED";
	public static final String EXPORT_NO_CONNECTIONS_STORED = "EXPORT_NO_CONNECTIONS_STORED";
	public static final String ERROR_LOADING_CONNECTION = "ERROR_LOADING_CONNECTION";
	public static final String IMPORT_KEY_IGNORED_STRIP = "IMPORT_KEY_IGNORED_STRIP";
	public static final String EXPORT_DESTINATION_REQUIRED = "EXPORT_DESTINATION_REQUIRED";
	public static final String TEST_SUCCESS = "TEST_SUCCESS";
	public static final String TEST_FAILURE = "TEST_FAILURE";
	public static final String ERROR_INVALID_NAME = "ERROR_INVALID_NAME";
	public static final String IMPORT_CONNECTIONS_COUNT = "IMPORT_CONNECTIONS_COUNT";
	public static final String ERROR_NO_CURRENT_CONNECTION = "ERROR_NO_CURRENT_CONNECTION";
	public static final String IMPORT_ARCHIVE_INVALID_DEF = "IMPORT_ARCHIVE_INVALID_DEF";
	public static final String ERROR_DUPLICATE_DBTOOLS_NAME = "ERROR_DUPLICATE_DBTOOLS_NAME";
	public static final String FOLDER_DELETED_SUCCESSFULLY = "FOLDER_DELETED_SUCCESSFULLY";
	public static final String IMPORT_MOVE_FAILED = "IMPORT_MOVE_FAILED";
	public static final String IMPORT_PROMPT_ENCRYPTION_KEY = "IMPORT_PROMPT_ENCRYPTION_KEY";
	public static final String ERROR_MISSING_SERVICE_OR_SID = "ERROR_MISSING_SERVICE_OR_SID";
	
    /**
     * The base name equals this class's own fully qualified name, so the bundle and the class
     * share a package path.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.plusplus.connections.db.ConnectionStoreResources"; //$NON-NLS-1$

    /**
     * Created eagerly during class initialization, so it exists before any static accessor runs;
     * the private constructor keeps it the only instance.
     */
    private static final ConnectionStoreResources INSTANCE = new ConnectionStoreResources();
    
    private ConnectionStoreResources() {
        // Passes this class's class loader so the bundle is resolved through the same loader that
        // loaded this class.
        super(BUNDLE_NAME, ConnectionStoreResources.class.getClassLoader());
    }

    /*
     * Returns the resource bundle for this class.
     * 
     * @return The resource bundle.
     */
    public static ResourceBundle getBundle() {
        // Delegates to the inherited getResourceBundle of the single instance.
        return INSTANCE.getResourceBundle();
    }

    /*
     * Returns the resource string matching the provided key.
     * 
     * @param key The key to fetch a value for.
     * 
     * @return The resource string for the provided key.
     */
    public static String getString(String key) {
        // Resolution of the key is left entirely to the inherited getStringImpl of the single
        // instance.
        return INSTANCE.getStringImpl(key);
    }
    
	public static String get(String key) {
		// Returns exactly what getString returns for the same key.
		String v = getString(key);
		return v;
	}
    
    public static String format(String key, Object ... arguments) {
        // Passes the key and the argument array unchanged to the inherited formatImpl; for
        // example, format(IMPORT_CONNECTIONS_COUNT, 3) hands over the key with a one-element array
        // holding 3.
        return INSTANCE.formatImpl(key, arguments);
    }
    
    public static Integer getInteger(String key) {
    	// Reads the entry for the key as an Integer through the inherited getIntegerImpl of the
    	// single instance.
    	return INSTANCE.getIntegerImpl(key);
    }
}
