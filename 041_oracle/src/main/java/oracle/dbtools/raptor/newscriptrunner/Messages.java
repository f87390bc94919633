package oracle.dbtools.raptor.newscriptrunner;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Messages of the script runner's engine, from the bundle of the same name.
 */
public class Messages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.Messages"; //$NON-NLS-1$
    private static final Messages INSTANCE = new Messages();

    private Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
