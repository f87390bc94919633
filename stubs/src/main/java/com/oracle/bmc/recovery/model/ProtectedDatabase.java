// Stand-in for the cloud SDK (the maker's library, not served): the ProtectedDatabase model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class ProtectedDatabase {
    private String id;
    private String displayName;
    private String dbUniqueName;
    private String compartmentId;
    private String databaseId;
    private String vpcUserName;
    private Boolean isRedoLogsShipped;
    private String protectionPolicyId;
    private String health;
    private String healthDetails;
    private LifecycleState lifecycleState;
    private Metrics metrics;

    public ProtectedDatabase() {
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
    public String getCompartmentId() {
        return compartmentId;
    }
    public String getDatabaseId() {
        return databaseId;
    }
    public String getVpcUserName() {
        return vpcUserName;
    }
    public Boolean getIsRedoLogsShipped() {
        return isRedoLogsShipped;
    }
    public String getProtectionPolicyId() {
        return protectionPolicyId;
    }
    public String getHealth() {
        return health;
    }
    public String getHealthDetails() {
        return healthDetails;
    }
    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }
    public Metrics getMetrics() {
        return metrics;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ProtectedDatabase built = new ProtectedDatabase();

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
        public Builder compartmentId(String compartmentId) {
            built.compartmentId = compartmentId;
            return this;
        }
        public Builder databaseId(String databaseId) {
            built.databaseId = databaseId;
            return this;
        }
        public Builder vpcUserName(String vpcUserName) {
            built.vpcUserName = vpcUserName;
            return this;
        }
        public Builder isRedoLogsShipped(Boolean isRedoLogsShipped) {
            built.isRedoLogsShipped = isRedoLogsShipped;
            return this;
        }
        public Builder protectionPolicyId(String protectionPolicyId) {
            built.protectionPolicyId = protectionPolicyId;
            return this;
        }
        public Builder health(String health) {
            built.health = health;
            return this;
        }
        public Builder healthDetails(String healthDetails) {
            built.healthDetails = healthDetails;
            return this;
        }
        public Builder lifecycleState(LifecycleState lifecycleState) {
            built.lifecycleState = lifecycleState;
            return this;
        }
        public Builder metrics(Metrics metrics) {
            built.metrics = metrics;
            return this;
        }
        /**
         * Unlike the SDK, whose build() creates a new model each time, this returns the one
         * instance the setters fill, so later setter calls alter every ProtectedDatabase already
         * built from this builder.
         */
        public ProtectedDatabase build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "ProtectedDatabase(" + "id=" + id + ", " + "displayName=" + displayName + ", " + "dbUniqueName=" + dbUniqueName + ", " + "compartmentId=" + compartmentId + ", " + "databaseId=" + databaseId + ", " + "vpcUserName=" + vpcUserName + ", " + "isRedoLogsShipped=" + isRedoLogsShipped + ", " + "protectionPolicyId=" + protectionPolicyId + ", " + "health=" + health + ", " + "healthDetails=" + healthDetails + ", " + "lifecycleState=" + lifecycleState + ", " + "metrics=" + metrics + ")";
    }
}
