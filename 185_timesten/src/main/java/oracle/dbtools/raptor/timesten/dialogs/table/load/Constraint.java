/*
 * Models the constraints of a table being loaded, and the Swing pieces for choosing how that table
 * is distributed. A Constraint holds a name, a type, a referenced name and an ordered list of
 * Column entries. A foreign key can link to its referenced constraint so DistributedReferencePanel
 * can pair local and referenced columns row by row. LoadTableGridModel shows a list of
 * LoadTableRow objects as a grid. DistributionPanel swaps a hash shuttle or a foreign-key panel
 * into its centre as the combo selection changes, then reads them back into a TableDistribution
 * whose getDDL writes ALTER TABLE text with a #TABLE# placeholder.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.bali.ewt.shuttle.ShuttleEvent;
import oracle.bali.ewt.shuttle.ShuttleListener;
import oracle.dbtools.raptor.controls.ShuttlePanel;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.table.load.Common.GridColIdx;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Equality ignores case on name and rName and needs the same type. Ordering sorts first by
 * ConstraintType ordinal (NONE, PRIMARY, UNIQUE, FOREIGN as declared in IndexInfo), then by name
 * ignoring case, so a primary key sorts before any foreign key whatever their names.
 */
public class Constraint implements Comparable {
	private String name;
	private IndexInfo.ConstraintType type;
	private String rName;
	private String rTableName;
	private List<Column> columns;
	private Constraint rConstraint; // Used for foreign keys to link with PK.
	/**
	 * Only foreign keys with this flag set are offered by
	 * DistributedReferencePanel.refreshFKValues; it starts false.
	 */
	private boolean addConst;

	private static Logger _logger = Logger.getLogger(Constraint.class
			.getPackage().getName());

	public Constraint(String name, IndexInfo.ConstraintType type, String rName) {
		this.name = name;
		this.type = type;
		this.rName = rName;
		columns = new ArrayList<Column>();
	}

	public String getName() {
		return name;
	}

	public IndexInfo.ConstraintType getConstraintType() {
		return type;
	}

	public String getRName() {
		return rName;
	}

	public List<Column> getColumns() {
		return columns;
	}
	
	/**
	 * Joins column names with commas and no spaces, e.g. columns A and B give "A,B"; no columns
	 * give an empty string.
	 */
	public String getColumnStr(){
		StringBuilder sb = new StringBuilder();
		if(!columns.isEmpty()) {
			sb.append(columns.get(0));
			for(int i=1;i<columns.size();i++){
				sb.append("," + columns.get(i));
			}
		}
		return sb.toString();
	}

	public boolean addConstraint() {
		return addConst;
	}

	public void setAddConstraint(boolean addConst) {
		this.addConst = addConst;
	}

	public Constraint getRConstraint() {
		return rConstraint;
	}

	public void setRConstraint(Constraint rConstraint) {
		this.rConstraint = rConstraint;
	}

	public String getRTableName() {
		return rTableName;
	}

	public void setRTableName(String rTableName) {
		this.rTableName = rTableName;
	}

	public void addColumn(String name, int position) {
		columns.add(new Column(name, position));
	}

	/**
	 * Builds a throwaway Column so List.contains uses Column.equals: "id" at position 1 matches
	 * "ID" at 1 but not "ID" at 2.
	 */
	public boolean containsColumn(String name, int position) {
		Column newCol = new Column(name, position);
		return columns.contains(newCol);
	}

