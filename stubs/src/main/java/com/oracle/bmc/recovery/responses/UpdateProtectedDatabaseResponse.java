// Stand-in for the cloud SDK (the maker's library, not served): the UpdateProtectedDatabaseResponse response, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.responses;



public class UpdateProtectedDatabaseResponse extends com.oracle.bmc.responses.BmcResponse {

    public UpdateProtectedDatabaseResponse(int status, java.util.Map<String, String> headers) {
        super(status, headers);
    }

    @Override
    public String toString() {
        return "UpdateProtectedDatabaseResponse(" + "" + ")";
    }
}
