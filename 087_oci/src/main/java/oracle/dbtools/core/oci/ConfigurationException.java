/*
 * Unchecked-free IOException subtype for configuration errors, built only through the static
 * factory method.
 */
package oracle.dbtools.core.oci;

import java.io.IOException;

public class ConfigurationException extends IOException {
    public static ConfigurationException configurationException(String msg) {
        return new ConfigurationException(msg);
    }

    private ConfigurationException(String msg) {
        super(msg);
    }
}
