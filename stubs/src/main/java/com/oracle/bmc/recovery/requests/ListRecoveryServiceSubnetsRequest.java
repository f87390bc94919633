// Stand-in for the cloud SDK (the maker's library, not served): the ListRecoveryServiceSubnetsRequest request, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.requests;

import com.oracle.bmc.recovery.model.LifecycleState;

/**
 * build() returns the builder's one request, so later setters still change it; the SDK's build()
 * makes a new request each call.
 */
public class ListRecoveryServiceSubnetsRequest {
    private String compartmentId;
    private LifecycleState lifecycleState;
    private String displayName;

    public ListRecoveryServiceSubnetsRequest() {
    }

    public String getCompartmentId() {
        return compartmentId;
    }
    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }
    public String getDisplayName() {
        return displayName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ListRecoveryServiceSubnetsRequest built = new ListRecoveryServiceSubnetsRequest();

        public Builder compartmentId(String compartmentId) {
            built.compartmentId = compartmentId;
            return this;
        }
        public Builder lifecycleState(LifecycleState lifecycleState) {
            built.lifecycleState = lifecycleState;
            return this;
        }
        public Builder displayName(String displayName) {
            built.displayName = displayName;
            return this;
        }
        public ListRecoveryServiceSubnetsRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "ListRecoveryServiceSubnetsRequest(" + "compartmentId=" + compartmentId + ", " + "lifecycleState=" + lifecycleState + ", " + "displayName=" + displayName + ")";
    }
}
