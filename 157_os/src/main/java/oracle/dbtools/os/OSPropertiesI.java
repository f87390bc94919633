package oracle.dbtools.os;

/**
 * Contract for asking whether OS command logging is enabled.
 */
public interface OSPropertiesI {
    boolean osLoggingEnabled();
}
