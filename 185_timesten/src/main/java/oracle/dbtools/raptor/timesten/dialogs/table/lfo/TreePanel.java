/*
 * Shows a tree of schemas and tables from the given model, drawing each SchemaTreeNode with an
 * icon for the root folder, a schema or a table. It listens to its own expansion events so it can
 * refuse to collapse the root, keeping the first level of the tree visible.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeModel;

public class TreePanel extends JTree implements TreeWillExpandListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept so collapse requests can be compared against the model's root node.
	 */
	TreeModel treeModel;

	public TreePanel(final TreeModel treeModel) {
		super(treeModel);
		this.treeModel = treeModel;
		this.setCellRenderer(new TreeIconRenderer());

		this.addTreeWillExpandListener(this);
	}

	/**
	 * Expansion is never vetoed.
	 */
	public void treeWillExpand(final TreeExpansionEvent event) throws ExpandVetoException {
	}

	/**
	 * Throwing the veto stops the root from collapsing; every other node collapses normally.
	 */
	public void treeWillCollapse(final TreeExpansionEvent event) throws ExpandVetoException {
		if ((SchemaTreeNode) event.getPath().getLastPathComponent() == (SchemaTreeNode) treeModel.getRoot()) {
			throw new ExpandVetoException(event);
		}
	}

	private class TreeIconRenderer extends DefaultTreeCellRenderer {

		@Override
		public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel,
				final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
			// The superclass call sets text, colors and a default icon first; only SchemaTreeNode
			// values get their icon replaced, and other nodes keep the default.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			if (value instanceof SchemaTreeNode) {
				final SchemaTreeNode node = (SchemaTreeNode) value;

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
