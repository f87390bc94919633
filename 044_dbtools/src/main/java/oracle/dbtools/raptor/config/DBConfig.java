package oracle.dbtools.raptor.config;

import java.util.LinkedHashSet;
import java.util.Set;

import oracle.ide.config.Preferences;
import oracle.ide.model.Node;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;

/**
 * The database settings of the product, kept in the IDE's preferences under {@value #DATA_KEY}.
 */
public final class DBConfig extends HashStructureAdapter {
    private static final String DATA_KEY = "DBConfig"; //$NON-NLS-1$
    private static DBConfig s_instance;
    private final URLFileChooserPaths m_urlFileChooserPaths = new URLFileChooserPaths();

    private DBConfig(HashStructure hash) {
        super(hash);
    }

    public static synchronized DBConfig getInstance() {
        if (s_instance == null) {
            s_instance = new DBConfig(findOrCreate(Preferences.getPreferences(), DATA_KEY));
        }
        return s_instance;
    }

    public boolean getBoolean(String key) {
        return _hash.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        _hash.putBoolean(key, value);
    }

    public String getString(String key) {
        return _hash.getString(key);
    }

    public int getInt(String key) {
        return _hash.getInt(key, 0);
    }

    /**
     * The node types whose files the file choosers offer by their database URL.
     */
    public URLFileChooserPaths getURLFileChooserPaths() {
        return m_urlFileChooserPaths;
    }

    /**
     * The node types (SQL and PL/SQL files) whose database URLs the file choosers keep.
     */
    public static final class URLFileChooserPaths {
        private final Set<Class<? extends Node>> m_types = new LinkedHashSet<>();

        public synchronized void listenForNodeType(Class<? extends Node> type) {
            m_types.add(type);
        }

        /**
         * @return whether nodes of this type are listened for
         */
        public synchronized boolean isListeningFor(Class<?> type) {
            for (Class<? extends Node> t : m_types) {
                if (t.isAssignableFrom(type)) {
                    return true;
                }
            }
            return false;
        }
    }
}
