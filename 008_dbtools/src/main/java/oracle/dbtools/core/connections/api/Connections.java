package oracle.dbtools.core.connections.api;

/**
 * The connection store's names for connections.
 */
public interface Connections {

    /**
     * Identifies a stored connection (the name of its folder in the store); two identifiers of the
     * same name are equal.
     */
    interface Identifier {
        String getConnectionName();
    }
}
