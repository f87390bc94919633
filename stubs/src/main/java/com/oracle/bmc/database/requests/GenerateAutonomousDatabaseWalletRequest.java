// Stand-in for the cloud SDK (the maker's library, not served): the GenerateAutonomousDatabaseWalletRequest request, the members the OCI connector
// calls.
package com.oracle.bmc.database.requests;

public class GenerateAutonomousDatabaseWalletRequest {
    private String autonomousDatabaseId;
    private com.oracle.bmc.database.model.GenerateAutonomousDatabaseWalletDetails generateAutonomousDatabaseWalletDetails;

    public GenerateAutonomousDatabaseWalletRequest() {
    }

    public String getAutonomousDatabaseId() {
        return autonomousDatabaseId;
    }

    public com.oracle.bmc.database.model.GenerateAutonomousDatabaseWalletDetails getGenerateAutonomousDatabaseWalletDetails() {
        return generateAutonomousDatabaseWalletDetails;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GenerateAutonomousDatabaseWalletRequest built = new GenerateAutonomousDatabaseWalletRequest();

        public Builder autonomousDatabaseId(String autonomousDatabaseId) {
            built.autonomousDatabaseId = autonomousDatabaseId;
            return this;
        }

        public Builder generateAutonomousDatabaseWalletDetails(com.oracle.bmc.database.model.GenerateAutonomousDatabaseWalletDetails generateAutonomousDatabaseWalletDetails) {
            built.generateAutonomousDatabaseWalletDetails = generateAutonomousDatabaseWalletDetails;
            return this;
        }

        /**
         * Returns the builder's single instance, so setter calls after build change requests
         * already built; the SDK builder makes a new request per build.
         */
        public GenerateAutonomousDatabaseWalletRequest build() {
            return built;
        }
    }
}
