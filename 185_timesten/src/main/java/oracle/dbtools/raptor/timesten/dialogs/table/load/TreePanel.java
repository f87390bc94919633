/*
 * A tree of schemas and tables that always allows nodes to expand but refuses to collapse the
 * root, by throwing ExpandVetoException from its own will-expand listener. It draws root, schema
 * and table nodes each with their own icon.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;

public class TreePanel extends JTree implements TreeWillExpandListener {
    /**
     * Kept so that a collapsing node can be compared with the root.
     */
    TreeModel treeModel;

    public TreePanel(TreeModel treeModel) {
        super(treeModel);

        this.treeModel = treeModel;

        setCellRenderer(new TreeIconRenderer());
        this.addTreeWillExpandListener(this);
    }

    @Override
    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        // Assumes every collapsing node is a SchemaTreeNode; the identity check blocks only the
        // root node itself.
        SchemaTreeNode node = (SchemaTreeNode)event.getPath().getLastPathComponent();
        if (node == (SchemaTreeNode)treeModel.getRoot()) {
            throw new ExpandVetoException(event);
        }
    }

    // Renderer for the table tree
    private class TreeIconRenderer extends DefaultTreeCellRenderer {
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,
                    hasFocus);

            // Nodes that are not SchemaTreeNode, or match none of the three kinds, keep the
            // default icon set by the superclass call.
            if (value instanceof SchemaTreeNode) {
                SchemaTreeNode node = (SchemaTreeNode)value;
                if (node.isRoot()) {
                    setIcon(Common.SCHEMA_FOLDER_ICON);
                } else if (node.isSchema()) {
                    setIcon(Common.SCHEMA_ICON);
                } else if (node.isTable()) {
                    setIcon(Common.TABLE_ICON);
                }
            }

            return this;
        }
    }
}
