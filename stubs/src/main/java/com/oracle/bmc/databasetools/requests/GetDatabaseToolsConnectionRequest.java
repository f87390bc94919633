// Stand-in for the cloud SDK (the maker's library, not served): the GetDatabaseToolsConnectionRequest request, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.requests;

public class GetDatabaseToolsConnectionRequest {
    private String databaseToolsConnectionId;

    public GetDatabaseToolsConnectionRequest() {
    }

    public String getDatabaseToolsConnectionId() {
        return databaseToolsConnectionId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GetDatabaseToolsConnectionRequest built = new GetDatabaseToolsConnectionRequest();

        public Builder databaseToolsConnectionId(String databaseToolsConnectionId) {
            built.databaseToolsConnectionId = databaseToolsConnectionId;
            return this;
        }

        public GetDatabaseToolsConnectionRequest build() {
            return built;
        }
    }
}
