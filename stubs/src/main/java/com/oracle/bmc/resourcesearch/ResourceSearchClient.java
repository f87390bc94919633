// Stand-in for the cloud SDK (the maker's library, not served): the resource search service
// client; a structured query goes as JSON over HTTP to the client's endpoint (see
// RegionalClientBuilder), under the service's path (/20180409/resources), and the answer's items
// are read as resource summaries.
package com.oracle.bmc.resourcesearch;

import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.JsonRestClient;
import com.oracle.bmc.http.JsonRestClient.Answer;
import com.oracle.bmc.http.internal.BaseSyncClient;
import com.oracle.bmc.resourcesearch.model.ResourceSummary;

public class ResourceSearchClient extends BaseSyncClient {
    private ResourceSearchClient(JsonRestClient rest) {
        super(rest);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends RegionalClientBuilder<Builder, ResourceSearchClient> {
        private Builder() {
            super("query");
        }

        @Override
        protected ResourceSearchClient create(JsonRestClient rest) {
            return new ResourceSearchClient(rest);
        }
    }

    /** The resources the structured query finds. */
    public List<ResourceSummary> searchResources(String structuredQuery) {
        Answer a = rest.call("POST", "/20180409/resources", Map.of(), Map.of("type", "Structured", "query", structuredQuery), Map.of());
        Map<String, List<ResourceSummary>> page = a.read(new TypeReference<Map<String, List<ResourceSummary>>>() { });
        List<ResourceSummary> items = page == null ? null : page.get("items");
        return items == null ? List.of() : items;
    }
}
