// Stand-in for the cloud SDK (the maker's library, not served): the GetDatabaseToolsConnectionResponse response, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.responses;


public class GetDatabaseToolsConnectionResponse extends com.oracle.bmc.responses.BmcResponse {
    private final com.oracle.bmc.databasetools.model.DatabaseToolsConnection databaseToolsConnection;

    public GetDatabaseToolsConnectionResponse(int status, java.util.Map<String, String> headers, com.oracle.bmc.databasetools.model.DatabaseToolsConnection databaseToolsConnection) {
        super(status, headers);
        this.databaseToolsConnection = databaseToolsConnection;
    }

    public com.oracle.bmc.databasetools.model.DatabaseToolsConnection getDatabaseToolsConnection() {
        return databaseToolsConnection;
    }
}
