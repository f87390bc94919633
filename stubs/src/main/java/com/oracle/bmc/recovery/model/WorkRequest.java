// Stand-in for the cloud SDK (the maker's library, not served): the WorkRequest model, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.model;



public class WorkRequest {
    private String id;
    private String status;
    private java.util.List<WorkRequestResource> resources;

    public WorkRequest() {
    }

    public String getId() {
        return id;
    }
    public String getStatus() {
        return status;
    }
    public java.util.List<WorkRequestResource> getResources() {
        return resources;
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
        public Builder status(String status) {
            built.status = status;
            return this;
        }
        public Builder resources(java.util.List<WorkRequestResource> resources) {
            built.resources = resources;
            return this;
        }
        /**
         * Returns the builder's single instance, where the SDK builds a new WorkRequest on each
         * call.
         */
        public WorkRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "WorkRequest(" + "id=" + id + ", " + "status=" + status + ", " + "resources=" + resources + ")";
    }
}
