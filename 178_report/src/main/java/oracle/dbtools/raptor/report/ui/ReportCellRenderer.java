package oracle.dbtools.raptor.report.ui;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The nodes of the report dialog's tree: each node's label and, where it names one, its icon (the
 * image's resource path).
 */
class ReportCellRenderer extends DefaultTreeCellRenderer {
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
        boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object node = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
        java.net.URL icon = node instanceof ReportTreeNode && ((ReportTreeNode) node).iconName() != null
            ? ReportArb.class.getResource(((ReportTreeNode) node).iconName()) : null;
        if (icon != null) {
            setIcon(new javax.swing.ImageIcon(icon));
        }
        return this;
    }
}
