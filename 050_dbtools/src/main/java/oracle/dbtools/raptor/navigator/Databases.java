/*
 * Navigator container that stands for one connection store and holds a node for each JDBC-type
 * connection in that store. openImpl fills the children under a lock on _children, may start a
 * background ping refresh, and then registers the node as a connection listener; closeImpl removes
 * that listener. The listener callbacks add, remove or update child nodes, but only for events
 * whose connection belongs to this store. getChildren appends the roots of other database types
 * for the IDE store, and compareTo sorts the "IdeConnections" store ahead of the others.
 */
package oracle.dbtools.raptor.navigator;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.Icon;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.db.model.ConnectionStoreNode;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.UpdateMessage;
import oracle.ideri.util.Product;
import oracle.javatools.util.ModelUtil;
import oracle.jdeveloper.db.DatabaseConnectionStores;

/**
 * The Databases object is a logical node that contains connections to the database. the IdeConnections object contains
 * the standalone navigator connections while other objects contain the connections of other connection stores.
 *
 */
public class Databases extends DefaultContainer implements ConnectionListener, ConnectionStoreNode, ConnectionOwner {

    /**
     * The store name.
     */
    private String m_id;

    /**
     * The labels for the Databases node.
     */
    private String m_label;
    /**
     * For the standalone store under Product.isRaptor this is set to the same text as the label.
     * Otherwise it comes from DatabaseConnectionStores.
     */
    private String m_tooltip;

    /**
     *
     * @param id
     */
    public Databases(String id) {
        m_id = id;
        // Only the "IdeConnections" id, and only when running as Raptor, uses the localized
        // standalone label. Any other store, or that same id in another product, takes its label
        // and tooltip from the store registry.
        if ("IdeConnections".equals(m_id) && Product.isRaptor()) {
            m_label = DatabaseNavigatorResources.getString(DatabaseNavigatorResources.STANDALONE_NAVIGATOR_LABEL);
            m_tooltip = m_label;
        } else {
            DatabaseConnectionStores dbStores = DatabaseConnectionStores.getInstance();
            m_label = dbStores.getShortLabel(m_id);
            m_tooltip = dbStores.getToolTipText(m_id);
        }
    }

    /**
     * id of the store
     */
    public String getStoreId() {
        return m_id;
    }

    @Override
    public String getShortLabel() {
        return m_label;
    }

    public String getLongLabel() {
        // The long label is the tooltip, so both change together.
        return getToolTipText();
    }

    public Icon getIcon() {
        // The icon is looked up in the store registry on every call and is not cached on this
        // node.
        DatabaseConnectionStores dbStores = DatabaseConnectionStores.getInstance();
        Icon icon = dbStores.getIcon(m_id);
        return icon;
    }

    /**
     * Children are built under the _children lock, and the listener is registered only after that,
     * so later events add to or remove from the list this method has just filled.
     */
    protected void openImpl() throws IOException {
        Connections _connections = Connections.getInstance();

        synchronized (_children) {

            String[] connNames = _connections.getConnNames(m_id);
            for (String conn : connNames) {
                // Unshared worksheet connections and non-JDBC subtypes never get a node.
                // create=true makes a node when none exists yet, and a null result is skipped.
                if (Connections.isUnsharedWorksheetConnection(conn) || !isJDBCConnection(conn)) {
                    continue;
                }
                DatabaseConnection node = getConnectionNode(conn, true);
                if (node != null) {
                    updateOverlaysForNode(node);
                    _children.add(node);
                }
            }
        }
        // Pinging is on unless the system property sqldev.tnsping is present and not "true".
        // parseBoolean ignores case, so -Dsqldev.tnsping=false turns it off, and an absent
        // property falls back to "true".
        if (Boolean.parseBoolean(System.getProperty("sqldev.tnsping", "true"))) {
            refreshPingTimes();
        }

        _connections.addConnectionListener(this);
    }

