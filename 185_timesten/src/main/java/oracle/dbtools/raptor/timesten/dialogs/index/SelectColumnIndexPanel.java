/*
 * A Swing panel for choosing which columns of the index's table go into the index, in what order,
 * and with what sort direction. The left list holds the available columns, and the right table
 * holds the chosen ones, with an editable order cell. Columns move between the two through the
 * four buttons. The table's reorder bar changes the sequence of chosen columns. Three collections
 * keyed by Column carry the shared state. After every button action or reorder, the index's column
 * expressions are rebuilt in the table's row order.
 */
package oracle.dbtools.raptor.timesten.dialogs.index;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

import oracle.dbtools.raptor.images.BaseRaptorImages;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.javatools.db.Column;
import oracle.javatools.db.Index;
import oracle.javatools.db.sql.ColumnUsage;
import oracle.javatools.db.sql.IndexObject;
import oracle.javatools.ui.Reorderable;
import oracle.javatools.ui.ReorderableBar;

public class SelectColumnIndexPanel extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	private SelectColumnTable columnsTable;
	private JList<Column> fromList;
	private DefaultListModel<Column> listModel;

	/**
	 * Chosen columns in table row order; row i of the table is element i, and this order becomes
	 * the index expression order.
	 */
	private List<Column> selectedColumns = new ArrayList<Column>();
	/**
	 * Order text chosen in the table's second column per chosen column; absent (shown as null)
	 * until the user edits the cell.
	 */
	private HashMap<Column, String> orderedBy = new HashMap<Column, String>();
	/**
	 * One IndexObject per chosen column, created on add and dropped on remove; these are the
	 * objects handed to the index.
	 */
	private HashMap<Column, IndexObject> indexObjects = new HashMap<Column, IndexObject>();

	private JButton addAll;
	private JButton remAll;
	private JButton addOne;
	private JButton remOne;

	private JScrollPane listScroll;
	private JScrollPane tableScroll;
	private Index index;
	private IndexInfoPanel editor;

	private final String ASC = "ASC";
	private final String DESC = "DESC";

	public SelectColumnIndexPanel(IndexInfoPanel editor, Index index) {
		this.index = index;
		this.editor = editor;

		// The table is built first because createGUI places its reorder bar; the field
		// initializers above already exist, so the inner models can read them.
		columnsTable = new SelectColumnTable();
		listModel = new DefaultListModel<Column>();
		fromList = new JList<Column>(listModel);

		listScroll = new JScrollPane(fromList);
		tableScroll = new JScrollPane(columnsTable);

		addAll = new JButton();
		addOne = new JButton();

		remAll = new JButton();
		remOne = new JButton();

		initButtons();
		createGUI();
		updatePanel();
	}

	/**
	 * Both branches reset all chosen state and the table. Only a table-backed index refills the
	 * list, in the order getColumns returns. The index's existing column expressions are not
	 * touched here.
	 */
	public void updatePanel() {
		if (index.getTable() != null) {
			Column[] columns = index.getTable().getColumns();
			listModel.removeAllElements();
			for (Column column : columns) {
				listModel.addElement(column);
			}
			selectedColumns.clear();
			orderedBy.clear();
			indexObjects.clear();
			columnsTable.refreshData();
		} else {
			listModel.removeAllElements();
			selectedColumns.clear();
			orderedBy.clear();
			indexObjects.clear();
			columnsTable.refreshData();
		}
	}

	/**
	 * Drops every column expression from the index, then re-adds one per chosen column in list
	 * order. The index then mirrors the table rows.
	 */
	private void refreshIndexExpressions() {
		for (IndexObject object : index.getColumnExpressions()) {
			index.removeColumnExpression(object);
		}

		for (Column column : selectedColumns) {
			index.addColumnExpression(indexObjects.get(column));
		}
	}

	private void createGUI() {
		setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		setLayout(new GridBagLayout());

		// Grid layout: the list fills column 0 across six rows. Empty spring panels at rows 0 and
		// 5 of column 1 push the four buttons (rows 1 to 4) to the vertical middle. The table and
		// its reorder bar take columns 2 and 3.
		add(listScroll, LayoutControl.GBC.gbc(0, 0, 1, 6, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
				LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));

		add(new JPanel(), LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP,
				LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.Y));

		add(addOne, LayoutControl.GBC.gbc(1, 1, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP));
		add(addAll, LayoutControl.GBC.gbc(1, 2, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP));
		add(remOne, LayoutControl.GBC.gbc(1, 3, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP));
		add(remAll, LayoutControl.GBC.gbc(1, 4, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP));

		add(new JPanel(), LayoutControl.GBC.gbc(1, 5, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP,
				LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.Y));

		add(tableScroll, LayoutControl.GBC.gbc(2, 0, 1, 6, LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP,
				LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));
		add(columnsTable.getReorderBar(), LayoutControl.GBC.gbc(3, 0, 1, 6,
				LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP, LayoutControl.GBC.Fill.NONE,
				LayoutControl.GBC.Spring.Y));
	}

	private void initButtons() {
		// The action commands are set, but actionPerformed dispatches on the event source, not on
		// these commands.
		addAll.setActionCommand(">>"); //$NON-NLS-1$
		addAll.getAccessibleContext().setAccessibleName(UiResources.getString("ADD_ALL")); //$NON-NLS-1$
		addAll.setName(UiResources.getString("ADD_ALL")); //$NON-NLS-1$
		addAll.setToolTipText(UiResources.getString("ADD_ALL")); //$NON-NLS-1$
		addAll.setIcon(BaseRaptorImages.getIcon("LAST_ENA"));
		addAll.addActionListener(this);

		addOne.setActionCommand(">"); //$NON-NLS-1$
		addOne.getAccessibleContext().setAccessibleName(UiResources.getString("ADD_SELECTED")); //$NON-NLS-1$
		addOne.setName(UiResources.getString("ADD_SELECTED")); //$NON-NLS-1$
		addOne.setToolTipText(UiResources.getString("ADD_SELECTED")); //$NON-NLS-1$
		addOne.setIcon(BaseRaptorImages.getIcon("NEXT_ENA"));
		addOne.addActionListener(this);

		remAll.setActionCommand("<<"); //$NON-NLS-1$
		remAll.getAccessibleContext().setAccessibleName(UiResources.getString("REMOVE_ALL")); //$NON-NLS-1$
		remAll.setName(UiResources.getString("REMOVE_ALL")); //$NON-NLS-1$
		remAll.setToolTipText(UiResources.getString("REMOVE_ALL")); //$NON-NLS-1$
		remAll.setIcon(BaseRaptorImages.getIcon("FIRST_ENA"));
		remAll.addActionListener(this);

		remOne.setActionCommand("<"); //$NON-NLS-1$
		remOne.getAccessibleContext().setAccessibleName(UiResources.getString("REMOVE_SELECTED")); //$NON-NLS-1$
		remOne.setName(UiResources.getString("REMOVE_SELECTED")); //$NON-NLS-1$
		remOne.setToolTipText(UiResources.getString("REMOVE_SELECTED")); //$NON-NLS-1$
		remOne.setIcon(BaseRaptorImages.getIcon("PREV_ENA"));
		remOne.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == addAll) {
			doAddAll();

		} else if (event.getSource() == remAll) {
			doRemovAll();

		} else if (event.getSource() == addOne) {
			addSelected();

		} else if (event.getSource() == remOne) {
			removeSelected();

		}
		// Runs after any event, so the index is rebuilt even when nothing moved.
		refreshIndexExpressions();
	}

	/**
	 * Takes columns from the head of the list until it is empty, so they are appended to the
	 * chosen list in list order. Each gets a fresh IndexObject with no order type.
	 */
	private void doAddAll() {
		while (!listModel.isEmpty()) {
			Column column = listModel.remove(0);
			selectedColumns.add(column);
			indexObjects.put(column, new IndexObject(new ColumnUsage(column.getID())));
		}
		columnsTable.refreshData();
	}

	/**
	 * Removed columns are appended to the end of the list, so list order can drift from table
	 * order. For example, with A,B,C and C then A chosen, the list becomes B,C,A.
	 */
	private void doRemovAll() {
		while (!selectedColumns.isEmpty()) {
			Column column = selectedColumns.remove(0);
			orderedBy.remove(column);
			indexObjects.remove(column);
			listModel.addElement(column);
		}
		columnsTable.refreshData();
	}

	private void addSelected() {
		List selectedValuesList = fromList.getSelectedValuesList();
		selectedColumns.addAll(selectedValuesList);
		// The raw selected-values list is cast for iteration. Removal from the list model matches
		// by element equality.
		for (Column column : (List<Column>) selectedValuesList) {
			listModel.removeElement(column);
			indexObjects.put(column, new IndexObject(new ColumnUsage(column.getID())));
		}
		columnsTable.refreshData();
	}

	/**
	 * Walks selected rows from last to first so earlier row numbers stay valid while rows are
	 * removed. With rows [0,2], row 2 goes first and row 0 still points at the right column.
	 * Removed columns land at the list end in reverse row order.
	 */
	private void removeSelected() {
		int[] selectedRows = columnsTable.getSelectedRows();
		for (int index = selectedRows.length - 1; index >= 0; index--) {
			int row = selectedRows[index];
			Column column = selectedColumns.get(row);
			indexObjects.remove(column);
			orderedBy.remove(column);
			listModel.addElement(column);
			selectedColumns.remove(column);
		}
		columnsTable.refreshData();
	}

	private class SelectColumnTable extends JTable implements Reorderable {
		private ReorderableBar orderBar;
		private SelectColumnModel model;
		private OrderCellEditor editor;

		public SelectColumnTable() {
			model = new SelectColumnModel();
			editor = new OrderCellEditor();

			setModel(model);
			getColumnModel().getColumn(1).setCellEditor(editor);
			// Commits a pending order edit when the table loses focus, so the choice is not left
			// only in the combo box.
			putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

			orderBar = new ReorderableBar(this, true);
		}

		public void refreshData() {
			model.fireTableDataChanged();
		}

		public ReorderableBar getReorderBar() {
			return orderBar;
		}

		@Override
		public boolean isSelectionTopMobile() {
			int[] selectedRows = getSelectedRows();
			if (selectedRows.length > 0 && selectedRows[0] > 0) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isSelectionBottomMobile() {
			int[] selectedRows = getSelectedRows();
			if (selectedRows.length > 0 && selectedRows[selectedRows.length - 1] < (selectedColumns.size() - 1)) {
				return true;
			}
			return false;
		}

		@Override
		public void moveSelectionTop() {
			int[] selectedRows = getSelectedRows();
			int index;
			int offset = 0;
			for (index = 0; index < selectedRows.length; index++) {
				Column column = selectedColumns.remove(selectedRows[index]);
				selectedColumns.add(index, column);
			}
			model.fireTableDataChanged();
			getSelectionModel().addSelectionInterval(0, index - 1);
			refreshIndexExpressions();
		}

		@Override
		public void moveSelectionBottom() {
			int[] selectedRows = getSelectedRows();
			int index;
			int offset = 0;
			int shift = 0;

			for (index = selectedRows.length - 1; index >= 0; index--) {
				Column column = selectedColumns.remove(selectedRows[index]);
				selectedColumns.add(selectedColumns.size() - shift, column);
				shift++;
			}
			model.fireTableDataChanged();
			getSelectionModel().addSelectionInterval(selectedColumns.size() - shift, selectedColumns.size() - 1);
			refreshIndexExpressions();
		}

		@Override
		public boolean isSelectionUpwardlyMobile() {
			return isSelectionTopMobile();
		}

		@Override
		public boolean isSelectionDownwardlyMobile() {
			return isSelectionBottomMobile();
		}

		@Override
		public void moveSelectionUp() {
			int[] selectedRows = getSelectedRows();
			for (int index = 0; index < selectedRows.length; index++) {
				Column column = selectedColumns.remove(selectedRows[index]);
				selectedColumns.add(selectedRows[index] - 1, column);
			}
			model.fireTableDataChanged();
			for (int index = 0; index < selectedRows.length; index++) {
				getSelectionModel().addSelectionInterval(selectedRows[index] - 1, selectedRows[index] - 1);
			}
			refreshIndexExpressions();
		}

		@Override
		public void moveSelectionDown() {
			// Descending order keeps a lower selected row from being displaced by an upper one:
			// rows [1,2] of A B C D become A D B C.
			int[] selectedRows = getSelectedRows();
			for (int index = selectedRows.length - 1; index >= 0; index--) {
				Column column = selectedColumns.remove(selectedRows[index]);
				selectedColumns.add(selectedRows[index] + 1, column);
			}
			model.fireTableDataChanged();
			for (int index = 0; index < selectedRows.length; index++) {
				getSelectionModel().addSelectionInterval(selectedRows[index] + 1, selectedRows[index] + 1);
			}
			refreshIndexExpressions();

		}

		@Override
		public void addSelectionListener(ListSelectionListener listener) {
			getSelectionModel().addListSelectionListener(listener);
		}

		@Override
		public void removeSelectionListener(ListSelectionListener listener) {
			getSelectionModel().removeListSelectionListener(listener);
		}

		private class SelectColumnModel extends AbstractTableModel {
			private static final long serialVersionUID = 1L;
			private String[] TITLES = { Messages.getString("IndexEditorPanel.column"),
					Messages.getString("IndexEditorPanel.order") };

			@Override
			public int getRowCount() {
				return selectedColumns.size();
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public Object getValueAt(int row, int column) {
				// Column 0 shows the Column object itself. Column 1 shows the stored order text.
				switch (column) {
				case 0:
					return selectedColumns.get(row);
				case 1:
					return orderedBy.get(selectedColumns.get(row));
				}
				return null;
			}

			@Override
			public String getColumnName(int column) {
				return TITLES[column];
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				if (column == 1) {
					return true;
				}
				return false;
			}

			@Override
			public void setValueAt(Object value, int row, int column) {
				// Only the order column is editable, so the column argument is not checked. The
				// text is stored for display, then mapped onto the column's IndexObject. The empty
				// combo choice, or any other value, clears the order type to null.
				SelectColumnIndexPanel.this.orderedBy.put(selectedColumns.get(row), (String) value);
				if (ASC.equals(value)) {
					indexObjects.get(selectedColumns.get(row)).setOrderType(IndexObject.OrderType.ASC);
				} else if (DESC.equals(value)) {
					indexObjects.get(selectedColumns.get(row)).setOrderType(IndexObject.OrderType.DESC);
				} else {
					indexObjects.get(selectedColumns.get(row)).setOrderType(null);
				}
			}
		}

		private class OrderCellEditor extends AbstractCellEditor implements TableCellEditor {
			private static final long serialVersionUID = 1L;
			private JComboBox<String> orderCombo;

			public OrderCellEditor() {
				// Items reuse the ASC and DESC constants so setValueAt's equals checks match them.
				// The blank entry means no explicit order.
				orderCombo = new JComboBox<String>(new String[] { "", ASC, DESC });
			}

			@Override
			public Object getCellEditorValue() {
				return orderCombo.getSelectedItem();
			}

			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
					int column) {
				// Preselects the cell's current text; for a new row that value is null.
				// getCellEditorValue's result is what the table passes to setValueAt.
				orderCombo.setSelectedItem(value);
				return orderCombo;
			}
		}
	}
}
