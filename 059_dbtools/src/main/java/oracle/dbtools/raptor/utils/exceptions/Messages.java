package oracle.dbtools.raptor.utils.exceptions;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Messages of this package, from the bundle of the same name; a missing key shows as !key!.
 */
public class Messages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.utils.exceptions.Messages"; //$NON-NLS-1$
    private static final Messages INSTANCE = new Messages();

    private Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
