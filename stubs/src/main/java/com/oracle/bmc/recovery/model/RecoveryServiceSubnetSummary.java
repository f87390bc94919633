// Stand-in for the cloud SDK (the maker's library, not served): the RecoveryServiceSubnetSummary model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class RecoveryServiceSubnetSummary {
    private String id;
    private String displayName;
    private String compartmentId;
    private String vcnId;
    private String subnetId;
    private LifecycleState lifecycleState;

    public RecoveryServiceSubnetSummary() {
    }

    public String getId() {
        return id;
    }
    public String getDisplayName() {
        return displayName;
    }
    public String getCompartmentId() {
        return compartmentId;
    }
    public String getVcnId() {
        return vcnId;
    }
    public String getSubnetId() {
        return subnetId;
    }
    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final RecoveryServiceSubnetSummary built = new RecoveryServiceSubnetSummary();

        public Builder id(String id) {
            built.id = id;
            return this;
        }
        public Builder displayName(String displayName) {
            built.displayName = displayName;
            return this;
        }
        public Builder compartmentId(String compartmentId) {
            built.compartmentId = compartmentId;
            return this;
        }
        public Builder vcnId(String vcnId) {
            built.vcnId = vcnId;
            return this;
        }
        public Builder subnetId(String subnetId) {
            built.subnetId = subnetId;
            return this;
        }
        public Builder lifecycleState(LifecycleState lifecycleState) {
            built.lifecycleState = lifecycleState;
            return this;
        }
        /**
         * Repeated build() calls return one shared summary here, and further setter calls alter
         * it; the SDK builder makes a new instance on each call.
         */
        public RecoveryServiceSubnetSummary build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "RecoveryServiceSubnetSummary(" + "id=" + id + ", " + "displayName=" + displayName + ", " + "compartmentId=" + compartmentId + ", " + "vcnId=" + vcnId + ", " + "subnetId=" + subnetId + ", " + "lifecycleState=" + lifecycleState + ")";
    }
}
