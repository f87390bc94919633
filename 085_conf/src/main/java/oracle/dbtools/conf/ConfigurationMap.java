package oracle.dbtools.conf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.Ordering;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * A {@link Configuration} that loads all of its properties at
 * creation time. This state (made immutable) is copied into the
 * instance fields.
 */
public class ConfigurationMap extends ConfigurationBase {

	public ConfigurationMap(final Map<String, String> properties) {
		super();
		// Whatever map is supplied, the stored map is immutable and sorted, so later changes to
		// the argument are not seen here.
		this.properties = immutable(properties);
	}

	public ConfigurationMap(final Properties properties) {
		this(fromProperties(properties));
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public String get(final String name) {
		return properties.get(name);
	}

	@Override
	public Iterable<String> propertyNames() {
		return properties.keySet();
	}

	private static ImmutableMap<String, String> fromProperties(final Properties properties) {
		// Properties are copied into a name-sorted map; entries with a null value are skipped, and
		// keys and values are turned into strings.
		ImmutableMap.Builder<String, String> b = Immutables.maps().builder().ordering(Ordering.SORTED);
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			String name = entry.getKey().toString();
			Object value = entry.getValue();
			if (value != null) {
				b.add(name, value.toString());
			}
		}
		return b.build();
	}

	private static ImmutableMap<String, String> immutable(final Map<String, String> properties) {
		// An already immutable sorted map is reused as is; every other map, even an immutable
		// unsorted one, is copied and sorted.
		if (properties instanceof ImmutableMap
				&& Ordering.SORTED == ((ImmutableMap<String, String>)properties).ordering()) {
			// only use the supplied map if it is immutable and sorted
			return (ImmutableMap<String, String>)properties;
		} else {
			// copy out properties, whatever the argument
			return Immutables.maps().builder(properties).ordering(Ordering.SORTED).build();
		}
	}
	/**
	 * Return an input stream that can be used to read the properties
	 * of this object, loaded using {@link Properties#load(InputStream)}.
	 * @return Input stream that can be used to load properties from.
	 * @throws IOException Thrown if a problem occurs creating the stream that
	 * will read the underlying charsequence pair list.
	 */
	public InputStream asInputStream() throws IOException {
		return ConfigFiles.toInputStream(this);
	}
	/**
	 * Load a configuration from the supplied sequence of
	 * string pairs, a name-value pair followed by another name-value pair.
	 * @param propertyPairs Name-value pairs for configuration entries.
	 * @return Immutable configuration from supplied data.
	 */
    public static ConfigurationMap from(final String... propertyPairs) {
		// Pairs alternate name then value, so from("a", "1", "b", "2") holds a=1 and b=2.
		Map<String,String> pairs = Maps.toMap(propertyPairs);
		return new ConfigurationMap(pairs);
    }
    /**
     * Read configuration from the supplied generic path.
     * @param path Path to supply configuration settings, such as {@code install.properties}.
     * @exception IOException Thrown if an I/O error occurs reading configuration properties.
     * @return Configuration map instance.
     */
    public static ConfigurationMap read(Path path) throws IOException {
        SortedProperties props = new SortedProperties();
        ConfigFiles.load(props, path);
        return new ConfigurationMap(props);
    }
    /**
     * Return a builder that builds a configuration that contains entries
     * from the current configuration: this enables augmentative modification
     * of a fixed configuration.
     * @return Augmentative configuration builder.
     */
    public Builder modify() {
        // The builder starts from a copy of these entries, so changes to it never touch this
        // configuration.
        return new Builder().add(properties);
    }

	public static final class Builder {
		/**
		 * A TreeMap keeps names sorted; a repeated add replaces the earlier value for that name.
		 */
		private final Map<String, String> properties = new TreeMap<>();

		private Builder() { }

		public ConfigurationMap build() {
			return new ConfigurationMap(properties);
		}

		public Builder add(final String name, final String value) {
			properties.put(name, value);
			return this;
		}

        /**
         * Add properties defined by an existing configuration.
         * @param existing Existing configuration
         */
		public Builder add(final Configuration existing) {
		    for (String name : existing.propertyNames()) {
		        String value = existing.get(name);
		        add(name, value);
		    }
		    return this;
		}
		
		public Builder add(final Map<String, String> existing) {
		    for (Map.Entry<String, String> entry : existing.entrySet()) {
		        String name = entry.getKey();
		        String value = entry.getValue();
		        add(name, value);
		    }
		    return this;
		}
		
		public Builder clear() {
			properties.clear();
			return this;
		}

		public Builder remove(final String name) {
			properties.remove(name);
			return this;
		}		
	}

	private final Map<String, String> properties;

}
