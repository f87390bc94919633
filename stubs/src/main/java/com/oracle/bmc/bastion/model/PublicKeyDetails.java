// Stand-in for the cloud SDK (the maker's library, not served): the PublicKeyDetails model, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.model;

public class PublicKeyDetails {
    private String publicKeyContent;

    public PublicKeyDetails() {
    }

    public String getPublicKeyContent() {
        return publicKeyContent;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final PublicKeyDetails built = new PublicKeyDetails();

        public Builder publicKeyContent(String publicKeyContent) {
            built.publicKeyContent = publicKeyContent;
            return this;
        }

        public PublicKeyDetails build() {
            return built;
        }
    }
}
