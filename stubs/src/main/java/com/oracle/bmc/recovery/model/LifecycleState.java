// Stand-in for the cloud SDK (the maker's library, not served): the lifecycle states of the recovery
// service's resources.
package com.oracle.bmc.recovery.model;

public enum LifecycleState {
    Creating("CREATING"), Updating("UPDATING"), Active("ACTIVE"), DeleteScheduled("DELETE_SCHEDULED"),
    Deleting("DELETING"), Deleted("DELETED"), Failed("FAILED"), Available("AVAILABLE");

    private final String value;

    LifecycleState(String value) {
        this.value = value;
    }

    /** The name the service uses (in its answers, requests and query parameters). */
    @com.fasterxml.jackson.annotation.JsonValue
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
