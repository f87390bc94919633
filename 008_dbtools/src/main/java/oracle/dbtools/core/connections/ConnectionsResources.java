/*
 * Gives static access to one message bundle: a single instance, loaded by this class's class
 * loader, serves getString lookups and format substitutions through MessagesBase.
 */
package oracle.dbtools.core.connections;

import oracle.dbtools.core.l8n.MessagesBase;

/** The messages of the connection store's folders (bundle ConnectionsResources). */
public final class ConnectionsResources extends MessagesBase {
    private static final ConnectionsResources INSTANCE = new ConnectionsResources();

    /**
     * Keeping the constructor private means the static INSTANCE is the only object, so every
     * lookup uses the same loaded bundle.
     */
    private ConnectionsResources() {
        super("oracle.dbtools.core.connections.ConnectionsResources", ConnectionsResources.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String format(String key, Object... arguments) {
        return INSTANCE.formatImpl(key, arguments);
    }
}
