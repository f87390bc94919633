/*
 * Gives static access to the ModelCommandMessages resource bundle through one instance built when
 * the class loads. get is the same lookup as getString, and format passes a key and its arguments
 * on to formatImpl.
 */
package oracle.dbtools.extension.model.handler;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * The messages of the bundle {@code oracle.dbtools.extension.model.handler.ModelCommandMessages}.
 */
public class ModelCommandMessages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.model.handler.ModelCommandMessages"; //$NON-NLS-1$
    private static final ModelCommandMessages INSTANCE = new ModelCommandMessages();

    private ModelCommandMessages() {
        // The bundle is looked up through this class's own class loader, so its properties must be
        // visible to that loader.
        super(BUNDLE_NAME, ModelCommandMessages.class.getClassLoader());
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
