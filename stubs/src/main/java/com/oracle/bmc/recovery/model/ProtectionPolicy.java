// Stand-in for the cloud SDK (the maker's library, not served): the ProtectionPolicy model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class ProtectionPolicy {
    private String id;
    private String displayName;
    private Integer backupRetentionPeriodInDays;
    private Boolean isPredefinedPolicy;
    private LifecycleState lifecycleState;

    public ProtectionPolicy() {
    }

    public String getId() {
        return id;
    }
    public String getDisplayName() {
        return displayName;
    }
    public Integer getBackupRetentionPeriodInDays() {
        return backupRetentionPeriodInDays;
    }
    public Boolean getIsPredefinedPolicy() {
        return isPredefinedPolicy;
    }
    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ProtectionPolicy built = new ProtectionPolicy();

        public Builder id(String id) {
            built.id = id;
            return this;
        }
        public Builder displayName(String displayName) {
            built.displayName = displayName;
            return this;
        }
        public Builder backupRetentionPeriodInDays(Integer backupRetentionPeriodInDays) {
            built.backupRetentionPeriodInDays = backupRetentionPeriodInDays;
            return this;
        }
        public Builder isPredefinedPolicy(Boolean isPredefinedPolicy) {
            built.isPredefinedPolicy = isPredefinedPolicy;
            return this;
        }
        public Builder lifecycleState(LifecycleState lifecycleState) {
            built.lifecycleState = lifecycleState;
            return this;
        }
        /**
         * This stub hands back the one ProtectionPolicy held by the builder, not a new copy per
         * call as the SDK does, so two build() calls give the same object.
         */
        public ProtectionPolicy build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "ProtectionPolicy(" + "id=" + id + ", " + "displayName=" + displayName + ", " + "backupRetentionPeriodInDays=" + backupRetentionPeriodInDays + ", " + "isPredefinedPolicy=" + isPredefinedPolicy + ", " + "lifecycleState=" + lifecycleState + ")";
    }
}
