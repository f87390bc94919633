package oracle.dbtools.extension.project.core.utils;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;

/**
 * The named connection the command line works through: {@code project init} records it in the
 * project's {@code sqlcl.connectionName} setting when no connection name is given.
 */
public final class NamedConnections {
    private NamedConnections() {
    }

    /**
     * The name of the named connection the current context is connected through, or null when it
     * has none. CONNECT keeps it with the named-connections connector
     * ({@code commands.connector}), which is not in this build: no connection is named here.
     */
    public static String getCurrentConnectionName() {
        return null;
    }

    /** The names of the connections of the connection store. */
    public static List<String> getConnectionNames() {
        List<String> names = new ArrayList<>();
        ConnectionStorage storage = ConnectionStorage.instance();
        for (String dir : storage.listConnectionDirectories()) {
            ConnectionDefinition def = storage.loadConnection(dir);
            if (def != null && def.getIdentifier() != null) {
                names.add(def.getIdentifier().getConnectionName());
            }
        }
        return names;
    }
}
