package oracle.dbtools.raptor.metrics.panel;

/**
 * Static utilities for attributes in the panel architecture.
 *
 */
public class Attribute {

    /**
     * Returns the value bound to the given attribute, or null if the key does not exist in the attributes map.
     */
    public static Object valueOf(String key) {
        // Reads the attribute map that InstanceInitFeatures supplies.
        return InstanceInitFeatures.getAttributes().get(key);
    }

}
