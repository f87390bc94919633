// Stand-in for the cloud SDK (the maker's library, not served): the database service client; each call
// goes as JSON over HTTP to the endpoint set with setEndpoint (see JsonRestClient).
package com.oracle.bmc.database;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.http.JsonRestClient;
import com.oracle.bmc.http.JsonRestClient.Answer;
import com.oracle.bmc.database.model.*;
import com.oracle.bmc.database.requests.*;
import com.oracle.bmc.database.responses.*;

public class DatabaseClient {
    private final JsonRestClient rest;

    public DatabaseClient(AbstractAuthenticationDetailsProvider provider) {
        this.rest = new JsonRestClient(provider);
    }

    private DatabaseClient(JsonRestClient rest) {
        this.rest = rest;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends com.oracle.bmc.common.RegionalClientBuilder<Builder, DatabaseClient> {
        private Builder() {
            super("database");
        }

        @Override
        protected DatabaseClient create(JsonRestClient rest) {
            return new DatabaseClient(rest);
        }
    }

    public GetAutonomousDatabaseResponse getAutonomousDatabase(GetAutonomousDatabaseRequest request) {
        // Paths here start at the resource, without the /20160918 version segment that the SDK's
        // database service paths carry.
        Answer a = rest.call("GET", "/autonomousDatabases/" + request.getAutonomousDatabaseId(), Map.of(), null, Map.of());
        return new GetAutonomousDatabaseResponse(a.status, a.headers, a.read(AutonomousDatabase.class));
    }

    public GenerateAutonomousDatabaseWalletResponse generateAutonomousDatabaseWallet(GenerateAutonomousDatabaseWalletRequest request) {
        Answer a = rest.call("POST", "/autonomousDatabases/" + request.getAutonomousDatabaseId() + "/actions/generateWallet",
                Map.of(), request.getGenerateAutonomousDatabaseWalletDetails(), Map.of());
        return new GenerateAutonomousDatabaseWalletResponse(a.status, a.headers, a.stream());
    }

    public void setEndpoint(String endpoint) {
        rest.setEndpoint(endpoint);
    }

    public GetDbSystemResponse getDbSystem(GetDbSystemRequest request) {
        // A null id is joined into the path as "null" here; the SDK client rejects a blank id
        // before sending.
        Answer a = rest.call("GET", "/dbSystems/" + request.getDbSystemId(), Map.of(), null, Map.of());
        return new GetDbSystemResponse(a.status, a.headers, a.read(DbSystem.class));
    }

    public ListDatabasesResponse listDatabases(ListDatabasesRequest request) {
        Answer a = rest.call("GET", "/databases", JsonRestClient.query("compartmentId", request.getCompartmentId(),
                "dbHomeId", request.getDbHomeId(), "systemId", request.getSystemId()), null, Map.of());
        return new ListDatabasesResponse(a.status, a.headers, a.read(new TypeReference<List<DatabaseSummary>>() { }));
    }

    public ListDbHomesResponse listDbHomes(ListDbHomesRequest request) {
        Answer a = rest.call("GET", "/dbHomes", JsonRestClient.query("compartmentId", request.getCompartmentId(),
                "dbSystemId", request.getDbSystemId()), null, Map.of());
        return new ListDbHomesResponse(a.status, a.headers, a.read(new TypeReference<List<DbHomeSummary>>() { }));
    }
}
