/*
 * Gives static access to the localized strings, images, icons and integers of the swift resource
 * bundle. One instance is built when the class loads, and every static method forwards to the
 * matching inherited implementation on it. The string constants are bundle keys, not display text.
 * Callers pass them to get, getString or format to read the translated value.
 */
package oracle.dbtools.swift;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class SwiftResources extends MessagesBase {
	public static final String EXTENSION_NAME = "EXTENSION_NAME";
    public static final String ORACLE_SWIFT_INFO = "ORACLE_SWIFT_INFO";
    public static final String ORACLE_SWIFT_DESC_ADD = "ORACLE_SWIFT_DESC_ADD";
    public static final String AUTH_TOKEN_DOC_URL = "AUTH_TOKEN_DOC_URL";
    public static final String USER_NAME_TOOLTIP = "USER_NAME_TOOLTIP";
    public static final String PASSWORD_TOOLTIP = "PASSWORD_TOOLTIP";
    public static final String NAMESPACE_URL = "NAMESPACE_URL";
	public static final String ORACLE_SWIFT_DESC = "ORACLE_SWIFT_DESC";
    public static final String ORACLE_SWIFT_INFO_SEARCH = "ORACLE_SWIFT_INFO_SEARCH";
    public static final String ENABLED_TOOLTIP = "ENABLED_TOOLTIP";
    public static final String PREFERENCES_INFO = "PREFERENCES_INFO";
    public static final String USER_NAME = "USER_NAME";
    public static final String DO_NOT_SHOW_AGAIN = "DO_NOT_SHOW_AGAIN";
    public static final String EXTENSION_OWNER = "EXTENSION_OWNER";
    public static final String PASSWORD = "PASSWORD";
    public static final String PREFERENCES = "PREFERENCES";
    public static final String NAMESPACE_URL_TOOLTIP = "NAMESPACE_URL_TOOLTIP";
    public static final String ENABLED = "ENABLED";
    public static final String ORACLE_SWIFT_TITLE = "ORACLE_SWIFT_TITLE";
    /**
     * Base name of the properties bundle. It must match the resource packaged beside this class,
     * or lookups cannot find it.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.swift.SwiftResources";
    /**
     * Created eagerly, so the bundle is set up before any static lookup runs.
     */
    private static final SwiftResources INSTANCE = new SwiftResources();
    
    /**
     * Private, so INSTANCE is the only object. The bundle is loaded through this class's own class
     * loader rather than a default one.
     */
    private SwiftResources() {
            super(BUNDLE_NAME, SwiftResources.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
            return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
            return INSTANCE.getStringImpl(key);
    }
    
    /**
     * Short alias of getString, used by the panels to build labels and tooltips.
     */
    public static String get(String key) {
            return getString(key);
    }

    public static Image getImage(String key) {
            return INSTANCE.getImageImpl(key);
    }

    /**
     * Callers here pass a bundle key as the pattern, for example PREFERENCES_INFO with an HTML
     * link as the single argument.
     */
    public static String format(String pattern, Object... arguments) {
            return INSTANCE.formatImpl(pattern, arguments);
    }

    public static Icon getIcon(String key) {
            return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
            return INSTANCE.getIntegerImpl(key);
    }

}
