// Stand-in for the cloud SDK (the maker's library, not served): the GetRecoveryServiceSubnetResponse response, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.responses;

import com.oracle.bmc.recovery.model.RecoveryServiceSubnet;

public class GetRecoveryServiceSubnetResponse extends com.oracle.bmc.responses.BmcResponse {
    private RecoveryServiceSubnet recoveryServiceSubnet;

    public GetRecoveryServiceSubnetResponse(int status, java.util.Map<String, String> headers, RecoveryServiceSubnet recoveryServiceSubnet) {
        super(status, headers);
        this.recoveryServiceSubnet = recoveryServiceSubnet;
    }
    public RecoveryServiceSubnet getRecoveryServiceSubnet() {
        return recoveryServiceSubnet;
    }

    @Override
    public String toString() {
        return "GetRecoveryServiceSubnetResponse(" + "recoveryServiceSubnet=" + recoveryServiceSubnet + ")";
    }
}
