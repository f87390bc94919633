/*
 * Loads each saved connection from the shared ConnectionStorage, keeps those that pass all the
 * given filters, and wraps each one for display through ConnectionDetailsFactory.
 */
package oracle.dbtools.extension.mcp.utils;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionStorage;

/** The saved connections of the connection store, for the MCP tools. */
public class ConnectionUtils {

    /** The saved connections that every filter accepts, in the store's order. */
    public static List<ConnectionDetailsFactory.ConnectionDetails> listConnections(boolean showDetails, ConnectionFilter... filters) {
        ConnectionStorage store = ConnectionStorage.instance();
        List<ConnectionDetailsFactory.ConnectionDetails> found = new ArrayList<>();
        for (String id : store.listConnectionDirectories()) {
            ConnectionDefinition def = store.loadConnection(id);
            // Ids whose definition loads as null are skipped rather than listed.
            if (def != null && accepted(def, filters)) {
                found.add(ConnectionDetailsFactory.create(def, showDetails));
            }
        }
        return found;
    }

    private static boolean accepted(ConnectionDefinition def, ConnectionFilter... filters) {
        // With no filters the loop does not run and every definition is accepted. The first
        // rejecting filter ends the check, so the filters after it are not called.
        for (ConnectionFilter filter : filters) {
            if (!filter.accept(def)) {
                return false;
            }
        }
        return true;
    }
}
