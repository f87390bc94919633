/*
 * Gives static access to the localized messages of the settings commands, such as the
 * MISSING_SET_OPTION and SETTING_NOT_FOUND texts that the SET executor prints. One shared instance
 * is bound to the bundle named by BUNDLE_NAME, loaded through this class's class loader. Each
 * static method delegates to that instance: get is an alias of getString, and format passes its
 * arguments through to formatImpl.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.settings;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class SettingMessages extends MessagesBase {

    public static final String MISSING_SET_OPTION = "MISSING_SET_OPTION";
    public static final String SETTING_NOT_FOUND = "SETTING_NOT_FOUND";
    public static final String SQLCL_VERSION = "SQLCL_VERSION";

    private static final String BUNDLE_NAME ="oracle.dbtools.raptor.newscriptrunner.commands.settings.SettingMessages";
    private static final SettingMessages INSTANCE = new SettingMessages();

    private SettingMessages() {
        super(BUNDLE_NAME, SettingMessages.class.getClassLoader());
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
}
