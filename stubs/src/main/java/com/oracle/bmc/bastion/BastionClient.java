// Stand-in for the cloud SDK (the maker's library, not served): the bastion service client; its calls
// go as JSON over HTTP to the client's endpoint (see RegionalClientBuilder), under the service's paths
// (/20210331/...).
package com.oracle.bmc.bastion;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.oracle.bmc.bastion.model.BastionSummary;
import com.oracle.bmc.bastion.model.Session;
import com.oracle.bmc.bastion.model.SessionSummary;
import com.oracle.bmc.bastion.model.WorkRequest;
import com.oracle.bmc.bastion.requests.CreateSessionRequest;
import com.oracle.bmc.bastion.requests.GetSessionRequest;
import com.oracle.bmc.bastion.requests.GetWorkRequestRequest;
import com.oracle.bmc.bastion.requests.ListBastionsRequest;
import com.oracle.bmc.bastion.requests.ListSessionsRequest;
import com.oracle.bmc.bastion.responses.CreateSessionResponse;
import com.oracle.bmc.bastion.responses.GetSessionResponse;
import com.oracle.bmc.bastion.responses.GetWorkRequestResponse;
import com.oracle.bmc.bastion.responses.ListBastionsResponse;
import com.oracle.bmc.bastion.responses.ListSessionsResponse;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.JsonRestClient;
import com.oracle.bmc.http.JsonRestClient.Answer;
import com.oracle.bmc.http.internal.BaseSyncClient;

public class BastionClient extends BaseSyncClient {
    private static final String V = "/20210331";

    private BastionClient(JsonRestClient rest) {
        super(rest);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends RegionalClientBuilder<Builder, BastionClient> {
        private Builder() {
            super("bastion");
        }

        @Override
        protected BastionClient create(JsonRestClient rest) {
            return new BastionClient(rest);
        }
    }

    public ListBastionsResponse listBastions(ListBastionsRequest request) {
        Answer a = rest.call("GET", V + "/bastions", JsonRestClient.query("compartmentId", request.getCompartmentId()), null, Map.of());
        return new ListBastionsResponse(a.status, a.headers, a.read(new TypeReference<List<BastionSummary>>() { }));
    }

    public ListSessionsResponse listSessions(ListSessionsRequest request) {
        Answer a = rest.call("GET", V + "/sessions", JsonRestClient.query("bastionId", request.getBastionId(),
                "displayName", request.getDisplayName(), "sessionLifecycleState",
                request.getSessionLifecycleState() == null ? null : request.getSessionLifecycleState().name().toUpperCase()), null, Map.of());
        return new ListSessionsResponse(a.status, a.headers, a.read(new TypeReference<List<SessionSummary>>() { }));
    }

    public CreateSessionResponse createSession(CreateSessionRequest request) {
        Answer a = rest.call("POST", V + "/sessions", Map.of(), request.getCreateSessionDetails(), Map.of());
        return new CreateSessionResponse(a.status, a.headers, a.read(Session.class));
    }

    public GetSessionResponse getSession(GetSessionRequest request) {
        // A null session id is joined into the path as "null" here, while the SDK client rejects a
        // blank session id before it sends anything.
        Answer a = rest.call("GET", V + "/sessions/" + request.getSessionId(), Map.of(), null, Map.of());
        return new GetSessionResponse(a.status, a.headers, a.read(Session.class));
    }

    public GetWorkRequestResponse getWorkRequest(GetWorkRequestRequest request) {
        Answer a = rest.call("GET", V + "/workRequests/" + request.getWorkRequestId(), Map.of(), null, Map.of());
        return new GetWorkRequestResponse(a.status, a.headers, a.read(WorkRequest.class));
    }
}
