// Stand-in for the cloud SDK (the maker's library, not served): the ListRegionSubscriptionsRequest request, the members the OCI clients call.
package com.oracle.bmc.identity.requests;

public class ListRegionSubscriptionsRequest {
    private String tenancyId;

    public ListRegionSubscriptionsRequest() {
    }

    public String getTenancyId() {
        return tenancyId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ListRegionSubscriptionsRequest built = new ListRegionSubscriptionsRequest();

        public Builder tenancyId(String tenancyId) {
            built.tenancyId = tenancyId;
            return this;
        }

        public ListRegionSubscriptionsRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "ListRegionSubscriptionsRequest(" + "tenancyId=" + tenancyId + ")";
    }
}
