/*
 * Builds an immutable host, port and service triple through a builder and renders it as a connect
 * string. The builder's build step rejects a missing host and parses the port text. The builder is
 * the only way to create an instance.
 */
package oracle.dbtools.jdbc.configurators;

/**
 * A basic connection configuration: host name, port and service name, written as the connect
 * string {@code host:port/service}.
 */
public final class BasicConfiguration {
    private final String hostname;
    private final int port;
    private final String servicename;

    public static final class Builder {
        private String hostname;
        /**
         * Port text used when none is set. build trims and parses it, so " 1522 " gives 1522 and
         * "abc" fails with a ConfigurationException.
         */
        private String port = "1521";
        private String servicename;

        private Builder() {
        }

        public Builder hostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public Builder port(String port) {
            this.port = port;
            return this;
        }

        public Builder servicename(String servicename) {
            this.servicename = servicename;
            return this;
        }

        public BasicConfiguration build() throws ConfigurationException {
            if (hostname == null || hostname.isEmpty()) {
                throw new ConfigurationException("host name required");
            }
            try {
                return new BasicConfiguration(hostname, Integer.parseInt(port.trim()), servicename);
            } catch (NumberFormatException e) {
                throw new ConfigurationException("bad port: " + port);
            }
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private BasicConfiguration(String hostname, int port, String servicename) {
        this.hostname = hostname;
        this.port = port;
        this.servicename = servicename;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public String getServicename() {
        return servicename;
    }

    /** host:port/service */
    public String getConnectString() {
        // A null service name drops the slash part: host db1, port 1521 and service orcl give
        // db1:1521/orcl, and with no service the result is db1:1521.
        return hostname + ":" + port + (servicename == null ? "" : "/" + servicename);
    }
}
