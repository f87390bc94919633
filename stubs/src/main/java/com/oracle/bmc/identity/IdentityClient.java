// Stand-in for the cloud SDK (the maker's library, not served): the identity service client; its
// calls go as JSON over HTTP to the client's endpoint (see RegionalClientBuilder), under the
// service's paths (/20160918/...).
package com.oracle.bmc.identity;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.JsonRestClient;
import com.oracle.bmc.http.JsonRestClient.Answer;
import com.oracle.bmc.http.internal.BaseSyncClient;
import com.oracle.bmc.identity.model.Compartment;
import com.oracle.bmc.identity.model.RegionSubscription;
import com.oracle.bmc.identity.model.Tenancy;
import com.oracle.bmc.identity.requests.GetTenancyRequest;
import com.oracle.bmc.identity.requests.ListCompartmentsRequest;
import com.oracle.bmc.identity.requests.ListRegionSubscriptionsRequest;
import com.oracle.bmc.identity.responses.GetTenancyResponse;
import com.oracle.bmc.identity.responses.ListCompartmentsResponse;
import com.oracle.bmc.identity.responses.ListRegionSubscriptionsResponse;

public class IdentityClient extends BaseSyncClient {
    private static final String V = "/20160918";

    private IdentityClient(JsonRestClient rest) {
        super(rest);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends RegionalClientBuilder<Builder, IdentityClient> {
        private Builder() {
            super("identity");
        }

        @Override
        protected IdentityClient create(JsonRestClient rest) {
            return new IdentityClient(rest);
        }
    }

    public ListRegionSubscriptionsResponse listRegionSubscriptions(ListRegionSubscriptionsRequest request) {
        // The tenancy id goes into the path unchecked and unencoded, so null becomes the text
        // null, whereas the SDK rejects a blank tenancyId before sending.
        Answer a = rest.call("GET", V + "/tenancies/" + request.getTenancyId() + "/regionSubscriptions", Map.of(), null, Map.of());
        return new ListRegionSubscriptionsResponse(a.status, a.headers, a.read(new TypeReference<List<RegionSubscription>>() { }));
    }

    public ListCompartmentsResponse listCompartments(ListCompartmentsRequest request) {
        // A null compartmentId is simply left out of the query, where the SDK requires it.
        Answer a = rest.call("GET", V + "/compartments", JsonRestClient.query("compartmentId", request.getCompartmentId(), "page", request.getPage()), null, Map.of());
        return new ListCompartmentsResponse(a.status, a.headers, a.read(new TypeReference<List<Compartment>>() { }));
    }

    public GetTenancyResponse getTenancy(GetTenancyRequest request) {
        Answer a = rest.call("GET", V + "/tenancies/" + request.getTenancyId(), Map.of(), null, Map.of());
        return new GetTenancyResponse(a.status, a.headers, a.read(Tenancy.class));
    }
}
