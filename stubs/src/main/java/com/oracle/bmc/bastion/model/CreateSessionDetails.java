// Stand-in for the cloud SDK (the maker's library, not served): the CreateSessionDetails model, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.model;

public class CreateSessionDetails {
    private String bastionId;
    /**
     * Typed as the port-forwarding details only, while the SDK types this field with the general
     * session target details base class.
     */
    private CreatePortForwardingSessionTargetResourceDetails targetResourceDetails;
    private String displayName;
    private PublicKeyDetails keyDetails;
    private Integer sessionTtlInSeconds;

    public CreateSessionDetails() {
    }

    public String getBastionId() {
        return bastionId;
    }

    public CreatePortForwardingSessionTargetResourceDetails getTargetResourceDetails() {
        return targetResourceDetails;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PublicKeyDetails getKeyDetails() {
        return keyDetails;
    }

    public Integer getSessionTtlInSeconds() {
        return sessionTtlInSeconds;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final CreateSessionDetails built = new CreateSessionDetails();

        public Builder bastionId(String bastionId) {
            built.bastionId = bastionId;
            return this;
        }

        public Builder targetResourceDetails(CreatePortForwardingSessionTargetResourceDetails targetResourceDetails) {
            built.targetResourceDetails = targetResourceDetails;
            return this;
        }

        public Builder displayName(String displayName) {
            built.displayName = displayName;
            return this;
        }

        public Builder keyDetails(PublicKeyDetails keyDetails) {
            built.keyDetails = keyDetails;
            return this;
        }

        public Builder sessionTtlInSeconds(Integer sessionTtlInSeconds) {
            built.sessionTtlInSeconds = sessionTtlInSeconds;
            return this;
        }

        /**
         * Returns the builder's single instance, unlike the SDK's fresh object.
         */
        public CreateSessionDetails build() {
            return built;
        }
    }
}
