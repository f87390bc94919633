package oracle.dbtools.migration.workbench.core;

/**
 * A source platform's way of quoting an identifier, so that names with spaces, reserved words or
 * mixed case can be used in the SQL sent to that platform.
 */
public interface Quoter {
    /** The name as the platform's SQL writes it quoted. */
    String quoteIdentifier(String name);
}
