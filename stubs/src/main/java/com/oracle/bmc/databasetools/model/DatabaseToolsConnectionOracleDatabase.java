// Stand-in for the cloud SDK (the maker's library, not served): the DatabaseToolsConnectionOracleDatabase model, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.model;

public class DatabaseToolsConnectionOracleDatabase extends DatabaseToolsConnection {
    private String connectionString;
    private String userName;
    private DatabaseToolsUserPassword userPassword;
    private java.util.Map<String, String> advancedProperties;
    private java.util.List<DatabaseToolsKeyStore> keyStores;
    private String privateEndpointId;
    private DatabaseToolsRelatedResource relatedResource;

    public DatabaseToolsConnectionOracleDatabase() {
    }

    public String getConnectionString() {
        return connectionString;
    }

    public String getUserName() {
        return userName;
    }

    public DatabaseToolsUserPassword getUserPassword() {
        return userPassword;
    }

    public java.util.Map<String, String> getAdvancedProperties() {
        return advancedProperties;
    }

    public java.util.List<DatabaseToolsKeyStore> getKeyStores() {
        return keyStores;
    }

    public String getPrivateEndpointId() {
        return privateEndpointId;
    }

    public DatabaseToolsRelatedResource getRelatedResource() {
        return relatedResource;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This builder has no setters for id, displayName or compartmentId, so those and type stay
     * null in built objects, and build returns the same instance each call; the SDK builder sets
     * those three fields and makes a new object per build.
     */
    public static class Builder {
        private final DatabaseToolsConnectionOracleDatabase built = new DatabaseToolsConnectionOracleDatabase();

        public Builder connectionString(String connectionString) {
            built.connectionString = connectionString;
            return this;
        }

        public Builder userName(String userName) {
            built.userName = userName;
            return this;
        }

        public Builder userPassword(DatabaseToolsUserPassword userPassword) {
            built.userPassword = userPassword;
            return this;
        }

        public Builder advancedProperties(java.util.Map<String, String> advancedProperties) {
            built.advancedProperties = advancedProperties;
            return this;
        }

        public Builder keyStores(java.util.List<DatabaseToolsKeyStore> keyStores) {
            built.keyStores = keyStores;
            return this;
        }

        public Builder privateEndpointId(String privateEndpointId) {
            built.privateEndpointId = privateEndpointId;
            return this;
        }

        public Builder relatedResource(DatabaseToolsRelatedResource relatedResource) {
            built.relatedResource = relatedResource;
            return this;
        }

        public DatabaseToolsConnectionOracleDatabase build() {
            return built;
        }
    }
}
