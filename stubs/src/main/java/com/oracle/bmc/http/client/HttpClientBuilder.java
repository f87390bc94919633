// Stand-in for the cloud SDK (the maker's library, not served): the properties set on a client's HTTP
// connection by its configurators.
package com.oracle.bmc.http.client;

import java.util.HashMap;
import java.util.Map;

public class HttpClientBuilder {
    private final Map<ClientProperty<?>, Object> properties = new HashMap<>();

    public <T> HttpClientBuilder property(ClientProperty<T> key, T value) {
        properties.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ClientProperty<T> key) {
        return (T) properties.get(key);
    }
}
