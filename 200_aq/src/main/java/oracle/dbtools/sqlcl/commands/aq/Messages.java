/*
 * Looks up the AQ command's message texts from one resource bundle through a single shared
 * instance.
 */
package oracle.dbtools.sqlcl.commands.aq;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The AQ command's messages (bundle oracle.dbtools.sqlcl.commands.aq.Messages).
 */
public class Messages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.sqlcl.commands.aq.Messages"; //$NON-NLS-1$
    private static final Messages INSTANCE = new Messages();

    /**
     * Protected so that AQMessages can extend it.
     */
    protected Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
