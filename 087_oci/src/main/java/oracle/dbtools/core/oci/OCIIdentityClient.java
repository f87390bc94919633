package oracle.dbtools.core.oci;

import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.identity.IdentityClient;
import com.oracle.bmc.identity.model.Compartment;
import com.oracle.bmc.identity.model.RegionSubscription;
import com.oracle.bmc.identity.requests.ListCompartmentsRequest;
import com.oracle.bmc.identity.requests.ListRegionSubscriptionsRequest;
import com.oracle.bmc.identity.responses.ListCompartmentsResponse;
import com.oracle.bmc.identity.responses.ListRegionSubscriptionsResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Client for working with identity services
 *
 */
public final class OCIIdentityClient extends OCIClient {

    /**
     * Built once in the constructor and shared by every listing call.
     */
    private final IdentityClient client;

    /**
     * Simple type representing a region to the consumer
     */
    public static final class RegionIdentifier {
        private final RegionSubscription regionSubscription;

        private RegionIdentifier(RegionSubscription subscription) {
            regionSubscription =  subscription;
        }

        public String getRegionName() {
            return regionSubscription.getRegionName();
        }

        public boolean isHomeRegion() {
            // Unboxes a Boolean, so a missing home-region flag throws NullPointerException.
            return regionSubscription.getIsHomeRegion();
        }
    }

    /**
     * Builder for {@link OCIIdentityClient}s
     *
     * @see #builder(OCIProfile)
     */
    public static final class Builder extends OCIClient.Builder<Builder, OCIIdentityClient> {
        private Builder(OCIProfile profile) {
            super(profile);
        }

        @Override
        public OCIIdentityClient build() {
            return new OCIIdentityClient(this);
        }
    }

    /**
     * Creates a new builder
     *
     * @param profile the connection information to access OCI services
     * @return a new builder to configure new {@link OCIIdentityClient}s
     */
    public static Builder builder(OCIProfile profile) {
        return new Builder(profile);
    }

    private OCIIdentityClient(Builder builder) {
        super(builder);
        IdentityClient.Builder idBuilder = IdentityClient.builder();
        // Applies the shared OCIClient settings before build, so this client gets the same
        // configuration as the other OCI clients.
        configureClient(idBuilder);
        this.client = idBuilder.build(getProfile().getAuthenticationProvider());
    }

    /**
     * Lists all available regions within the tenancy
     *
     * @return available regions
     * @throws IOException if any problems occur
     */
    public List<RegionIdentifier> listRegions() throws IOException {
        // Uses the "tenancy" value from the profile; if the key is absent, the request is built
        // with a null tenancy ID.
        ListRegionSubscriptionsRequest request = ListRegionSubscriptionsRequest.builder().tenancyId(getProfile().getProfileValue("tenancy")).build();
        ListRegionSubscriptionsResponse response = executeRequest(() -> client.listRegionSubscriptions(request));
        // Each subscription is wrapped so callers never touch OCI model classes directly.
        return response.getItems().stream().collect(Collectors.mapping(RegionIdentifier::new, Collectors.toList()));
    }

    /**
     * Lists all available compartments
     *
     * @return a list of all compartment names
     * @throws IOException if any problems occur
     */
    public List<String> listCompartments() throws IOException {
        // Compartments in the whole subtree under the tenancy root are requested, following every
        // page the service returns.
        List<String> names = new ArrayList<>();
        String page = null;
        do {
            ListCompartmentsRequest request = ListCompartmentsRequest.builder().compartmentId(getProfile().getProfileValue("tenancy"))
                    .compartmentIdInSubtree(Boolean.TRUE).page(page).build();
            ListCompartmentsResponse response = executeRequest(() -> client.listCompartments(request));
            response.getItems().stream().map(Compartment::getName).forEach(names::add);
            page = response.getOpcNextPage();
        } while (page != null);
        return names;
    }
}
