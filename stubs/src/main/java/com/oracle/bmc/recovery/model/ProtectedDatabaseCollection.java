// Stand-in for the cloud SDK (the maker's library, not served): the ProtectedDatabaseCollection model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class ProtectedDatabaseCollection {
    private java.util.List<ProtectedDatabaseSummary> items;

    public ProtectedDatabaseCollection() {
    }

    public java.util.List<ProtectedDatabaseSummary> getItems() {
        return items;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ProtectedDatabaseCollection built = new ProtectedDatabaseCollection();

        public Builder items(java.util.List<ProtectedDatabaseSummary> items) {
            built.items = items;
            return this;
        }
        public ProtectedDatabaseCollection build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "ProtectedDatabaseCollection(" + "items=" + items + ")";
    }
}
