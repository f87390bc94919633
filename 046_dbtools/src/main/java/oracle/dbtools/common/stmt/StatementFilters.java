/*
 * Turns a statement into its filtered form in a single call.
 */
package oracle.dbtools.common.stmt;

public interface StatementFilters {
    Statement filter(Statement stmt);
}
