// Stand-in for the cloud SDK (the maker's library, not served): the DbSystem model, the members the recovery
// extension calls.
package com.oracle.bmc.database.model;



public class DbSystem {
    private String id;
    private String compartmentId;
    private String displayName;

    public DbSystem() {
    }

    public String getId() {
        return id;
    }
    public String getCompartmentId() {
        return compartmentId;
    }
    public String getDisplayName() {
        return displayName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final DbSystem built = new DbSystem();

        public Builder id(String id) {
            built.id = id;
            return this;
        }
        public Builder compartmentId(String compartmentId) {
            built.compartmentId = compartmentId;
            return this;
        }
        public Builder displayName(String displayName) {
            built.displayName = displayName;
            return this;
        }
        /**
         * Returns the one instance this builder writes into, so setters called afterwards alter
         * it; the SDK builds a new object each time.
         */
        public DbSystem build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "DbSystem(" + "id=" + id + ", " + "compartmentId=" + compartmentId + ", " + "displayName=" + displayName + ")";
    }
}
