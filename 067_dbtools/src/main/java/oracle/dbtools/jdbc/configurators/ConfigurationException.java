package oracle.dbtools.jdbc.configurators;

/**
 * A connection configuration that cannot be used (a part missing or malformed).
 */
public class ConfigurationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }
}
