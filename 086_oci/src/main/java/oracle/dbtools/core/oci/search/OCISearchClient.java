/*
 * Runs structured resource-search queries for one authentication profile. The builder gives the
 * profile, and an optional region, to OCIClient. The constructor then has the SDK's
 * ResourceSearchClient made through the inherited createClient. listResources sends the query's
 * text and wraps each ResourceSummary it gets back in a SearchResult.
 */
package oracle.dbtools.core.oci.search;

import java.util.Collection;
import java.util.stream.Collectors;

import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.resourcesearch.ResourceSearchClient;

import oracle.dbtools.core.oci.AuthenticationProvider;
import oracle.dbtools.core.oci.OCIClient;

/** Finds resources of the profile's tenancy through the resource search service. */
public final class OCISearchClient extends OCIClient {
    private final ResourceSearchClient client;

    public static final class Builder extends OCIClient.Builder<Builder, OCISearchClient> {
        private Builder(AuthenticationProvider profile) {
            super(profile);
        }

        @Override
        public OCISearchClient build() {
            return new OCISearchClient(this);
        }
    }

    private OCISearchClient(Builder builder) {
        super(builder);
        // The client is made once per instance, after super(builder) has taken the profile and
        // region.
        this.client = createClient(ResourceSearchClient.builder());
    }

    public static Builder builder(AuthenticationProvider profile) {
        return new Builder(profile);
    }

    /** A client of the profile, in the region given (or the profile's own when null). */
    public static OCISearchClient of(AuthenticationProvider profile, String region) {
        Builder builder = new Builder(profile);
        if (region != null) {
            builder.region(region);
        }
        return builder.build();
    }

    public Collection<SearchResult> listResources(ResourceQuery query) {
        try {
            // Returns a new list in the service's order; it is empty when nothing matches.
            return client.searchResources(query.getQueryText()).stream().map(SearchResult::new).collect(Collectors.toList());
        } catch (BmcException e) {
            // The SDK's error goes to the inherited wrap, and what wrap returns is thrown.
            throw wrap(e);
        }
    }
}
