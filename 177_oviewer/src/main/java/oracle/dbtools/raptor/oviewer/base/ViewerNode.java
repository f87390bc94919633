package oracle.dbtools.raptor.oviewer.base;

import java.net.URL;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.model.Node;

/**
 * The node an object viewer edits: a database object, named by its database URL.
 */
public class ViewerNode extends Node implements oracle.dbtools.raptor.navigator.IViewerNode {
    /** The ids of the update messages telling a viewer that an object related to its own changed or was modified. */
    public static final int RELATION_NODE_CHANGED_MESSAGE_ID = 101;
    public static final int RELATION_NODE_MODIFIED_MESSAGE_ID = 102;

    private static ViewerNode s_instance;

    private DBObject m_dbObject;
    private boolean m_pinned;

    /** The node of the shared object viewer, which shows the next object opened unless it is pinned. */
    public static synchronized ViewerNode getInstance() {
        if (s_instance == null) {
            s_instance = new ViewerNode();
        }
        return s_instance;
    }

    /** A pinned viewer keeps its object: the next object opened gets a viewer of its own. */
    public synchronized boolean getPinned() {
        return m_pinned;
    }

    public synchronized void setPinned(boolean pinned) {
        m_pinned = pinned;
    }

    public ViewerNode() {
    }

    public ViewerNode(URL url) {
        super(url);
    }

    /** The navigator's node of the object the viewer shows (the node of its URL). */
    public Node getBaseNode() {
        return oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory.getObjectNode(getURL());
    }

    /** The object the node shows, where it is not the one its URL names. */
    public synchronized void setViewedObject(DBObject dbObject) {
        m_dbObject = dbObject;
    }

    public synchronized DBObject getDBObject() {
        if (m_dbObject == null && getURL() != null) {
            m_dbObject = new DBObject(getURL());
        }
        return m_dbObject;
    }
}