	@Override
	public boolean equals(Object obj) {
		// A non-Constraint argument fails the cast and a null argument fails on getName; both
		// exceptions are caught, logged at INFO, and give false. A null rName matches only a null
		// rName.
		try {
			Constraint objC = (Constraint) obj;
			if (name.equalsIgnoreCase(objC.getName())
					&& type == objC.getConstraintType()
					&& (rName == null ? objC.getRName() == null : rName.equalsIgnoreCase(objC.getRName()))) {
				return true;
			}
		} catch (Exception e) {
			_logger.log(Level.INFO, e.getMessage());
		}
		return false;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int compareTo(Object o) {
		Constraint objC = (Constraint) o;
		// Same type: names equal ignoring case give 0, otherwise the case-insensitive name order
		// decides, e.g. "FK_A" before "fk_b".
		if (type == objC.getConstraintType()) {
			if (name.equalsIgnoreCase(objC.getName())) {
				return 0;
			} else {
				return name.compareToIgnoreCase(objC.getName());
			}
		} else {
			// Different types compare by ordinal, so UNIQUE (2) sorts after PRIMARY (1) and before
			// FOREIGN (3).
			Integer order = Integer.valueOf(type.ordinal());
			return order.compareTo(objC.getConstraintType().ordinal());
		}
	}

	/**
	 * A column is identified by name, ignoring case, together with its position; toString gives
	 * the bare name, which getColumnStr and getDDL write out.
	 */
	static class Column {
		private String name;
		private int position;

		public Column(String newName, int pos) {
			name = newName;
			position = pos;
		}

		public String getName() {
			return name;
		}

		public int getPosition() {
			return position;
		}

		@Override
		public boolean equals(Object obj) {
			try {
				Column objC = (Column) obj;
				if (name.equalsIgnoreCase(objC.getName())
						&& position == objC.getPosition()) {
					return true;
				}
			} catch (Exception e) {
				_logger.log(Level.INFO, e.getMessage());
			}
			return false;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Keeps the list passed in rather than a copy, so its row count follows that list.
	 * getColumnName takes labels from HEADER by index while the other methods match indices
	 * against GridColIdx values, so HEADER[i] labels the column whose GridColIdx value is i.
	 */
	static class LoadTableGridModel extends AbstractTableModel {
		private static final String[] HEADER = {
				Messages.getString("LoadTablesFromOracle.timesTenUsernameHeader"),
				Messages.getString("LoadTablesFromOracle.timesTenTableNameHeader"),
				Messages.getString("LoadTablesFromOracle.timesTenSelectQueryHeader"),
				Messages.getString("LoadTablesFromOracle.rowCountHeader"),
				Messages.getString("LoadTablesFromOracle.createStatementHeader"),
				Messages.getString("LoadTablesFromOracle.distSchemeHeader"),
				Messages.getString("LoadTablesFromOracle.optionsHeader"),
				Messages.getString("TimesTen.common.status")
		};
		private List<LoadTableRow> tables;

		public LoadTableGridModel(List<LoadTableRow> _tables) {
			tables = _tables;
		}

		@Override
		public int getRowCount() {
			return tables.size();
		}

		@Override
		public int getColumnCount() {
			return HEADER.length;
		}

		@Override
		public Object getValueAt(int row, int col) {
			// Each branch compares the index against a GridColIdx value; an index matching none of
			// them gives null.
			if (col == GridColIdx.USERNAME.getValue()) {
				return tables.get(row).getTimesTenUser();
			} else if (col == GridColIdx.TABLENAME.getValue()) {
				return tables.get(row).getTimesTenTable();
			} else if (col == GridColIdx.QUERY.getValue()) {
				return tables.get(row).getSelectQuery();
			} else if (col == GridColIdx.COUNT.getValue()) {
				return tables.get(row).getRowCount();
			} else if (col == GridColIdx.CREATE.getValue()) {
				return tables.get(row).getCreateGridTableStatement();
			} else if (col == GridColIdx.DISTRIBUTION.getValue() || col == GridColIdx.OPTIONS.getValue()) {
				// The distribution and options cells hold a fixed label instead of row data, in
				// line with getColumnClass reporting JButton for them.
				return Messages.getString("LoadTablesFromOracle.viewEdit");
			} else if (col == GridColIdx.STATUS.getValue()) {
				return tables.get(row).getStatusText();
			} else {
				return null;
			}
		}

		@Override
		public String getColumnName(int column) {
			return HEADER[column];
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == GridColIdx.USERNAME.getValue() || col == GridColIdx.TABLENAME.getValue()) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void setValueAt(Object aValue, int row, int col) {
			Object newValue = null;
			if (col == GridColIdx.USERNAME.getValue()) {
				tables.get(row).setTimesTenUser((String) aValue);
				// A new user name also fires an update for the CREATE cell of the same row, so
				// that cell's text is read again from the row.
				fireTableCellUpdated(row, GridColIdx.CREATE.getValue());
			} else if (col == GridColIdx.TABLENAME.getValue()) {
				tables.get(row).setTimesTenTable((String) aValue);
				fireTableCellUpdated(row, GridColIdx.CREATE.getValue());
			} else if (col == GridColIdx.QUERY.getValue()) {
				tables.get(row).setSelectQuery((String) aValue);
			} else if (col == GridColIdx.COUNT.getValue()) {
				tables.get(row).setRowCount((Integer) aValue);
			} else if (col == GridColIdx.CREATE.getValue()) {
				tables.get(row).setCreateTableStatement((String) aValue);
			} else if (col == GridColIdx.OPTIONS.getValue()) {
				tables.get(row).setLoadOptions((String) aValue);
			} else if (col == GridColIdx.STATUS.getValue()) {
				tables.get(row).setStatus((Common.LoadStatus) aValue);
			}
			// Fires for the edited cell in every case, including an index no branch handles, where
			// nothing is stored.
			fireTableCellUpdated(row, col);
		}

		@Override
		public Class<?> getColumnClass(int c) {
			if (c == GridColIdx.USERNAME.getValue() || c == GridColIdx.TABLENAME.getValue()
					|| c == GridColIdx.QUERY.getValue() || c == GridColIdx.CREATE.getValue() || c == GridColIdx.STATUS.getValue()) {
				return String.class;
			} else if (c == GridColIdx.COUNT.getValue()) {
				return Integer.class;
			} else if (c == GridColIdx.DISTRIBUTION.getValue() || c == GridColIdx.OPTIONS.getValue()) {
				return JButton.class;
			}
			// An index matching no GridColIdx value gives a null class.
			return null;
		}
	}

	/**
	 * Edits the distribution of one LoadTableRow. The combo picks the type, and the centre of the
	 * BorderLayout holds the hash shuttle, the foreign-key panel, or nothing for DUPLICATE.
	 */
	static class DistributionPanel extends JPanel {
		private LoadTableRow table;
		private JLabel _distLabel;
		private JComboBox<DistributionType> _distComboBox;
		private DistributedHashPanel _distHashPanel;
		private DistributedReferencePanel _distRefPanel;

		public DistributionPanel(LoadTableRow _table) {
			super();
			table = _table;
			init();
		}

		private void init() {
			setLayout(new BorderLayout());

			JPanel tableDistPanel = new JPanel(new FlowLayout(
					FlowLayout.LEFT));
			_distComboBox = new JComboBox<DistributionType>();
			_distComboBox.addItem(DistributionType.DUPLICATE);
			_distComboBox.addItem(DistributionType.HASH);
			_distComboBox.addItem(DistributionType.REFERENCE);
			_distLabel = new JLabel(Messages.getString("PartitionTablePanel.distributionMethod"));
			_distLabel.setLabelFor(_distComboBox);
			tableDistPanel.add(_distLabel);
			tableDistPanel.add(_distComboBox);
			add(tableDistPanel, BorderLayout.NORTH);

			_distHashPanel = new DistributedHashPanel();
			_distRefPanel = new DistributedReferencePanel(table.getConstraints());
			// The listener ignores the event's state. A change first delivers a deselect event for
			// the old item and then a select event for the new one, so the old panel is briefly
			// put back and then replaced. Whatever sits in the centre is removed first, so at most
			// one panel is shown.
			_distComboBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent event) {
					Component comp = ((BorderLayout) getLayout())
							.getLayoutComponent(BorderLayout.CENTER);
					if (comp != null) {
						remove(comp);
					}

					if (event.getItem().equals(DistributionType.DUPLICATE)) {
						revalidate();
					} else if (event.getItem().equals(DistributionType.HASH)) {
						add(_distHashPanel, BorderLayout.CENTER);
						_distHashPanel.refreshHashColumns(table.getAvailableColumns(),
								table.getTableDistribution().getHashColumns());
						revalidate();
					} else if (event.getItem().equals(DistributionType.REFERENCE)) {
						add(_distRefPanel, BorderLayout.CENTER);
						_distRefPanel.refreshFKValues();
						revalidate();
					}
					invalidate();
					repaint();
				}
			});
			// Runs after the listener is registered so a stored HASH or REFERENCE fills the
			// centre. DUPLICATE was added first and so is already selected, so selecting it again
			// fires no event and the centre stays empty.
			_distComboBox.setSelectedItem(table.getTableDistribution().getDistributionType());
		}

		/**
		 * Get the table distribution object.
		 * @return TableDistribution
		 */
		public TableDistribution getTableDistribution() {
			// Builds a new TableDistribution on every call from the combo's current type. It
			// copies the shuttle's selected columns for HASH or the reference panel's current
			// constraint for REFERENCE.
			TableDistribution dist = null;
			dist = new TableDistribution((DistributionType) _distComboBox.getSelectedItem());
			if (_distComboBox.getSelectedItem().equals(DistributionType.HASH)) {
				dist.setColumnHash(_distHashPanel.getSelectedHashColumns());
			} else if (_distComboBox.getSelectedItem().equals(DistributionType.REFERENCE)) {
				dist.setForeignKey(_distRefPanel.getCurrentConstraint());
			}
			return dist;
		}

		/**
		 * This returns the state of the panel. If rules are met then it will
		 * return true otherwise false.
		 * 
		 * @return true if the distribution is valid
		 */
		public boolean validTableDistribution() {
			TableDistribution dist = getTableDistribution();
			if (dist == null) {
				MessageDialog.error(
					this,
					Messages.getString("LoadTablesFromOracle.invalidTableDist"),
					Messages.getString("TimesTen.common.error"), null);
				return false;
			}
			// REFERENCE is rejected with an error dialog when no foreign key is current, as
			// happens when the combo holds no flagged foreign key.
			if (dist.getDistributionType() == DistributionType.REFERENCE
					&& dist.getForeignKey() == null) {
				MessageDialog.error(
					this,
					Messages.getString("LoadTablesFromOracle.invalidTableDistRef"),
					Messages.getString("TimesTen.common.error"), null);
				return false;
			}
			return true;
		}
	}

