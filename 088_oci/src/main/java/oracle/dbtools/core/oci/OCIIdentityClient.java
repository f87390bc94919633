/*
 * Uses the identity client to read the configured tenancy, its region subscriptions and the
 * compartments under the tenancy or under a given compartment. Each method takes the tenant id
 * from the authentication provider and throws IllegalStateException when it is null, before any
 * request is sent. Both compartment listings follow the service's page tokens until none is left,
 * while the region listing makes a single request.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.identity.IdentityClient;
import com.oracle.bmc.identity.model.Compartment;
import com.oracle.bmc.identity.model.RegionSubscription;
import com.oracle.bmc.identity.requests.GetTenancyRequest;
import com.oracle.bmc.identity.requests.ListCompartmentsRequest;
import com.oracle.bmc.identity.requests.ListRegionSubscriptionsRequest;
import com.oracle.bmc.identity.responses.GetTenancyResponse;
import com.oracle.bmc.identity.responses.ListCompartmentsResponse;
import com.oracle.bmc.identity.responses.ListRegionSubscriptionsResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class OCIIdentityClient extends OCIClient {
    
    private final IdentityClient client;

    /**
     * Read-only view over a RegionSubscription. Its constructor is private, so listRegions is the
     * only place in this class that creates one.
     */
    public static final class RegionIdentifier {
        private final RegionSubscription regionSubscription;

        private RegionIdentifier(RegionSubscription subscription) {
            this.regionSubscription = subscription;
        }

        public String getRegionName() {
            return regionSubscription.getRegionName();
        }

        public boolean isHomeRegion() {
            return regionSubscription.getIsHomeRegion();
        }
    }
    
    public static final class Builder extends OCIClient.Builder<Builder, OCIIdentityClient> {

        private Builder(AuthenticationProvider profile) {
            super(profile);
        }

        @Override
        public OCIIdentityClient build() {
            return new OCIIdentityClient(this);
        }
    }

    /**
     * The profile is handed to a Builder constructor that takes an AuthenticationProvider, so an
     * OCIProfile must be one.
     */
    public static Builder builder(OCIProfile profile) {
        return new Builder(profile);
    }

    private OCIIdentityClient(Builder builder) {
        super(builder);
        this.client = createClient(IdentityClient.builder());
    }

    public OCITenancy getTenancy() {
        String tenantId = getAuthenticationProvider().getTenantId();
        if (tenantId == null)
          throw new IllegalStateException("Current tenancy is not configured");
        
        GetTenancyRequest request = GetTenancyRequest.builder().tenancyId(tenantId).build();
        GetTenancyResponse response = executeRequest(() -> client.getTenancy(request));
        return OCITenancy.builder(response.getTenancy()).build();
    }
    
    public List<RegionIdentifier> listRegions() throws IOException {
        String tenantId = getAuthenticationProvider().getTenantId();
        if (tenantId == null)
          throw new IllegalStateException("Current tenancy is not configured");

        ListRegionSubscriptionsRequest request = ListRegionSubscriptionsRequest.builder().tenancyId(tenantId).build();
        ListRegionSubscriptionsResponse response = executeRequest(() -> client.listRegionSubscriptions(request));
        // Each subscription in the single response becomes one RegionIdentifier, kept in the order
        // the service returns.
        return response.getItems().stream()
                .map(RegionIdentifier::new)
                .collect(Collectors.toList());
    }

    public List<String> listCompartments() throws IOException {
        String tenantId = getAuthenticationProvider().getTenantId();
        if (tenantId == null)
          throw new IllegalStateException("Current tenancy is not configured");
        
        // Lists the compartments directly under the tenancy, following every page the service returns
        List<String> names = new ArrayList<>();
        String page = null;
        do {
            // The request is built inside the loop so that the lambda captures a fresh,
            // effectively final variable with the current page token.
            ListCompartmentsRequest request = ListCompartmentsRequest.builder().compartmentId(tenantId).page(page).build();
            ListCompartmentsResponse response = executeRequest(() -> client.listCompartments(request));
            response.getItems().stream()
                    .map(Compartment::getName)
                    .forEach(names::add);
            // The first request uses a null token. If the service returns three pages, the
            // requests use null, then the first token, then the second, and the last response's
            // null token ends the loop. Names are appended in order, and repeated names are not
            // removed.
            page = response.getOpcNextPage();
        } while (page != null);
        return names;
    }

    /**
     * The tenancy is used as the parent, so a missing tenant id falls through to the null check in
     * the overload.
     */
    public Map<String, OCICompartment> getCompartmentMap() {
        String tenantId = getAuthenticationProvider().getTenantId();
        return getCompartmentMap(tenantId);
    }

    public Map<String, OCICompartment> getCompartmentMap(String compartmentId) {
        
        // A null parent is rejected here, before any request is sent.
        if (compartmentId == null)
          throw new IllegalStateException("Current tenancy is not configured");
        
        // Lists the compartments directly under the given compartment, keyed by their id, following
        // every page the service returns
        List<Compartment> compartments = new ArrayList<>();
        String page = null;
        do {
            ListCompartmentsRequest request = ListCompartmentsRequest.builder().compartmentId(compartmentId).page(page).build();
            ListCompartmentsResponse response = executeRequest(() -> client.listCompartments(request));
            compartments.addAll(response.getItems());
            page = response.getOpcNextPage();
        } while (page != null);
        // Each entry maps a compartment to an OCICompartment whose compartmentID is the parent id
        // and whose displayName is the compartment name. Keys come from getResourceId, and
        // Collectors.toMap throws IllegalStateException if two entries share a key.
        return compartments.stream()
                .map(compartment ->
                        OCICompartment.builder()
                                .id(compartment.getId())
                                .compartmentID(compartment.getCompartmentId())
                                .displayName(compartment.getName())
                                .build()
                )
                .collect(Collectors.toMap(OCIObject::getResourceId, Function.identity()));
    }
}