    /**
     * The connections and, in the IDE's own store, the nodes of the other kinds of databases
     * ({@link oracle.dbtools.raptor.navigator.db.DatabaseTypeSupport}) after them.
     */
    @Override
    public java.util.Iterator getChildren() {
        // Builds a fresh list that holds the container's children followed, for the IDE store
        // only, by one root per DatabaseTypeSupport. Those roots appear only in the returned
        // iterator and are never added to _children.
        java.util.List<Object> children = new ArrayList<Object>();
        for (java.util.Iterator<?> it = super.getChildren(); it != null && it.hasNext();) {
            children.add(it.next());
        }
        if (Connections.IDE_STORE.equals(m_id)) {
            for (oracle.dbtools.raptor.navigator.db.DatabaseTypeSupport support
                    : oracle.dbtools.raptor.navigator.db.DatabaseTypeSupport.getSupports()) {
                children.add(support.getRoot());
            }
        }
        return children.iterator();
    }

    /**
     * True only when the connection's info exists and its subtype is oraJDBC, oraLite, thirdParty
     * or ODBCBridge, or is a registered third-party subtype. A connection with no info returns
     * false.
     */
    private static boolean isJDBCConnection(String conn) {
        boolean jdbc = false;
        // check if we want this as a child of databases
        Properties connProps = Connections.getInstance().getConnectionInfo(conn);
        if (connProps != null) {
            String subtype = connProps.getProperty("subtype");
            jdbc = "oraJDBC".equals(subtype)
                    || "oraLite".equals(subtype)
                    || "thirdParty".equals(subtype)
                    || "ODBCBridge".equals(subtype) || ThirdPartyCreator.isRegisteredThirdParty(subtype);
        }
        return jdbc;
    }

    /**
     * Nodes are identified by a URL built from "sqldev.nav" and the connection name. With
     * create=true a node is found or made; with false it is only found, and the result may be
     * null.
     */
    public static DatabaseConnection getConnectionNode(String conn, boolean create) {
        DatabaseConnection node = null;

        URL url = DBURLFormatHelper.getURL("sqldev.nav", conn);

        if (create) {
            node = DatabaseConnection.findOrCreateConnectionNode(url);
        } else {
            node = DatabaseConnection.findConnectionNode(url);
        }
        return node;
    }

    protected void closeImpl() throws IOException {
        Connections.getInstance().removeConnectionListener(this);
    }

    @Override
    public void connectionAdded(ConnectionEvent connectionEvent) {
        String conn = connectionEvent.getConnectionName();
        if (Connections.isUnsharedWorksheetConnection(conn)) {
            return;
        }
        String connStore = Connections.getStoreName(conn);
        // Applies the same store and JDBC filters as openImpl, so nodes added live match those
        // built when the container opened.
        if (ModelUtil.areEqual(connStore, m_id) && isJDBCConnection(conn)) {
            DatabaseConnection connectionNode = getConnectionNode(conn, true);
            if (connectionNode != null) {
                updateOverlaysForNode(connectionNode);
                add(connectionNode, true);
            }
        }
    }

    private void updateOverlaysForNode(DatabaseConnection connection) {
        // When no overlay tracker is available the overlay update is skipped and the node is added
        // anyway.
        IconOverlayTracker tracker = DatabaseOverlayClient.getTracker();
        if (tracker != null) {
            tracker.validateOverlay(connection);
            tracker.repaintOverlays();
        }
    }

    @Override
    public void connectionRemoved(ConnectionEvent connectionEvent) {
        String conn = connectionEvent.getConnectionName();

        // Removal checks only the store, not the JDBC subtype. It looks the node up without
        // creating one, so a connection that never had a node is ignored.
        String connStore = Connections.getStoreName(conn);
        if (ModelUtil.areEqual(connStore, m_id)) {
            DatabaseConnection node = getConnectionNode(conn, false);
            if (node != null) {
                remove(node, true);
            }
        }
    }

