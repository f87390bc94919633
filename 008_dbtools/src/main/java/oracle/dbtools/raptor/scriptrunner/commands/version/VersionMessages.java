/*
 * Holds the message keys for the VERSION command and exposes static lookups. These lookups
 * delegate to one shared MessagesBase instance bound to the VersionMessages resource bundle,
 * loaded through this class's class loader.
 */
package oracle.dbtools.raptor.scriptrunner.commands.version;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class VersionMessages extends MessagesBase {

    /**
     * Each constant's value equals its own name, and that value is the key looked up in the
     * bundle.
     */
    public static final String VERSION_CHECK_SUCCESS = "VERSION_CHECK_SUCCESS";
    public static final String VERSION_ERROR_COMBINATION = "VERSION_ERROR_COMBINATION";
    public static final String VERSION_ERROR_CHECK_MIN_MAX_LOGIC = "VERSION_ERROR_CHECK_MIN_MAX_LOGIC";
    public static final String VERSION_DESC = "VERSION_DESC";
    public static final String VERSION_ERROR_CHECK = "VERSION_ERROR_CHECK";
    public static final String VERSION_ERROR_CHECK_MIN_MAX = "VERSION_ERROR_CHECK_MIN_MAX";
    public static final String VERSION_ERROR_CHECK_MIN = "VERSION_ERROR_CHECK_MIN";
    public static final String VERSION_ERROR_CHECK_MAX = "VERSION_ERROR_CHECK_MAX";
    public static final String VERSION_ERROR_CHECK_IN = "VERSION_ERROR_CHECK_IN";
    public static final String VERSION_CONVERSION_EXCEPTION = "VERSION_CONVERSION_EXCEPTION";
  
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.scriptrunner.commands.version.VersionMessages";

    /**
     * A single instance is created when the class loads and serves every static call. The private
     * constructor keeps it the only instance.
     */
    private static final VersionMessages INSTANCE = new VersionMessages();

    private VersionMessages() {
        super(BUNDLE_NAME, VersionMessages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(final String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * get is a plain alias of getString.
     */
    public static String get(final String key) {
        return getString(key);
    }

    /**
     * VersionCommand passes versions and the raw CHECK_IN text as the arguments for the keyed
     * message.
     */
    public static String format(final String key, final Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    public static Integer getInteger(final String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
