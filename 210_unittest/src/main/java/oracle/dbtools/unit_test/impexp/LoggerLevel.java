package oracle.dbtools.unit_test.impexp;

/**
 * How grave a message of an import or export is.
 */
public enum LoggerLevel {
    INFO, WARNING, ERROR, SEVERE
}
