// Stand-in for the cloud SDK (the maker's library, not served): the SessionLifecycleState enum, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.model;

public enum SessionLifecycleState {
    Creating, Active, Deleting, Deleted, Failed
}
