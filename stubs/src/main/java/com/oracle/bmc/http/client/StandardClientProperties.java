// Stand-in for the cloud SDK (the maker's library, not served): the HTTP connection properties a
// client takes: the connect timeout and the proxy.
package com.oracle.bmc.http.client;

import java.time.Duration;

public final class StandardClientProperties {
    public static final ClientProperty<Duration> CONNECT_TIMEOUT = ClientProperty.create("connectTimeout");
    public static final ClientProperty<ProxyConfiguration> PROXY = ClientProperty.create("proxy");

    private StandardClientProperties() {
    }
}
