// Stand-in for the maker's document store (SODA) driver library, not served: the store of one database schema.
package oracle.soda;

public interface OracleDatabase {
    OracleDatabaseAdmin admin();

    /** The collection of that name, or null when the schema has none. */
    OracleCollection openCollection(String name) throws OracleException;

    OracleDocument createDocumentFromString(String content) throws OracleException;
}
