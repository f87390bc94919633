// Stand-in for the cloud SDK (the maker's library, not served): the ProtectedDatabaseSummary model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class ProtectedDatabaseSummary {
    private String id;
    private String displayName;
    private String dbUniqueName;
    private String databaseId;
    private String compartmentId;
    private LifecycleState lifecycleState;

    public ProtectedDatabaseSummary() {
    }

    public String getId() {
        return id;
    }
    public String getDisplayName() {
        return displayName;
    }
    public String getDbUniqueName() {
        return dbUniqueName;
    }
    public String getDatabaseId() {
        return databaseId;
    }
    public String getCompartmentId() {
        return compartmentId;
    }
    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ProtectedDatabaseSummary built = new ProtectedDatabaseSummary();

        public Builder id(String id) {
            built.id = id;
            return this;
        }
        public Builder displayName(String displayName) {
            built.displayName = displayName;
            return this;
        }
        public Builder dbUniqueName(String dbUniqueName) {
            built.dbUniqueName = dbUniqueName;
            return this;
        }
        public Builder databaseId(String databaseId) {
            built.databaseId = databaseId;
            return this;
        }
        public Builder compartmentId(String compartmentId) {
            built.compartmentId = compartmentId;
            return this;
        }
        public Builder lifecycleState(LifecycleState lifecycleState) {
            built.lifecycleState = lifecycleState;
            return this;
        }
        /**
         * Every build() call here returns the same instance the builder has been filling, so
         * setters called after build() still change that object; in the SDK each build() creates a
         * new ProtectedDatabaseSummary.
         */
        public ProtectedDatabaseSummary build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "ProtectedDatabaseSummary(" + "id=" + id + ", " + "displayName=" + displayName + ", " + "dbUniqueName=" + dbUniqueName + ", " + "databaseId=" + databaseId + ", " + "compartmentId=" + compartmentId + ", " + "lifecycleState=" + lifecycleState + ")";
    }
}
