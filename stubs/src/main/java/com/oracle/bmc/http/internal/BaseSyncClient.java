// Stand-in for the cloud SDK (the maker's library, not served): what the service clients share: the
// REST client their calls go through, and its endpoint.
package com.oracle.bmc.http.internal;

import com.oracle.bmc.http.JsonRestClient;

public abstract class BaseSyncClient implements AutoCloseable {
    protected final JsonRestClient rest;

    protected BaseSyncClient(JsonRestClient rest) {
        this.rest = rest;
    }

    public void setEndpoint(String endpoint) {
        rest.setEndpoint(endpoint);
    }

    public String getEndpoint() {
        return rest.getEndpoint();
    }

    @Override
    public void close() {
    }
}