	/**
	 * Shares the constraint list passed in, so refreshFKValues sees constraints flagged after
	 * construction.
	 */
	static class DistributedReferencePanel extends JPanel implements ItemListener {
		private JComboBox<Constraint> foreignKeyCombo;
		private JTable constraintTable;
		private ConstraintJtableModel tableModel;
		private List<Constraint> constraints;
		private Constraint currentConstraint;

		public DistributedReferencePanel(List<Constraint> constraints) {
			this.constraints = constraints;
			setLayout(new BorderLayout());
			JPanel selectFKPanel = new JPanel(
					new FlowLayout(FlowLayout.LEFT));
			JLabel fkLabel = new JLabel(Messages.getString("TimesTen.common.FK"));
			foreignKeyCombo = new JComboBox<Constraint>();
			foreignKeyCombo.addItemListener(this);
			selectFKPanel.add(fkLabel);
			selectFKPanel.add(foreignKeyCombo);
			tableModel = new ConstraintJtableModel();
			constraintTable = new JTable(tableModel);
			add(selectFKPanel, BorderLayout.NORTH);
			add(new JScrollPane(constraintTable), BorderLayout.CENTER);
		}

		@Override
		public void setEnabled(boolean enable) {
			foreignKeyCombo.setEnabled(enable);
			super.setEnabled(enable);
		}

