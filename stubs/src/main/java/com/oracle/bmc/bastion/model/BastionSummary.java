// Stand-in for the cloud SDK (the maker's library, not served): the BastionSummary model, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.model;

public class BastionSummary {
    private String id;
    private String targetSubnetId;

    public BastionSummary() {
    }

    public String getId() {
        return id;
    }

    public String getTargetSubnetId() {
        return targetSubnetId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final BastionSummary built = new BastionSummary();

        public Builder id(String id) {
            built.id = id;
            return this;
        }

        public Builder targetSubnetId(String targetSubnetId) {
            built.targetSubnetId = targetSubnetId;
            return this;
        }

        public BastionSummary build() {
            return built;
        }
    }
}
