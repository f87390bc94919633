package oracle.dbtools.transfer.location;

/**
 * Finds the object stores (with their credentials) that the user has set up, by URL, and may ask
 * the user to add one; the program that holds those connections registers itself with
 * {@link OracleSwiftObjectStorage#registerFactory}.
 */
public interface OracleSwiftObjectStorageFactory {

    /**
     * The storage set up for the namespace URL, or null.
     */
    OracleSwiftObjectStorage find(String url);

    OracleSwiftObjectStorageInfo getInfo(String url);

    boolean canPromptUserForAdd();

    /**
     * Asks the user to add a storage for the URL; answers whether one was added.
     */
    boolean promptUserForAdd(String url);
}
