/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.aq.AQMessage (not served by any registry):
 * a message of a database queue, which the REST connection's queue methods name; no project code
 * calls its members.
 */
package oracle.jdbc.aq;

public interface AQMessage {
}
