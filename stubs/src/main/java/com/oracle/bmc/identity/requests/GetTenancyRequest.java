// Stand-in for the cloud SDK (the maker's library, not served): the GetTenancyRequest request, the members the OCI clients call.
package com.oracle.bmc.identity.requests;

public class GetTenancyRequest {
    private String tenancyId;

    public GetTenancyRequest() {
    }

    public String getTenancyId() {
        return tenancyId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GetTenancyRequest built = new GetTenancyRequest();

        public Builder tenancyId(String tenancyId) {
            built.tenancyId = tenancyId;
            return this;
        }

        public GetTenancyRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "GetTenancyRequest(" + "tenancyId=" + tenancyId + ")";
    }
}
