// Stand-in for the key-value store client library (the maker's library, not served): a store kept in this
// process. Handles on the store of one name share its tables; a closed handle fails.
package oracle.kv.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.kv.FaultException;
import oracle.kv.KVStore;
import oracle.kv.LoginCredentials;
import oracle.kv.table.TableAPI;

public final class MemoryStore implements KVStore {
    private static final Map<String, MemoryTableAPI> STORES = new ConcurrentHashMap<>();

    private final MemoryTableAPI tables;
    private volatile boolean closed;

    private MemoryStore(MemoryTableAPI tables) {
        this.tables = tables;
    }

    public static KVStore open(String storeName, LoginCredentials credentials) {
        return new MemoryStore(STORES.computeIfAbsent(storeName, name -> new MemoryTableAPI(STORES.size() + 1)));
    }

    @Override
    public TableAPI getTableAPI() {
        if (closed) {
            throw new FaultException("The store handle is closed", false);
        }
        return tables;
    }

    @Override
    public void login(LoginCredentials credentials) {
        if (credentials == null) {
            throw new IllegalArgumentException("No credentials");
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}
