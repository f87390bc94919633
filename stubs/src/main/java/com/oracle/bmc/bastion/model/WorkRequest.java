// Stand-in for the cloud SDK (the maker's library, not served): the WorkRequest model, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.model;

public class WorkRequest {
    private String id;
    /**
     * A plain String here, while the SDK's WorkRequest gives an OperationType enum.
     */
    private String operationType;
    private OperationStatus status;

    public WorkRequest() {
    }

    public String getId() {
        return id;
    }

    public String getOperationType() {
        return operationType;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final WorkRequest built = new WorkRequest();

        public Builder id(String id) {
            built.id = id;
            return this;
        }

        public Builder operationType(String operationType) {
            built.operationType = operationType;
            return this;
        }

        public Builder status(OperationStatus status) {
            built.status = status;
            return this;
        }

        public WorkRequest build() {
            return built;
        }
    }
}
