// Stand-in for the cloud SDK (the maker's library, not served): the GetRecoveryServiceSubnetRequest request, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.requests;



public class GetRecoveryServiceSubnetRequest {
    private String recoveryServiceSubnetId;

    public GetRecoveryServiceSubnetRequest() {
    }

    public String getRecoveryServiceSubnetId() {
        return recoveryServiceSubnetId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GetRecoveryServiceSubnetRequest built = new GetRecoveryServiceSubnetRequest();

        public Builder recoveryServiceSubnetId(String recoveryServiceSubnetId) {
            built.recoveryServiceSubnetId = recoveryServiceSubnetId;
            return this;
        }
        /**
         * The same request comes back on every call here, unlike the SDK's new instance.
         */
        public GetRecoveryServiceSubnetRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "GetRecoveryServiceSubnetRequest(" + "recoveryServiceSubnetId=" + recoveryServiceSubnetId + ")";
    }
}
