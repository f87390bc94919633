package oracle.dbtools.transfer.location;

/**
 * What an {@link OracleSwiftObjectStorageFactory} knows of a URL: the storage set up for it (or
 * null), whether it may be used and whether the user may be asked to add one.
 */
public interface OracleSwiftObjectStorageInfo {

    OracleSwiftObjectStorage getStorage();

    boolean isEnabled();

    boolean canPrompt();
}
