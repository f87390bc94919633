// Stand-in for the cloud SDK (the maker's library, not served): the GetWorkRequestResponse response, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.responses;


public class GetWorkRequestResponse extends com.oracle.bmc.responses.BmcResponse {
    private final com.oracle.bmc.bastion.model.WorkRequest workRequest;
    private final String retryAfter;

    public GetWorkRequestResponse(int status, java.util.Map<String, String> headers, com.oracle.bmc.bastion.model.WorkRequest workRequest) {
        super(status, headers);
        this.retryAfter = headers.get("retry-after");
        this.workRequest = workRequest;
    }

    /** The seconds the service asks to wait before asking again (its retry-after header), or null. */
    public Float getRetryAfter() {
        return retryAfter == null ? null : Float.valueOf(retryAfter);
    }

    public com.oracle.bmc.bastion.model.WorkRequest getWorkRequest() {
        return workRequest;
    }
}
