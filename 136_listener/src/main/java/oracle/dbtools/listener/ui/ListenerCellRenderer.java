package oracle.dbtools.listener.ui;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of the listener tree by their names.
 */
public class ListenerCellRenderer extends DefaultTreeCellRenderer {
}
