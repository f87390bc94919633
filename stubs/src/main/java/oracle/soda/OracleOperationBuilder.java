// Stand-in for the maker's document store (SODA) driver library, not served: a read of a collection's
// documents, narrowed to a key or to a query-by-example filter.
package oracle.soda;

public interface OracleOperationBuilder {
    OracleOperationBuilder key(String key);

    OracleOperationBuilder filter(OracleDocument filter) throws OracleException;

    OracleCursor getCursor() throws OracleException;

    /** The first matching document, or null. */
    OracleDocument getOne() throws OracleException;
}
