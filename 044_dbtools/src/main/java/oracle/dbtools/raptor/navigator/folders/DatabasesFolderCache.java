package oracle.dbtools.raptor.navigator.folders;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;

/**
 * The connection folders of each connection store, kept in the user's settings: for a store, its
 * folders by name, each with the names of its connections.
 */
public class DatabasesFolderCache extends HashStructureAdapter {
    private static final String DATA_KEY = "DatabasesFolderCache"; // NOI18N

    private DatabasesFolderCache(HashStructure hash) {
        super(hash);
    }

    public static DatabasesFolderCache getInstance(PropertyStorage prefs) {
        return new DatabasesFolderCache(findOrCreate(prefs, DATA_KEY));
    }

    /** The folders kept in the IDE's preferences. */
    public static DatabasesFolderCache getInstance() {
        return getInstance(oracle.ide.config.Preferences.getPreferences());
    }

    private HashStructure store(String storeId) {
        return _hash.getOrCreateHashStructure(storeId);
    }

    /** The folder names of the store. */
    public synchronized List<String> getFolders(String storeId) {
        return new ArrayList<String>(store(storeId).keySet());
    }

    /** The connection names in the folder (none for an unknown folder). */
    public synchronized List<String> getConnectionNames(String storeId, String folderName) {
        List<String> names = new ArrayList<String>();
        ListStructure list = store(storeId).getListStructure(folderName);
        for (int i = 0; list != null && i < list.size(); i++) {
            names.add((String) list.get(i));
        }
        return names;
    }

    /** Puts the connection in the folder, which is made when missing. */
    public synchronized void addConnection(String storeId, String folderName, String connectionName) {
        ListStructure list = store(storeId).getOrCreateListStructure(folderName);
        if (!getConnectionNames(storeId, folderName).contains(connectionName)) {
            list.add(connectionName);
        }
    }

    /** Takes the connection out of the folder. */
    public synchronized void removeConnection(String storeId, String folderName, String connectionName) {
        ListStructure list = store(storeId).getListStructure(folderName);
        if (list != null) {
            list.remove(connectionName);
        }
    }

    public synchronized void removeFolder(String storeId, String folderName) {
        store(storeId).remove(folderName);
    }

    /** Gives the folder another name, with its connections. */
    public synchronized void renameFolder(String storeId, String oldName, String newName) {
        HashStructure store = store(storeId);
        Object list = store.remove(oldName);
        if (list != null) {
            store.put(newName, list);
        }
    }
}
