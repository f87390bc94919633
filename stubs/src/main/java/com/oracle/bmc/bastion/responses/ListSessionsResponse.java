// Stand-in for the cloud SDK (the maker's library, not served): the ListSessionsResponse response, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.responses;


public class ListSessionsResponse extends com.oracle.bmc.responses.BmcResponse {
    private final java.util.List<com.oracle.bmc.bastion.model.SessionSummary> items;

    public ListSessionsResponse(int status, java.util.Map<String, String> headers, java.util.List<com.oracle.bmc.bastion.model.SessionSummary> items) {
        super(status, headers);
        this.items = items;
    }

    public java.util.List<com.oracle.bmc.bastion.model.SessionSummary> getItems() {
        return items;
    }
}
