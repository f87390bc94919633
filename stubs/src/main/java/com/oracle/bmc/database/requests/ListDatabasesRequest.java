// Stand-in for the cloud SDK (the maker's library, not served): the ListDatabasesRequest request, the members the recovery
// extension calls.
package com.oracle.bmc.database.requests;



public class ListDatabasesRequest {
    private String compartmentId;
    private String dbHomeId;
    private String systemId;

    public ListDatabasesRequest() {
    }

    public String getCompartmentId() {
        return compartmentId;
    }
    public String getDbHomeId() {
        return dbHomeId;
    }
    public String getSystemId() {
        return systemId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ListDatabasesRequest built = new ListDatabasesRequest();

        public Builder compartmentId(String compartmentId) {
            built.compartmentId = compartmentId;
            return this;
        }
        public Builder dbHomeId(String dbHomeId) {
            built.dbHomeId = dbHomeId;
            return this;
        }
        public Builder systemId(String systemId) {
            built.systemId = systemId;
            return this;
        }
        /**
         * Gives back the same instance each call, so later setter calls alter requests already
         * built; the SDK builder creates a new request per build.
         */
        public ListDatabasesRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "ListDatabasesRequest(" + "compartmentId=" + compartmentId + ", " + "dbHomeId=" + dbHomeId + ", " + "systemId=" + systemId + ")";
    }
}
