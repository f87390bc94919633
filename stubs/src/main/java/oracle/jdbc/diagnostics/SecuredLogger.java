/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.diagnostics.SecuredLogger (not served by
 * any registry): the driver's diagnostic logger, which the REST connection names; no project code
 * calls its members.
 */
package oracle.jdbc.diagnostics;

public class SecuredLogger {
}
