package oracle.dbtools.extension.mcp.utils;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.PropertyNames;

/**
 * The definition types of saved connections that list-connections filters on: a basic (user,
 * password, connect string) or an advanced (connection properties) definition, or all of them.
 */
public enum ConnectionType {
    ALL(null),
    BASIC(PropertyNames.BASIC_ORACLE),
    ADVANCED(PropertyNames.ADVANCED_ORACLE);

    private final String storeType;

    ConnectionType(String storeType) {
        this.storeType = storeType;
    }

    /** Whether the definition is of this type (its dbtools.properties "type"). */
    public boolean matches(ConnectionDefinition def) {
        return storeType == null || storeType.equals(def.getConnectionType());
    }
}
