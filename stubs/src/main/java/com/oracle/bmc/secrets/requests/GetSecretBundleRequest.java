// Stand-in for the cloud SDK (the maker's library, not served): the GetSecretBundleRequest request, the members the OCI connector
// calls.
package com.oracle.bmc.secrets.requests;

public class GetSecretBundleRequest {
    private String secretId;

    public GetSecretBundleRequest() {
    }

    public String getSecretId() {
        return secretId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final GetSecretBundleRequest built = new GetSecretBundleRequest();

        public Builder secretId(String secretId) {
            built.secretId = secretId;
            return this;
        }

        public GetSecretBundleRequest build() {
            return built;
        }
    }
}
