// Stand-in for the cloud SDK (the maker's library, not served): the GetDatabaseToolsPrivateEndpointRequest request, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.requests;

public class GetDatabaseToolsPrivateEndpointRequest {
    private String databaseToolsPrivateEndpointId;

    public GetDatabaseToolsPrivateEndpointRequest() {
    }

    public String getDatabaseToolsPrivateEndpointId() {
        return databaseToolsPrivateEndpointId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GetDatabaseToolsPrivateEndpointRequest built = new GetDatabaseToolsPrivateEndpointRequest();

        public Builder databaseToolsPrivateEndpointId(String databaseToolsPrivateEndpointId) {
            built.databaseToolsPrivateEndpointId = databaseToolsPrivateEndpointId;
            return this;
        }

        public GetDatabaseToolsPrivateEndpointRequest build() {
            return built;
        }
    }
}
