// Stand-in for the cloud SDK (the maker's library, not served): the Compartment model, the members the OCI clients call.
package com.oracle.bmc.identity.model;

public class Compartment {
    private String id;
    private String compartmentId;
    private String name;
    private String description;
    /**
     * The lifecycle state is a plain String here; in the SDK it is the enum
     * Compartment.LifecycleState.
     */
    private String lifecycleState;

    public Compartment() {
    }

    public String getId() {
        return id;
    }

    public String getCompartmentId() {
        return compartmentId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLifecycleState() {
        return lifecycleState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Compartment built = new Compartment();

        public Builder id(String id) {
            built.id = id;
            return this;
        }

        public Builder compartmentId(String compartmentId) {
            built.compartmentId = compartmentId;
            return this;
        }

        public Builder name(String name) {
            built.name = name;
            return this;
        }

        public Builder description(String description) {
            built.description = description;
            return this;
        }

        public Builder lifecycleState(String lifecycleState) {
            built.lifecycleState = lifecycleState;
            return this;
        }

        public Compartment build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "Compartment(" + "id=" + id + ", " + "compartmentId=" + compartmentId + ", " + "name=" + name + ", " + "description=" + description + ", " + "lifecycleState=" + lifecycleState + ")";
    }
}
