// Stand-in for the cloud SDK (the maker's library, not served): the GetWorkRequestResponse response, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.responses;

import com.oracle.bmc.recovery.model.WorkRequest;

public class GetWorkRequestResponse extends com.oracle.bmc.responses.BmcResponse {
    private WorkRequest workRequest;

    public GetWorkRequestResponse(int status, java.util.Map<String, String> headers, WorkRequest workRequest) {
        super(status, headers);
        this.workRequest = workRequest;
    }
    public WorkRequest getWorkRequest() {
        return workRequest;
    }

    @Override
    public String toString() {
        return "GetWorkRequestResponse(" + "workRequest=" + workRequest + ")";
    }
}
