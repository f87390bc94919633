// Stand-in for the cloud SDK (the maker's library, not served): the Session model, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.model;

public class Session {
    private String id;
    private String displayName;
    private PublicKeyDetails keyDetails;
    private SessionLifecycleState lifecycleState;

    public Session() {
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PublicKeyDetails getKeyDetails() {
        return keyDetails;
    }

    public SessionLifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Session built = new Session();

        public Builder id(String id) {
            built.id = id;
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

        public Builder lifecycleState(SessionLifecycleState lifecycleState) {
            built.lifecycleState = lifecycleState;
            return this;
        }

        /**
         * Hands back the builder's one shared instance; the SDK's build constructs a new Session
         * on each call.
         */
        public Session build() {
            return built;
        }
    }
}
