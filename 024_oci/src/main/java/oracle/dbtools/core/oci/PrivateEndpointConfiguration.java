package oracle.dbtools.core.oci;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * How a database behind a private endpoint is reached: the endpoint's IP and port (the port of the
 * original connect string, 1521 when it names none), and the connect string rewritten to a local
 * tunnel port.
 */
public final class PrivateEndpointConfiguration {
    private static final Pattern DESC_PORT = Pattern.compile("(?i)(\\(\\s*port\\s*=\\s*)(\\d+)");
    private static final Pattern DESC_HOST = Pattern.compile("(?i)(\\(\\s*host\\s*=\\s*)([^)\\s]+)");
    private static final Pattern EZ = Pattern.compile("^(//)?([^:/?]+)(:(\\d+))?(.*)$", Pattern.DOTALL);

    private final String endpointIP;
    private final String originalConnectString;

    public static final class Builder {
        private String endpointIP;
        private String originalConnectString;

        public Builder endpointIP(String endpointIP) {
            this.endpointIP = endpointIP;
            return this;
        }

        public Builder originalConnectString(String originalConnectString) {
            this.originalConnectString = originalConnectString;
            return this;
        }

        public PrivateEndpointConfiguration build() {
            return new PrivateEndpointConfiguration(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private PrivateEndpointConfiguration(Builder builder) {
        this.endpointIP = builder.endpointIP;
        this.originalConnectString = builder.originalConnectString == null ? "" : builder.originalConnectString.trim();
    }

    public String getEndpointIP() {
        return endpointIP;
    }

    /** The remote host the tunnel forwards to. */
    public String getHost() {
        return endpointIP;
    }

    public int getTargetPort() {
        Matcher m = DESC_PORT.matcher(originalConnectString);
        if (m.find()) {
            return Integer.parseInt(m.group(2));
        }
        m = EZ.matcher(originalConnectString);
        return m.matches() && m.group(4) != null ? Integer.parseInt(m.group(4)) : 1521;
    }

    /** The original connect string pointed at localhost and the given local port. */
    public String updateConnectStringWithPort(int localPort) {
        if (originalConnectString.startsWith("(")) {
            String s = DESC_HOST.matcher(originalConnectString).replaceAll("$1localhost");
            return DESC_PORT.matcher(s).replaceAll("$1" + localPort);
        }
        Matcher m = EZ.matcher(originalConnectString);
        if (!m.matches()) {
            return null;
        }
        return (m.group(1) == null ? "" : m.group(1)) + "localhost:" + localPort + m.group(5);
    }
}
