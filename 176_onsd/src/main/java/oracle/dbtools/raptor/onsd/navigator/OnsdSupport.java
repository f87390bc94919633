/*
 * Supplies the navigator's ONSD database type: its root node, controller, ID, weight and the label
 * of its new-connection submenu. The root is a singleton kept in a holder class. The first time
 * the root is read, every connection name already in the NSConnections model is loaded into it,
 * and a listener is attached that keeps the root's children and the nodes' open state in step with
 * later model events. Nothing is loaded or listened to until getRoot is first called.
 */
package oracle.dbtools.raptor.onsd.navigator;

import oracle.dbtools.raptor.navigator.db.BaseConnectionNode;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DatabaseTypeRoot;
import oracle.dbtools.raptor.navigator.db.DatabaseTypeSupport;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnectionEvent;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.connection.NSConnectionsListener;
import oracle.ide.controller.Controller;
import oracle.ide.model.UpdateMessage;

public class OnsdSupport extends DatabaseTypeSupport {
    /**
     * The JVM runs this class's static initializer exactly once, under its class-initialization
     * lock, when INSTANCE is first read; so the initial load and the listener registration happen
     * once, however many callers race on getRoot.
     */
    private static final class Holder {
        static OnsdConnections INSTANCE = new OnsdConnections();
        static {
            // Initialise the ConnectionModel.
            NSConnections ocm = NSConnections.getInstance();
            // List all the existing connections.
            String[] names = ocm.listConnections();
            for(String value : names) {
                OnsdConnection conn = OnsdConnections.getConnectionNode(value, true);
                // A name with no resulting node is skipped rather than added as null.
                if(conn == null)
                    continue;
                INSTANCE.add(conn);
            }
            ocm.addListener(new NSConnectionsListener() {

                public void connectionAdded(NSConnectionEvent event) {
                    OnsdConnection conn = OnsdConnections.getConnectionNode(event.getConnectionName(), true);
                    // The child-added event fires only when add returns true, so an add event for
                    // a connection that is already a child produces no second UI notification.
                    if(conn != null && INSTANCE.add(conn))
                        UpdateMessage.fireChildAdded(INSTANCE, conn);
                }

                public void connectionRemoved(NSConnectionEvent event) {
                    OnsdConnection conn = OnsdConnections.getConnectionNode(event.getConnectionName(), false);
                    // Likewise the removal event fires only if the node was actually removed from
                    // the root.
                    if(conn != null && INSTANCE.remove(conn))
                        UpdateMessage.fireChildRemoved(INSTANCE, conn);
                }

                // Edits to a connection's settings leave the tree untouched.
                public void connectionModified(NSConnectionEvent event) { }

                public void connectionOpened(NSConnectionEvent event) {
                    OnsdConnection config = OnsdConnections.getConnectionNode(event.getConnectionName(), false);
                    // The opened event fires only when openConnection on the node returns true.
                    if(config != null && config.openConnection()) {
                        UpdateMessage.fireObjectOpened(config);
                    }
                }

                public void connectionClosed(NSConnectionEvent event) {
                    OnsdConnection config = OnsdConnections.getConnectionNode(event.getConnectionName(), false);
                    // Only a node that reports itself open is closed and announced, so a close
                    // event for a node that is already closed does nothing.
                    if(config != null && config.isConnectionOpen()) {
                        config.closeConnection(false);
                        UpdateMessage.fireObjectClosed(config);
                    }
                }

            });
        }
    }

    public Controller createController(DBNavigatorWindow navigator) {
        return OnsdController.getInstance();
    }

    public DatabaseTypeRoot getRoot() {
        // Reading Holder.INSTANCE is what triggers the holder's one-time load and listener setup.
        return Holder.INSTANCE;
    }

    @Override
    public void registerViewers(ViewableElement elem) {
        // Only OnsdObject elements register their viewers; any other element is ignored.
        if(elem instanceof OnsdObject) {
            ((OnsdObject)elem).register();
        }
    }

    @Override
    protected <T> BaseConnectionNode<T> getConnectionNode(String name, boolean createIfMissing) {
        return null;
    }

    @Override
    protected String getID() {
        // Same string as OnsdURLFileSystemHelper.PROTOCOL.
        return "sqldev.onsd";
    }

    @Override
    protected int getNewCommandID() {
        return OnsdController.NEW_ONSD_CONN_CMD_ID;
    }

    @Override
    protected String getNewLabelForSubmenu() {
        return OnsdBrowserResources.getString("NEW_CONN_SUBMENU_TITLE");
    }

    @Override
    protected int getWeight() {
        return 10;
    }

}
