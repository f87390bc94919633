/*
 * Adapts the shared LoadTableRow list to a JTable with a fixed set of eight columns indexed by
 * Common.GridColIdx, with HEADER giving every column name directly. Values come from getters on
 * each row, and the create column reads the row's grid create statement. Two columns only show a
 * fixed view/edit label and report JButton as their class. Only the user name and table name can
 * be edited in the table; setValueAt writes into the row object and fires cell updates.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load.tablemodels;

import java.util.List;

import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.table.load.Common;
import oracle.dbtools.raptor.timesten.dialogs.table.load.LoadTableRow;

/**
 *
 * This class is used as a model for the table that contains the list 
 * of tables from Oracle to load into a Grid database.
 */
public class LoadTableModelGrid extends AbstractTableModel {
	// Column headers of the table
	static final String HEADER[] = { Messages.getString("LoadTablesFromOracle.timesTenUsernameHeader"),
									 Messages.getString("LoadTablesFromOracle.timesTenTableNameHeader"),
									 Messages.getString("LoadTablesFromOracle.timesTenSelectQueryHeader"),
									 Messages.getString("LoadTablesFromOracle.rowCountHeader"),
									 Messages.getString("LoadTablesFromOracle.createStatementHeader"),
									 Messages.getString("LoadTablesFromOracle.distSchemeHeader"),
									 Messages.getString("LoadTablesFromOracle.optionsHeader"),
									 Messages.getString("TimesTen.common.status")
									};
	/**
	 * The reference is kept as given, so edits go straight into the caller's row objects.
	 */
	private List<LoadTableRow> tables;

	/**
	 * Constructor.
	 */
	public LoadTableModelGrid(List<LoadTableRow> tables) {
		super();
		this.tables = tables;
	}

	@Override
	public int getRowCount() {
		return tables.size();
	}

	@Override
	public int getColumnCount() {
		// The column count is exactly the HEADER length, so every GridColIdx value must lie
		// between 0 and 7 for getColumnName to work.
		return HEADER.length;
	}

	@Override
	public Object getValueAt(int row, int column) {
		if (column == Common.GridColIdx.USERNAME.getValue()) {
			return tables.get(row).getTimesTenUser();
		}
		if (column == Common.GridColIdx.TABLENAME.getValue()) {
			return tables.get(row).getTimesTenTable();
		}
		if (column == Common.GridColIdx.QUERY.getValue()) {
			return tables.get(row).getSelectQuery();
		}
		if (column == Common.GridColIdx.COUNT.getValue()) {
			return tables.get(row).getRowCount();
		}
		if (column == Common.GridColIdx.CREATE.getValue()) {
			return tables.get(row).getCreateGridTableStatement();
		}
		if (column == Common.GridColIdx.DISTRIBUTION.getValue() || 
				column == Common.GridColIdx.OPTIONS.getValue()) {
			// Both columns show the same localized label for every row; they hold no row data of
			// their own.
			return Messages.getString("LoadTablesFromOracle.viewEdit");
		}
		if (column == Common.GridColIdx.STATUS.getValue()) {
			return tables.get(row).getStatusText();
		}	
		return null;
	}

	@Override
	public String getColumnName(int column) {
		return HEADER[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// There is no editable flag here, so the user name and table name are always editable,
		// whatever the row's state.
		if (column == Common.GridColIdx.USERNAME.getValue() || 
				column == Common.GridColIdx.TABLENAME.getValue()){
			return true;
		}
		return false;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		Object result = null;
		if (column == Common.GridColIdx.USERNAME.getValue()) {
			tables.get(row).setTimesTenUser((String) value);
			// The create statement cell is redrawn as well after the name changes.
			fireTableCellUpdated(row, Common.GridColIdx.CREATE.getValue());
		} else if (column == Common.GridColIdx.TABLENAME.getValue()) {
			tables.get(row).setTimesTenTable((String) value);
			fireTableCellUpdated(row, Common.GridColIdx.CREATE.getValue());
		} else if (column == Common.GridColIdx.QUERY.getValue()) {
			tables.get(row).setSelectQuery((String) value);
		} else if (column == Common.GridColIdx.COUNT.getValue()) {
			tables.get(row).setRowCount((Integer) value);
		} else if (column == Common.GridColIdx.CREATE.getValue()) {
			tables.get(row).setCreateTableStatement((String) value);
		} else if (column == Common.GridColIdx.OPTIONS.getValue()) {
			// Options arrive as a String; DISTRIBUTION has no branch, so a write to it stores
			// nothing and only fires the update below.
			tables.get(row).setLoadOptions((String) value);
		} else if (column == Common.GridColIdx.STATUS.getValue()) {
			tables.get(row).setStatus((Common.LoadStatus) value);
		}
		// The update fires for the edited column on every call, even when no branch matched.
		fireTableCellUpdated(row, column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (column == Common.GridColIdx.USERNAME.getValue() || 
				column == Common.GridColIdx.TABLENAME.getValue() ||
				column == Common.GridColIdx.QUERY.getValue() || 
				column == Common.GridColIdx.CREATE.getValue() || 
				column == Common.GridColIdx.STATUS.getValue())
			return String.class;
		if (column == Common.GridColIdx.COUNT.getValue())
			return Integer.class;
		// Reporting JButton.class lets the JTable use whatever renderer and editor are registered
		// for that class in these two columns.
		if (column == Common.GridColIdx.DISTRIBUTION.getValue() ||
				column == Common.GridColIdx.OPTIONS.getValue())
			return JButton.class;
		return null;
	}
}
