// Stand-in for the cloud SDK (the maker's library, not served): the LifecycleState enum, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.model;

public enum LifecycleState {
    Creating, Updating, Active, Deleting, Deleted, Failed, Inactive
}
