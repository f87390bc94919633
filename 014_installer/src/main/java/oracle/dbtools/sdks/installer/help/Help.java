/*
 * Static lookup of help text for the installer's list, install, update, remove and SDK commands:
 * the constants name entries, and each static method forwards to one shared instance built when
 * the class loads.
 */
package oracle.dbtools.sdks.installer.help;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class Help extends MessagesBase {

    public static final String LIST_EX = "LIST_EX";
    public static final String INSTALL_EX = "INSTALL_EX";
    public static final String INSTALL = "INSTALL";
    public static final String UPDATE_EX = "UPDATE_EX";
    public static final String REMOVE_EX = "REMOVE_EX";
    public static final String REMOVE = "REMOVE";
    public static final String UPDATE = "UPDATE";
    public static final String SDK = "SDK";
    public static final String SDK_EX = "SDK_EX";
    public static final String LIST = "LIST";

    /**
     * Private, so INSTANCE stays the only object, and the bundle is located through this class's
     * class loader.
     */
    private Help() {
        super(BUNDLE_NAME, Help.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String get(String key) {
        return getString(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

    // Fields initialization
    private static final String BUNDLE_NAME = "oracle.dbtools.sdks.installer.help.Help";
    /**
     * BUNDLE_NAME is a constant declared above, so it is set before this constructor call runs at
     * class load.
     */
    private static final Help INSTANCE = new Help();
}
