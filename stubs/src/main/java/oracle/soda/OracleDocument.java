// Stand-in for the maker's document store (SODA) driver library, not served: a JSON document, its key and
// creation time (null until stored).
package oracle.soda;

public interface OracleDocument {
    String getKey();

    String getCreatedOn();

    String getContentAsString() throws OracleException;
}
