// Stand-in for the cloud SDK (the maker's library, not served): the GetTenancyResponse response, the members the OCI clients call.
package com.oracle.bmc.identity.responses;

import com.oracle.bmc.identity.model.Tenancy;

public class GetTenancyResponse extends com.oracle.bmc.responses.BmcResponse {
    private final Tenancy tenancy;

    public GetTenancyResponse(int status, java.util.Map<String, String> headers, Tenancy tenancy) {
        super(status, headers);
        this.tenancy = tenancy;
    }

    public Tenancy getTenancy() {
        return tenancy;
    }
}
