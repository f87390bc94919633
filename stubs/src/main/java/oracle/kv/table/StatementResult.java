// Stand-in for the key-value store client library (the maker's library, not served): the outcome of a statement.
package oracle.kv.table;

public interface StatementResult {
    int getPlanId();

    boolean isDone();

    boolean isSuccessful();

    String getErrorMessage();
}
