/*
 * Provides message keys whose names cover the config set, import and export commands, and resolves
 * them against the ConfigMessages bundle of this package through a single instance built when the
 * class loads. Every lookup goes through the static methods.
 */
package oracle.dbtools.extension.langdata.commands;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class ConfigMessages extends MessagesBase {
    /**
     * Each key's value equals its constant name, so the bundle entries must use that exact text.
     */
    public static final String SET_SUCCESS = "SET_SUCCESS";
    public static final String IMPORT_SUCCESS = "IMPORT_SUCCESS";
    public static final String INVALID_JSON_FORMAT = "INVALID_JSON_FORMAT";
    public static final String LIST_OPTION_NOT_PROVIDED = "LIST_OPTION_NOT_PROVIDED";
    public static final String INVALID_JSON_FILE_INPUT = "INVALID_JSON_FILE_INPUT";
    public static final String ERROR_IN_SQL_EXECUTION = "ERROR_IN_SQL_EXECUTION";
    public static final String NULL_CONFIG_NAME = "NULL_CONFIG_NAME";
    public static final String IMPORT_NAME_VALUE_VERBOSE = "IMPORT_NAME_VALUE_VERBOSE";
    public static final String UPDATE_ERROR = "UPDATE_ERROR";
    public static final String JSON_FILE_REQUIRED = "JSON_FILE_REQUIRED";
    public static final String EXPORT_SUCCESS = "EXPORT_SUCCESS";
    
    private static final String BUNDLE_NAME = ConfigMessages.class.getPackage().getName() + ".ConfigMessages"; //$NON-NLS-1$
    /**
     * Must follow BUNDLE_NAME, because that field is set during class initialisation rather than
     * inlined as a constant, and reversing the two would pass null to the constructor.
     */
    private static final ConfigMessages INSTANCE = new ConfigMessages();

    private  ConfigMessages() {
        super(BUNDLE_NAME, ConfigMessages.class.getClassLoader());
    }
    
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Shorter alias for getString with the same result.
     */
    public static String get(String key) {
      return getString(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
