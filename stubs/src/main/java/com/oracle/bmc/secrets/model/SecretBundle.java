// Stand-in for the cloud SDK (the maker's library, not served): the SecretBundle model, the members the OCI connector
// calls.
package com.oracle.bmc.secrets.model;

/**
 * Setters after build() still change the bundle it returned; the SDK's build() makes a new one.
 */
public class SecretBundle {
    private String secretId;
    private SecretBundleContentDetails secretBundleContent;

    public SecretBundle() {
    }

    public String getSecretId() {
        return secretId;
    }

    public SecretBundleContentDetails getSecretBundleContent() {
        return secretBundleContent;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final SecretBundle built = new SecretBundle();

        public Builder secretId(String secretId) {
            built.secretId = secretId;
            return this;
        }

        public Builder secretBundleContent(SecretBundleContentDetails secretBundleContent) {
            built.secretBundleContent = secretBundleContent;
            return this;
        }

        public SecretBundle build() {
            return built;
        }
    }
}
