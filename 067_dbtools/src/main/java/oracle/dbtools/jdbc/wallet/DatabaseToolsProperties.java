/*
 * Wraps a java.util.Properties read from a stream and gives typed access to the service alias and
 * the proxy. Changes go through modify, whose builder works on a copy, so the instance it came
 * from keeps its values; this includes the shared empty instance.
 */
package oracle.dbtools.jdbc.wallet;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/**
 * The dbtools.properties entry of a wallet archive: the service alias to connect to and the HTTPS proxy to
 * reach it through (properties serviceAlias and httpsProxy).
 */
public final class DatabaseToolsProperties {
    private static final String SERVICE_ALIAS = "serviceAlias";
    private static final String HTTPS_PROXY = "httpsProxy";
    private static final DatabaseToolsProperties EMPTY = new DatabaseToolsProperties(new Properties());

    public static final class Builder {
        private final Properties properties;

        private Builder(Properties properties) {
            // Copying here keeps edits from reaching the instance modify was called on, which
            // matters most for the shared EMPTY instance.
            this.properties = (Properties) properties.clone();
        }

        public Builder serviceAlias(String serviceAlias) {
            return set(SERVICE_ALIAS, serviceAlias);
        }

        /** A null proxy removes it. */
        public Builder httpsProxy(URI httpsProxy) {
            return set(HTTPS_PROXY, httpsProxy == null ? null : httpsProxy.toString());
        }

        private Builder set(String key, String value) {
            // Null removes the key, so a cleared setting leaves no empty entry behind and isEmpty
            // can become true.
            if (value == null) {
                properties.remove(key);
            } else {
                properties.setProperty(key, value);
            }
            return this;
        }

        public DatabaseToolsProperties build() {
            return new DatabaseToolsProperties(properties);
        }
    }

    private final Properties properties;

    private DatabaseToolsProperties(Properties properties) {
        this.properties = properties;
    }

    public static DatabaseToolsProperties empty() {
        return EMPTY;
    }

    public static DatabaseToolsProperties read(InputStream in) throws IOException {
        Properties properties = new Properties();
        // Properties.load parses key=value lines and reads the bytes as ISO 8859-1.
        properties.load(in);
        return new DatabaseToolsProperties(properties);
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    public String serviceAlias() {
        return properties.getProperty(SERVICE_ALIAS);
    }

    public URI httpsProxy() {
        String value = properties.getProperty(HTTPS_PROXY);
        // A missing or blank value means no proxy. Otherwise the trimmed text is parsed, and a
        // malformed URI throws IllegalArgumentException from URI.create.
        return value == null || value.isBlank() ? null : URI.create(value.trim());
    }

    public Builder modify() {
        return new Builder(properties);
    }
}
