/*
 * Builds the drill-down editing panel of a report definition: a two-column table whose rows pair a
 * title with a target report, plus add and remove buttons. The second column is edited through a
 * combo box that flattens the report navigator tree into an indented list, using a preorder walk.
 * Walking the tree yields both the list order and each entry's indent depth. setModel loads a
 * definition's id and actions into the panel. getId and getActions read them back out, with each
 * row becoming one drill-report ObjectAction that refers to the chosen report by its id.
 */
package oracle.dbtools.raptor.report.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayModelCache;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.report.Messages;
import oracle.dbtools.raptor.report.navigatorV2.FolderNode;
import oracle.dbtools.raptor.report.navigatorV2.ReportNode;
import oracle.dbtools.raptor.report.navigatorV2.RootNode;
import oracle.ide.model.DefaultContainer;
import oracle.ide.util.GuidGen;

public class AdvancedPanel extends JPanel {
	public AdvancedPanel() {
		init();
	}

	private static final long serialVersionUID = 1L;
	private JTable _table;
	private DefaultTableModel _model;
	/**
	 * Holds the report id. It starts as a fresh GUID and is replaced by setModel when the model
	 * has a non-empty id.
	 */
	private JTextField _id;
	TableColumn col;

	public void init() {
		setLayout(new GridBagLayout());
		_id = new JTextField();
		_id.setText(GuidGen.toString(GuidGen.uuidCreate()));
		_model = new DefaultTableModel();
		_table = new JTable(_model) {

			private static final long serialVersionUID = 1L;

			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				// A new tree and a new combo are built from RootNode on every call, so the choices
				// always reflect the current navigator contents.
				TreeModel model = getTree().getModel();
				JComboBox combo = new JComboBox(new TreeListModel(model));
				combo.setRenderer(new TreeListCellRenderer(model,
						new DefaultTreeCellRenderer()));
				DefaultCellEditor myEditor = new DefaultCellEditor(combo);
				// The combo editor needs a double click to start, so a single click only selects
				// the row.
				myEditor.setClickCountToStart(2);
				// Column 0 holds the title and gets a plain text editor; every other column gets
				// the report-picker combo.
				if (column == 0) {
					return new DefaultCellEditor(new JTextField());
				}
				return myEditor;
			}

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				// Every cell, in every column, is drawn with CustomCellRenderer.
				return new CustomCellRenderer();
			}
		};
		_table.setBorder(new LineBorder(Color.LIGHT_GRAY));
		_table.setPreferredScrollableViewportSize(new Dimension(400, 300));
		_model.addColumn(Messages.getString("AdvancedPanel.0"));
		_model.addColumn(Messages.getString("AdvancedPanel.1"));
		add(new JScrollPane(_table), new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0,
						0, 0, 8), 0, 0));

		JPanel panel = new JPanel(new GridBagLayout());
		
		final JButton addButton = new JButton();
		addButton.setText(Messages.getString("AdvancedPanel.2"));
		addButton.addActionListener(new ActionListener() {
			// add new row
			public void actionPerformed(ActionEvent e) {

				addRow(null, null);

			}
		});
		
		panel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(0,0,0,0), 0,0));
		
		final JButton removeButton = new JButton();
		removeButton.setText(Messages.getString("AdvancedPanel.3"));
		removeButton.addActionListener(new ActionListener() {
			// delete current selected row
			public void actionPerformed(ActionEvent e) {
				// Each removal changes the selection, so the loop keeps removing the first
				// selected row until none is selected. This deletes the whole selection, including
				// rows that are not next to each other.
				while (_table.getSelectedRowCount()>0)
				   _model.removeRow(_table.getSelectedRow());
			}
		});
		
		panel.add(removeButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(0,10,0,0), 0,0));
		
		// glue fills the extra space not allocated to the buttons
		panel.add(Box.createGlue(), new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0,0,0,0), 0,0));
		
		// The button row sits at grid row 2, below the table at row 0, and does not stretch.
		add(panel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(
						10, 0, 10, 0), 0, 0));
	}

	/**
	 * A null title and node, as the add button passes, give an empty row for the user to fill in.
	 */
	public void addRow(String title, Object node) {
		_model.addRow(new Object[] { title, node });
	}

	/**
	 * Add the children of context node to specified tree node parent
	 */
	public void addChildren(DefaultContainer context,
			myDefaultMutableTreeNode parent) {

		// Only ReportNode and FolderNode children are copied; any other kind of child is skipped.
		// Report entries carry their DisplayModel so the combo can accept them. Folders are always
		// added, but they are descended into only when they have children.
		Iterator it = context.getChildren();
		while (it.hasNext()) {
			DefaultContainer element = (DefaultContainer) it.next();
			myDefaultMutableTreeNode child = new myDefaultMutableTreeNode(
					element.getShortLabel());
			if (element instanceof ReportNode) {
				child.setNode(((ReportNode) element).getReport());
				parent.add(child);
			}
			else if (element instanceof FolderNode) {
				parent.add(child);
				if (element.size() > 0) {
					addChildren(element, child);
				}
			}
		}
	}

	/**
	 * The root entry is a labelled tree node with no report, so the combo will not accept it as a
	 * choice.
	 */
	private JTree getTree() {
		myDefaultMutableTreeNode top = new myDefaultMutableTreeNode(
				Messages.getString("AdvancedPanel.4"));
		addChildren(RootNode.getInstance(), top);
		JTree tree = new JTree(top);
		return tree;
	}

	/**
	 * Get ObjectAction objects hold in table
	 */
	public List<ObjectAction> getActions() {
		// Returns null rather than an empty list when the table has no rows. Otherwise it returns
		// one action per row, in table order.
		if (_table.getRowCount() > 0) {
			List<ObjectAction> actions = null;
			actions = new ArrayList<ObjectAction>();
			myDefaultMutableTreeNode node = null;
			for (int i = 0; i < _table.getRowCount(); i++) {
				ObjectAction objAction = new ObjectAction();
				objAction.setTitle((String) _table.getValueAt(i, 0));
				// A non-empty column 1 value is expected to be a tree node, placed there by the
				// combo editor or by setModel. The action's argument is that node's report id; a
				// blank cell gives a null argument.
				if ((_table.getValueAt(i, 1) != null && !_table.getValueAt(i, 1)
						.equals(""))) {

					objAction
							.setClassArgs(((myDefaultMutableTreeNode) _table
									.getValueAt(i, 1)).getReport().getID());
				} else {
					objAction.setClassArgs(null);
				}

				// Every action uses the same drill-report class name, resolved with this panel's
				// class loader.
				objAction
						.setClassName(
								"oracle.dbtools.raptor.report.addin.DrillReportAction",
								this.getClass().getClassLoader());
				actions.add(objAction);

			}
			return actions;
		}
		return null;
	}

	public String getId() {
		return _id.getText();
	}

	public JTable getTable() {
		return _table;
	}

	/**
	 * A tree node that can carry a report. setNode both stores the model and flags the node as a
	 * report, and the combo model accepts only nodes with that flag.
	 */
	public class myDefaultMutableTreeNode extends DefaultMutableTreeNode {

		private boolean report = false;
		private DisplayModel _model;
		private static final long serialVersionUID = 1L;

		public myDefaultMutableTreeNode() {
			super();
		}

		public myDefaultMutableTreeNode(Object userObject,
				boolean allowsChildren) {
			super(userObject, allowsChildren);
		}

		public myDefaultMutableTreeNode(Object userObject) {
			super(userObject);
		}

		public void setNode(DisplayModel model) {
			_model = model;
			report = true;
		}

		public boolean isReport() {
			return report;
		}

		public DisplayModel getReport() {
			return _model;
		}

	}

	public void setModel(DisplayModel model) {
		// The model's id is reused when it is non-empty; otherwise a new GUID is generated, just
		// as in init.
		if (model.getID() != null && !model.getID().equals(""))
		{
			_id.setText(model.getID());
		} else
		{
			_id.setText(GuidGen.toString(GuidGen.uuidCreate()));
		}
		// Existing rows are cleared and replaced only when the model has at least one action. A
		// model with no actions leaves the table as it is.
		if (model.getActions() != null && model.getActions().size() > 0) {
			_model.setRowCount(0);
			for (ObjectAction action : (List<ObjectAction>) (List<?>) model.getActions()) {
				// Actions whose argument does not resolve to a cached report are dropped silently,
				// so the table can end up with fewer rows than the model has actions.
				DisplayModel report = DisplayModelCache.getDisplayModel(action
						.getClassArgs());
				if (report != null) {
					myDefaultMutableTreeNode reportNode = new myDefaultMutableTreeNode(
							report.getName());
					reportNode.setNode(report);
					addRow(action.getTitle(), reportNode);
				}
			}
		}
	}

	/**
	 * A preorder walk driven by a stack of child enumerations. nextElement returns a node and then
	 * pushes that node's children, so descendants come before later siblings. For a root with
	 * children A (holding A1) and B, the order is root at depth 0, A at 1, A1 at 2 and B at 1. The
	 * depth reported is that of the node most recently returned.
	 */
	class PreorderEnumeration implements Enumeration {
		private TreeModel treeModel;
		protected Stack stack;

		private int depth = 0;

		public int getDepth() {
			return depth;
		}

		public PreorderEnumeration(TreeModel treeModel) {
			this.treeModel = treeModel;
			// The root is wrapped in a one-element enumeration so it can be treated like any other
			// level. Its enumeration is not a ChildrenEnumeration, which makes its depth 0.
			Vector v = new Vector(1);
			v.addElement(treeModel.getRoot());
			stack = new Stack();
			stack.push(v.elements());

		}

		public boolean hasMoreElements() {
			return (!stack.empty() && ((Enumeration) stack.peek())
					.hasMoreElements());
		}

		public Object nextElement() {
			Enumeration enumer = (Enumeration) stack.peek();
			Object node = enumer.nextElement();
			depth = ((enumer instanceof ChildrenEnumeration) ? ((ChildrenEnumeration) enumer).depth
					: 0);
			// An exhausted enumeration is popped before the children are pushed, so the stack
			// never keeps a finished level under a new one.
			if (!enumer.hasMoreElements()) {
				stack.pop();
			}
			Enumeration children = new ChildrenEnumeration(treeModel, node);
			((ChildrenEnumeration) children).depth = depth + 1;
			if (children.hasMoreElements()) {
				stack.push(children);
			}

			return node;
		}
	}

	/**
	 * Enumerates a node's children by index through the TreeModel. index starts at -1, and
	 * nextElement pre-increments it, so the first call returns child 0.
	 */
	class ChildrenEnumeration implements Enumeration {
		TreeModel treeModel;
		Object node;

		int depth;

		int index = -1;

		public ChildrenEnumeration(TreeModel treeModel, Object node) {
			this.treeModel = treeModel;
			this.node = node;
		}

		public boolean hasMoreElements() {
			// The child count is read from the model on every call, not cached.
			return index < treeModel.getChildCount(node) - 1;
		}

		public Object nextElement() {
			return treeModel.getChild(node, ++index);
		}
	}

	/**
	 * Exposes the tree as a flat combo list in preorder. getSize and getElementAt each walk from
	 * the root, so every call costs time proportional to the entries visited. index must be below
	 * getSize().
	 */
	class TreeListModel extends AbstractListModel implements ComboBoxModel {
		private static final long serialVersionUID = 1252605542549440356L;

		private TreeModel treeModel;
		private Object selectedObject;// special object that is the selection

		public TreeListModel(TreeModel treeModel) {
			this.treeModel = treeModel;
		}

		public int getSize() {
			PreorderEnumeration enumer = new PreorderEnumeration(treeModel);
			int count = 0;
			while (enumer.hasMoreElements()) {
				enumer.nextElement();
				// Could check for instance of leaf for Safer code
				count++;
			}
			return count;
		}

		public Object getElementAt(int index) {
			PreorderEnumeration enumer = new PreorderEnumeration(treeModel);
			for (int i = 0; i < index; i++) {
				enumer.nextElement();
			}
			return enumer.nextElement();
		}

		// ComboBoxModel methods
		public void setSelectedItem(Object object) {
			// The selection changes only when the new object differs from the current one. Even
			// then, only report nodes are accepted, so picking the root or a folder leaves the
			// previous selection in place.
			if (((selectedObject != null && !selectedObject.equals(object)) || (selectedObject == null && object != null)))
			{
				if (object instanceof myDefaultMutableTreeNode
						&& ((myDefaultMutableTreeNode) object).isReport()) {
					selectedObject = object;
					// Index -1 for both ends is the Swing combo model convention for announcing a
					// selection change instead of a change to the list contents.
					fireContentsChanged(this, -1, -1);
				}
			}
		}

		public Object getSelectedItem() {
			return selectedObject;
		}
	}

	/**
	 * An empty border whose left inset is the look and feel's tree child indent times the depth.
	 * An indent of 10 at depth 3, for example, gives a 30-pixel inset.
	 */
	class IndentBorder extends EmptyBorder {
		private static final long serialVersionUID = 1L;
		int indent = UIManager.getInt("Tree.leftChildIndent");

		public IndentBorder() {
			super(0, 0, 0, 0);
		}

		public void setDepth(int depth) {
			left = indent * depth;
		}
	}

	/*
	 * Renders the tree as an indented list in the combobox: an indent
	 * border sized by the node depth, the tree renderer for the cell
	 * itself, and a panel holding both.
	 */

	class TreeListCellRenderer extends JPanel implements ListCellRenderer {
		private static final long serialVersionUID = -6887751118080286372L;

		/**
		 * A bare JTree, passed only because the tree cell renderer needs one to draw against.
		 */
		private JTree tree = new JTree();
		TreeModel treeModel;
		TreeCellRenderer treeRenderer;
		IndentBorder indentBorder = new IndentBorder();

		public TreeListCellRenderer(TreeModel treeModel,
				TreeCellRenderer treeRenderer) {
			this.treeModel = treeModel;
			this.treeRenderer = treeRenderer;
			setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			setBorder(indentBorder);
			setOpaque(false);
		}

		// ListCellRenderer method
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// A null value, as when nothing is selected, renders as an empty panel.
			if (value == null) {
				removeAll();
				return this;
			}
			boolean leaf = treeModel.isLeaf(value);
			// Each entry is drawn as an expanded tree cell, with the leaf flag taken from the
			// model.
			Component comp = treeRenderer.getTreeCellRendererComponent(tree,
					value, isSelected, true, leaf, index, cellHasFocus);
			removeAll();
			add(comp);

			// The depth is found by walking the preorder list up to the entry being drawn. For
			// index -1, the combo's closed display, the loop does not run and the depth stays 0,
			// so the selected item is drawn without indent.
			PreorderEnumeration enumer = new PreorderEnumeration(treeModel);
			for (int i = 0; i <= index; i++) {
				enumer.nextElement();
			}
			indentBorder.setDepth(enumer.getDepth());
			return this;
		}
	}

}
