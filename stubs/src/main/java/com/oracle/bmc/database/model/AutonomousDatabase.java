// Stand-in for the cloud SDK (the maker's library, not served): the AutonomousDatabase model, the members the OCI connector
// calls.
package com.oracle.bmc.database.model;

public class AutonomousDatabase {
    private String id;
    private String privateEndpointIp;

    public AutonomousDatabase() {
    }

    public String getId() {
        return id;
    }

    public String getPrivateEndpointIp() {
        return privateEndpointIp;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final AutonomousDatabase built = new AutonomousDatabase();

        public Builder id(String id) {
            built.id = id;
            return this;
        }

        public Builder privateEndpointIp(String privateEndpointIp) {
            built.privateEndpointIp = privateEndpointIp;
            return this;
        }

        public AutonomousDatabase build() {
            return built;
        }
    }
}
