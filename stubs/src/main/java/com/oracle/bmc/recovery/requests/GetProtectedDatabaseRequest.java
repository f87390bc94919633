// Stand-in for the cloud SDK (the maker's library, not served): the GetProtectedDatabaseRequest request, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.requests;



public class GetProtectedDatabaseRequest {
    private String protectedDatabaseId;

    public GetProtectedDatabaseRequest() {
    }

    public String getProtectedDatabaseId() {
        return protectedDatabaseId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GetProtectedDatabaseRequest built = new GetProtectedDatabaseRequest();

        public Builder protectedDatabaseId(String protectedDatabaseId) {
            built.protectedDatabaseId = protectedDatabaseId;
            return this;
        }
        public GetProtectedDatabaseRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "GetProtectedDatabaseRequest(" + "protectedDatabaseId=" + protectedDatabaseId + ")";
    }
}
