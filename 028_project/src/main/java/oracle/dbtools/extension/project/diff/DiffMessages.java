/*
 * Wraps the resource bundle of the diff messages in one shared instance, loaded through this
 * class's class loader. The static methods look up a key, or format it with arguments, through
 * that instance.
 */
package oracle.dbtools.extension.project.diff;

import java.util.ResourceBundle;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * The messages of the bundle {@code oracle.dbtools.extension.project.diff.DiffMessages}.
 */
public class DiffMessages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.project.diff.DiffMessages"; //$NON-NLS-1$
    private static final DiffMessages INSTANCE = new DiffMessages();

    private DiffMessages() {
        super(BUNDLE_NAME, DiffMessages.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Same lookup as getString, under a shorter name.
     */
    public static String get(String key) {
        return getString(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
