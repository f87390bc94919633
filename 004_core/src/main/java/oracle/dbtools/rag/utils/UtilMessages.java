/*
 * Gives static access to the strings of one resource bundle through a single instance made when
 * the class loads, which hands MessagesBase the bundle name and this class's class loader; every
 * static method ends in a call on that instance.
 */
package oracle.dbtools.rag.utils;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * The messages of the bundle {@code oracle.dbtools.rag.utils.UtilMessages}.
 */
public class UtilMessages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.rag.utils.UtilMessages"; //$NON-NLS-1$
    private static final UtilMessages INSTANCE = new UtilMessages();

    private UtilMessages() {
        super(BUNDLE_NAME, UtilMessages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Returns the same as getString, under a shorter name.
     */
    public static String get(String key) {
        return getString(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
