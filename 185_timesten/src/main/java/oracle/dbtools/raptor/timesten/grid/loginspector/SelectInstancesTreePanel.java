/*
 * Builds a tree with two folders, one for instances whose logs are shown and one for available
 * instances, and lets the user move instances between them through a right-click menu.
 * allInstances and selectedInstances are the lists behind the tree nodes; nodes and instances are
 * matched by full name, ignoring case. After each move, the callback passed to the constructor
 * receives the updated selection, and the tree model is reloaded and fully expanded.
 */
package oracle.dbtools.raptor.timesten.grid.loginspector;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.javatools.icons.OracleIcons;

public final class SelectInstancesTreePanel extends JPanel implements MouseListener {
	private static final long serialVersionUID = 1L;
	private JTree _instancesTree;
	private JScrollPane _treeScrollPane;
	private IconNode root = null;
	/**
	 * Folder node whose children are the instances in selectedInstances; the popup action checks a
	 * node's parent against this reference to decide which way to move it.
	 */
	private IconNode selected = null;
	private IconNode notSelected = null;
	private DefaultTreeModel _model;
	private JPopupMenu popup;
	private JMenuItem moveMenu;
	private List<InstanceObject> allInstances;
	/**
	 * Starts empty, so every instance listed at construction begins under the available folder.
	 */
	private List<InstanceObject> selectedInstances;
	private GridObject currentGrid;
	private LogInspectorMainWindow.UpdateSelectedInstances onSelectionChangeUpdate;

	public SelectInstancesTreePanel(GridObject currentGrid, LogInspectorMainWindow.UpdateSelectedInstances onSelectionChangeUpdate) {

		this.currentGrid = currentGrid;
		this.onSelectionChangeUpdate = onSelectionChangeUpdate;

		selectedInstances = new ArrayList<InstanceObject>();
		allInstances = new ArrayList<InstanceObject>();

		// Only instances for which isAppliedToCurrent() is true are collected, which is the same
		// test initGUI uses when it creates nodes.
		currentGrid.getHosts().forEach((host) -> {
			host.getInstances().forEach((instance) -> {
				if (instance.isAppliedToCurrent())
					allInstances.add(instance);
			});
		});

		initGUI();
	}

	public List<InstanceObject> getAllInstances() {
		return allInstances;
	}

	public List<InstanceObject> getSelectedInstances() {
		return selectedInstances;
	}

