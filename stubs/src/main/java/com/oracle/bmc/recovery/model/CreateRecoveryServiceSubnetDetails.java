// Stand-in for the cloud SDK (the maker's library, not served): the CreateRecoveryServiceSubnetDetails model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class CreateRecoveryServiceSubnetDetails {
    private String vcnId;
    private String compartmentId;
    private String displayName;
    private String subnetId;

    public CreateRecoveryServiceSubnetDetails() {
    }

    public String getVcnId() {
        return vcnId;
    }
    public String getCompartmentId() {
        return compartmentId;
    }
    public String getDisplayName() {
        return displayName;
    }
    public String getSubnetId() {
        return subnetId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final CreateRecoveryServiceSubnetDetails built = new CreateRecoveryServiceSubnetDetails();

        public Builder vcnId(String vcnId) {
            built.vcnId = vcnId;
            return this;
        }
        public Builder compartmentId(String compartmentId) {
            built.compartmentId = compartmentId;
            return this;
        }
        public Builder displayName(String displayName) {
            built.displayName = displayName;
            return this;
        }
        public Builder subnetId(String subnetId) {
            built.subnetId = subnetId;
            return this;
        }
        /**
         * Unlike the SDK's builder, this build() returns the same shared instance on every call.
         */
        public CreateRecoveryServiceSubnetDetails build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "CreateRecoveryServiceSubnetDetails(" + "vcnId=" + vcnId + ", " + "compartmentId=" + compartmentId + ", " + "displayName=" + displayName + ", " + "subnetId=" + subnetId + ")";
    }
}
