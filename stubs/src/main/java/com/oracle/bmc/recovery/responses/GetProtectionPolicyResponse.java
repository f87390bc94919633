// Stand-in for the cloud SDK (the maker's library, not served): the GetProtectionPolicyResponse response, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.responses;

import com.oracle.bmc.recovery.model.ProtectionPolicy;

public class GetProtectionPolicyResponse extends com.oracle.bmc.responses.BmcResponse {
    private ProtectionPolicy protectionPolicy;

    public GetProtectionPolicyResponse(int status, java.util.Map<String, String> headers, ProtectionPolicy protectionPolicy) {
        super(status, headers);
        this.protectionPolicy = protectionPolicy;
    }
    public ProtectionPolicy getProtectionPolicy() {
        return protectionPolicy;
    }

    @Override
    public String toString() {
        return "GetProtectionPolicyResponse(" + "protectionPolicy=" + protectionPolicy + ")";
    }
}
