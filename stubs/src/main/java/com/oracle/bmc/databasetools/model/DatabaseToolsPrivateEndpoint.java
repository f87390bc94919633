// Stand-in for the cloud SDK (the maker's library, not served): the DatabaseToolsPrivateEndpoint model, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.model;

public class DatabaseToolsPrivateEndpoint {
    private String id;
    private String subnetId;
    private String privateEndpointIp;
    private LifecycleState lifecycleState;

    public DatabaseToolsPrivateEndpoint() {
    }

    public String getId() {
        return id;
    }

    public String getSubnetId() {
        return subnetId;
    }

    public String getPrivateEndpointIp() {
        return privateEndpointIp;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DatabaseToolsPrivateEndpoint built = new DatabaseToolsPrivateEndpoint();

        public Builder id(String id) {
            built.id = id;
            return this;
        }

        public Builder subnetId(String subnetId) {
            built.subnetId = subnetId;
            return this;
        }

        public Builder privateEndpointIp(String privateEndpointIp) {
            built.privateEndpointIp = privateEndpointIp;
            return this;
        }

        public Builder lifecycleState(LifecycleState lifecycleState) {
            built.lifecycleState = lifecycleState;
            return this;
        }

        /**
         * Hands back the same instance every call, so later setter calls alter it; the SDK builder
         * creates a new object per build.
         */
        public DatabaseToolsPrivateEndpoint build() {
            return built;
        }
    }
}
