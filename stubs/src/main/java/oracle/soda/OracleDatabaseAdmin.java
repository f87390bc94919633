// Stand-in for the maker's document store (SODA) driver library, not served: creating and listing collections.
package oracle.soda;

import java.util.List;

public interface OracleDatabaseAdmin {
    /** Creates the collection, or opens it where it already stands. */
    OracleCollection createCollection(String name) throws OracleException;

    List<String> getCollectionNames() throws OracleException;
}
