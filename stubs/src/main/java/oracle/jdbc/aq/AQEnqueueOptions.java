/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.aq.AQEnqueueOptions (not served by any
 * registry): the options of an enqueue, which the REST connection's queue methods name; no project
 * code calls its members.
 */
package oracle.jdbc.aq;

public class AQEnqueueOptions {
}
