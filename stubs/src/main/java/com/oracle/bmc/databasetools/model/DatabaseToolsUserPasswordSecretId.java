// Stand-in for the cloud SDK (the maker's library, not served): the DatabaseToolsUserPasswordSecretId model, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.model;

public class DatabaseToolsUserPasswordSecretId extends DatabaseToolsUserPassword {
    private String secretId;

    public DatabaseToolsUserPasswordSecretId() {
    }

    public String getSecretId() {
        return secretId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DatabaseToolsUserPasswordSecretId built = new DatabaseToolsUserPasswordSecretId();

        public Builder secretId(String secretId) {
            built.secretId = secretId;
            return this;
        }

        public DatabaseToolsUserPasswordSecretId build() {
            return built;
        }
    }
}
