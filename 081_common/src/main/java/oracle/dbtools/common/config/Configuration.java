package oracle.dbtools.common.config;

import java.util.Iterator;

import oracle.dbtools.common.util.AssociativeArray;

/**
 * Contains all of the configuration for a particular scope.
 */
public interface Configuration extends AssociativeArray<String, String>, oracle.dbtools.plugin.api.conf.Configuration {

    /** The names of the properties: the keys of this array. */
    @Override
    default Iterable<String> propertyNames() {
        return this;
    }


    /* ---------------------------------------------------------------------
     * Interface implemented by AssociativeArray
     * ---------------------------------------------------------------------
     */

    /**
     * @param name the name of the key to look up.
     * 
     * @return the value of the specified configuration value by looking up
     *         the value in the current configuration file.
     */
    public String get(Object name);

    /**
     * @param name the name of the key to look up.
     * 
     * @return the configuration specified for the key from either the
     *         current configuration, or from the "defaults" configuration if it
     *         isn't defined in the configuration being looked up.
     */
    public String get(String name);

    /**
     * @param name the name of the key to look up.
     * 
     * @return the configuration specified for the key from either the
     *         current configuration, or from the "defaults" configuration if it
     *         isn't defined in the configuration being looked up.
     */
    public String get(String name, String defaultValue);

    /**
     * @return an iterator that iterates over the keys for configuration
     *         properties.
     */
    public Iterator<String> iterator();

    /**
     * @param name the name of the key to look up.
     * 
     * @return the password specified for the key from either the
     *         current configuration, or from the "defaults" configuration if it
     *         isn't defined in the configuration being looked up.
     */
    String getPassword(String name);
}
