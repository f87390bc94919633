// Stand-in for the cloud SDK (the maker's library, not served): the ListBastionsResponse response, the members the OCI connector
// calls.
package com.oracle.bmc.bastion.responses;


public class ListBastionsResponse extends com.oracle.bmc.responses.BmcResponse {
    private final java.util.List<com.oracle.bmc.bastion.model.BastionSummary> items;

    public ListBastionsResponse(int status, java.util.Map<String, String> headers, java.util.List<com.oracle.bmc.bastion.model.BastionSummary> items) {
        super(status, headers);
        this.items = items;
    }

    public java.util.List<com.oracle.bmc.bastion.model.BastionSummary> getItems() {
        return items;
    }
}
