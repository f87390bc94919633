package oracle.dbtools.core.connections.util;

import java.util.Objects;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.connections.storage.ConnectionReference;
import oracle.dbtools.core.connections.storage.ConnectionStorage;

/**
 * Stores connection definitions in a connection store and finds them by the name they were
 * stored under.
 */
public class StoredConnectionSupport {
    protected final ConnectionStorage storage;

    protected StoredConnectionSupport(ConnectionStorage storage) {
        this.storage = storage;
    }

    public ConnectionStorage getStorage() {
        return storage;
    }

    /** Writes the definition into the store (its folder named after its identifier). */
    public void storeConnection(ConnectionDefinition definition) {
        storage.storeDefinition(definition);
    }

    /** The stored connection of that name, or null. */
    public ConnectionReference lookupConnectionReference(String name) {
        return storage.listConnectionDirectories().stream()
                .map(storage::loadConnectionReference)
                .filter(ref -> ref != null && Objects.equals(name, ref.getConnectionName()))
                .findFirst().orElse(null);
    }

    /** The definition of the stored connection of that name, or null. */
    public ConnectionDefinition lookupConnection(String name) {
        ConnectionReference ref = lookupConnectionReference(name);
        return ref == null ? null : ref.getConnectionDefinition();
    }
}
