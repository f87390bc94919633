// Stand-in for the cloud SDK (the maker's library, not served): the DeleteProtectedDatabaseRequest request, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.requests;



public class DeleteProtectedDatabaseRequest {
    private String protectedDatabaseId;

    public DeleteProtectedDatabaseRequest() {
    }

    public String getProtectedDatabaseId() {
        return protectedDatabaseId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DeleteProtectedDatabaseRequest built = new DeleteProtectedDatabaseRequest();

        public Builder protectedDatabaseId(String protectedDatabaseId) {
            built.protectedDatabaseId = protectedDatabaseId;
            return this;
        }
        /**
         * Returns the builder's one instance; the SDK creates a new request on each call.
         */
        public DeleteProtectedDatabaseRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "DeleteProtectedDatabaseRequest(" + "protectedDatabaseId=" + protectedDatabaseId + ")";
    }
}
