// Stand-in for the cloud SDK (the maker's library, not served): the ProtectionPolicyCollection model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class ProtectionPolicyCollection {
    private java.util.List<ProtectionPolicySummary> items;

    public ProtectionPolicyCollection() {
    }

    public java.util.List<ProtectionPolicySummary> getItems() {
        return items;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ProtectionPolicyCollection built = new ProtectionPolicyCollection();

        public Builder items(java.util.List<ProtectionPolicySummary> items) {
            built.items = items;
            return this;
        }
        public ProtectionPolicyCollection build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "ProtectionPolicyCollection(" + "items=" + items + ")";
    }
}
