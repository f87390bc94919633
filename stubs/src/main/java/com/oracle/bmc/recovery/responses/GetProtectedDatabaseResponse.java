// Stand-in for the cloud SDK (the maker's library, not served): the GetProtectedDatabaseResponse response, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.responses;

import com.oracle.bmc.recovery.model.ProtectedDatabase;

public class GetProtectedDatabaseResponse extends com.oracle.bmc.responses.BmcResponse {
    private ProtectedDatabase protectedDatabase;

    public GetProtectedDatabaseResponse(int status, java.util.Map<String, String> headers, ProtectedDatabase protectedDatabase) {
        super(status, headers);
        this.protectedDatabase = protectedDatabase;
    }
    public ProtectedDatabase getProtectedDatabase() {
        return protectedDatabase;
    }

    @Override
    public String toString() {
        return "GetProtectedDatabaseResponse(" + "protectedDatabase=" + protectedDatabase + ")";
    }
}
