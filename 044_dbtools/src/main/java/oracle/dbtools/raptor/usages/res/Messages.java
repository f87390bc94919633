package oracle.dbtools.raptor.usages.res;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message bundle of usage reporting: its preferences page and the opt-in dialog.
 */
public class Messages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.usages.res.Messages"; //$NON-NLS-1$
    private static final Messages INSTANCE = new Messages();

    private Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
