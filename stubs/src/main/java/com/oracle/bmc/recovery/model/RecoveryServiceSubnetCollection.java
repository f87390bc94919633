// Stand-in for the cloud SDK (the maker's library, not served): the RecoveryServiceSubnetCollection model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class RecoveryServiceSubnetCollection {
    private java.util.List<RecoveryServiceSubnetSummary> items;

    public RecoveryServiceSubnetCollection() {
    }

    public java.util.List<RecoveryServiceSubnetSummary> getItems() {
        return items;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final RecoveryServiceSubnetCollection built = new RecoveryServiceSubnetCollection();

        public Builder items(java.util.List<RecoveryServiceSubnetSummary> items) {
            built.items = items;
            return this;
        }
        public RecoveryServiceSubnetCollection build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "RecoveryServiceSubnetCollection(" + "items=" + items + ")";
    }
}
