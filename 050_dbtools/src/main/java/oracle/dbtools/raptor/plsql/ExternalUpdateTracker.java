package oracle.dbtools.raptor.plsql;

import java.util.Map;
import java.util.WeakHashMap;

import oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;
import oracle.javatools.db.Database;
import oracle.javatools.db.SourceObject;

/**
 * Keeps the source each database source node was opened with, so that a change made to the object
 * in the database since (by another session) can be told before the node's text replaces it.
 */
public class ExternalUpdateTracker extends NodeListener {
    private static final Map<Node, String> s_opened = new WeakHashMap<Node, String>();

    @Override
    public void nodeOpened(NodeEvent e) {
        if (e.getNode() instanceof DatabaseSourceNode) {
            synchronized (s_opened) {
                s_opened.put(e.getNode(), ((DatabaseSourceNode) e.getNode()).getTextBuffer().getString());
            }
        }
    }

    @Override
    public void nodeClosed(NodeEvent e) {
        synchronized (s_opened) {
            s_opened.remove(e.getNode());
        }
    }

    /** Whether the object's source in the database differs from the one the node was opened with. */
    public static boolean isUpdatedExternally(DatabaseSourceNode node) {
        String opened;
        synchronized (s_opened) {
            opened = s_opened.get(node);
        }
        if (opened == null) {
            return false;
        }
        try {
            Database db = Connections.getInstance().getDatabase((String) node.getProperty("ConnectionName"), false); //$NON-NLS-1$
            SourceObject o = db.getObject(node.getObjectType(), db.getSchema((String) node.getProperty("SCHEMA")), node.getObjectName()); //$NON-NLS-1$
            return o != null && !opened.equals(o.getSource() == null ? "" : o.getSource()); //$NON-NLS-1$
        } catch (Exception e) {
            return false;
        }
    }
}
