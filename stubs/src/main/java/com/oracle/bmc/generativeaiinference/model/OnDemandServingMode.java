// Stand-in for the cloud SDK (the maker's library, not served): a model offered on demand.
package com.oracle.bmc.generativeaiinference.model;

public class OnDemandServingMode extends ServingMode {
    private final String modelId;

    private OnDemandServingMode(String modelId) {
        this.modelId = modelId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getModelId() {
        return modelId;
    }

    /**
     * The SDK's ServingMode has no getId; this override is the stub's own.
     */
    @Override
    public String getId() {
        return modelId;
    }

    public static class Builder {
        private String modelId;

        public Builder modelId(String modelId) {
            this.modelId = modelId;
            return this;
        }

        public OnDemandServingMode build() {
            return new OnDemandServingMode(modelId);
        }
    }
}
