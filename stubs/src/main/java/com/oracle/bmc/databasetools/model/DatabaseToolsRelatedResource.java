// Stand-in for the cloud SDK (the maker's library, not served): the DatabaseToolsRelatedResource model, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.model;

public class DatabaseToolsRelatedResource {
    private RelatedResourceEntityType entityType;
    private String identifier;

    public DatabaseToolsRelatedResource() {
    }

    public RelatedResourceEntityType getEntityType() {
        return entityType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DatabaseToolsRelatedResource built = new DatabaseToolsRelatedResource();

        public Builder entityType(RelatedResourceEntityType entityType) {
            built.entityType = entityType;
            return this;
        }

        public Builder identifier(String identifier) {
            built.identifier = identifier;
            return this;
        }

        /**
         * Returns the one shared instance, so later setter calls change it, unlike the SDK
         * builder, which builds anew.
         */
        public DatabaseToolsRelatedResource build() {
            return built;
        }
    }
}
