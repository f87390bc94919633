/*
 * Looks up the blockchain, immutable and certificate commands' message texts from one bundle
 * through a single shared instance.
 */
package oracle.dbtools.sqlcl.commands.blockchain;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The blockchain, immutable and certificate commands' messages (bundle
 * oracle.dbtools.sqlcl.commands.blockchain.Messages).
 */
public class Messages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.sqlcl.commands.blockchain.Messages"; //$NON-NLS-1$
    private static final Messages INSTANCE = new Messages();

    /**
     * Private, so the static INSTANCE is the only one and every lookup goes through getString.
     */
    private Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
