package oracle.dbtools.common.config;

import oracle.dbtools.common.util.AssociativeArray;

/**
 * Stores new values in a named configuration, e.g. the keys generated at start in the defaults.
 */
public interface ConfigurationUpdates {
    /**
     * @param name   the configuration, e.g. {@link Configurations#DEFAULT}
     * @param values the values to store; a null value is left out, and the configuration's other values kept
     */
    void update(String name, AssociativeArray<String, String> values);
}
