// Stand-in for the key-value store client library (the maker's library, not served): opens a store by its name;
// stores of one name share their tables within the process.
package oracle.kv;

import oracle.kv.standin.MemoryStore;

public final class KVStoreFactory {
    private KVStoreFactory() {
    }

    public static KVStore getStore(KVStoreConfig config) {
        return getStore(config, null, null);
    }

    public static KVStore getStore(KVStoreConfig config, LoginCredentials credentials, ReauthenticateHandler handler) {
        return MemoryStore.open(config.getStoreName(), credentials);
    }
}
