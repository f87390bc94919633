package oracle.dbtools.raptor.navigator.xmlschema;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Extends MessageBase which is a central class for managing resource bundles and retrieving their
 * content. This class is a singleton, and contains some constants for retrieving values.
 */
public class XmlSchema extends MessagesBase {

    /**
     * These constants are resource bundle keys, not display text. Look them up with getString or
     * get.
     */
    public static final String EXTENSION_NAME = "EXTENSION_NAME" ;
    public static final String EXTENSION_OWNER = "EXTENSION_OWNER" ;
    public static final String XMLSCHEMA_LABEL = "XMLSCHEMA_LABEL" ;
    public static final String XMLSCHEMA_BAD_VERSION = "XMLSCHEMA_BAD_VERSION" ;
    public static final String XMLSCHEMA_FOLDER_ICON = "XMLSCHEMA_FOLDER_ICON" ;
    public static final String XMLSCHEMA_ICON = "XMLSCHEMA_ICON" ;
    public static final String XMLSCHEMA_SAVE_ERROR = "XMLSCHEMA_SAVE_ERROR" ;

    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.navigator.xmlschema.XmlSchema";

    /**
     * Eagerly built single instance. Every static accessor delegates to it, so the bundle is
     * loaded once per class loader.
     */
    private static final XmlSchema INSTANCE = new XmlSchema();

    /**
     * Private so INSTANCE stays the only instance. The class's own loader is passed so the bundle
     * resolves from this extension's classpath.
     */
    private XmlSchema() {
        super(BUNDLE_NAME, XmlSchema.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String name) {
        return INSTANCE.getStringImpl(name);
    }

    /**
     * Short alias for getString.
     */
    public static String get( String name) {
        return getString(name);
    }

    public static Image getImage(String name) {
        return INSTANCE.getImageImpl(name);
    }

    public static String format(String name, Object... variables) {
        return INSTANCE.formatImpl(name, variables);
    }

    public static Icon getIcon(String name) {
        return INSTANCE.getIconImpl(name);
    }
    /**
     * Get Integer from bundle
     * @param key - the key to the value
     * @return Integer value associated with key
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
