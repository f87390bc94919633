// Stand-in for the cloud SDK (the maker's library, not served): the ListRecoveryServiceSubnetsResponse response, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.responses;

import com.oracle.bmc.recovery.model.RecoveryServiceSubnetCollection;

public class ListRecoveryServiceSubnetsResponse extends com.oracle.bmc.responses.BmcResponse {
    private RecoveryServiceSubnetCollection recoveryServiceSubnetCollection;

    public ListRecoveryServiceSubnetsResponse(int status, java.util.Map<String, String> headers, RecoveryServiceSubnetCollection recoveryServiceSubnetCollection) {
        super(status, headers);
        this.recoveryServiceSubnetCollection = recoveryServiceSubnetCollection;
    }
    public RecoveryServiceSubnetCollection getRecoveryServiceSubnetCollection() {
        return recoveryServiceSubnetCollection;
    }

    @Override
    public String toString() {
        return "ListRecoveryServiceSubnetsResponse(" + "recoveryServiceSubnetCollection=" + recoveryServiceSubnetCollection + ")";
    }
}
