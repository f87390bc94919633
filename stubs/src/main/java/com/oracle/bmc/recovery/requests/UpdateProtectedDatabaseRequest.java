// Stand-in for the cloud SDK (the maker's library, not served): the UpdateProtectedDatabaseRequest request, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.requests;

import com.oracle.bmc.recovery.model.UpdateProtectedDatabaseDetails;

/**
 * build() returns the builder's one request, so later setters, body$ among them, still change it;
 * the SDK's build() makes a new request each call.
 */
public class UpdateProtectedDatabaseRequest {
    private String protectedDatabaseId;
    private UpdateProtectedDatabaseDetails updateProtectedDatabaseDetails;

    public UpdateProtectedDatabaseRequest() {
    }

    public String getProtectedDatabaseId() {
        return protectedDatabaseId;
    }
    public UpdateProtectedDatabaseDetails getUpdateProtectedDatabaseDetails() {
        return updateProtectedDatabaseDetails;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final UpdateProtectedDatabaseRequest built = new UpdateProtectedDatabaseRequest();

        public Builder protectedDatabaseId(String protectedDatabaseId) {
            built.protectedDatabaseId = protectedDatabaseId;
            return this;
        }
        public Builder updateProtectedDatabaseDetails(UpdateProtectedDatabaseDetails updateProtectedDatabaseDetails) {
            built.updateProtectedDatabaseDetails = updateProtectedDatabaseDetails;
            return this;
        }
        public Builder body$(UpdateProtectedDatabaseDetails body) {
            built.updateProtectedDatabaseDetails = body;
            return this;
        }
        public UpdateProtectedDatabaseRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "UpdateProtectedDatabaseRequest(" + "protectedDatabaseId=" + protectedDatabaseId + ", " + "updateProtectedDatabaseDetails=" + updateProtectedDatabaseDetails + ")";
    }
}
