package oracle.dbtools.db;

/** Makes the {@link DBUtil} of a database's vendor, or null for a vendor it does not serve. */
public interface DBUtilImplFactory {
    DBUtil createImpl(String vendorName, ConnectionIdentifier connId);
}
