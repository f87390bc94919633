/*
 * Adapts the shared LoadTableRow list to a JTable with columns indexed by Common.AcadiaColIdx,
 * without any parallel load columns. The loadStep flag reshapes the table. Outside the load step
 * there are six columns and the CTMC column holds a Boolean flag. In the load step a seventh
 * column for status appears, and the CTMC column becomes a JButton-typed options cell that shows a
 * fixed label. setValueAt writes into the row object and fires updates for the edited cell and,
 * after name edits, for the create statement cell.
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
* of tables from Oracle to create and load.
*/
public class LoadTableModelAcadia extends AbstractTableModel {
	/**
	 * The reference is kept as given, so edits show up in the caller's list.
	 */
	private List<LoadTableRow> data;
	/**
	 * When false, no cell can be edited, whatever the row holds.
	 */
	private boolean editable;
	/**
	 * Decides the column count and the meaning, class and header of the CTMC column.
	 */
	private boolean loadStep;
	
	// Column headers of the table
	static final String HEADER[] = { Messages.getString("LoadTablesFromOracle.timesTenUsernameHeader"),
									 Messages.getString("LoadTablesFromOracle.timesTenTableNameHeader"),
									 Messages.getString("LoadTablesFromOracle.timesTenSelectQueryHeader"),
									 Messages.getString("LoadTablesFromOracle.rowCountHeader"),
									 Messages.getString("LoadTablesFromOracle.createStatementHeader"),
									 Messages.getString("LoadTablesFromOracle.ctmcHeader") };

	/**
	 * Constructor.
	 */
	public LoadTableModelAcadia(List<LoadTableRow> data, boolean editable, boolean loadStep) {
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
		// in the load step the status column is added
		return HEADER.length+(loadStep?1:0);
	}

	@Override
	public Object getValueAt(int row, int column) {
		if (column == Common.AcadiaColIdx.USERNAME.getValue()) {
			return data.get(row).getTimesTenUser();
		}
		if (column == Common.AcadiaColIdx.TABLENAME.getValue()) {
			return data.get(row).getTimesTenTable();
		}
		if (column == Common.AcadiaColIdx.QUERY.getValue()) {
			return data.get(row).getSelectQuery();
		}
		if (column == Common.AcadiaColIdx.COUNT.getValue()) {
			return data.get(row).getRowCount();
		}
		if (column == Common.AcadiaColIdx.CREATE.getValue()) {
			return data.get(row).getCreateTableStatement();
		}
		// In the load step every row shows the same localized view/edit label, not data from the
		// row.
		if (column == Common.AcadiaColIdx.CTMC.getValue()) {
			if (loadStep)
				return Messages.getString("LoadTablesFromOracle.viewEdit");
			return data.get(row).getCTMC();
		}
		if (column == Common.AcadiaColIdx.STATUS.getValue()) {
			return data.get(row).getStatusText();
		}	
		return null;
	}

	@Override
	public String getColumnName(int column) {
		// in the load step the CTMC column holds the load options
		if (column == Common.AcadiaColIdx.CTMC.getValue()) {
			if (loadStep)
				return Messages.getString("LoadTablesFromOracle.optionsHeader");
			return Messages.getString("LoadTablesFromOracle.ctmcHeader");
		}
		if (column == Common.AcadiaColIdx.STATUS.getValue()) {
			return Messages.getString("TimesTen.common.status");
		}
		// CTMC and STATUS are handled above, so only the remaining AcadiaColIdx values index
		// HEADER, and they must stay below six.
		return HEADER[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		if (!editable)
			return false;
		if (column == Common.AcadiaColIdx.USERNAME.getValue() || 
				column == Common.AcadiaColIdx.TABLENAME.getValue()){
			return true;
		}
		if (column == Common.AcadiaColIdx.CTMC.getValue()) {
			if (loadStep)
				return false;
			// CTMC can be changed only when the row's query passes Common.validQuery and the table
			// does not already exist.
			return (!Common.validQuery(data.get(row).getSelectQuery()) || data.get(row).alreadyExist()) ? false : true;
		}
		// Query, count, create and status are never user-editable here, so setValueAt reaches them
		// only through direct calls.
		return false;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		Object result = null;
		if (column == Common.AcadiaColIdx.USERNAME.getValue()) {
			data.get(row).setTimesTenUser((String) value);
			// The create statement cell is redrawn too, after the user name changes.
			fireTableCellUpdated(row, Common.AcadiaColIdx.CREATE.getValue());
		} else if (column == Common.AcadiaColIdx.TABLENAME.getValue()) {
			data.get(row).setTimesTenTable((String) value);
			fireTableCellUpdated(row, Common.AcadiaColIdx.CREATE.getValue());
		} else if (column == Common.AcadiaColIdx.QUERY.getValue()) {
			data.get(row).setSelectQuery((String) value);
		} else if (column == Common.AcadiaColIdx.COUNT.getValue()) {
			data.get(row).setRowCount((Integer) value);
		} else if (column == Common.AcadiaColIdx.CREATE.getValue()) {
			data.get(row).setCreateTableStatement((String) value);
		} else if (column == Common.AcadiaColIdx.CTMC.getValue()) {
			// The same cell stores a String of load options in the load step and a Boolean CTMC
			// flag otherwise, which matches getColumnClass.
			if (loadStep)
				data.get(row).setLoadOptions((String) value);
			else
				data.get(row).setCTMC((Boolean) value);
		} else if (column == Common.AcadiaColIdx.STATUS.getValue()) {
			// The value must be a Common.LoadStatus, or the cast throws ClassCastException.
			data.get(row).setStatus((Common.LoadStatus) value);
		}
		fireTableCellUpdated(row, column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (column == Common.AcadiaColIdx.USERNAME.getValue() || 
				column == Common.AcadiaColIdx.TABLENAME.getValue() ||
				column == Common.AcadiaColIdx.QUERY.getValue() || 
				column == Common.AcadiaColIdx.CREATE.getValue() ||
				column == Common.AcadiaColIdx.STATUS.getValue())
			return String.class;
		if (column == Common.AcadiaColIdx.COUNT.getValue())
			return Integer.class;
		if (column == Common.AcadiaColIdx.CTMC.getValue()) {
			if (loadStep)
				return JButton.class;
			return Boolean.class;
		}
		return null;
	}
}
