package oracle.dbtools.common.config;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;

/**
 * Builds a new set of configurations from an existing one: configurations are added, replaced or
 * removed by name. The builder is itself the configurations built so far.
 */
public final class ConfigurationsBuilder extends AssociativeArrays.Base<String, Configuration> implements Configurations {

    /**
     * @param existing the configurations to start from (copied, not changed)
     */
    public static ConfigurationsBuilder builder(final Configurations existing) {
        final ConfigurationsBuilder builder = new ConfigurationsBuilder();
        for (final String name : existing) {
            builder.confs.put(name, existing.get(name));
        }
        return builder;
    }

    /**
     * Adds or replaces the named configuration.
     */
    public ConfigurationsBuilder configuration(final String name, final oracle.dbtools.plugin.api.conf.Configuration conf) {
        confs.put(name, conf instanceof Configuration ? (Configuration) conf : copy(conf));
        return this;
    }

    public ConfigurationsBuilder remove(final String name) {
        confs.remove(name);
        return this;
    }

    /**
     * @return the configurations as they stand now
     */
    public Configurations build() {
        final ConfigurationsBuilder built = new ConfigurationsBuilder();
        built.confs.putAll(confs);
        return built;
    }

    @Override
    public Configuration get(final Object name) {
        return confs.get(name);
    }

    @Override
    public Configuration get(final String name) {
        return confs.get(name);
    }

    @Override
    public boolean exists(final String name) {
        return confs.containsKey(name);
    }

    @Override
    public Iterator<String> iterator() {
        return confs.keySet().iterator();
    }

    private static Configuration copy(final oracle.dbtools.plugin.api.conf.Configuration conf) {
        final Map<String, String> values = new LinkedHashMap<>();
        for (final String name : conf.propertyNames()) {
            values.put(name, conf.get(name));
        }
        return new ConfigurationBase() {
            @Override
            protected AssociativeArray<String, String> values() {
                return AssociativeArrays.fromMap(values);
            }
        };
    }

    private ConfigurationsBuilder() {
    }

    private final Map<String, Configuration> confs = new LinkedHashMap<>();
}
