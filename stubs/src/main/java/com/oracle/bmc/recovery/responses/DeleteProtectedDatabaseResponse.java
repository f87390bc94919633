// Stand-in for the cloud SDK (the maker's library, not served): the DeleteProtectedDatabaseResponse response, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.responses;



public class DeleteProtectedDatabaseResponse extends com.oracle.bmc.responses.BmcResponse {

    public DeleteProtectedDatabaseResponse(int status, java.util.Map<String, String> headers) {
        super(status, headers);
    }

    @Override
    public String toString() {
        return "DeleteProtectedDatabaseResponse(" + "" + ")";
    }
}
