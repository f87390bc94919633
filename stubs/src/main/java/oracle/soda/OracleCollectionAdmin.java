// Stand-in for the maker's document store (SODA) driver library, not served: a collection's administration.
package oracle.soda;

public interface OracleCollectionAdmin {
    /** Drops the collection with its documents. */
    void drop() throws OracleException;
}
