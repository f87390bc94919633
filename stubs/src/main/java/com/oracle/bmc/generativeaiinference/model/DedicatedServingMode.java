// Stand-in for the cloud SDK (the maker's library, not served): a dedicated endpoint.
package com.oracle.bmc.generativeaiinference.model;

public class DedicatedServingMode extends ServingMode {
    private final String endpointId;

    private DedicatedServingMode(String endpointId) {
        this.endpointId = endpointId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getEndpointId() {
        return endpointId;
    }

    /**
     * The SDK's ServingMode has no getId; this override exists only in the stub.
     */
    @Override
    public String getId() {
        return endpointId;
    }

    public static class Builder {
        private String endpointId;

        public Builder endpointId(String endpointId) {
            this.endpointId = endpointId;
            return this;
        }

        public DedicatedServingMode build() {
            return new DedicatedServingMode(endpointId);
        }
    }
}
