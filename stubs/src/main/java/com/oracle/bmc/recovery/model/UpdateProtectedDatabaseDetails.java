// Stand-in for the cloud SDK (the maker's library, not served): the UpdateProtectedDatabaseDetails model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class UpdateProtectedDatabaseDetails {
    private String protectionPolicyId;
    private java.util.List<RecoveryServiceSubnetInput> recoveryServiceSubnets;
    private Integer databaseSizeInGBs;
    private Boolean isRedoLogsShipped;
    private String displayName;
    private String password;

    public UpdateProtectedDatabaseDetails() {
    }

    public String getProtectionPolicyId() {
        return protectionPolicyId;
    }
    public java.util.List<RecoveryServiceSubnetInput> getRecoveryServiceSubnets() {
        return recoveryServiceSubnets;
    }
    public Integer getDatabaseSizeInGBs() {
        return databaseSizeInGBs;
    }
    public Boolean getIsRedoLogsShipped() {
        return isRedoLogsShipped;
    }
    public String getDisplayName() {
        return displayName;
    }
    public String getPassword() {
        return password;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final UpdateProtectedDatabaseDetails built = new UpdateProtectedDatabaseDetails();

        public Builder protectionPolicyId(String protectionPolicyId) {
            built.protectionPolicyId = protectionPolicyId;
            return this;
        }
        public Builder recoveryServiceSubnets(java.util.List<RecoveryServiceSubnetInput> recoveryServiceSubnets) {
            built.recoveryServiceSubnets = recoveryServiceSubnets;
            return this;
        }
        public Builder databaseSizeInGBs(Integer databaseSizeInGBs) {
            built.databaseSizeInGBs = databaseSizeInGBs;
            return this;
        }
        public Builder isRedoLogsShipped(Boolean isRedoLogsShipped) {
            built.isRedoLogsShipped = isRedoLogsShipped;
            return this;
        }
        public Builder displayName(String displayName) {
            built.displayName = displayName;
            return this;
        }
        public Builder password(String password) {
            built.password = password;
            return this;
        }
        /**
         * The details object returned here is the builder's own instance, so changing the password
         * or the subnet list through the builder after build() changes the details already passed
         * on; the SDK builder makes a new object on each build() call.
         */
        public UpdateProtectedDatabaseDetails build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "UpdateProtectedDatabaseDetails(" + "protectionPolicyId=" + protectionPolicyId + ", " + "recoveryServiceSubnets=" + recoveryServiceSubnets + ", " + "databaseSizeInGBs=" + databaseSizeInGBs + ", " + "isRedoLogsShipped=" + isRedoLogsShipped + ", " + "displayName=" + displayName + ", " + "password=" + password + ")";
    }
}
