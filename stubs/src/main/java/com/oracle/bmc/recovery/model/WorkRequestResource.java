// Stand-in for the cloud SDK (the maker's library, not served): the WorkRequestResource model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class WorkRequestResource {
    private String entityType;
    private String identifier;

    public WorkRequestResource() {
    }

    public String getEntityType() {
        return entityType;
    }
    public String getIdentifier() {
        return identifier;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final WorkRequestResource built = new WorkRequestResource();

        public Builder entityType(String entityType) {
            built.entityType = entityType;
            return this;
        }
        public Builder identifier(String identifier) {
            built.identifier = identifier;
            return this;
        }
        /**
         * The same resource object comes back on every call here, unlike the SDK's new instance
         * per build().
         */
        public WorkRequestResource build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "WorkRequestResource(" + "entityType=" + entityType + ", " + "identifier=" + identifier + ")";
    }
}
