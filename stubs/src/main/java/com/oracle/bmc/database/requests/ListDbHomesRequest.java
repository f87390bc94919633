// Stand-in for the cloud SDK (the maker's library, not served): the ListDbHomesRequest request, the members the recovery
// extension calls.
package com.oracle.bmc.database.requests;



public class ListDbHomesRequest {
    private String compartmentId;
    private String dbSystemId;

    public ListDbHomesRequest() {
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
        private final ListDbHomesRequest built = new ListDbHomesRequest();

        public Builder compartmentId(String compartmentId) {
            built.compartmentId = compartmentId;
            return this;
        }
        public Builder dbSystemId(String dbSystemId) {
            built.dbSystemId = dbSystemId;
            return this;
        }
        /**
         * Returns the one shared instance, so later setter calls change it, unlike the SDK, which
         * builds a new request each call.
         */
        public ListDbHomesRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "ListDbHomesRequest(" + "compartmentId=" + compartmentId + ", " + "dbSystemId=" + dbSystemId + ")";
    }
}
