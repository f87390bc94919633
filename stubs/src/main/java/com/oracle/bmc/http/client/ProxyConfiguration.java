// Stand-in for the cloud SDK (the maker's library, not served): the proxy a client's connections go
// through.
package com.oracle.bmc.http.client;

import java.net.Proxy;

public final class ProxyConfiguration {
    private final Proxy proxy;

    private ProxyConfiguration(Proxy proxy) {
        this.proxy = proxy;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Proxy proxy;

        public Builder proxy(Proxy proxy) {
            this.proxy = proxy;
            return this;
        }

        public ProxyConfiguration build() {
            return new ProxyConfiguration(proxy);
        }
    }
}
