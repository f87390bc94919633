package oracle.dbtools.core.proxy;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decides whether a connection to a database host goes through an HTTPS proxy: the proxy given to the
 * builder, unless the connect string's host matches one of the non-proxy hosts ("|"-separated, a
 * leading or trailing "*" as wildcard, as in the http.nonProxyHosts setting).
 */
public final class ProxyChecker {
    private static final Pattern HOST = Pattern.compile("(?i)\\(\\s*host\\s*=\\s*([^)\\s]+)\\s*\\)");

    private final URI proxy;
    private final String[] nonProxyHosts;

    public static final class Builder {
        private URI proxy;
        private String nonProxyHosts;

        public Builder proxy(URI proxy) {
            this.proxy = proxy;
            return this;
        }

        public Builder nonProxyHosts(String nonProxyHosts) {
            this.nonProxyHosts = nonProxyHosts;
            return this;
        }

        public ProxyChecker build() {
            return new ProxyChecker(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private ProxyChecker(Builder builder) {
        this.proxy = builder.proxy;
        String hosts = builder.nonProxyHosts == null ? "" : builder.nonProxyHosts.trim();
        this.nonProxyHosts = hosts.isEmpty() ? new String[0] : hosts.split("\\|");
    }

    /** The proxy to reach the connect string's host through, or null for a direct connection. */
    public URI getProxy(String connectString) {
        if (proxy == null) {
            return null;
        }
        String host = hostOf(connectString);
        for (String pattern : nonProxyHosts) {
            String p = pattern.trim().toLowerCase();
            if (host != null && !p.isEmpty() && (p.startsWith("*") ? host.endsWith(p.substring(1))
                    : p.endsWith("*") ? host.startsWith(p.substring(0, p.length() - 1)) : host.equals(p))) {
                return null;
            }
        }
        return proxy;
    }

    private static String hostOf(String connectString) {
        if (connectString == null) {
            return null;
        }
        Matcher m = HOST.matcher(connectString);
        if (m.find()) {
            return m.group(1).toLowerCase();
        }
        // host[:port][/service]
        String s = connectString.trim().replaceFirst("^//", "");
        return s.split("[:/?]", 2)[0].toLowerCase();
    }
}
