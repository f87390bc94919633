// Stand-in for the cloud SDK (the maker's library, not served): the Database Tools service client; its
// calls go as JSON over HTTP to the client's endpoint (see RegionalClientBuilder), under the service's
// paths (/20201005/...).
package com.oracle.bmc.databasetools;

import java.util.Map;

import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.databasetools.model.DatabaseToolsConnection;
import com.oracle.bmc.databasetools.model.DatabaseToolsPrivateEndpoint;
import com.oracle.bmc.databasetools.requests.GetDatabaseToolsConnectionRequest;
import com.oracle.bmc.databasetools.requests.GetDatabaseToolsPrivateEndpointRequest;
import com.oracle.bmc.databasetools.responses.GetDatabaseToolsConnectionResponse;
import com.oracle.bmc.databasetools.responses.GetDatabaseToolsPrivateEndpointResponse;
import com.oracle.bmc.http.JsonRestClient;
import com.oracle.bmc.http.JsonRestClient.Answer;
import com.oracle.bmc.http.internal.BaseSyncClient;

/**
 * Each call sends a GET under /20201005 with the request's id appended to the resource path, with
 * no query, extra headers or body, then reads the JSON answer into the model type and wraps it
 * with the status and headers.
 */
public class DatabaseToolsClient extends BaseSyncClient {
    private static final String V = "/20201005";

    private DatabaseToolsClient(JsonRestClient rest) {
        super(rest);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends RegionalClientBuilder<Builder, DatabaseToolsClient> {
        private Builder() {
            super("databasetools");
        }

        @Override
        protected DatabaseToolsClient create(JsonRestClient rest) {
            return new DatabaseToolsClient(rest);
        }
    }

    public GetDatabaseToolsConnectionResponse getDatabaseToolsConnection(GetDatabaseToolsConnectionRequest request) {
        Answer a = rest.call("GET", V + "/databaseToolsConnections/" + request.getDatabaseToolsConnectionId(), Map.of(), null, Map.of());
        return new GetDatabaseToolsConnectionResponse(a.status, a.headers, a.read(DatabaseToolsConnection.class));
    }

    public GetDatabaseToolsPrivateEndpointResponse getDatabaseToolsPrivateEndpoint(GetDatabaseToolsPrivateEndpointRequest request) {
        Answer a = rest.call("GET", V + "/databaseToolsPrivateEndpoints/" + request.getDatabaseToolsPrivateEndpointId(), Map.of(), null, Map.of());
        return new GetDatabaseToolsPrivateEndpointResponse(a.status, a.headers, a.read(DatabaseToolsPrivateEndpoint.class));
    }
}
