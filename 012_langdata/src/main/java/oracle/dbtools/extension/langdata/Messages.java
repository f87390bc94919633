/*
 * Looks up the extension's top-level messages by key through one private instance created when the
 * class loads; callers use only the static methods, which forward the key to that instance.
 */
package oracle.dbtools.extension.langdata;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

public class Messages extends MessagesBase {
    /**
     * The only key here whose text differs from its constant name, since it contains a dot.
     */
    public static final String SQLclVersion_VERSION = "SQLclVersion.VERSION";
    public static final String EXTENSION_NAME = "EXTENSION_NAME";
    public static final String EXTENSION_DESC = "EXTENSION_DESC";
    public static final String NOT_CONNECTED = "NOT_CONNECTED";
    
    private static final String BUNDLE_NAME = Messages.class.getPackage().getName() + ".Messages"; //$NON-NLS-1$
    /**
     * Declared after BUNDLE_NAME, which is computed at class load rather than inlined, so
     * reversing the two would pass null to the constructor.
     */
    private static final Messages INSTANCE = new Messages();

    private  Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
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
