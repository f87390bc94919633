// Stand-in for the cloud SDK (the maker's library, not served): sets properties of a client's HTTP
// connection before the client is built.
package com.oracle.bmc.http;

import com.oracle.bmc.http.client.HttpClientBuilder;

@FunctionalInterface
public interface ClientConfigurator {
    void customizeClient(HttpClientBuilder builder);
}
