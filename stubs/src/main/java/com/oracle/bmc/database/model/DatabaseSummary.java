// Stand-in for the cloud SDK (the maker's library, not served): the DatabaseSummary model, the members the recovery
// extension calls.
package com.oracle.bmc.database.model;



public class DatabaseSummary {
    /**
     * Lacks the SDK's UnknownEnumValue constant, which the SDK uses for states outside its list.
     */
    public enum LifecycleState { Provisioning, Available, Updating, Terminating, Terminated, Failed }

    private String id;
    private String compartmentId;
    private String dbName;
    private String dbUniqueName;
    private String dbHomeId;
    private LifecycleState lifecycleState;

    public DatabaseSummary() {
    }

    public String getId() {
        return id;
    }
    public String getCompartmentId() {
        return compartmentId;
    }
    public String getDbName() {
        return dbName;
    }
    public String getDbUniqueName() {
        return dbUniqueName;
    }
    public String getDbHomeId() {
        return dbHomeId;
    }
    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DatabaseSummary built = new DatabaseSummary();

        public Builder id(String id) {
            built.id = id;
            return this;
        }
        public Builder compartmentId(String compartmentId) {
            built.compartmentId = compartmentId;
            return this;
        }
        public Builder dbName(String dbName) {
            built.dbName = dbName;
            return this;
        }
        public Builder dbUniqueName(String dbUniqueName) {
            built.dbUniqueName = dbUniqueName;
            return this;
        }
        public Builder dbHomeId(String dbHomeId) {
            built.dbHomeId = dbHomeId;
            return this;
        }
        public Builder lifecycleState(LifecycleState lifecycleState) {
            built.lifecycleState = lifecycleState;
            return this;
        }
        /**
         * Returns the builder's single instance, so setter calls made after build change objects
         * already built; the SDK builder makes a new object on each build.
         */
        public DatabaseSummary build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "DatabaseSummary(" + "id=" + id + ", " + "compartmentId=" + compartmentId + ", " + "dbName=" + dbName + ", " + "dbUniqueName=" + dbUniqueName + ", " + "dbHomeId=" + dbHomeId + ", " + "lifecycleState=" + lifecycleState + ")";
    }
}
