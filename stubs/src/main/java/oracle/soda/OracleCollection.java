// Stand-in for the maker's document store (SODA) driver library, not served: a collection of JSON documents.
package oracle.soda;

public interface OracleCollection {
    /** Stores the document under a new key; the stored document (key, version, times) is returned. */
    OracleDocument insertAndGet(OracleDocument document) throws OracleException;

    OracleOperationBuilder find();

    OracleCollectionAdmin admin();
}
