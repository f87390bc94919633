// Stand-in for the cloud SDK (the maker's library, not served): the ListProtectedDatabasesResponse response, the members the recovery
// extension calls.
package com.oracle.bmc.recovery.responses;

import com.oracle.bmc.recovery.model.ProtectedDatabaseCollection;

/**
 * Built here by a public constructor from status and headers; the SDK's response is built by its
 * builder.
 */
public class ListProtectedDatabasesResponse extends com.oracle.bmc.responses.BmcResponse {
    private ProtectedDatabaseCollection protectedDatabaseCollection;
    private String opcNextPage;

    public ListProtectedDatabasesResponse(int status, java.util.Map<String, String> headers, ProtectedDatabaseCollection protectedDatabaseCollection) {
        super(status, headers);
        this.protectedDatabaseCollection = protectedDatabaseCollection;
        this.opcNextPage = headers.get("opc-next-page");
    }
    public ProtectedDatabaseCollection getProtectedDatabaseCollection() {
        return protectedDatabaseCollection;
    }
    public String getOpcNextPage() {
        return opcNextPage;
    }

    @Override
    public String toString() {
        return "ListProtectedDatabasesResponse(" + "protectedDatabaseCollection=" + protectedDatabaseCollection + ")";
    }
}
