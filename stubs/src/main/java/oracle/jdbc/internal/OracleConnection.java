/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.internal.OracleConnection (not served by
 * any registry): the driver's own view of a connection, which the REST connection names; no
 * project code calls its members.
 */
package oracle.jdbc.internal;

public interface OracleConnection extends oracle.jdbc.OracleConnection {
}