		/**
		 * This should be called after anything changes in the constraints
		 * section which adds/removes a constraint.
		 */
		public void refreshFKValues() {
			// removeAllItems and addItem fire item events, so itemStateChanged keeps
			// currentConstraint in step. It becomes null when the combo is emptied, and the first
			// foreign key added is selected automatically and becomes current.
			foreignKeyCombo.removeAllItems();
			for (Constraint con : constraints) {
				if (con.getConstraintType() == IndexInfo.ConstraintType.FOREIGN && con.addConstraint()) {
					foreignKeyCombo.addItem(con);
				}
			}
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Reads the combo's selected item rather than the event's item, so a deselect event
			// that empties the combo leaves currentConstraint null.
			currentConstraint = (Constraint) foreignKeyCombo.getSelectedItem();
			tableModel.fireTableDataChanged();
		}

		public Constraint getCurrentConstraint() {
			return currentConstraint;
		}

		private class ConstraintJtableModel extends AbstractTableModel {
			private final String[] HEADER = {
					Messages.getString("PartitionTablePanel.localColumn"),
					Messages.getString("PartitionTablePanel.referencedColumn")};

			@Override
			public int getRowCount() {
				// One row per local column of the chosen foreign key; no foreign key gives an
				// empty table.
				return currentConstraint == null ? 0 : currentConstraint
						.getColumns().size();
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public Object getValueAt(int row, int col) {
				if (currentConstraint == null) {
					return null;
				}
				if (col == 0) {
					return currentConstraint.getColumns().get(row);
				} else if (col == 1) {
					// Row i pairs local column i with column i of the linked referenced
					// constraint, so this needs setRConstraint to have been called and that
					// constraint to have at least as many columns.
					return currentConstraint.getRConstraint().getColumns().get(row);
				} else {
					return null;
				}
			}

			@Override
			public String getColumnName(int column) {
				return HEADER[column];
			}
		}
	}
	
