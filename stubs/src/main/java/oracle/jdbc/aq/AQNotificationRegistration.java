/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.aq.AQNotificationRegistration (not served
 * by any registry): a registration for queue notifications, which the REST connection names; no
 * project code calls its members.
 */
package oracle.jdbc.aq;

public interface AQNotificationRegistration {
}
