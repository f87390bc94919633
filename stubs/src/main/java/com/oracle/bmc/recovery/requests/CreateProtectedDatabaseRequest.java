// Stand-in for the cloud SDK (the maker's library, not served): the CreateProtectedDatabaseRequest request, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.requests;

import com.oracle.bmc.recovery.model.CreateProtectedDatabaseDetails;

public class CreateProtectedDatabaseRequest {
    private CreateProtectedDatabaseDetails createProtectedDatabaseDetails;
    private Boolean opcDryRun;

    public CreateProtectedDatabaseRequest() {
    }

    public CreateProtectedDatabaseDetails getCreateProtectedDatabaseDetails() {
        return createProtectedDatabaseDetails;
    }
    public Boolean getOpcDryRun() {
        return opcDryRun;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final CreateProtectedDatabaseRequest built = new CreateProtectedDatabaseRequest();

        public Builder createProtectedDatabaseDetails(CreateProtectedDatabaseDetails createProtectedDatabaseDetails) {
            built.createProtectedDatabaseDetails = createProtectedDatabaseDetails;
            return this;
        }
        public Builder opcDryRun(Boolean opcDryRun) {
            built.opcDryRun = opcDryRun;
            return this;
        }
        public Builder body$(CreateProtectedDatabaseDetails body) {
            built.createProtectedDatabaseDetails = body;
            return this;
        }
        /**
         * Returns the builder's own request object, where the SDK's build() makes a new request
         * each time and also attaches the builder's invocation callback and retry configuration.
         */
        public CreateProtectedDatabaseRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "CreateProtectedDatabaseRequest(" + "createProtectedDatabaseDetails=" + createProtectedDatabaseDetails + ", " + "opcDryRun=" + opcDryRun + ")";
    }
}
