package oracle.dbtools.raptor.utils;

import java.awt.Color;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import oracle.dbtools.db.ConnectionResolver;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.db.DBUtil;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * The IDE's registry of named database connections: each name has its connection properties
 * ("customUrl" or "url", "user", "password"; the url defaults to the program's own
 * {@code jdbc:emulator}), kept in the IDE's connection store ({@link DatabaseConnections}); the
 * connection is opened on first use and kept open until closed. Each open connection has a lock
 * that a job takes while it uses the connection. The registry is also {@link DBUtil}'s
 * connection resolver. Its connections are in one store, {@value #IDE_STORE}; listeners hear
 * when a connection is added, changed, opened or closed.
 */
public class Connections {
    /** The store of the IDE's own named connections. */
    public static final String IDE_STORE = "IdeConnections";
    private static Connections s_instance;

    private final Map<String, Properties> m_infos = new LinkedHashMap<String, Properties>();
    private final Map<String, Connection> m_open = new HashMap<String, Connection>();
    /** The names of the connections closed here: an editor that still holds one is told its name. */
    private final Map<Connection, String> m_closed = new java.util.WeakHashMap<Connection, String>();
    private final Map<String, Database> m_databases = new HashMap<String, Database>();
    private final Map<Connection, ReentrantLock> m_locks = new HashMap<Connection, ReentrantLock>();
    private final java.util.List<ConnectionListener> m_listeners = new java.util.concurrent.CopyOnWriteArrayList<ConnectionListener>();

    private Connections() {
        DatabaseConnections store = DatabaseConnections.getInstance();
        for (String name : store.listConnections()) {
            m_infos.put(name, store.getProperties(name));
        }
        store.addPropertyChangeListener(this::storeChanged);
    }

    public static synchronized Connections getInstance() {
        if (s_instance == null) {
            s_instance = new Connections();
            if (DBUtil.getConnectionResolver() == null) {
                DBUtil.setConnectionResolver(s_instance.new Resolver());
            }
        }
        return s_instance;
    }

    /** Adds (or replaces) the named connection's properties in the store; listeners hear of it. */
    public void addConnection(String name, Properties info) {
        DatabaseConnections store = DatabaseConnections.getInstance();
        try {
            if (store.getProperties(name) == null) {
                store.addConnection(name, info);
            } else {
                store.updateConnection(name, name, info);
            }
        } catch (ConnectionException e) {
            // kept for this session only
            java.util.logging.Logger.getLogger(Connections.class.getName()).warning(e.getMessage());
            storeChanged(new java.beans.PropertyChangeEvent(store, name, getConnectionInfo(name), info));
        }
    }

    /**
     * A connection of the session only (not kept in the store) with the properties of the named
     * one, under name (made unique with a number): an unshared copy of it. Returns its name.
     *
     * @throws ConnectionException when there is no connection baseName
     */
    public String createTemporaryConnection(String baseName, String name) throws ConnectionException {
        Properties base = getConnectionInfo(baseName);
        if (base == null) {
            throw new ConnectionException("No connection named " + baseName); //$NON-NLS-1$
        }
        Properties info = new Properties();
        info.putAll(base);
        info.setProperty("TemporaryConnection", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        info.setProperty("UnsharedWorksheetOriginalConnectionName", baseName); //$NON-NLS-1$
        return addTemporaryConnection(name, info);
    }

    /** Adds the connection to the session's store under name, made unique with a number; returns that name. */
    private String addTemporaryConnection(String name, Properties info) throws ConnectionException {
        String unique = name;
        synchronized (this) {
            for (int i = 2; m_infos.containsKey(unique); i++) {
                unique = name + " " + i; //$NON-NLS-1$
            }
        }
        getTemporaryConnectionStore("internal").addConnection(unique, info); //$NON-NLS-1$
        return unique;
    }

    /**
     * A private connection: a connection of the session only with the properties of the named one,
     * so that work on it shares no transaction with the named connection. Returns its name.
     *
     * @throws ConnectionException when there is no such connection
     */
    public String createPrivateConnection(String name) throws ConnectionException {
        return createTemporaryConnection(name, name + " (private)"); //$NON-NLS-1$
    }

    /**
     * A private connection with these properties (of the session only; they name the connection it
     * copies), under a name made from namePrefix. Returns its name.
     */
    public String createPrivateConnection(String namePrefix, Properties connectionInfo) throws ConnectionException {
        Properties info = new Properties();
        info.putAll(connectionInfo);
        info.setProperty("TemporaryConnection", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        return addTemporaryConnection(namePrefix + " (private)", info); //$NON-NLS-1$
    }

    /** Closes the private connection and takes it out of the session's store. */
    public void removePrivateConnection(String name) throws ConnectionException {
        if (!closeConnection(name)) {
            return;
        }
        getTemporaryConnectionStore("internal").removeConnection(name); //$NON-NLS-1$
    }

    private final java.util.Set<String> m_temporaryStores = new java.util.HashSet<String>();

    /** The store of this session only with that id (made on first use); its connections are this registry's too. */
    public DatabaseConnections getTemporaryConnectionStore(String storeId) {
        DatabaseConnections store = oracle.jdeveloper.db.DatabaseConnectionStores.getInstance().getTemporaryStore(storeId);
        synchronized (m_temporaryStores) {
            if (m_temporaryStores.add(storeId)) {
                store.addPropertyChangeListener(this::storeChanged);
            }
        }
        return store;
    }

    /** Removes the named connection from the store, closing it first. */
    public void removeConnection(String name) {
        if (!closeConnection(name)) {
            return;
        }
        try {
            if (!DatabaseConnections.getInstance().removeConnection(name)) {
                storeChanged(new java.beans.PropertyChangeEvent(this, name, getConnectionInfo(name), null));
            }
        } catch (ConnectionException e) {
            java.util.logging.Logger.getLogger(Connections.class.getName()).warning(e.getMessage());
        }
    }

    /** A connection of the store was added, changed or removed. */
    private void storeChanged(java.beans.PropertyChangeEvent change) {
        String name = change.getPropertyName();
        Properties info = (Properties) change.getNewValue();
        boolean known;
        synchronized (this) {
            known = m_infos.containsKey(name);
            if (info == null) {
                m_infos.remove(name);
            } else {
                m_infos.put(name, info);
            }
        }
        ConnectionEvent e = new ConnectionEvent(this, name, name);
        for (ConnectionListener l : m_listeners) {
            if (info == null) {
                if (known) {
                    l.connectionRemoved(e);
                }
            } else if (known) {
                l.connectionModified(e);
            } else {
                l.connectionAdded(e);
            }
        }
    }

    public void addConnectionListener(ConnectionListener l) {
        m_listeners.add(l);
    }

    public void removeConnectionListener(ConnectionListener l) {
        m_listeners.remove(l);
    }

    /** The names of the connections of a store. */
    public synchronized String[] getConnNames(String store) {
        return IDE_STORE.equals(store) ? getConnNames() : new String[0];
    }

    /** The store of a named connection (the registry's names are all its store's, also one just removed, as the navigator asks), or null for no name. */
    public static String getStoreName(String name) {
        return name != null ? IDE_STORE : null;
    }

    /** The color a connection's editors are marked with (its "color" property, an RGB number), or null. */
    public Color getConnectionColor(String name) {
        Properties info = getConnectionInfo(name);
        String c = info == null ? null : info.getProperty("color"); //$NON-NLS-1$
        try {
            return c == null || c.isEmpty() ? null : new Color(Integer.parseInt(c.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whether the connection is one made for the session only (not kept in a store). */
    public static boolean isTemporaryConnection(String name) {
        Properties info = getInstance().getConnectionInfo(name);
        return info != null && Boolean.parseBoolean(info.getProperty("TemporaryConnection")); //$NON-NLS-1$
    }

    /** Whether the connection is a worksheet's private one (an unshared copy of another). */
    public static boolean isPrivateConnection(String name) {
        return isUnsharedWorksheetConnection(name);
    }

    /** The lock of the named connection while it is open, or null. */
    public synchronized ReentrantLock getLock(String name) {
        Connection conn = m_open.get(name);
        return conn == null ? null : m_locks.get(conn);
    }

    /** Whether the connection is a worksheet's own copy of another (it names the original). */
    public static boolean isUnsharedWorksheetConnection(String name) {
        Properties info = getInstance().getConnectionInfo(name);
        return info != null && info.get("UnsharedWorksheetOriginalConnectionName") != null;
    }

    /** Whether the named connection is one to an Oracle database: an open one by its database, a closed one by its
     *  definition's subtype (asking opens no connection). */
    public synchronized boolean isOracle(String name) {
        if (!isConnectionOpen(name)) {
            Properties info = m_infos.get(name);
            return info != null && "oraJDBC".equals(info.getProperty("subtype")); //$NON-NLS-1$
        }
        return isOracle(m_open.get(name));
    }

    /** The named connection's properties, or null when there is no such connection. */
    public synchronized Properties getConnectionInfo(String name) {
        return m_infos.get(name);
    }

    public synchronized String[] getConnNames() {
        return m_infos.keySet().toArray(new String[0]);
    }

    /** The names of the connections whose subtype is one of subTypes. */
    public synchronized String[] getConnNames(String[] subTypes) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (Map.Entry<String, Properties> e : m_infos.entrySet()) {
            if (java.util.Arrays.asList(subTypes).contains(e.getValue().getProperty("subtype"))) { //$NON-NLS-1$
                names.add(e.getKey());
            }
        }
        return names.toArray(new String[0]);
    }

    /** The named connection; with open false, only when it is open already (else null). */
    public synchronized Connection getConnection(String name, boolean open) throws DBException {
        return open || isConnectionOpen(name) ? getConnection(name) : null;
    }

    /** The named connection, opened when it is not open yet; none when no name is chosen (callers test for null). */
    public synchronized Connection getConnection(String name) throws DBException {
        if (name == null) {
            return null;
        }
        Connection conn = m_open.get(name);
        try {
            if (conn != null && !conn.isClosed()) {
                return conn;
            }
        } catch (SQLException e) {
            throw new DBException(e);
        }
        try {
            conn = getUniqueConnection(name);
        } catch (ConnectionException e) {
            throw e.getCause() == null ? new DBException(e.getMessage()) : new DBException(e.getCause());
        }
        m_open.put(name, conn);
        m_locks.put(conn, new ReentrantLock());
        for (ConnectionListener l : m_listeners) {
            l.connectionOpened(new ConnectionEvent(this, name, name));
        }
        return conn;
    }

    /** A new connection of its own to the database of the open connection; the caller closes it. */
    public synchronized Connection cloneConnection(Connection conn) throws ConnectionException {
        return getUniqueConnection(getConnectionName(conn));
    }

    /** A new connection of its own to the named connection's database; the caller closes it. */
    public Connection cloneConnection(String name) throws ConnectionException {
        return getUniqueConnection(name);
    }

    /** A new connection of its own to the named connection's database; the caller closes it. */
    public synchronized Connection getUniqueConnection(String name) throws ConnectionException {
        Properties info = m_infos.get(name);
        if (info == null) {
            throw new ConnectionException("No connection named " + name);
        }
        return DatabaseConnections.getInstance().getConnection(info);
    }

    /** The thin driver's URL of a connect descriptor, e.g. {@code (DESCRIPTION=(ADDRESS=(HOST=h)(PORT=1521))...)}. */
    public String resovleTNS2JDBCURL(String descriptor) {
        return new TCPTNSEntry(null, descriptor).getJDBCUrl();
    }

    /** A connection named within its store; the registry's names are simple, so a qualified name is the name. */
    public static final class ConnectionKey {
        private final String m_name;

        private ConnectionKey(String name) {
            m_name = name;
        }

        public static ConnectionKey createConnectionKey(String store, String name) {
            return new ConnectionKey(name);
        }

        /** The registry's (simple) name; the key of no name names none, the empty name (callers keep it in a Hashtable). */
        public String getQualifiedName() {
            return m_name == null ? "" : m_name;
        }
    }

    /** Whether the thick (OCI) driver can be used: the maker's driver with its native library. */
    public static boolean isOCIDriverAvailable() {
        return oracle.dbtools.jdbc.OracleJdbcUtils.isOCIAvailable();
    }

    /**
     * Fills in what a connection creator reads from a connection's properties: the registry keeps
     * the connection's URL under url, a creator reads it under customUrl.
     */
    public static void populateConnectionInfo(Properties props) {
        // the registry's URL (url, else jdbc:emulator) unless the connection names its host or its
        // Oracle connection type (an SSH port forward's) instead
        if (props.getProperty("customUrl") == null && (props.getProperty("url") != null
                || props.getProperty("hostname") == null && props.getProperty("OracleConnectionType") == null)) {
            props.setProperty("customUrl", DatabaseConnections.getURL(props));
        }
    }

    /** The simple name of a (store-qualified) connection name; the registry's names are simple already. */
    public static String getConnectionName(String qualifiedName) {
        return qualifiedName;
    }

    /** The name a connection is shown under (the registry's names are not qualified by a store). */
    public static String getDisplayName(String name) {
        return name;
    }

    /** The connection of the IDE's current editor when it works on one (a worksheet), else null. */
    public static String getActiveConnectionName() {
        oracle.ide.editor.Editor e = oracle.ide.editor.EditorManager.getEditorManager().getCurrentEditor();
        return e instanceof oracle.dbtools.raptor.editors.IDBEditor ? ((oracle.dbtools.raptor.editors.IDBEditor) e).getConnectionName() : null;
    }

    /** Whether the named connection is open on a TimesTen database (asking opens no connection). */
    public synchronized boolean isTimesTen(String name) {
        return isConnectionOpen(name) && isTimesTen(m_open.get(name));
    }

    public boolean isTimesTen(Connection conn) {
        try {
            return conn != null && conn.getMetaData().getDatabaseProductName().contains("TimesTen");
        } catch (SQLException e) {
            return false;
        }
    }

    public synchronized boolean isConnectionOpen(String name) {
        Connection conn = m_open.get(name);
        try {
            return conn != null && !conn.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /** Closes the named connection; the registry never waits for a job using it, so forced or not it closes now. */
    public void closeConnection(String name, boolean force) {
        closeConnection(name);
    }

    public void addConnectionDisconnectListener(ConnectionDisconnectListener l) {
        m_disconnectListeners.add(l);
    }

    public void removeConnectionDisconnectListener(ConnectionDisconnectListener l) {
        m_disconnectListeners.remove(l);
    }

    private final java.util.List<ConnectionDisconnectListener> m_disconnectListeners = new java.util.concurrent.CopyOnWriteArrayList<ConnectionDisconnectListener>();

    /**
     * Closes the named connection unless a disconnect listener vetoes it; the listeners are told once it is closed.
     * @return false when it was vetoed
     */
    public synchronized boolean closeConnection(String name) {
        ConnectionDetails details = new ConnectionDetails(name, getConnectionInfo(name));
        for (ConnectionDisconnectListener l : m_disconnectListeners) {
            try {
                l.checkDisconnect(details);
            } catch (DisconnectVetoException e) {
                return false;
            }
        }
        Connection conn = m_open.remove(name);
        m_databases.remove(name);
        if (conn != null) {
            m_closed.put(conn, name);
            m_locks.remove(conn);
            try {
                conn.close();
            } catch (SQLException e) {
                java.util.logging.Logger.getLogger(Connections.class.getName()).warning(e.getMessage());
            }
            for (ConnectionListener l : m_listeners) {
                l.connectionClosed(new ConnectionEvent(this, name, name));
            }
            for (ConnectionDisconnectListener l : m_disconnectListeners) {
                l.connectionDisconnected(details);
            }
        }
        return true;
    }

    /** The database model over the named connection; opened when {@code connect} or already open. */
    /** The database model of the named connection, opening it if need be. */
    public Database getDatabase(String name) throws DBException {
        return getDatabase(name, true);
    }

    /** The database of an open connection of the registry, over that connection (nothing to open). */
    public synchronized Database getDatabase(Connection conn) {
        String name = getConnectionName(conn);
        Database db = m_databases.get(name);
        if (db == null || db.getConnection() != conn) {
            db = oracle.javatools.db.DatabaseFactory.createDatabase(name, conn);
            m_databases.put(name, db);
        }
        return db;
    }

    public synchronized Database getDatabase(String name, boolean connect) throws DBException {
        Connection conn = getConnection(name, connect);
        if (conn == null) {
            return null;
        }
        Database db = m_databases.get(name);
        if (db == null || db.getConnection() != conn) {
            db = oracle.javatools.db.DatabaseFactory.createDatabase(name, conn);
            m_databases.put(name, db);
        }
        return db;
    }

    /** The name an open connection is registered under, or null. */
    public synchronized String getConnectionName(Connection conn) {
        for (Map.Entry<String, Connection> e : m_open.entrySet()) {
            if (e.getValue() == conn) {
                return e.getKey();
            }
        }
        return m_closed.get(conn);
    }

    public boolean isOracle(Connection conn) {
        if (conn instanceof oracle.jdbc.OracleConnection) {
            return true;
        }
        try {
            return conn != null && conn.getMetaData().getDatabaseProductName().startsWith("Oracle");
        } catch (SQLException e) {
            return false;
        }
    }

    /** Takes the lock of the named connection (opened if need be), waiting as long as it takes. */
    public boolean lock(String name) {
        try {
            return lock(getConnection(name));
        } catch (DBException e) {
            return false;
        }
    }

    /** Takes the lock of the named connection, waiting for it, or only when it is free now. */
    public boolean lock(String name, boolean wait) {
        try {
            return wait ? lock(getConnection(name)) : tryLock(getConnection(name), 0);
        } catch (DBException e) {
            return false;
        }
    }

    /** Gives back the lock of the named connection when it is open. */
    public void unlock(String name) {
        Connection conn;
        synchronized (this) {
            conn = m_open.get(name);
        }
        if (conn != null) {
            unlock(conn);
        }
    }

    /**
     * Takes the connection's lock, waiting as long as it takes. Where DBUtil's statements lock through
     * another resolver (the command line's, installed first in this process), that resolver's lock is
     * this one too, so that {@code LockManager}'s and the registry's holders exclude each other.
     */
    public boolean lock(Connection conn) {
        ConnectionResolver resolver = DBUtil.getConnectionResolver();
        if (resolver != null && !(resolver instanceof Resolver)) {
            return resolver.lock(conn);
        }
        ReentrantLock l = lockOf(conn);
        if (l != null) {
            l.lock();
        }
        return true;
    }

    /**
     * Takes the connection's lock for a read the screen waits on: as {@link #lock(Connection)}, but on the event thread for a
     * while only (a task holding the connection may be waiting for that thread, its invokeAndWait). False when it stayed taken.
     */
    public boolean lockForScreen(Connection conn) {
        return javax.swing.SwingUtilities.isEventDispatchThread() ? tryLock(conn, 3000) : lock(conn);
    }

    /** Takes the connection's lock, waiting for it, or only when it is free now. */
    public boolean lock(Connection conn, boolean wait) {
        return wait ? lock(conn) : tryLock(conn, 0);
    }

    /** Takes the connection's lock (the one {@link #lock(Connection)} takes) when it is free within {@code millis}. */
    public boolean tryLock(Connection conn, long millis) {
        ConnectionResolver resolver = DBUtil.getConnectionResolver();
        if (resolver != null && !(resolver instanceof Resolver)) {
            return resolver.tryLock(conn, millis);
        }
        ReentrantLock l = lockOf(conn);
        try {
            return l == null || l.tryLock(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void unlock(Connection conn) {
        ConnectionResolver resolver = DBUtil.getConnectionResolver();
        if (resolver != null && !(resolver instanceof Resolver)) {
            resolver.unlock(conn);
            return;
        }
        ReentrantLock l = lockOf(conn);
        if (l != null && l.isHeldByCurrentThread()) {
            l.unlock();
        }
    }

    private synchronized ReentrantLock lockOf(Connection conn) {
        return m_locks.get(conn);
    }

    /** What DBUtil asks of the registry. */
    private class Resolver implements ConnectionResolver {
        public Connection getConnection(String name) {
            try {
                return Connections.this.getConnection(name);
            } catch (DBException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        /** No optional database features are registered with this registry. */
        public FeatureRegistry getFeatureRegistry() {
            return (conn, feature) -> false;
        }

        public String getConnectionName(Connection conn) {
            return Connections.this.getConnectionName(conn);
        }

        public Properties getConnectionInfo(String name) {
            return Connections.this.getConnectionInfo(name);
        }

        public String[] getConnNames() {
            return Connections.this.getConnNames();
        }

        public String getConnectionType(Connection conn) {
            return isTimesTen(conn) ? "TimesTen" : isOracle(conn) ? "Oracle" : ""; //$NON-NLS-1$
        }

        public boolean isOracle(Connection conn) {
            return Connections.this.isOracle(conn);
        }

        /** Errors met by DBUtil's statements are logged. */
        public ExceptionReporter getExceptionReporter() {
            return new ExceptionReporter() {
                public void raiseException(Exception e) {
                    raiseException(e, null, null, 0);
                }

                public void raiseException(Exception e, String connectionName) {
                    raiseException(e, connectionName, null, 0);
                }

                public void raiseException(Exception e, String connectionName, String sql, int offset) {
                    java.util.logging.Logger.getLogger(Connections.class.getName()).severe(
                        (connectionName == null ? "" : connectionName + ": ") + e.getMessage() + (sql == null ? "" : " [" + sql + "]"));
                }
            };
        }

        public boolean lock(Connection conn) {
            return Connections.this.lock(conn);
        }

        public boolean tryLock(Connection conn, long millis) {
            return Connections.this.tryLock(conn, millis);
        }

        public void unlock(Connection conn) {
            Connections.this.unlock(conn);
        }

        public boolean checkLock(Connection conn) {
            ReentrantLock l = lockOf(conn);
            return l == null || l.isHeldByCurrentThread();
        }
    }
}
