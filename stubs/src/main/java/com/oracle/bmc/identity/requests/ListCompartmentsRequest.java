// Stand-in for the cloud SDK (the maker's library, not served): the ListCompartmentsRequest request, the members the OCI clients call.
package com.oracle.bmc.identity.requests;

public class ListCompartmentsRequest {
    private String compartmentId;
    private String page;

    public ListCompartmentsRequest() {
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getPage() {
        return page;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ListCompartmentsRequest built = new ListCompartmentsRequest();

        public Builder compartmentId(String compartmentId) {
            built.compartmentId = compartmentId;
            return this;
        }

        public Builder page(String page) {
            built.page = page;
            return this;
        }

        /**
         * This returns the one request the builder keeps filling, so later setter calls alter an
         * already built request; the SDK's build creates a fresh request each time.
         */
        public ListCompartmentsRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "ListCompartmentsRequest(" + "compartmentId=" + compartmentId + ")";
    }
}
