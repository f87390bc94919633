// Stand-in for the cloud SDK (the maker's library, not served): the DatabaseToolsKeyStoreContentSecretId model, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.model;

public class DatabaseToolsKeyStoreContentSecretId extends DatabaseToolsKeyStoreContent {
    private String secretId;

    public DatabaseToolsKeyStoreContentSecretId() {
    }

    public String getSecretId() {
        return secretId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DatabaseToolsKeyStoreContentSecretId built = new DatabaseToolsKeyStoreContentSecretId();

        public Builder secretId(String secretId) {
            built.secretId = secretId;
            return this;
        }

        public DatabaseToolsKeyStoreContentSecretId build() {
            return built;
        }
    }
}
