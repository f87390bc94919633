package oracle.dbtools.common.config;

import oracle.dbtools.common.config.file.ConfigurationFiles;

/**
 * Default access point for configurations.
 */
public interface ConfigurationsProvider extends MutableConfigurations {    

    /**
     * By default, we keep configurations on the file system. There is only one
     * configurations provider.
     */
    public static final ConfigurationsProvider INSTANCE = ConfigurationFiles.INSTANCE;
    
    /**
     * Setup this configurations provider. This shall not be called unless
     * there is a requirement to use this provider.
     */
    void setup();

    /**
     * Tear down this configurations provider. 
     */
    void teardown();
    
    /**
     * Register the listener to go off should a change occur in the named scope.
     * 
     * @param listener
     */
    void addListener(String name, ConfigurationEventListener listener);

    /**
     * De-register the listener.
     * 
     * @param listener
     */
    void removeListener(ConfigurationEventListener listener);
    
    /**
     * Set the configurations to the ones passed.
     * 
     * @param newConfigurations
     */
    void update(Configurations newConfigurations);

}
