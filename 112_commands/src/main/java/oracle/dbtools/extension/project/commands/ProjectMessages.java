/*
 * Gives the project commands one static access point to their localized texts, images, icons and
 * integers, all read from a single resource bundle through one shared MessagesBase instance. The
 * public constants are the keys callers pass in. Each static method forwards to the matching Impl
 * method of that instance, so callers never create an object of their own.
 */
package oracle.dbtools.extension.project.commands;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class ProjectMessages
    extends MessagesBase
{
    /**
     * Every key constant holds a string equal to its own name, so get(PROJECT_ERROR) and
     * get("PROJECT_ERROR") reach the same entry; SQLclVersion_VERSION is the one whose value
     * differs in spelling, using a dot where the name has an underscore.
     */
    public static final String PROJECT_ERROR = "PROJECT_ERROR";
    public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
    public static final String FILE_NOT_CREATED_EXCEPTION = "FILE_NOT_CREATED_EXCEPTION";
    public static final String PROJECT_EXPORT = "PROJECT_EXPORT";
    public static final String PROCESSING_ERROR = "PROCESSING_ERROR";
    public static final String PROJECT_NOT_IDENTIFIED = "PROJECT_NOT_IDENTIFIED";
    public static final String RESTORED_CONNECTION = "RESTORED_CONNECTION";
    public static final String JSON_KEY_DOES_NOT_EXIST_EXCEPTION = "JSON_KEY_DOES_NOT_EXIST_EXCEPTION";
    public static final String CONFIG_NOT_FOUND = "CONFIG_NOT_FOUND";
    public static final String STORED_CONNECTION = "STORED_CONNECTION";
    public static final String CANNOT_LIST_FILES_EXCEPTION = "CANNOT_LIST_FILES_EXCEPTION";
    public static final String PRINTING_SETTINGS_AS_TABLE_FAILED = "PRINTING_SETTINGS_AS_TABLE_FAILED";
    public static final String PROJECT_INIT = "PROJECT_INIT";
    public static final String FILE_ALREADY_EXISTS_EXCEPTION = "FILE_ALREADY_EXISTS_EXCEPTION";
    public static final String PROJECT_CMD_NAME = "PROJECT_CMD_NAME";
    public static final String NO_CONNECTION = "NO_CONNECTION";
    public static final String CONFIG_SETTING_DELETED = "CONFIG_SETTING_DELETED";
    public static final String PROJECT_ALREADY_EXIST_EXCEPTION = "PROJECT_ALREADY_EXIST_EXCEPTION";
    public static final String CONFIG_SETTING_UPDATED = "CONFIG_SETTING_UPDATED";
    public static final String NOT_DIRECTORY_EXCEPTION = "NOT_DIRECTORY_EXCEPTION";
    public static final String PROJECT_SUCCESS = "PROJECT_SUCCESS";
    public static final String PROJECT_CREATED = "PROJECT_CREATED";
    public static final String NO_USER_SETTINGS = "NO_USER_SETTINGS";
    public static final String CONNECT_USING_GIVEN_CONNECTION = "CONNECT_USING_GIVEN_CONNECTION";
    public static final String PROJECT_CONNECT_ERROR = "PROJECT_CONNECT_ERROR";
    public static final String WORKING = "WORKING";
    public static final String NOT_A_PROJECT_DIR_EXCEPTION = "NOT_A_PROJECT_DIR_EXCEPTION";
    public static final String CURRENT_CONNECTION = "CURRENT_CONNECTION";
    public static final String PROJECT_CMD_DESC = "PROJECT_CMD_DESC";
    public static final String PROJECT_PATH_BAD = "PROJECT_PATH_BAD";
    public static final String UNABLE_TO_CREATE_PROJECT_EXCEPTION = "UNABLE_TO_CREATE_PROJECT_EXCEPTION";
    public static final String PROJECT_INIT_GIT = "PROJECT_INIT_GIT";
    public static final String NESTED_PROJECT_EXCEPTION = "NESTED_PROJECT_EXCEPTION";
    public static final String NOT_PROJECT_ERR = "NOT_PROJECT_ERR";
    public static final String ROLLBACK_INIT = "ROLLBACK_INIT";
    public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";
    public static final String ROLLBACK_INIT_ERROR = "ROLLBACK_INIT_ERROR";
    public static final String STORED_CONNECTION_FAILED = "STORED_CONNECTION_FAILED";
    public static final String NO_ROOT_FOR_CONFIG = "NO_ROOT_FOR_CONFIG";
    public static final String PROJECT_EXPORT_FAILED = "PROJECT_EXPORT_FAILED";
    public static final String PROJECT_VERSION = "PROJECT_VERSION";
    public static final String INVALID_CONFIG_VALUE = "INVALID_CONFIG_VALUE";
    public static final String PROJECT_INIT_FAILED = "PROJECT_INIT_FAILED";
    public static final String WRONG_TYPE_CALLING_EXCEPTION_GET_SETTING = "WRONG_TYPE_CALLING_EXCEPTION_GET_SETTING";
    public static final String PROJECT_NAME_MISMATCH_EXCEPTION = "PROJECT_NAME_MISMATCH_EXCEPTION";
    public static final String CONTEXT_DOESNT_EXIST = "CONTEXT_DOESNT_EXIST";
    public static final String CONNECT_USING_GIVEN_CONNECTION_FAILED = "CONNECT_USING_GIVEN_CONNECTION_FAILED";
    /**
     * Matches the base name handed to MessagesBase in the constructor, which is this class's own
     * fully qualified name, so the bundle sits beside the class in the same package.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.project.commands.ProjectMessages";
    /**
     * Built eagerly during class initialization, so it exists before any static accessor can run,
     * and every caller shares it.
     */
    private static final ProjectMessages INSTANCE = new ProjectMessages();
    
    /**
     * Private, so INSTANCE stays the only object; the class loader passed along is the one that
     * loaded this class, and the bundle is looked up through it.
     */
    private ProjectMessages() {
        super("oracle.dbtools.extension.project.commands.ProjectMessages", ProjectMessages.class.getClassLoader());
    }
    
    /**
     * Exposes the whole underlying ResourceBundle for callers that need more than single-key
     * lookups.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }
    
    public static String getString(final String key) {
        return INSTANCE.getStringImpl(key);
    }
    
    /**
     * Alias for getString; both end in getStringImpl on the shared instance.
     */
    public static String get(final String key) {
        return getString(key);
    }
    
    /**
     * The Image, Icon and Integer lookups follow the same pattern, each returning whatever the
     * matching Impl method resolves for the key.
     */
    public static Image getImage(final String key) {
        return INSTANCE.getImageImpl(key);
    }
    
    /**
     * Passes the key and the argument array to formatImpl, which fills in the looked-up pattern;
     * DeployCommand, for example, calls format(PROCESSING_ERROR, message) to report a failure with
     * its localized text.
     */
    public static String format(final String key, final Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
    
    public static Icon getIcon(final String key) {
        return INSTANCE.getIconImpl(key);
    }
    
    public static Integer getInteger(final String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
