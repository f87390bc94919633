package oracle.dbtools.core.oci;

import java.net.InetSocketAddress;
import java.net.Proxy;

import com.oracle.bmc.http.client.ProxyConfiguration;

/**
 * The proxy the OCI clients' connections go through: the one the Java settings https.proxyHost and
 * https.proxyPort name, if any.
 */
public final class OCIProxy {
    private final Proxy proxy;

    private OCIProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    /** The proxy for the provider's clients, or null when none is set. */
    public static OCIProxy of(AuthenticationProvider authenticationProvider) {
        String host = System.getProperty("https.proxyHost");
        if (host == null || host.isBlank()) {
            return null;
        }
        int port = Integer.getInteger("https.proxyPort", 443);
        return new OCIProxy(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port)));
    }

    public ProxyConfiguration configuration() {
        return ProxyConfiguration.builder().proxy(proxy).build();
    }
}
