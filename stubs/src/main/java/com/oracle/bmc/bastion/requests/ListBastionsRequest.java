// Stand-in for the cloud SDK (the maker's library, not served): the ListBastionsRequest request, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.requests;

public class ListBastionsRequest {
    private String compartmentId;

    public ListBastionsRequest() {
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ListBastionsRequest built = new ListBastionsRequest();

        public Builder compartmentId(String compartmentId) {
            built.compartmentId = compartmentId;
            return this;
        }

        public ListBastionsRequest build() {
            return built;
        }
    }
}
