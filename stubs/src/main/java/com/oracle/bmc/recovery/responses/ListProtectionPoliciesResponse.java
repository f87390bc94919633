// Stand-in for the cloud SDK (the maker's library, not served): the ListProtectionPoliciesResponse response, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.responses;

import com.oracle.bmc.recovery.model.ProtectionPolicyCollection;

public class ListProtectionPoliciesResponse extends com.oracle.bmc.responses.BmcResponse {
    private ProtectionPolicyCollection protectionPolicyCollection;

    public ListProtectionPoliciesResponse(int status, java.util.Map<String, String> headers, ProtectionPolicyCollection protectionPolicyCollection) {
        super(status, headers);
        this.protectionPolicyCollection = protectionPolicyCollection;
    }
    public ProtectionPolicyCollection getProtectionPolicyCollection() {
        return protectionPolicyCollection;
    }

    @Override
    public String toString() {
        return "ListProtectionPoliciesResponse(" + "protectionPolicyCollection=" + protectionPolicyCollection + ")";
    }
}
