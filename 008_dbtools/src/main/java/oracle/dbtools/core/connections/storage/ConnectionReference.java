/*
 * Holds a stored connection's identifier and display name, and reads its definition through a
 * supplier the first time it is asked for, keeping the result. The builder's definition() and
 * loader() both set the same loader, so the one called last wins.
 */
package oracle.dbtools.core.connections.storage;

import java.util.function.Supplier;

import oracle.dbtools.core.connections.api.Connections;

/**
 * A stored connection as the store lists it: its identifier and name, and its definition, read
 * when first asked for.
 */
public final class ConnectionReference {
    private final Connections.Identifier identifier;
    private final String connectionName;
    private final Supplier<ConnectionDefinition> loader;
    /**
     * Cached result of the loader; it stays null until a call to getConnectionDefinition gets a
     * non-null value.
     */
    private ConnectionDefinition definition;

    /** Builds a reference; without a loader the definition given is the one returned. */
    public static final class ReferenceBuilder {
        private Connections.Identifier identifier;
        private String connectionName;
        private Supplier<ConnectionDefinition> loader;

        public ReferenceBuilder identifier(Connections.Identifier identifier) {
            this.identifier = identifier;
            return this;
        }

        public ReferenceBuilder connectionName(String connectionName) {
            this.connectionName = connectionName;
            return this;
        }

        public ReferenceBuilder loader(Supplier<ConnectionDefinition> loader) {
            this.loader = loader;
            return this;
        }

        public ReferenceBuilder definition(ConnectionDefinition definition) {
            // Replaces any loader set before; the definition given is returned as is on each load.
            this.loader = () -> definition;
            return this;
        }

        public ConnectionReference build() {
            return new ConnectionReference(this);
        }
    }

    public static ReferenceBuilder builder() {
        return new ReferenceBuilder();
    }

    private ConnectionReference(ReferenceBuilder builder) {
        identifier = builder.identifier;
        connectionName = builder.connectionName;
        loader = builder.loader;
    }

    public Connections.Identifier getConnectionIdentifier() {
        return identifier;
    }

    public String getConnectionName() {
        // Falls back to the identifier's text when no name was given.
        return connectionName != null ? connectionName : identifier.toString();
    }

    /**
     * Synchronized so that once a definition is cached, concurrent callers never run the loader
     * again; a loader that returns null is called again on the next call, because null is not
     * cached.
     */
    public synchronized ConnectionDefinition getConnectionDefinition() {
        if (definition == null && loader != null) {
            definition = loader.get();
        }
        return definition;
    }
}
