package oracle.dbtools.raptor.dialogs;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Message bundle of the connection dialogs: the new connection dialog, the password prompt and
 * the expired password dialog.
 */
public class CreateDialogArb extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dialogs.CreateDialogArb"; //$NON-NLS-1$
    private static final CreateDialogArb INSTANCE = new CreateDialogArb();

    private CreateDialogArb() {
        super(BUNDLE_NAME, CreateDialogArb.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
