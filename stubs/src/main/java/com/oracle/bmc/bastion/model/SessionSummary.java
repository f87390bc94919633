// Stand-in for the cloud SDK (the maker's library, not served): the SessionSummary model, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.model;

public class SessionSummary {
    private String id;
    private Integer sessionTtlInSeconds;
    private java.util.Date timeCreated;

    public SessionSummary() {
    }

    public String getId() {
        return id;
    }

    public Integer getSessionTtlInSeconds() {
        return sessionTtlInSeconds;
    }

    public java.util.Date getTimeCreated() {
        return timeCreated;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final SessionSummary built = new SessionSummary();

        public Builder id(String id) {
            built.id = id;
            return this;
        }

        public Builder sessionTtlInSeconds(Integer sessionTtlInSeconds) {
            built.sessionTtlInSeconds = sessionTtlInSeconds;
            return this;
        }

        public Builder timeCreated(java.util.Date timeCreated) {
            built.timeCreated = timeCreated;
            return this;
        }

        /**
         * Returns the builder's one instance, not a new object per call as in the SDK.
         */
        public SessionSummary build() {
            return built;
        }
    }
}
