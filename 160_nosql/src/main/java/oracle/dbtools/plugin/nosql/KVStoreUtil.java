/*
 * Process-wide cache of open KVStore handles keyed by name, shared through a static
 * ConcurrentHashMap. getStore tests a cached handle with a table lookup and evicts it, returning
 * null, when that throws. putStore keeps the first handle stored for a name. clearStore and clear
 * close handles before removing them.
 */
package oracle.dbtools.plugin.nosql;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.kv.KVStore;
import oracle.kv.table.TableAPI;

public class KVStoreUtil {
    private KVStoreUtil() {
    }

    public static KVStore getStore(String name) {
        KVStore store = KVstores.get(name);
        //if the store returned from the cache is no longer
        //valid, then it will throw an exception
        //which is why this method has to return null
        if (store != null)
            try {
                TableAPI tableAPI = null;
                tableAPI = store.getTableAPI();
                // Any table name works as a probe: only an exception matters, not the lookup
                // result.
                tableAPI.getTable("%dummy%");
            } catch (Exception t) {
                KVstores.remove(name);
                return null;
            }
        return store;
    }

    public static void putStore(String name, KVStore store) {
        // An existing entry wins; a second handle for the same name is not cached and not closed
        // here.
        KVstores.putIfAbsent(name, store);
    }


    public static void clearStore(String name) {
        KVStore store = KVstores.get(name);
        if (store != null) {
            store.close();
            KVstores.remove(name);
        }
    }

    public static void clear() {
        for (Map.Entry<String, KVStore> entries : KVstores.entrySet()) {
            KVStore store = entries.getValue();
            store.close();
        }
        KVstores.clear();
    }

    private static ConcurrentHashMap<String, KVStore> KVstores = new ConcurrentHashMap<>();

}
