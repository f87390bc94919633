// Stand-in for the cloud SDK (the maker's library, not served): the GetDatabaseToolsPrivateEndpointResponse response, the members the OCI connector
// calls.
package com.oracle.bmc.databasetools.responses;


public class GetDatabaseToolsPrivateEndpointResponse extends com.oracle.bmc.responses.BmcResponse {
    private final com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint databaseToolsPrivateEndpoint;

    public GetDatabaseToolsPrivateEndpointResponse(int status, java.util.Map<String, String> headers, com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint databaseToolsPrivateEndpoint) {
        super(status, headers);
        this.databaseToolsPrivateEndpoint = databaseToolsPrivateEndpoint;
    }

    public com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint getDatabaseToolsPrivateEndpoint() {
        return databaseToolsPrivateEndpoint;
    }
}
