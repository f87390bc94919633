// Stand-in for the cloud SDK (the maker's library, not served): the DatabaseToolsKeyStorePasswordSecretId model, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.model;

public class DatabaseToolsKeyStorePasswordSecretId extends DatabaseToolsKeyStorePassword {
    private String secretId;

    public DatabaseToolsKeyStorePasswordSecretId() {
    }

    public String getSecretId() {
        return secretId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DatabaseToolsKeyStorePasswordSecretId built = new DatabaseToolsKeyStorePasswordSecretId();

        public Builder secretId(String secretId) {
            built.secretId = secretId;
            return this;
        }

        public DatabaseToolsKeyStorePasswordSecretId build() {
            return built;
        }
    }
}
