// Stand-in for the cloud SDK (the maker's library, not served): the recovery service client; each call
// goes to the endpoint set with setEndpoint as JSON over HTTP (see JsonRestClient).
package com.oracle.bmc.recovery;

import java.util.Map;

import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.http.JsonRestClient;
import com.oracle.bmc.http.JsonRestClient.Answer;
import com.oracle.bmc.recovery.model.*;
import com.oracle.bmc.recovery.requests.*;
import com.oracle.bmc.recovery.responses.*;

public class DatabaseRecoveryClient {
    private final JsonRestClient rest;

    public DatabaseRecoveryClient(AbstractAuthenticationDetailsProvider provider) {
        this.rest = new JsonRestClient(provider);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public DatabaseRecoveryClient build(AbstractAuthenticationDetailsProvider provider) {
            return new DatabaseRecoveryClient(provider);
        }
    }

    public void setEndpoint(String endpoint) {
        rest.setEndpoint(endpoint);
    }

    private static final Map<String, Object> NONE = Map.of();
    private static final Map<String, String> NO_HEADERS = Map.of();

    public CreateProtectedDatabaseResponse createProtectedDatabase(CreateProtectedDatabaseRequest request) {
        Map<String, String> headers = Boolean.TRUE.equals(request.getOpcDryRun()) ? Map.of("opc-dry-run", "true") : NO_HEADERS;
        Answer a = rest.call("POST", "/protectedDatabases", NONE, request.getCreateProtectedDatabaseDetails(), headers);
        return new CreateProtectedDatabaseResponse(a.status, a.headers, a.read(ProtectedDatabase.class));
    }

    public UpdateProtectedDatabaseResponse updateProtectedDatabase(UpdateProtectedDatabaseRequest request) {
        Answer a = rest.call("PUT", "/protectedDatabases/" + request.getProtectedDatabaseId(), NONE,
                request.getUpdateProtectedDatabaseDetails(), NO_HEADERS);
        return new UpdateProtectedDatabaseResponse(a.status, a.headers);
    }

    public FetchProtectedDatabaseConfigurationResponse fetchProtectedDatabaseConfiguration(FetchProtectedDatabaseConfigurationRequest request) {
        Answer a = rest.call("POST", "/protectedDatabases/" + request.getProtectedDatabaseId() + "/actions/getConfiguration",
                NONE, request.getFetchProtectedDatabaseConfigurationDetails(), NO_HEADERS);
        return new FetchProtectedDatabaseConfigurationResponse(a.status, a.headers, a.stream());
    }

    public GetProtectedDatabaseResponse getProtectedDatabase(GetProtectedDatabaseRequest request) {
        Answer a = rest.call("GET", "/protectedDatabases/" + request.getProtectedDatabaseId(), NONE, null, NO_HEADERS);
        return new GetProtectedDatabaseResponse(a.status, a.headers, a.read(ProtectedDatabase.class));
    }

    public DeleteProtectedDatabaseResponse deleteProtectedDatabase(DeleteProtectedDatabaseRequest request) {
        Answer a = rest.call("DELETE", "/protectedDatabases/" + request.getProtectedDatabaseId(), NONE, null, NO_HEADERS);
        return new DeleteProtectedDatabaseResponse(a.status, a.headers);
    }

    /**
     * Only compartmentId, lifecycleState, displayName and page go into the query, whereas the SDK
     * client also sends the request's limit and sort settings when they are set.
     */
    public ListProtectedDatabasesResponse listProtectedDatabases(ListProtectedDatabasesRequest request) {
        Answer a = rest.call("GET", "/protectedDatabases", JsonRestClient.query("compartmentId", request.getCompartmentId(),
                "lifecycleState", request.getLifecycleState(), "displayName", request.getDisplayName(), "page", request.getPage()), null, NO_HEADERS);
        return new ListProtectedDatabasesResponse(a.status, a.headers, a.read(ProtectedDatabaseCollection.class));
    }

    public GetWorkRequestResponse getWorkRequest(GetWorkRequestRequest request) {
        Answer a = rest.call("GET", "/workRequests/" + request.getWorkRequestId(), NONE, null, NO_HEADERS);
        return new GetWorkRequestResponse(a.status, a.headers, a.read(WorkRequest.class));
    }

    /**
     * Neither page nor limit is sent here, whereas the SDK client passes both when the request
     * sets them.
     */
    public ListRecoveryServiceSubnetsResponse listRecoveryServiceSubnets(ListRecoveryServiceSubnetsRequest request) {
        Answer a = rest.call("GET", "/recoveryServiceSubnets", JsonRestClient.query("compartmentId", request.getCompartmentId(),
                "lifecycleState", request.getLifecycleState(), "displayName", request.getDisplayName()), null, NO_HEADERS);
        return new ListRecoveryServiceSubnetsResponse(a.status, a.headers, a.read(RecoveryServiceSubnetCollection.class));
    }

    public GetRecoveryServiceSubnetResponse getRecoveryServiceSubnet(GetRecoveryServiceSubnetRequest request) {
        Answer a = rest.call("GET", "/recoveryServiceSubnets/" + request.getRecoveryServiceSubnetId(), NONE, null, NO_HEADERS);
        return new GetRecoveryServiceSubnetResponse(a.status, a.headers, a.read(RecoveryServiceSubnet.class));
    }

    public CreateRecoveryServiceSubnetResponse createRecoveryServiceSubnet(CreateRecoveryServiceSubnetRequest request) {
        Answer a = rest.call("POST", "/recoveryServiceSubnets", NONE, request.getCreateRecoveryServiceSubnetDetails(), NO_HEADERS);
        return new CreateRecoveryServiceSubnetResponse(a.status, a.headers, a.read(RecoveryServiceSubnet.class));
    }

    /**
     * As with the subnet list, page and limit are not sent here, unlike in the SDK client.
     */
    public ListProtectionPoliciesResponse listProtectionPolicies(ListProtectionPoliciesRequest request) {
        Answer a = rest.call("GET", "/protectionPolicies", JsonRestClient.query("compartmentId", request.getCompartmentId(),
                "lifecycleState", request.getLifecycleState(), "displayName", request.getDisplayName()), null, NO_HEADERS);
        return new ListProtectionPoliciesResponse(a.status, a.headers, a.read(ProtectionPolicyCollection.class));
    }

    public GetProtectionPolicyResponse getProtectionPolicy(GetProtectionPolicyRequest request) {
        Answer a = rest.call("GET", "/protectionPolicies/" + request.getProtectionPolicyId(), NONE, null, NO_HEADERS);
        return new GetProtectionPolicyResponse(a.status, a.headers, a.read(ProtectionPolicy.class));
    }
}
