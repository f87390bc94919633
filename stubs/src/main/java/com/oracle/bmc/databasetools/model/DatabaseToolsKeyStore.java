// Stand-in for the cloud SDK (the maker's library, not served): the DatabaseToolsKeyStore model, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.model;

public class DatabaseToolsKeyStore {
    private KeyStoreType keyStoreType;
    private DatabaseToolsKeyStoreContent keyStoreContent;
    private DatabaseToolsKeyStorePassword keyStorePassword;

    public DatabaseToolsKeyStore() {
    }

    public KeyStoreType getKeyStoreType() {
        return keyStoreType;
    }

    public DatabaseToolsKeyStoreContent getKeyStoreContent() {
        return keyStoreContent;
    }

    public DatabaseToolsKeyStorePassword getKeyStorePassword() {
        return keyStorePassword;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DatabaseToolsKeyStore built = new DatabaseToolsKeyStore();

        public Builder keyStoreType(KeyStoreType keyStoreType) {
            built.keyStoreType = keyStoreType;
            return this;
        }

        public Builder keyStoreContent(DatabaseToolsKeyStoreContent keyStoreContent) {
            built.keyStoreContent = keyStoreContent;
            return this;
        }

        public Builder keyStorePassword(DatabaseToolsKeyStorePassword keyStorePassword) {
            built.keyStorePassword = keyStorePassword;
            return this;
        }

        /**
         * Returns the builder's single instance, so setter calls after build change it; the SDK
         * builder makes a new object on each build.
         */
        public DatabaseToolsKeyStore build() {
            return built;
        }
    }
}
