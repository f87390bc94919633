// Stand-in for the cloud SDK (the maker's library, not served): the Base64SecretBundleContentDetails model, the members the OCI connector
// calls.
package com.oracle.bmc.secrets.model;

public class Base64SecretBundleContentDetails extends SecretBundleContentDetails {
    private String content;

    public Base64SecretBundleContentDetails() {
    }

    public String getContent() {
        return content;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Base64SecretBundleContentDetails built = new Base64SecretBundleContentDetails();

        public Builder content(String content) {
            built.content = content;
            return this;
        }

        public Base64SecretBundleContentDetails build() {
            return built;
        }
    }
}
