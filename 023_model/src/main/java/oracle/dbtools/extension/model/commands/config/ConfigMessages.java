/*
 * Looks up the config command's texts in its resource bundle through one shared instance, loaded
 * with this class's class loader. get is the same lookup as getString, and format passes the key
 * and arguments to the base class's formatting.
 */
package oracle.dbtools.extension.model.commands.config;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * The messages of the bundle {@code oracle.dbtools.extension.model.commands.config.ConfigMessages}.
 */
public class ConfigMessages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.model.commands.config.ConfigMessages"; //$NON-NLS-1$
    /**
     * The instance is created once when the class loads, so every static method works on the same
     * bundle.
     */
    private static final ConfigMessages INSTANCE = new ConfigMessages();

    private ConfigMessages() {
        super(BUNDLE_NAME, ConfigMessages.class.getClassLoader());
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
}
