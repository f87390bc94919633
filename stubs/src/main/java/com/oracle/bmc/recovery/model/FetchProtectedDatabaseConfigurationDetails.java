// Stand-in for the cloud SDK (the maker's library, not served): the FetchProtectedDatabaseConfigurationDetails model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class FetchProtectedDatabaseConfigurationDetails {
    public enum ConfigurationType { Cabundle, Tnsnames, Hostsfile, All }

    private ConfigurationType configurationType;

    public FetchProtectedDatabaseConfigurationDetails() {
    }

    public ConfigurationType getConfigurationType() {
        return configurationType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Each build() returns this same instance, so setter calls after build() change details
         * already built; the SDK's build() makes a new object each call.
         */
        private final FetchProtectedDatabaseConfigurationDetails built = new FetchProtectedDatabaseConfigurationDetails();

        public Builder configurationType(ConfigurationType configurationType) {
            built.configurationType = configurationType;
            return this;
        }
        public FetchProtectedDatabaseConfigurationDetails build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "FetchProtectedDatabaseConfigurationDetails(" + "configurationType=" + configurationType + ")";
    }
}
