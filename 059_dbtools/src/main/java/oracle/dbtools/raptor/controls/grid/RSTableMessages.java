/*
 * Reads the query grids' texts through one shared instance built on the RSTableMessages bundle
 * with this class's loader.
 */
package oracle.dbtools.raptor.controls.grid;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Texts of the query grids (result set table and model).
 */
public class RSTableMessages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.controls.grid.RSTableMessages"; //$NON-NLS-1$
    private static final RSTableMessages INSTANCE = new RSTableMessages();

    private RSTableMessages() {
        super(BUNDLE_NAME, RSTableMessages.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Hands the key and arguments to MessagesBase.formatImpl, which fills the arguments into the
     * text found under key.
     */
    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
