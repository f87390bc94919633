package oracle.dbtools.rest.script.model;

/**
 * How a script's results are given: as JSON, or as JSON for a JDBC driver over the service (asked
 * for with {@code "emulate":"jdbc"}), whose reader takes a failed statement as the last result.
 */
public enum ResponseFormat {
	JSON, JDBC
}
