package oracle.dbtools.common.config;

import java.util.Iterator;

import oracle.dbtools.common.util.AssociativeArrays;

/**
 * The default configuration, available globally.
 */
public class GlobalConfiguration extends AssociativeArrays.Base<String, String> implements Configuration {
    
    /**
     * Register the listener to go off should a change occur in the default
     * configuration.
     * 
     * @param listener
     */
    public void addListener(ConfigurationEventListener listener) {
        // The listener is told at once of the current state of the defaults, not only of later
        // changes, because the provider fires it on registration.
        ConfigurationsProvider.INSTANCE.addListener(Configurations.DEFAULT, listener);
    }
    
    /**
     * Only the defaults file in the configuration folder is checked; this throws if that folder
     * has not been determined yet.
     */
    public boolean exists() {
        return ConfigurationsProvider.INSTANCE.exists(Configurations.DEFAULT);
    }
    
    @Override
    public String get(Object name) {
        return conf().get(name);
    }

    @Override public String getPassword(String name) {
        return conf().getPassword(name);
    }
    
    @Override
    public String get(String name) {
        return conf().get(name);
    }
    
    public String get(String name, String defaultValue) {
        return conf().get(name, defaultValue);
    }

    @Override
    public Iterator<String> iterator() {
        return conf().iterator();
    }


    /**
     * @return the global configurations.
     */
    public static GlobalConfiguration globalConfiguration() {
        // Every caller shares this one instance; it holds no state of its own and delegates each
        // read.
        return INSTANCE;
    }


    /* ---------------------------------------------------------------------
     * Private methods - helpers for the public ones. 
     * ---------------------------------------------------------------------
     */

    private static Configuration conf() {
        // The defaults are looked up on every call rather than held, so updates made through the
        // provider are seen straight away.
        Configuration defaults = ConfigurationsProvider.INSTANCE.get(Configurations.DEFAULT);
        // A missing defaults file is a setup error, so it fails loudly instead of answering null
        // for every key.
        if (defaults == null) throw new IllegalStateException("No default configuration found");
        return defaults;
    }

    /* ---------------------------------------------------------------------
     * Private fields that follow. 
     * ---------------------------------------------------------------------
     */
    
    /** Only one instance of the provider can ever exist. */
    private GlobalConfiguration() {}
    
    /** The single instance of this class. */
    private static final GlobalConfiguration INSTANCE = new GlobalConfiguration();
    
}
