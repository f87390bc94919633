package oracle.dbtools.extension.mcp.utils;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.PropertyNames;

/**
 * A test of a saved connection's definition, for list-connections: by name, definition type or
 * user name; the default filter takes every connection.
 */
public interface ConnectionFilter {

    ConnectionFilter DEFAULT_FILTER = def -> true;

    boolean accept(ConnectionDefinition def);

    /** Connections whose name holds the text, in any letter case. */
    final class NameFilter {
        public static ConnectionFilter of(String name) {
            String text = name.toLowerCase();
            return def -> def.getConnectionName().toLowerCase().contains(text);
        }
    }

    final class ConnectionTypeFilter {
        public static ConnectionFilter of(ConnectionType type) {
            return type::matches;
        }
    }

    /** Connections saved for the user, in any letter case. */
    final class UserFilter {
        public static ConnectionFilter of(String username) {
            return def -> def.getDbtoolsProperties() != null
                    && username.equalsIgnoreCase(def.getDbtoolsProperties().getProperty(PropertyNames.USER_NAME_KEY));
        }
    }
}
