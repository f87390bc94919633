/*
 * Maps the message-key constants below to entries of the OPMMessages resource bundle and gives
 * static access to their text. A single instance, built when the class initializes, binds the
 * bundle's base name to this class's loader. Every static method delegates to the matching
 * MessagesBase method on that instance, so lookups need no object of their own. get is a plain
 * alias of getString.
 */
package oracle.dbtools.extension.opm.command;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * OPM Messages - Simple internationalization support for OPM commands
 * 
 * This class provides centralized message management for the OPM extension.
 * All user-facing messages, error messages, and command descriptions are
 * externalized to the OPMMessages.properties file for easy localization.
 * 
 * Usage:
 * String message = OPMMessages.get(OPMMessages.OPM_LIST_NO_PACKAGES_INSTALLED);
 * String formatted = OPMMessages.format(OPMMessages.OPM_LIST_COUNT, 3);
 */
public class OPMMessages extends MessagesBase {

    // OPM extension keys
    public static final String OPM_EXT_NAME = "OPM_EXT_NAME";
    /**
     * OPMExtension and OPMCommand look up the extension entries by literal strings rather than
     * these constants, so the key text must stay identical in both places.
     */
    public static final String OPM_EXT_VER = "OPM_EXT_VER";
    public static final String OPM_EXT_DESC = "OPM_EXT_DESC";

    // OPM search command keys
    public static final String OPM_SEARCH_NO_MATCHES_FOUND = "OPM_SEARCH_NO_MATCHES_FOUND";
    /**
     * Each constant's value equals its own name, which is the key looked up in the properties
     * file, so changing a value without the matching bundle entry leaves the lookup without an
     * entry.
     */
    public static final String OPM_SEARCH_TABLE_NAME = "OPM_SEARCH_TABLE_NAME";
    public static final String OPM_SEARCH_TABLE_VERSION = "OPM_SEARCH_TABLE_VERSION";
    public static final String OPM_SEARCH_FAILED_EXCEPTION = "OPM_SEARCH_FAILED_EXCEPTION";
    public static final String OPM_SEARCH_TABLE_ID = "OPM_SEARCH_TABLE_ID";
    public static final String OPM_INSTALL_REQUIRES_ADMIN = "OPM_INSTALL_REQUIRES_ADMIN";
    public static final String OPM_INSTALL_ACTION_RECORDED = "OPM_INSTALL_ACTION_RECORDED";
    public static final String OPM_INSTALL_ALREADY_INSTALLED = "OPM_INSTALL_ALREADY_INSTALLED";
    public static final String OPM_INSTALL_BUNDLE_URL = "OPM_INSTALL_BUNDLE_URL";
    public static final String OPM_INSTALL_INIT = "OPM_INSTALL_INIT";
    public static final String OPM_INSTALL_PKG_FOUND = "OPM_INSTALL_PKG_FOUND";
    public static final String OPM_INSTALL_PKG_NOT_FOUND = "OPM_INSTALL_PKG_NOT_FOUND";
    public static final String OPM_INSTALL_ARTIFACT_PATH = "OPM_INSTALL_ARTIFACT_PATH";
    public static final String OPM_INSTALL_USER_NOT_CONNECTED = "OPM_INSTALL_USER_NOT_CONNECTED";
    public static final String OPM_INSTALL_REQUESTED_NO_VERSION = "OPM_INSTALL_REQUESTED_NO_VERSION";
    public static final String OPM_INSTALL_INSTALLED_RECORDED = "OPM_INSTALL_INSTALLED_RECORDED";
    public static final String OPM_INSTALL_SUCCESS = "OPM_INSTALL_SUCCESS";
    public static final String OPM_INSTALL_PROGRESS_VALIDATE_CONNECTION = "OPM_INSTALL_PROGRESS_VALIDATE_CONNECTION";
    public static final String OPM_INSTALL_PROGRESS_LOAD_REGISTRY = "OPM_INSTALL_PROGRESS_LOAD_REGISTRY";
    public static final String OPM_INSTALL_PROGRESS_RESOLVE_PACKAGE = "OPM_INSTALL_PROGRESS_RESOLVE_PACKAGE";
    public static final String OPM_INSTALL_PROGRESS_DEPLOY_ARTIFACT = "OPM_INSTALL_PROGRESS_DEPLOY_ARTIFACT";
    public static final String OPM_INSTALL_PROGRESS_RECORD_INSTALLATION = "OPM_INSTALL_PROGRESS_RECORD_INSTALLATION";
    public static final String OPM_INSTALL_PROGRESS_COMPLETE = "OPM_INSTALL_PROGRESS_COMPLETE";
    public static final String OPM_INSTALL_NOT_INSTALLED = "OPM_INSTALL_NOT_INSTALLED";
    public static final String OPM_INSTALL_BUNDLE_NOT_FOUND = "OPM_INSTALL_BUNDLE_NOT_FOUND";
    public static final String OPM_INSTALL_PROGRESS_PREPARE_METADATA = "OPM_INSTALL_PROGRESS_PREPARE_METADATA";
    public static final String OPM_INSTALL_METADATA_READY = "OPM_INSTALL_METADATA_READY";

    // OPM registry key
    public static final String OPM_REGISTRY_NOT_FOUND = "OPM_REGISTRY_NOT_FOUND";
    public static final String OPM_REGISTRY_INVALID = "OPM_REGISTRY_INVALID";
    public static final String OPM_REGISTRY_FAILED_TO_LOAD = "OPM_REGISTRY_FAILED_TO_LOAD";
    public static final String OPM_INSTALL_DEPLOY_START = "OPM_INSTALL_DEPLOY_START";
    public static final String OPM_INSTALL_REQUESTED_WITH_VERSION = "OPM_INSTALL_REQUESTED_WITH_VERSION";

    // OPM list command message keys
    public static final String OPM_LIST_NO_PACKAGES_INSTALLED = "OPM_LIST_NO_PACKAGES_INSTALLED";
    public static final String OPM_LIST_COUNT = "OPM_LIST_COUNT";


    /**
     * This is the fully qualified base name of the bundle, which sits in this class's own package.
     * The constructor resolves it through this class's loader rather than a caller's.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.opm.command.OPMMessages";


    /**
     * Created eagerly in the static initializer, so the bundle is bound before any static accessor
     * can run.
     */
    private static final OPMMessages INSTANCE = new OPMMessages();
        
    /**
     * Private so INSTANCE stays the only instance.
     */
    private OPMMessages() {
        super(BUNDLE_NAME, OPMMessages.class.getClassLoader());
    }

    /**
     * Returns the bundle held by the shared instance, for callers that need raw access beyond
     * single keys.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String get(String key) {
        return getString(key);  
    }

    /**
     * The arguments are passed unchanged to formatImpl, so their meaning and order follow the
     * placeholders in the key's bundle text.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    /**
     * Reads the entry as an Integer via getIntegerImpl, for keys whose bundle text holds a number
     * rather than prose.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
