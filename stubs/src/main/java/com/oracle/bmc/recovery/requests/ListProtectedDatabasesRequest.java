// Stand-in for the cloud SDK (the maker's library, not served): the ListProtectedDatabasesRequest request, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.requests;

import com.oracle.bmc.recovery.model.LifecycleState;

public class ListProtectedDatabasesRequest {
    private String compartmentId;
    private LifecycleState lifecycleState;
    private String displayName;
    private String page;

    public ListProtectedDatabasesRequest() {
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
    public String getPage() {
        return page;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final ListProtectedDatabasesRequest built = new ListProtectedDatabasesRequest();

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
        public Builder page(String page) {
            built.page = page;
            return this;
        }
        /**
         * Each call returns the builder's own instance, so setting page on the builder to move to
         * the next page also changes every request built before; the SDK creates a new request per
         * build().
         */
        public ListProtectedDatabasesRequest build() {
            return built;
        }
    }

    @Override
    public String toString() {
        return "ListProtectedDatabasesRequest(" + "compartmentId=" + compartmentId + ", " + "lifecycleState=" + lifecycleState + ", " + "displayName=" + displayName + ")";
    }
}
