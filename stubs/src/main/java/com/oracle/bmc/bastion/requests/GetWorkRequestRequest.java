// Stand-in for the cloud SDK (the maker's library, not served): the GetWorkRequestRequest request, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.requests;

public class GetWorkRequestRequest {
    private String workRequestId;

    public GetWorkRequestRequest() {
    }

    public String getWorkRequestId() {
        return workRequestId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GetWorkRequestRequest built = new GetWorkRequestRequest();

        public Builder workRequestId(String workRequestId) {
            built.workRequestId = workRequestId;
            return this;
        }

        public GetWorkRequestRequest build() {
            return built;
        }
    }
}
