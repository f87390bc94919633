// Stand-in for the key-value store client library (the maker's library, not served): a handle on a store
// whose tables are kept in this process (see oracle.kv.standin).
package oracle.kv;

import oracle.kv.table.TableAPI;

public interface KVStore {
    TableAPI getTableAPI();

    void login(LoginCredentials credentials);

    void close();
}
