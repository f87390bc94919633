// Stand-in for the cloud SDK (the maker's library, not served): the CreateRecoveryServiceSubnetResponse response, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.responses;

import com.oracle.bmc.recovery.model.RecoveryServiceSubnet;

public class CreateRecoveryServiceSubnetResponse extends com.oracle.bmc.responses.BmcResponse {
    private RecoveryServiceSubnet recoveryServiceSubnet;

    public CreateRecoveryServiceSubnetResponse(int status, java.util.Map<String, String> headers, RecoveryServiceSubnet recoveryServiceSubnet) {
        super(status, headers);
        this.recoveryServiceSubnet = recoveryServiceSubnet;
    }
    public RecoveryServiceSubnet getRecoveryServiceSubnet() {
        return recoveryServiceSubnet;
    }

    @Override
    public String toString() {
        return "CreateRecoveryServiceSubnetResponse(" + "recoveryServiceSubnet=" + recoveryServiceSubnet + ")";
    }
}
