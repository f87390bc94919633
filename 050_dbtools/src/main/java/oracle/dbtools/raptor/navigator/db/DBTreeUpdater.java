package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;

/**
 * Refreshes the rows of a navigator window that show the connections of one URL protocol: the
 * subclass finds the row of a connection's URL.
 */
public abstract class DBTreeUpdater {
    private final String m_protocol;
    private final NavigatorWindow m_window;

    public DBTreeUpdater(String protocol, NavigatorWindow window) {
        m_protocol = protocol;
        m_window = window;
    }

    public String getProtocol() {
        return m_protocol;
    }

    /** The row of the connection at the URL, or null. */
    protected abstract NavigatorTreeNode getConnectionNode(String url);

    /** Reads the connection's row again. */
    public void update(String url) {
        NavigatorTreeNode node = getConnectionNode(url);
        if (node != null) {
            m_window.getTree().refresh(node);
        }
    }
}
