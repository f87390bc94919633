/*
 * Static access to the installer's user-facing messages: progress text for downloads, installs and
 * removals, table headings, and exception text such as the missing dependencies.txt message. Each
 * public String constant is a key, and callers pass one to the static methods, which forward it to
 * the single instance built when the class loads. That instance reads the bundle named by
 * BUNDLE_NAME through this class's class loader, so callers never construct it and need no setup
 * call first.
 */
package oracle.dbtools.sdks.installer.help;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class SDKSMessages extends MessagesBase {

    /**
     * The key itself contains a dot, "SQLclVersion.VERSION", which a Java name cannot hold, so the
     * field spells it with an underscore; the string value, not the field name, is what gets
     * looked up.
     */
    public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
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
    /**
     * ALL_DEPS_DOWNLOADED and ALL_DEPENDENCIES_DOWNLOADED are distinct keys, as are POM_DOWNLOADED
     * and DOWNLOADED_POM, so editing the text of one leaves the other unchanged.
     */
    public static final String ALL_DEPS_DOWNLOADED = "ALL_DEPS_DOWNLOADED";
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

    /**
     * Private, so INSTANCE is the only object and every lookup shares the bundle it loaded.
     */
    private SDKSMessages() {
        super(BUNDLE_NAME, SDKSMessages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * The text comes from getStringImpl on the shared instance, so what happens for a key absent
     * from the bundle is decided there.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Short alias that returns exactly what getString returns for the same key.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * The key and the varargs array are passed on unchanged; filling placeholders is left to
     * formatImpl.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    /**
     * Lookup is delegated to getIntegerImpl, which decides how the entry's text becomes an
     * Integer.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

    // Fields initialization
    private static final String BUNDLE_NAME = "oracle.dbtools.sdks.installer.help.SDKSMessages";
    /**
     * Must stay after BUNDLE_NAME, or stay with BUNDLE_NAME a constant, so the name is set when
     * this constructor runs during class loading.
     */
    private static final SDKSMessages INSTANCE = new SDKSMessages();
}
