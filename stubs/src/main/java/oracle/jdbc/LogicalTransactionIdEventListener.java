/*
 * Stand-in for the maker's JDBC driver type oracle.jdbc.LogicalTransactionIdEventListener (not
 * served by any registry): a listener for logical transaction ids, which the REST connection
 * names; no project code calls its members.
 */
package oracle.jdbc;

public interface LogicalTransactionIdEventListener {
}
