/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.LogicalTransactionId (not served by any
 * registry): the id of a logical transaction, which the REST connection names; no project code
 * calls its members.
 */
package oracle.jdbc;

public class LogicalTransactionId {
}
