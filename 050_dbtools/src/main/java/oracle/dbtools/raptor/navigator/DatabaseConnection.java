package oracle.dbtools.raptor.navigator;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.navigator.db.xml.XmlFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * The database navigator's node of one named connection of a store ({@link Databases}). There is
 * one node per URL. Opening it connects (through the IDE's connection registry) and lists a folder
 * for each object type that the database knows, in the schema of the connection's user, and the
 * folders of the extensions' navigator definitions.
 */
public class DatabaseConnection extends oracle.dbtools.raptor.navigator.db.DatabaseConnection {
    private static final Map<String, DatabaseConnection> s_nodes = new HashMap<String, DatabaseConnection>();

    /** The time the last ping took, in milliseconds, or -1 before the first or after a failed ping. */
    private long m_pingTime = -1;

    private DatabaseConnection(URL url) {
        super(url);
    }

    public static synchronized DatabaseConnection findOrCreateConnectionNode(URL url) {
        return s_nodes.computeIfAbsent(url.toString(), u -> new DatabaseConnection(url));
    }

    /** The node of the URL, or null when none was made. */
    public static synchronized DatabaseConnection findConnectionNode(URL url) {
        return s_nodes.get(url.toString());
    }

    /** Points the node at another connection (a rename); it is then found by the new URL. */
    @Override
    public void setURL(URL url) {
        synchronized (DatabaseConnection.class) {
            if (getURL() != null) { // not when made (findOrCreateConnectionNode keeps it)
                s_nodes.remove(getURL().toString());
                s_nodes.put(url.toString(), this);
            }
        }
        super.setURL(url);
    }

    public long getPingTime() {
        return m_pingTime;
    }

    /** Times a round trip to the database of the open connection. */
    public void refreshPingTime() {
        Connections conns = Connections.getInstance();
        String name = getQualifiedConnectionName();
        if (!conns.isConnectionOpen(name)) {
            return;
        }
        try {
            Connection conn = conns.getConnection(name);
            long start = System.nanoTime();
            m_pingTime = conn.isValid(10) ? (System.nanoTime() - start) / 1000000L : -1;
        } catch (DBException | SQLException e) {
            m_pingTime = -1;
        }
    }

    @Override
    protected void openImpl() throws IOException {
        String name = getQualifiedConnectionName();
        Connections conns = Connections.getInstance();
        Connection conn;
        try {
            conn = conns.getConnection(name);
        } catch (DBException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (!conns.lockForScreen(conn)) {
            throw new IOException("The connection is busy"); //$NON-NLS-1$
        }
        try {
            DatabaseMetaData md = conn.getMetaData();
            String schema = md.getUserName();
            synchronized (_children) {
                _children.clear();
                try (ResultSet rs = md.getTableTypes()) {
                    while (rs.next()) {
                        String type = rs.getString(1).trim();
                        _children.add(new ObjectFolder(DBURLFormatHelper.getURL("sqldev.nav", name, null, schema, type)));
                    }
                }
                // The extensions' folders (their navigator definitions), such as the scheduler's.
                _children.addAll(XmlFolder.getRootFolders(getURL(), schema));
            }
        } catch (SQLException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            conns.unlock(conn);
        }
    }
}
