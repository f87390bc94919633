/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.dcn.DatabaseChangeRegistration (not served
 * by any registry): a registration for change notifications, which the REST connection and
 * statements name; no project code calls its members.
 */
package oracle.jdbc.dcn;

public interface DatabaseChangeRegistration {
}
