// Stand-in for the cloud SDK (the maker's library, not served): the GetAutonomousDatabaseRequest request, the members the OCI connector
// calls.
package com.oracle.bmc.database.requests;

public class GetAutonomousDatabaseRequest {
    private String autonomousDatabaseId;

    public GetAutonomousDatabaseRequest() {
    }

    public String getAutonomousDatabaseId() {
        return autonomousDatabaseId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GetAutonomousDatabaseRequest built = new GetAutonomousDatabaseRequest();

        public Builder autonomousDatabaseId(String autonomousDatabaseId) {
            built.autonomousDatabaseId = autonomousDatabaseId;
            return this;
        }

        public GetAutonomousDatabaseRequest build() {
            return built;
        }
    }
}
