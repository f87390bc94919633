// Stand-in for the cloud SDK (the maker's library, not served): the FetchProtectedDatabaseConfigurationRequest request, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.requests;

import com.oracle.bmc.recovery.model.FetchProtectedDatabaseConfigurationDetails;

public class FetchProtectedDatabaseConfigurationRequest {
    private String protectedDatabaseId;
    private FetchProtectedDatabaseConfigurationDetails fetchProtectedDatabaseConfigurationDetails;

    public FetchProtectedDatabaseConfigurationRequest() {
    }

    public String getProtectedDatabaseId() {
        return protectedDatabaseId;
    }
    public FetchProtectedDatabaseConfigurationDetails getFetchProtectedDatabaseConfigurationDetails() {
        return fetchProtectedDatabaseConfigurationDetails;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final FetchProtectedDatabaseConfigurationRequest built = new FetchProtectedDatabaseConfigurationRequest();

        public Builder protectedDatabaseId(String protectedDatabaseId) {
            built.protectedDatabaseId = protectedDatabaseId;
            return this;
        }
        public Builder fetchProtectedDatabaseConfigurationDetails(FetchProtectedDatabaseConfigurationDetails fetchProtectedDatabaseConfigurationDetails) {
            built.fetchProtectedDatabaseConfigurationDetails = fetchProtectedDatabaseConfigurationDetails;
            return this;
        }
        public Builder body$(FetchProtectedDatabaseConfigurationDetails body) {
            built.fetchProtectedDatabaseConfigurationDetails = body;
            return this;
        }
        /**
         * Both the id and the body end up on one instance that every build() call returns; the SDK
         * builder makes a new request per call and attaches its invocation callback and retry
         * configuration.
         */
        public FetchProtectedDatabaseConfigurationRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "FetchProtectedDatabaseConfigurationRequest(" + "protectedDatabaseId=" + protectedDatabaseId + ", " + "fetchProtectedDatabaseConfigurationDetails=" + fetchProtectedDatabaseConfigurationDetails + ")";
    }
}
