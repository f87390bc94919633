// Stand-in for the cloud SDK (the maker's library, not served): the CreateSessionRequest request, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.requests;

public class CreateSessionRequest {
    private com.oracle.bmc.bastion.model.CreateSessionDetails createSessionDetails;

    public CreateSessionRequest() {
    }

    public com.oracle.bmc.bastion.model.CreateSessionDetails getCreateSessionDetails() {
        return createSessionDetails;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final CreateSessionRequest built = new CreateSessionRequest();

        public Builder createSessionDetails(com.oracle.bmc.bastion.model.CreateSessionDetails createSessionDetails) {
            built.createSessionDetails = createSessionDetails;
            return this;
        }

        public CreateSessionRequest build() {
            return built;
        }
    }
}