	private void initGUI() {

		this.setLayout(new GridBagLayout());

		popup = new JPopupMenu();
		moveMenu = new JMenuItem(Messages.getString("TimesTenGrid.LogLoadUnload")); //$NON-NLS-1$
		popup.add(moveMenu);

		moveMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] selectionRows = _instancesTree.getSelectionRows();
				// getSelectionRows() can return null when nothing is selected.
				if (selectionRows == null)
					return;
				for (int row : selectionRows) {
					IconNode selectedNode = (IconNode) _instancesTree.getPathForRow(row).getLastPathComponent();
					TreePath parentPath = _instancesTree.getPathForRow(row).getParentPath();
					// the root node has no parent and cannot be moved
					if (parentPath == null)
						continue;
					IconNode parentNode = (IconNode) parentPath.getLastPathComponent();
					// A node under the shown folder moves to the available folder; any other node
					// is treated as available and moves to the shown folder.
					if (parentNode == selected) {
						for (InstanceObject selectedInstance : allInstances) {
							if (selectedInstance.getFullName().equalsIgnoreCase(selectedNode.getName())) {
								selectedInstances.remove(selectedInstance);
								selected.remove(selectedNode);
								// An instance added through addLocalLogAsInstanceNode that is not
								// applied to the current grid is dropped from the tree here
								// instead of being listed as available.
								if (selectedInstance.isAppliedToCurrent())
									notSelected.add(selectedNode);
								// Stops at the first instance whose full name matches, so
								// duplicate names move only one instance per selected row.
								break;
							}
						}
					} else {
						for (InstanceObject selectedInstance : allInstances) {
							if (selectedInstance.getFullName().equalsIgnoreCase(selectedNode.getName())) {
								selectedInstances.add(selectedInstance);
								notSelected.remove(selectedNode);
								selected.add(selectedNode);
								break;
							}
						}
					}
				}
				// The model is reloaded only after every selected row is handled, so the tree is
				// refreshed once per menu action.
				onSelectionChangeUpdate.update(selectedInstances, false);
				_model.reload();
				expandTree();
			}
		});

		root = new IconNode(Messages.getString("TimesTenGrid.instances"), true, OracleIcons.getIcon("folder.png")); //$NON-NLS-1$ //$NON-NLS-2$

		selected = new IconNode(Messages.getString("TimesTenGrid.LogShowLogs"), true, OracleIcons.getIcon("folder.png")); //$NON-NLS-1$ //$NON-NLS-2$
		notSelected = new IconNode(Messages.getString("TimesTenGrid.LogAvailInst"), true, OracleIcons.getIcon("folder.png")); //$NON-NLS-1$ //$NON-NLS-2$
		_model = new DefaultTreeModel(root);
		root.add(selected);
		root.add(notSelected);

		// Nodes carry the full instance name, which getToolTipText returns so that long names can
		// be read when hovered.
		_instancesTree = new JTree(_model) {
			@Override
			public String getToolTipText(MouseEvent evt) {
				if (getRowForLocation(evt.getX(), evt.getY()) == -1)
					return null;
				TreePath currPath = getPathForLocation(evt.getX(), evt.getY());
				return ((DefaultMutableTreeNode) currPath.getLastPathComponent()).toString();

			}
			
			// Overridden as a no-op, so no path can be collapsed and the tree stays fully
			// expanded.
			@Override
			public void collapsePath(TreePath path) {
			}
		};
		// A non-null tooltip text registers the tree with Swing's tooltip manager, which is what
		// makes the getToolTipText override above get called.
		_instancesTree.setToolTipText(""); //$NON-NLS-1$

		_instancesTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

		for (HostObject host : currentGrid.getHosts()) {
			for (InstanceObject instance : host.getInstances()) {
				if (instance.isAppliedToCurrent()) {
					IconNode node = new IconNode(instance.getFullName(), false, OracleIcons.getIcon("laptop.png")); //$NON-NLS-1$
					// At construction selectedInstances is still empty, so this test sends every
					// node to the available folder.
					if (selectedInstances.contains(instance))
						selected.add(node);
					else
						notSelected.add(node);
				}
			}
		}

		expandTree();

		_instancesTree.setCellRenderer(new IconNodeRenderer());
		_instancesTree.addMouseListener(this);
		_treeScrollPane = new JScrollPane(_instancesTree);
		this.add(_treeScrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.PAGE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 20, 20));
	}

	/**
	 * Places the instance directly in the shown folder and in both lists, without checking
	 * isAppliedToCurrent().
	 */
	public void addLocalLogAsInstanceNode(InstanceObject instance) {
		IconNode localNode = new IconNode(instance.getFullName(), false, OracleIcons.getIcon("laptop.png")); //$NON-NLS-1$
		allInstances.add(instance);
		selectedInstances.add(instance);
		selected.add(localNode);
		_model.reload();
		expandTree();
	}

	/**
	 * Tree node that keeps its own icon and keeps its display name as the string form of the user
	 * object; the popup action compares that name against getFullName().
	 */
	private class IconNode extends DefaultMutableTreeNode {
		private Icon icon;
		private String name;

		public IconNode(Object data, boolean allowsChildren, Icon icon) {
			super(data, allowsChildren);
			this.icon = icon;
			this.name = data.toString();
		}

		public Icon getIcon() {
			return icon;
		}

		public String getName() {
			return name;
		}
	}

	private class IconNodeRenderer extends DefaultTreeCellRenderer {

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			// The cast holds because every node in this model is created as an IconNode.
			IconNode node = (IconNode) value;
			setIcon(node.getIcon());
			setText(node.getName());
			return this;
		}
	}

	/**
	 * A right click opens the move menu at the pointer; the menu acts on the current selection,
	 * not on the node under the pointer.
	 */
	public void mouseClicked(MouseEvent me) {
		if (SwingUtilities.isRightMouseButton(me)) {
			int x = me.getX();
			int y = me.getY();
			popup.show(_instancesTree, x, y);
		} else if (SwingUtilities.isLeftMouseButton(me)) {
			int x = me.getX();
			int y = me.getY();
			if (_instancesTree.getPathForLocation(x, y) != null) {
				IconNode selectedNode = (IconNode) _instancesTree.getPathForLocation(x, y).getLastPathComponent();
			}
		}
	}

	public void mousePressed(MouseEvent me) {
	}

	public void mouseReleased(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	private void expandTree() {
		// getRowCount() grows as rows expand, so the loop also reaches child rows that become
		// visible during the pass.
		for (int i = 0; i < _instancesTree.getRowCount(); i++)
			_instancesTree.expandRow(i);
	}
}
