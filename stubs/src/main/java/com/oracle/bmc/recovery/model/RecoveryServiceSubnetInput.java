// Stand-in for the cloud SDK (the maker's library, not served): the RecoveryServiceSubnetInput model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class RecoveryServiceSubnetInput {
    private String recoveryServiceSubnetId;

    public RecoveryServiceSubnetInput() {
    }

    public String getRecoveryServiceSubnetId() {
        return recoveryServiceSubnetId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final RecoveryServiceSubnetInput built = new RecoveryServiceSubnetInput();

        public Builder recoveryServiceSubnetId(String recoveryServiceSubnetId) {
            built.recoveryServiceSubnetId = recoveryServiceSubnetId;
            return this;
        }
        /**
         * Returns the builder's one shared instance, where the SDK creates a new object per
         * build().
         */
        public RecoveryServiceSubnetInput build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "RecoveryServiceSubnetInput(" + "recoveryServiceSubnetId=" + recoveryServiceSubnetId + ")";
    }
}
