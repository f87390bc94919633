package oracle.dbtools.raptor.oviewer.base;

import java.net.URL;

import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.model.Node;

/**
 * The node an object viewer edits: a database object, named by its database URL.
 */
public class ViewerNode extends Node {
    private DBObject m_dbObject;

    public ViewerNode() {
    }

    public ViewerNode(URL url) {
        super(url);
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