    @Override
    public void connectionModified(ConnectionEvent connectionEvent) {
        String old_conn_name = connectionEvent.getOldName();

        // The store is resolved from the old name, because the event carries the name the
        // connection had before the change.
        String conn_store = Connections.getStoreName(old_conn_name);
        if (ModelUtil.areEqual(conn_store, m_id)) {
            String new_conn_name = connectionEvent.getConnectionName();
            boolean name_changed = ModelUtil.areDifferent(old_conn_name, new_conn_name);
            // On a name change, the existing node found under the old name gets its URL rewritten
            // to the new name, so later lookups by the new name reach the same node. Without a
            // name change, a properties-changed message with an empty event array is fired so
            // views of the node update.
            if (name_changed) {
                DatabaseConnection node = getConnectionNode(old_conn_name, false);
                if (node != null) {
                    node.setURL(DBURLFormatHelper.getURL("sqldev.nav", new_conn_name));
                }
            } else {
                DatabaseConnection node = getConnectionNode(new_conn_name, false);
                if (node != null) {
                    UpdateMessage.firePropertiesChanged(node, new PropertyChangeEvent[] {}, null);
                }
            }
        }
    }

    /**
     * Name changes are handled in connectionModified by comparing the old and new names. Open,
     * close and rename events change nothing in this container.
     */
    @Override
    public void connectionRenamed(ConnectionEvent connectionEvent) {
    }

    @Override
    public void connectionOpened(ConnectionEvent connectionEvent) {
    }

    @Override
    public void connectionClosed(ConnectionEvent connectionEvent) {
    }

    public void markDirty(boolean hasDirtyConnections) {
    }

    @Override
    public String getToolTipText() {
        return m_tooltip;
    }

    public String getStoreName() {
        // Returns the same id as getStoreId.
        return m_id;
    }

    /*
     * Refreshes, in a background task, the ping time of every Oracle connection
     * among the DatabaseConnection node children.
     */
    public void refreshPingTimes() {
        // The task has an empty name, runs with NO_GUI and is marked not cancellable before it is
        // queued.
        RaptorTask taskObj = new RaptorTask<Void>("", true, IRaptorTaskRunMode.NO_GUI) {

            @Override
            protected Void doWork() throws TaskException {
                ArrayList<DatabaseConnection> snapshot;
                synchronized (_children) {
                    // Copies the list under the lock and pings outside it, so slow pings never
                    // hold _children while connections are added or removed. The double cast
                    // relies on _children holding only the DatabaseConnection nodes added by
                    // openImpl and connectionAdded.
                    snapshot = new ArrayList<DatabaseConnection>((ArrayList<DatabaseConnection>) (ArrayList) _children);
                }
                for (DatabaseConnection aChild : snapshot) {
                    // Only connections that Connections reports as Oracle have their ping time
                    // refreshed. Every other child is left unchanged.
                    if (Connections.getInstance().isOracle(aChild.getQualifiedConnectionName())) {
                        aChild.refreshPingTime();
                    }

                }
                return null;

            }

        };
        taskObj.setCancellable(false);
        RaptorTaskManager.getInstance().addTask(taskObj);
    }

    @Override
    public Object getKey() {
        // The key is the store id, and compareTo sorts on it.
        return getStoreId();
    }

    @Override
    public int compareTo(ConnectionOwner o) {
        // "IdeConnections" sorts before any other store, and the remaining stores follow in String
        // order: for keys "B" and "A", "A" comes first. Against an owner that is not a Databases
        // instance this one always sorts first.
        if (o instanceof Databases) {
            String k1 = (String) getKey();
            if ("IdeConnections".equals(k1)) {
                return -1; // standalone first
            }
            String k2 = (String) ((Databases) o).getKey();
            if ("IdeConnections".equals(k2)) {
                return 1; // standalone first
            }
            return k1.compareTo(k2);
        }
        return -1;
    }
}
