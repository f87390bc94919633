package oracle.dbtools.common.config.file;

import java.nio.file.Path;
import java.util.Iterator;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.Lifecycle;
import javax.inject.Named;

import oracle.dbtools.common.config.Configuration;
import oracle.dbtools.common.config.ConfigurationUpdates;
import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.ConfigurationsBuilder;
import oracle.dbtools.common.config.PropertiesConfiguration;
import oracle.dbtools.common.config.MutableConfigurations;
import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The configurations of the local configuration folder (the service named "conf-folder"), kept by
 * {@link ConfigurationFiles}: the defaults in the folder itself, the others under its conf folder.
 */
@Provides({ MutableConfigurations.class, Configurations.class, ConfigurationUpdates.class, Lifecycle.class })
public class LocalConfigurations extends AssociativeArrays.Base<String, Configuration> implements MutableConfigurations, ConfigurationUpdates, Lifecycle {

    @Inject
    LocalConfigurations(@Named("conf-folder") Path folder) {
        // The folder is <config>/<mount point>, as ConfigurationFolder chooses it.
        final Path absolute = folder.toAbsolutePath();
        ConfigurationFolder.INSTANCE.setup(absolute.getFileName().toString(), absolute.getParent().toString());
        ConfigurationFiles.INSTANCE.setup();
    }

    /**
     * Made when the application starts, so that the global settings read through
     * {@code GlobalConfiguration} are those of the configuration folder.
     */
    @Override
    public void startup() {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public Configuration get(Object name) {
        return ConfigurationFiles.INSTANCE.get(name);
    }

    @Override
    public Configuration get(String name) {
        return ConfigurationFiles.INSTANCE.get(name);
    }

    @Override
    public boolean exists(String name) {
        return ConfigurationFiles.INSTANCE.exists(name);
    }

    @Override
    public Iterator<String> iterator() {
        return ConfigurationFiles.INSTANCE.iterator();
    }

    @Override
    public void update(Configurations newConfigurations) {
        ConfigurationFiles.INSTANCE.update(newConfigurations);
    }

    /** Writes the named configuration with the values added (a null value left out). */
    @Override
    public void update(String name, AssociativeArray<String, String> values) {
        java.util.Properties merged = new java.util.Properties();
        Configuration existing = get(name);
        for (String key : existing == null ? java.util.Collections.<String>emptyList() : existing.propertyNames()) {
            merged.setProperty(key, existing.get(key));
        }
        for (String key : values) {
            if (values.get(key) != null) {
                merged.setProperty(key, values.get(key));
            }
        }
        update(ConfigurationsBuilder.builder(this).configuration(name, new PropertiesConfiguration(merged)).build());
    }
}
