// Stand-in for the cloud SDK (the maker's library, not served): the ListDbHomesResponse response, the members the recovery
// extension calls.
package com.oracle.bmc.database.responses;

import com.oracle.bmc.database.model.DbHomeSummary;

public class ListDbHomesResponse extends com.oracle.bmc.responses.BmcResponse {
    private java.util.List<DbHomeSummary> items;

    public ListDbHomesResponse(int status, java.util.Map<String, String> headers, java.util.List<DbHomeSummary> items) {
        super(status, headers);
        this.items = items;
    }
    public java.util.List<DbHomeSummary> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "ListDbHomesResponse(" + "items=" + items + ")";
    }
}
