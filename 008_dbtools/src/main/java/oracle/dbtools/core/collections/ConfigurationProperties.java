package oracle.dbtools.core.collections;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.util.InputOutputStreams;

/**
 * A set of configuration properties (text names to text values) that does not change once built:
 * a connection's dbtools.properties or ojdbc.properties, a pom.properties. Read from and written
 * in the properties file format.
 */
public final class ConfigurationProperties {
    private final Map<String, String> values;

    private ConfigurationProperties(Map<String, String> values) {
        this.values = Collections.unmodifiableMap(new TreeMap<>(values));
    }

    /** Collects the values; {@link #set} and {@link #put} are the same. */
    public static final class Builder {
        private final Map<String, String> values = new TreeMap<>();

        private Builder() {
        }

        /** Sets the property; a null value removes it. */
        public Builder set(String name, String value) {
            if (value == null) {
                values.remove(name);
            } else {
                values.put(name, value);
            }
            return this;
        }

        public Builder put(String name, String value) {
            return set(name, value);
        }

        public Builder putAll(ConfigurationProperties properties) {
            if (properties != null) {
                values.putAll(properties.values);
            }
            return this;
        }

        public Builder putAll(Properties properties) {
            if (properties != null) {
                properties.stringPropertyNames().forEach(n -> values.put(n, properties.getProperty(n)));
            }
            return this;
        }

        public ConfigurationProperties build() {
            return new ConfigurationProperties(values);
        }

        public boolean isEmpty() {
            return values.isEmpty();
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Reads the properties file format from the stream, which stays open. */
    public static ConfigurationProperties read(InputStream in) throws IOException {
        Properties props = new Properties();
        props.load(InputOutputStreams.instance().reader(InputOutputStreams.instance().uncloseable(in)));
        return builder().putAll(props).build();
    }

    public String getProperty(String name) {
        return values.get(name);
    }

    public String getProperty(String name, String defaultValue) {
        return values.getOrDefault(name, defaultValue);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Set<String> propertyNames() {
        return values.keySet();
    }

    /** A builder holding these values, to derive other properties from them. */
    public Builder toBuilder() {
        return builder().putAll(this);
    }

    /** The values as {@link Properties} (for JDBC, for instance). */
    public Properties toProperties() {
        Properties props = new Properties();
        props.putAll(values);
        return props;
    }

    /** Writes the properties file format to the stream. */
    public void store(OutputStream out) throws IOException {
        toProperties().store(out, "");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfigurationProperties && values.equals(((ConfigurationProperties) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
