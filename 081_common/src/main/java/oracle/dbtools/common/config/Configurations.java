package oracle.dbtools.common.config;

import oracle.dbtools.common.util.AssociativeArray;

/**
 * A collection of named configurations, where a configuration is itself
 * a hierarchy of properties. At a minimum, a "default" configuration
 * exists to define the names of properties, a new scope of configuration
 * can be defined that overrides the settings of the current scope.
 * A scope of configuration can, for example, be used to define settings
 * that apply for specific users or userGroups.
 */
public interface Configurations extends AssociativeArray<String, Configuration> {
    
    /**
     * The name of the default configuration.
     */
    public static final String DEFAULT = "defaults";
    
    /**
     * Define the default configuration to use when getting or setting configuration
     * values and the configuration required isn't specified.
     */
    public static final String DEFAULT_CONFIGURATION = "apex";
    
    /* ---------------------------------------------------------------------
     * Interface implemented by AssociativeArray
     * ---------------------------------------------------------------------
     */

    /**
     * @param name the name of the default configuration.
     * 
     * @return the specified default configuration.
     */
    public Configuration get(String name);
    
    /**
     * @param name the name of the configuration to check if it exists or not.
     * 
     * @return true if the named configuration exists, false if it doesn't.
     */
    public boolean exists(String name);
}
