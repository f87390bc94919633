// Stand-in for the cloud SDK (the maker's library, not served): the ListCompartmentsResponse response, the members the OCI clients call.
package com.oracle.bmc.identity.responses;

import com.oracle.bmc.identity.model.Compartment;

public class ListCompartmentsResponse extends com.oracle.bmc.responses.BmcResponse {
    private final java.util.List<Compartment> items;
    private final String opcNextPage;

    public ListCompartmentsResponse(int status, java.util.Map<String, String> headers, java.util.List<Compartment> items) {
        super(status, headers);
        this.items = items;
        this.opcNextPage = headers.get("opc-next-page");
    }

    public java.util.List<Compartment> getItems() {
        return items;
    }

    public String getOpcNextPage() {
        return opcNextPage;
    }
}
