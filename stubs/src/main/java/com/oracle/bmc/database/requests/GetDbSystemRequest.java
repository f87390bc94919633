// Stand-in for the cloud SDK (the maker's library, not served): the GetDbSystemRequest request, the members the recovery
// extension calls.
package com.oracle.bmc.database.requests;



public class GetDbSystemRequest {
    private String dbSystemId;

    public GetDbSystemRequest() {
    }

    public String getDbSystemId() {
        return dbSystemId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GetDbSystemRequest built = new GetDbSystemRequest();

        public Builder dbSystemId(String dbSystemId) {
            built.dbSystemId = dbSystemId;
            return this;
        }
        public GetDbSystemRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "GetDbSystemRequest(" + "dbSystemId=" + dbSystemId + ")";
    }
}
