// Stand-in for the cloud SDK (the maker's library, not served): the GenerateAutonomousDatabaseWalletDetails model, the members the OCI connector
// calls.
package com.oracle.bmc.database.model;

public class GenerateAutonomousDatabaseWalletDetails {
    private String password;

    public GenerateAutonomousDatabaseWalletDetails() {
    }

    public String getPassword() {
        return password;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GenerateAutonomousDatabaseWalletDetails built = new GenerateAutonomousDatabaseWalletDetails();

        public Builder password(String password) {
            built.password = password;
            return this;
        }

        public GenerateAutonomousDatabaseWalletDetails build() {
            return built;
        }
    }
}
