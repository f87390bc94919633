package oracle.dbtools.raptor;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message bundle of the extras: the connection folders, the local connections and the log page.
 */
public class ExtrasMessages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.ExtrasMessages"; //$NON-NLS-1$
    private static final ExtrasMessages INSTANCE = new ExtrasMessages();

    private ExtrasMessages() {
        super(BUNDLE_NAME, ExtrasMessages.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
