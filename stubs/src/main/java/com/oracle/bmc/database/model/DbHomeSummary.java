// Stand-in for the cloud SDK (the maker's library, not served): the DbHomeSummary model, the members the recovery
// extension calls.
package com.oracle.bmc.database.model;



public class DbHomeSummary {
    private String id;
    private String compartmentId;
    private String dbSystemId;

    public DbHomeSummary() {
    }

    public String getId() {
        return id;
    }
    public String getCompartmentId() {
        return compartmentId;
    }
    public String getDbSystemId() {
        return dbSystemId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DbHomeSummary built = new DbHomeSummary();

        public Builder id(String id) {
            built.id = id;
            return this;
        }
        public Builder compartmentId(String compartmentId) {
            built.compartmentId = compartmentId;
            return this;
        }
        public Builder dbSystemId(String dbSystemId) {
            built.dbSystemId = dbSystemId;
            return this;
        }
        /**
         * Hands back the same instance on every call, so later setter calls change it; the SDK
         * builder creates a new object per build.
         */
        public DbHomeSummary build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "DbHomeSummary(" + "id=" + id + ", " + "compartmentId=" + compartmentId + ", " + "dbSystemId=" + dbSystemId + ")";
    }
}
