// Stand-in for the cloud SDK (the maker's library, not served): the OperationStatus enum, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.model;

public enum OperationStatus {
    Accepted, InProgress, Failed, Succeeded, Canceling, Canceled
}
