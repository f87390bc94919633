/*
 * Gives static access to the installer's localized help texts, held in the Help resource bundle,
 * through one private singleton. The string constants are the keys callers pass to getString, get
 * or format, and get is only an alias of getString.
 */
package oracle.dbtools.sdks.installer.help;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class Help extends MessagesBase {

    public static final String INSTALL_EX = "INSTALL_EX";
    public static final String INSTALL = "INSTALL";
    public static final String UPDATE_EX = "UPDATE_EX";
    public static final String REMOVE_EX = "REMOVE_EX";
    public static final String VERBOSE_SH = "VERBOSE_SH";
    public static final String DEBUG_SH = "DEBUG_SH";
    public static final String LIST_EX = "LIST_EX";
    public static final String SDK_NAME_SH = "SDK_NAME_SH";
    public static final String REMOVE = "REMOVE";
    public static final String UPDATE = "UPDATE";
    public static final String SDK = "SDK";
    public static final String SDK_EX = "SDK_EX";
    public static final String LIST = "LIST";

    private static final String BUNDLE_NAME = "oracle.dbtools.sdks.installer.help.Help";
    private static final Help INSTANCE = new Help();

    private Help() {
        // The bundle name and this class's own loader are handed to the base class, which performs
        // every lookup and format.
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

    /**
     * The arguments fill the placeholders of the message stored under key.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
