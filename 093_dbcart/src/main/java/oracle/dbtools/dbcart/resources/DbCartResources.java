/*
 * Gives static access to the message bundle named by BUNDLE_NAME, loaded through a single private
 * instance built with this class's own class loader. Each static lookup (plain string, formatted
 * string, image, icon, integer) forwards to the matching MessagesBase implementation method on
 * that one instance. Callers can pass the key constants declared below or any other key present in
 * the bundle.
 */
package oracle.dbtools.dbcart.resources;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class DbCartResources extends MessagesBase {


    public static final String EXTRACT_PROGRESS = "EXTRACT_PROGRESS";
    public static final String BAD_CONN_MESSAGE = "BAD_CONN_MESSAGE";
    public static final String BAD_TITLE_MESSAGE = "BAD_TITLE_MESSAGE";
    public static final String NULL_TITLE_MESSAGE = "NULL_TITLE_MESSAGE";
    public static final String BAD_CONN_TITLE = "BAD_CONN_TITLE";
    public static final String BAD_TYPE_TEXT = "BAD_TYPE_TEXT";
    public static final String BAD_CONN_TEXT = "BAD_CONN_TEXT";
    public static final String BAD_COLUMN_TEXT = "BAD_COLUMN_TEXT";
    public static final String XML_CONN_ERROR_MESSAGE2 = "XML_CONN_ERROR_MESSAGE2";
    public static final String XML_CONN_ERROR_MESSAGE1 = "XML_CONN_ERROR_MESSAGE1";
    public static final String DEPLOY_CLOUD_TOOL = "DEPLOY_CLOUD_TOOL";
    public static final String UNABLE_TO_DEPLOY_OBJECTS_TO_CLOUD = "UNABLE_TO_DEPLOY_OBJECTS_TO_CLOUD";

    private static final String BUNDLE_NAME = "oracle.dbtools.dbcart.resources.DbCartResources";
    /**
     * Created eagerly when the class loads, so the bundle is bound before any static getter runs,
     * and the private constructor keeps this the only instance.
     */
    private static final DbCartResources INSTANCE = new DbCartResources();

    private DbCartResources() {
        super(BUNDLE_NAME, DbCartResources.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String get(String key) {
        // Same result as getString for the same key; it is only a shorter alias.
        return getString(key);
    }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
