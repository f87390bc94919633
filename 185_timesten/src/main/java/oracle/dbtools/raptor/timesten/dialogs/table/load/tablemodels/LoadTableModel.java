/*
 * Adapts a shared list of LoadTableRow objects to a Swing JTable. Each list element is one row,
 * and each column index, matched against Common.ColIdx, picks one getter or setter on that row.
 * The loadStep flag, fixed at construction, turns the last column from a Boolean CTMC flag into
 * read-only status text, and changes its header, class, value and edit rule together. User edits
 * arrive through setValueAt, which writes into the row object and fires cell updates, including
 * for dependent cells, so the view redraws them.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load.tablemodels;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.table.load.Common;
import oracle.dbtools.raptor.timesten.dialogs.table.load.LoadTableRow;

/**
 *
 * This class is used as the model for the table that contains the list 
 * of tables from Oracle to create and load.
 */
public class LoadTableModel extends AbstractTableModel {
	/**
	 * The list reference is kept, not copied, so row edits made here land in the caller's list;
	 * the model fires no event when the list grows or shrinks.
	 */
	private List<LoadTableRow> data;
	/**
	 * When false, isCellEditable returns false for every cell, whatever the row holds.
	 */
	private boolean editable;
	/**
	 * True during the load phase, when the CTMC column shows each row's load status instead of its
	 * CTMC flag.
	 */
	private boolean loadStep;
	
	// Column headers of the table
	static final String HEADER[] = { Messages.getString("LoadTablesFromOracle.timesTenUsernameHeader"),
									 Messages.getString("LoadTablesFromOracle.timesTenTableNameHeader"),
									 Messages.getString("LoadTablesFromOracle.timesTenSelectQueryHeader"),
									 Messages.getString("LoadTablesFromOracle.rowCountHeader"),
									 Messages.getString("LoadTablesFromOracle.createStatementHeader"),
									 Messages.getString("LoadTablesFromOracle.parallelLoadsHeader"),
									 Messages.getString("LoadTablesFromOracle.parallelThreadHeader") };

	/**
	 * Constructor.
	 */
	public LoadTableModel(List<LoadTableRow> data, boolean editable, boolean loadStep) {
		super();
		this.data = data;
		this.editable = editable;
		this.loadStep = loadStep;
	}

	@Override
	public int getRowCount() {
		return data.size();
	}

	@Override
	public int getColumnCount() {
		// add one for the CTMC column
		return HEADER.length+1;
	}

	@Override
	public Object getValueAt(int row, int column) {
		// Columns are tested one by one against ColIdx; an index that matches none of them gives
		// null.
		if (column == Common.ColIdx.USERNAME.getValue()) {
			return data.get(row).getTimesTenUser();
		}
		if (column == Common.ColIdx.TABLENAME.getValue()) {
			return data.get(row).getTimesTenTable();
		}
		if (column == Common.ColIdx.QUERY.getValue()) {
			return data.get(row).getSelectQuery();
		}
		if (column == Common.ColIdx.COUNT.getValue()) {
			return data.get(row).getRowCount();
		}
		if (column == Common.ColIdx.CREATE.getValue()) {
			return data.get(row).getCreateTableStatement();
		}
		if (column == Common.ColIdx.LOADS.getValue()) {
			return data.get(row).getParallelLoads();
		}
		if (column == Common.ColIdx.THREADS.getValue()) {
			return data.get(row).getParallelThread();
		}
		if (column == Common.ColIdx.CTMC.getValue()) {
			if (loadStep)
				return data.get(row).getStatusText();
			return data.get(row).getCTMC();
		}
		return null;
	}

	@Override
	public String getColumnName(int column) {
		if (column == Common.ColIdx.CTMC.getValue()) {
			if (loadStep)
				return Messages.getString("TimesTen.common.status");
			return Messages.getString("LoadTablesFromOracle.ctmcHeader");
		}
		// Every non-CTMC column is looked up by index in HEADER, so those ColIdx values must lie
		// between 0 and 6, or this throws ArrayIndexOutOfBoundsException.
		return HEADER[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		if (!editable)
			return false;
		if (column == Common.ColIdx.LOADS.getValue()) {
			// Parallel loads are editable only for rows whose parallel load is enabled, so the row
			// itself decides.
			return data.get(row).getEnableParallelLoad();
		}
		if (column == Common.ColIdx.USERNAME.getValue() || 
				column == Common.ColIdx.TABLENAME.getValue() || 
				column == Common.ColIdx.THREADS.getValue()){
			return true;
		}
		if (column == Common.ColIdx.CTMC.getValue()) {
			if (loadStep)
				return false;
			// CTMC can be changed only when the row's select query passes Common.validQuery and
			// the table does not already exist; for example, an invalid query locks the cell even
			// when editable is true.
			return (!Common.validQuery(data.get(row).getSelectQuery()) || data.get(row).alreadyExist()) ? false : true;
		}
		return false;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		Object result = null;
		if (column == Common.ColIdx.USERNAME.getValue()) {
			data.get(row).setTimesTenUser((String) value);
			// The create statement cell is also announced as changed, so the view re-reads it
			// after the name edit.
			fireTableCellUpdated(row, Common.ColIdx.CREATE.getValue());
		} else if (column == Common.ColIdx.TABLENAME.getValue()) {
			data.get(row).setTimesTenTable((String) value);
			fireTableCellUpdated(row, Common.ColIdx.CREATE.getValue());
		} else if (column == Common.ColIdx.QUERY.getValue()) {
			// An invalid query resets parallel loads to 1 and redraws that cell before the new
			// query is stored; a valid query leaves the load count as it was.
			if (!Common.validQuery((String) value)) {
				data.get(row).setParallelLoads(1);
				fireTableCellUpdated(row, Common.ColIdx.LOADS.getValue());
			}
			data.get(row).setSelectQuery((String) value);
		} else if (column == Common.ColIdx.COUNT.getValue()) {
			// The casts follow getColumnClass, and a value of any other type throws
			// ClassCastException.
			data.get(row).setRowCount((Integer) value);
		} else if (column == Common.ColIdx.CREATE.getValue()) {
			data.get(row).setCreateTableStatement((String) value);
		} else if (column == Common.ColIdx.LOADS.getValue()) {
			data.get(row).setParallelLoads((Integer) value);
		} else if (column == Common.ColIdx.THREADS.getValue()) {
			data.get(row).setParallelThread((Integer) value);
		} else if (column == Common.ColIdx.CTMC.getValue()) {
			// In the load step the value must be a Common.LoadStatus; otherwise it must be a
			// Boolean.
			if (loadStep) {
				data.get(row).setStatus((Common.LoadStatus) value);
			}
			else {
				data.get(row).setCTMC((Boolean) value);
			}
		}
		// This fires for every column, including an index that matched no branch and changed
		// nothing.
		fireTableCellUpdated(row, column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (column == Common.ColIdx.USERNAME.getValue() || 
				column == Common.ColIdx.TABLENAME.getValue() ||
				column == Common.ColIdx.QUERY.getValue() || 
				column == Common.ColIdx.CREATE.getValue())
			return String.class;
		if (column == Common.ColIdx.COUNT.getValue() ||
				column == Common.ColIdx.LOADS.getValue() || 
				column == Common.ColIdx.THREADS.getValue())
			return Integer.class;
		if (column == Common.ColIdx.CTMC.getValue()) {
			if (loadStep)
				return String.class;
			return Boolean.class;
		}
		return null;
	}

}