	static class DistributedHashPanel extends ShuttlePanel<Column> implements ShuttleListener {

		public DistributedHashPanel() {
			super(null, Messages.getString("PartitionTablePanel.availableColumns"), Messages.getString("PartitionTablePanel.selectedColumns"));
		}

		public void refreshHashColumns(List<Column> availableColumns, List<Column> hashColumns) {
			// Filters out columns already chosen, using Column.equals. For example, available A@1,
			// B@2, C@3 with hash list B@2 gives from-list A@1, C@3 and to-list B@2.
			List<Column> tempAC = new ArrayList<Column>();
			for (Column col : availableColumns) {
				if (!hashColumns.contains(col)) {
					tempAC.add(col);
				}
			}
			setFromList(tempAC);
			setToList(hashColumns);

			// Adds this panel as a shuttle listener on each refresh.
			getShuttle().addShuttleListener(this);
		}

		/**
		 * Shuttle events need no handling here; the chosen columns are read when needed through
		 * getSelectedHashColumns.
		 */
		@Override
		public void shuttleItemsMoved(ShuttleEvent event) {
		}

		@Override
		public void shuttleItemsRemoved(ShuttleEvent event) {
		}

		@Override
		public void shuttleItemsReordered(ShuttleEvent event) {
		}

		public List<Column> getSelectedHashColumns() {
			return getToList();
		}
	}

	public static class TableDistribution {
		DistributionType type;
		Constraint foreignKey;
		List<Column> hashColumns;

		public TableDistribution(DistributionType type) {
			this.type = type;
			// Starts with an empty hash list so getDDL and refreshHashColumns can use it without a
			// null check; setColumnHash replaces the list reference.
			hashColumns = new ArrayList<Column>();
		}

		public DistributionType getDistributionType() {
			return type;
		}

		public Constraint getForeignKey() {
			return foreignKey;
		}

		public void setForeignKey(Constraint key) {
			foreignKey = key;
		}

		public List<Column> getHashColumns() {
			return hashColumns;
		}

		public void setColumnHash(List<Column> cols) {
			hashColumns = cols;
		}

		/**
		 * Gives one statement with a placeholder table name and the type's keyword, e.g.
		 * "\nALTER TABLE #TABLE# DISTRIBUTE BY HASH(A, B);" for HASH over A and B. HASH with no columns leaves
		 * out the parentheses. REFERENCE needs a non-null foreignKey.
		 */
		public String getDDL() {
			StringBuilder sb = new StringBuilder("\n");
			sb.append("ALTER TABLE #TABLE# ");
			// DUPLICATE writes its own keyword, e.g. "\nALTER TABLE #TABLE# DUPLICATE;". The other
			// types get "DISTRIBUTE BY " plus the constant name, and REFERENCE adds the key name,
			// e.g. "REFERENCE(FK_DEPT)".
			sb.append(type == DistributionType.DUPLICATE ? "DUPLICATE" : "DISTRIBUTE BY " + type.name());
			if (type == DistributionType.HASH && !hashColumns.isEmpty()) {
				sb.append("(");
				sb.append(hashColumns.get(0));
				for (int i = 1; i < hashColumns.size(); i++) {
					sb.append(", " + hashColumns.get(i));
				}
				sb.append(")");
			} else if (type == DistributionType.REFERENCE) {
				sb.append("(");
				sb.append(foreignKey.getName());
				sb.append(")");
			}
			sb.append(";");
			return sb.toString();
		}
	}

	/**
	 * toString returns the localised label; getDDL writes the keyword from the constant name. The
	 * declaration order sets the ordinal but not the combo order.
	 */
	public static enum DistributionType {
		HASH(Messages.getString("PartitionTablePanel.distributedByHash")),
		DUPLICATE(Messages.getString("PartitionTablePanel.distributedByDuplicate")),
		REFERENCE(Messages.getString("PartitionTablePanel.distributedByReference"));

		private final String text;

		private DistributionType(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
