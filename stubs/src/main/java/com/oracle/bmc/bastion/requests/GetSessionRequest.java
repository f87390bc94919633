// Stand-in for the cloud SDK (the maker's library, not served): the GetSessionRequest request, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.requests;

public class GetSessionRequest {
    private String sessionId;

    public GetSessionRequest() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GetSessionRequest built = new GetSessionRequest();

        public Builder sessionId(String sessionId) {
            built.sessionId = sessionId;
            return this;
        }

        public GetSessionRequest build() {
            return built;
        }
    }
}
