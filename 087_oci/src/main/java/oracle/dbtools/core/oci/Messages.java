/*
 * Gives static access to one message bundle. Every static method delegates to the single INSTANCE
 * made when the class loads. Its class loader is passed so the bundle is looked up where this
 * class was loaded from.
 */
package oracle.dbtools.core.oci;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * The messages of the OCI clients (bundle oracle.dbtools.core.oci.Messages).
 */
public class Messages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.core.oci.Messages"; //$NON-NLS-1$
    private static final Messages INSTANCE = new Messages();

    private Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * The arguments are filled into the message found under the key.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
