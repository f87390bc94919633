// Stand-in for the cloud SDK (the maker's library, not served): the ListDatabasesResponse response, the members the recovery
// extension calls.
package com.oracle.bmc.database.responses;

import com.oracle.bmc.database.model.DatabaseSummary;

public class ListDatabasesResponse extends com.oracle.bmc.responses.BmcResponse {
    private java.util.List<DatabaseSummary> items;

    public ListDatabasesResponse(int status, java.util.Map<String, String> headers, java.util.List<DatabaseSummary> items) {
        super(status, headers);
        this.items = items;
    }
    public java.util.List<DatabaseSummary> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "ListDatabasesResponse(" + "items=" + items + ")";
    }
}
