package oracle.dbtools.extension.pushdpopddirs.commands;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * The messages of the pushd, popd and dirs commands (Messages.properties beside this class).
 */
public class Messages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.extension.pushdpopddirs.commands.Messages";

    private static final Messages INSTANCE = new Messages();

    private Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
