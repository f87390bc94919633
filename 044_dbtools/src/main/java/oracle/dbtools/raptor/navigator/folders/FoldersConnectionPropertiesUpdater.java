package oracle.dbtools.raptor.navigator.folders;

import java.util.Properties;

import oracle.dbtools.raptor.connections.ConnectionPropertiesUpdater;
import oracle.ide.config.Preferences;

/**
 * Puts an imported connection whose properties name a folder ({@link #FOLDER}) into that folder of
 * the connections navigator; the property itself is not kept with the connection.
 */
public class FoldersConnectionPropertiesUpdater implements ConnectionPropertiesUpdater {
    public static final String FOLDER = "NavigatorFolder"; // NOI18N

    private String m_store;

    @Override
    public void setConnectionStore(String storeName) {
        m_store = storeName;
    }

    @Override
    public void processForImport(String name, Properties props, boolean replace) {
        String folder = (String) props.remove(FOLDER);
        if (folder != null && folder.length() > 0) {
            DatabasesFolderCache.getInstance(Preferences.getPreferences()).addConnection(m_store, folder, name);
        }
    }
}
