// Stand-in for the cloud SDK (the maker's library, not served): the ListSessionsRequest request, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.requests;

public class ListSessionsRequest {
    private String bastionId;
    private String displayName;
    private com.oracle.bmc.bastion.model.SessionLifecycleState sessionLifecycleState;

    public ListSessionsRequest() {
    }

    public String getBastionId() {
        return bastionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public com.oracle.bmc.bastion.model.SessionLifecycleState getSessionLifecycleState() {
        return sessionLifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ListSessionsRequest built = new ListSessionsRequest();

        public Builder bastionId(String bastionId) {
            built.bastionId = bastionId;
            return this;
        }

        public Builder displayName(String displayName) {
            built.displayName = displayName;
            return this;
        }

        public Builder sessionLifecycleState(com.oracle.bmc.bastion.model.SessionLifecycleState sessionLifecycleState) {
            built.sessionLifecycleState = sessionLifecycleState;
            return this;
        }

        /**
         * Returns the builder's one shared instance; the SDK's build creates a new request on each
         * call.
         */
        public ListSessionsRequest build() {
            return built;
        }
    }
}
