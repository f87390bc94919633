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

    /** Settings of their own, not kept (where the shared settings cannot be had). */
    public DBConfig() {
        this(HashStructure.newInstance());
    }

    public static synchronized DBConfig getInstance() {
        if (s_instance == null) {
            s_instance = new DBConfig(findOrCreate(Preferences.getPreferences(), DATA_KEY));
        }
        return s_instance;
    }

    /** The settings in a settings page's context (the page's copy of the preferences, kept on OK). */
    public static DBConfig getInstance(oracle.ide.panels.TraversableContext context) {
        return new DBConfig(findOrCreate(context.getPropertyStorage(), DATA_KEY));
    }

    public Boolean getBoolean(String key) {
        return Boolean.valueOf(_hash.getBoolean(key, false));
    }

    public void putBoolean(String key, boolean value) {
        _hash.putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        _hash.putInt(key, value);
    }

    /** The setting; an NLS_ setting the user has not set is its default (as {@link #getNLSMap()} gives it). */
    public String getString(String key) {
        return _hash.getString(key, key != null && key.startsWith("NLS_") ? getNLSMap().get(key) : null); //$NON-NLS-1$
    }

    /** The third-party JDBC drivers' archives (the setting THIRD_PARTY_PATH: their URLs, one a line). */
    public oracle.ide.net.URLPath getThirdPartyPath() {
        oracle.ide.net.URLPath path = new oracle.ide.net.URLPath();
        String s = getString("THIRD_PARTY_PATH"); //$NON-NLS-1$
        if (s != null) {
            for (String u : s.split("\n")) { //$NON-NLS-1$
                if (!u.isEmpty()) {
                    path.add(oracle.ide.net.URLFactory.newURL(u));
                }
            }
        }
        return path;
    }

    public void setThirdPartyPath(oracle.ide.net.URLPath path) {
        StringBuilder s = new StringBuilder();
        for (java.net.URL u : path.getEntries()) {
            s.append(u).append('\n');
        }
        _hash.putString("THIRD_PARTY_PATH", s.toString()); //$NON-NLS-1$
    }

    /** The folder scripts are opened from and saved to: the DEFAULTPATH setting, else the home folder. */
    public java.net.URL getScriptDirectory() {
        String path = getString("DEFAULTPATH"); //$NON-NLS-1$
        return oracle.ide.net.URLFactory.newDirURL(path == null || path.trim().isEmpty() ? System.getProperty("user.home") : path); //$NON-NLS-1$
    }

    /**
     * The NLS settings the grids and the script runner format dates and numbers with: the stored
     * NLS_ settings (NLS_LANG, NLS_TERR, NLS_DATE_FORM, NLS_TS_FORM, ...), by name, over the
     * database's defaults.
     */
    public java.util.Map<String, String> getNLSMap() {
        java.util.Map<String, String> m = new java.util.HashMap<String, String>();
        m.put("NLS_LANG", "AMERICAN"); //$NON-NLS-1$ //$NON-NLS-2$
        m.put("NLS_TERR", "AMERICA"); //$NON-NLS-1$ //$NON-NLS-2$
        m.put("NLS_DATE_FORM", "DD-MON-RR"); //$NON-NLS-1$ //$NON-NLS-2$
        m.put("NLS_TS_FORM", "DD-MON-RR HH.MI.SSXFF AM"); //$NON-NLS-1$ //$NON-NLS-2$
        for (Object k : _hash.keySet()) {
            if (k.toString().startsWith("NLS_")) { //$NON-NLS-1$
                m.put(k.toString(), _hash.getString(k.toString(), null));
            }
        }
        return m;
    }

    /**
     * The locations the user added for a kind of extension ({@code REPORT}: report files), kept in
     * the list {@code EXTENSIONS_<kind>}; empty when there are none.
     */
    @SuppressWarnings("unchecked")
    public <T> java.util.List<T> getExtensions(String kind) {
        java.util.List<T> l = (java.util.List<T>) (java.util.List<?>) _hash.getAsList("EXTENSIONS_" + kind); //$NON-NLS-1$
        return l == null ? new java.util.ArrayList<T>() : new java.util.ArrayList<T>(l);
    }

    /** The setting, else its default (DBConfig.properties), else 0. */
    public int getInt(String key) {
        return _hash.getInt(key, Integer.parseInt(DEFAULTS.getProperty(key, "0")));
    }

    private static final java.util.Properties DEFAULTS = new java.util.Properties();
    static {
        try (java.io.InputStream in = DBConfig.class.getResourceAsStream("DBConfig.properties")) {
            if (in != null) {
                DEFAULTS.load(in);
            }
        } catch (java.io.IOException e) {
            java.util.logging.Logger.getLogger(DBConfig.class.getName()).log(java.util.logging.Level.WARNING, e.getMessage(), e);
        }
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
