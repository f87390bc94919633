package oracle.dbtools.raptor.standalone;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message bundle of the standalone product's extras: start-up warnings, the reset password dialog,
 * connection drops and the new object gallery.
 */
public class ExtrasArb extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.standalone.ExtrasArb"; //$NON-NLS-1$
    private static final ExtrasArb INSTANCE = new ExtrasArb();

    private ExtrasArb() {
        super(BUNDLE_NAME, ExtrasArb.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
