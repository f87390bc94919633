// Stand-in for the cloud SDK (the maker's library, not served): the GetProtectionPolicyRequest request, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.requests;



public class GetProtectionPolicyRequest {
    private String protectionPolicyId;

    public GetProtectionPolicyRequest() {
    }

    public String getProtectionPolicyId() {
        return protectionPolicyId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GetProtectionPolicyRequest built = new GetProtectionPolicyRequest();

        public Builder protectionPolicyId(String protectionPolicyId) {
            built.protectionPolicyId = protectionPolicyId;
            return this;
        }
        public GetProtectionPolicyRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "GetProtectionPolicyRequest(" + "protectionPolicyId=" + protectionPolicyId + ")";
    }
}
