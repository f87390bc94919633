// Stand-in for the cloud SDK (the maker's library, not served): the CreateProtectedDatabaseDetails model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class CreateProtectedDatabaseDetails {
    private String displayName;
    private String dbUniqueName;
    private Integer databaseSizeInGBs;
    private String password;
    private String protectionPolicyId;
    private java.util.List<RecoveryServiceSubnetInput> recoveryServiceSubnets;
    private String compartmentId;
    private String databaseId;

    public CreateProtectedDatabaseDetails() {
    }

    public String getDisplayName() {
        return displayName;
    }
    public String getDbUniqueName() {
        return dbUniqueName;
    }
    public Integer getDatabaseSizeInGBs() {
        return databaseSizeInGBs;
    }
    public String getPassword() {
        return password;
    }
    public String getProtectionPolicyId() {
        return protectionPolicyId;
    }
    public java.util.List<RecoveryServiceSubnetInput> getRecoveryServiceSubnets() {
        return recoveryServiceSubnets;
    }
    public String getCompartmentId() {
        return compartmentId;
    }
    public String getDatabaseId() {
        return databaseId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final CreateProtectedDatabaseDetails built = new CreateProtectedDatabaseDetails();

        public Builder displayName(String displayName) {
            built.displayName = displayName;
            return this;
        }
        public Builder dbUniqueName(String dbUniqueName) {
            built.dbUniqueName = dbUniqueName;
            return this;
        }
        public Builder databaseSizeInGBs(Integer databaseSizeInGBs) {
            built.databaseSizeInGBs = databaseSizeInGBs;
            return this;
        }
        public Builder password(String password) {
            built.password = password;
            return this;
        }
        public Builder protectionPolicyId(String protectionPolicyId) {
            built.protectionPolicyId = protectionPolicyId;
            return this;
        }
        public Builder recoveryServiceSubnets(java.util.List<RecoveryServiceSubnetInput> recoveryServiceSubnets) {
            built.recoveryServiceSubnets = recoveryServiceSubnets;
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
        /**
         * Unlike the SDK, whose build() makes a new details object each time, this returns the one
         * shared instance, so setters called after build() also change details already handed out.
         */
        public CreateProtectedDatabaseDetails build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "CreateProtectedDatabaseDetails(" + "displayName=" + displayName + ", " + "dbUniqueName=" + dbUniqueName + ", " + "databaseSizeInGBs=" + databaseSizeInGBs + ", " + "password=" + password + ", " + "protectionPolicyId=" + protectionPolicyId + ", " + "recoveryServiceSubnets=" + recoveryServiceSubnets + ", " + "compartmentId=" + compartmentId + ", " + "databaseId=" + databaseId + ")";
    }
}
