package oracle.dbtools.raptor.timesten.dialogs.table.lfo.tablemodels;

import java.util.List;

import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.Common;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.LoadTableRow;

/*** Table model for grid containing tables to load from Oracle into TimesTen*/
public class LoadTableModel extends AbstractTableModel {
  private static final long serialVersionUID = 1L;

  /** Collection of table rows to display in JTable (one row per table)*/
  private List<LoadTableRow> data;

  /** Are creation/population options for each table editable or read-only */
  private boolean editable;

  /** Are we viewing tables for TTGrid or local TimesTen */
  private boolean isTTGrid;

  /** Names of columns of table */
  static final String[] HEADER = {Messages.getString("LoadTablesFromOracle.timesTenUsernameHeader"),
                                  Messages.getString("LoadTablesFromOracle.timesTenTableNameHeader"),
                                  Messages.getString("LoadTablesFromOracle.timesTenSelectQueryHeader"),
                                  Messages.getString("LoadTablesFromOracle.rowCountHeader"),
                                  Messages.getString("LoadTablesFromOracle.onlyCreateTable"),
                                  Messages.getString("LoadTablesFromOracle.createStatementHeader"),
                                  Messages.getString("LoadTablesFromOracle.distSchemeHeader"),
                                  Messages.getString("LoadTablesFromOracle.statusHeader")};

  /*** Constructor for table model to be displayed in the JTable
   * @param data List of rows (one element per table)
   * @param editable True if user can edit values in the table
   * @param isTTGrid True if the distribution scheme column should be shown*/
  public LoadTableModel(List<LoadTableRow> data, boolean editable, boolean isTTGrid) {
    // The list is held, not copied, so edits made through setValueAt change the caller's
    // LoadTableRow objects and row count follows the caller's list.
    this.data     = data;
    this.editable = editable;
    this.isTTGrid = isTTGrid;
  }

  /** Get count of rows in table */
  public int getRowCount() {
    return data.size();
  }

  /** Get count of columns in table */
  public int getColumnCount() {
    // With HEADER's eight entries this gives 8 for a read-only TTGrid, 7 when one of the two
    // trailing columns is dropped and 6 when both are, so a hidden column is always the
    // distribution or status column at the end.
    int length = HEADER.length;
    if(!isTTGrid) {
      length--;  //Distribution scheme column only shown for TTGrid
    }
    if(editable) {
      length--;  //Status column hidden while table is editable
    }
    return length;
  }

  /*** Get element from cell in a row/column location
   * @param row Row of cell
   * @param column Column of cell
   */
  public Object getValueAt(int row, int column) {
    if(column == Common.ColIdx.USERNAME.getValue()) {
      return data.get(row).getTimesTenUser();
    } else if(column == Common.ColIdx.TABLENAME.getValue()) {
      return data.get(row).getTimesTenTable();
    } else if(column == Common.ColIdx.QUERY.getValue()) {
      return data.get(row).getSelectQuery();
    } else if(column == Common.ColIdx.ROWCOUNT.getValue()) {
      return data.get(row).getRowCount();
    } else if(column == Common.ColIdx.ONLY_CREATE_TABLE.getValue()) {
      return data.get(row).getCreateTableOnly();
    } else if(column == Common.ColIdx.CREATE.getValue()) {
      return data.get(row).getCreateTableStatement();
    } else if(isTTGrid && column == Common.ColIdx.DISTRIBUTION.getValue()) {
      return editable ? Messages.getString("LoadTablesFromOracle.viewEdit") : Messages.getString("LoadTablesFromOracle.view");  //Text shown on button
    } else if(column ==  Common.ColIdx.STATUS.getValue() || (!isTTGrid && (column + 1) ==  Common.ColIdx.STATUS.getValue()))  {
      // A row with no status yet shows the localized unknown text instead of an empty cell.
      return data.get(row).getStatus() == null? Messages.getString("TimesTen.common.unknown") : data.get(row).getStatus();  //Status moves one column left when distribution column is hidden
    } else {
      return null;
    }
  }

  /** Name of column for given column number */
  public String getColumnName(int column) {
    // Only the second-to-last view column shifts. For a non-TTGrid model, index 6 takes the status
    // header from index 7 so the distribution header is never shown.
    if(!isTTGrid && column == (HEADER.length - 2)) {
      return HEADER[column + 1];  //Skip distribution scheme column if not viewing a TTGrid
    } else {
      return HEADER[column];
    }
  }

  /*** Is cell with given row/column editable
  * @param row Row of cell
  * @param column Column of cell*/
  public boolean isCellEditable(int row, int column) {
    if(!editable) {  //No columns editable if table is read-only
      return false;
    }
    // Query, row count and create statement stay read-only even in an editable grid, so their
    // setValueAt branches are reached only by direct calls.
    if(column != Common.ColIdx.USERNAME.getValue() && column != Common.ColIdx.TABLENAME.getValue() && column != Common.ColIdx.ONLY_CREATE_TABLE.getValue()) {
      return false;  //Only username, table name and create-only flag are editable
    }
    return true;
  }

  /*** Set element into cell in a row/column location
  *  This updates the LoadTableRow for the given row with the new value
  * @param row Row of cell
  * @param column Column of cell
  * @param value Data entered into cell*/
  public void setValueAt(Object value, int row, int column) {
    // setValueAt ends by notifying listeners for the edited cell whatever column was given.
    Object oldValue = null;
    if(column == Common.ColIdx.USERNAME.getValue()) {  //Automatic update of passed in value after user edited it in GUI
      data.get(row).setTimesTenUser((String) value);
      // The create statement is built from user and table name, so its cell must be repainted when
      // either changes.
      fireTableCellUpdated(row, Common.ColIdx.CREATE.getValue());  //Need for automatic update of create statement on GUI
    } else if(column == Common.ColIdx.TABLENAME.getValue()) {  //Automatic update of passed in value after user edited it in GUI
      data.get(row).setTimesTenTable((String) value);
      fireTableCellUpdated(row, Common.ColIdx.CREATE.getValue());  //Need for automatic update of create statement on GUI
    } else if(column == Common.ColIdx.QUERY.getValue()) {
      if(!Common.validQuery((String) value)) {
        // Parallel loads depend on a valid query, so an invalid query resets them to one before
        // the query itself is stored.
        data.get(row).setParallelLoads(1);  //Query not valid so change parallel loads back to 1
      }
      data.get(row).setSelectQuery((String) value);  //Automatic update of passed in value after user edited it in GUI
    } else if(column == Common.ColIdx.ROWCOUNT.getValue()) {
      data.get(row).setRowCount((Long) value);  //Automatic update of passed in value after user edited it in GUI
    } else if(column == Common.ColIdx.ONLY_CREATE_TABLE.getValue()) {
      data.get(row).setCreateTableOnly((Boolean) value);  //Automatic update of passed in value after user edited it in GUI
    } else if(column == Common.ColIdx.CREATE.getValue()) {  //Automatic update of passed in value after user edited it in GUI
      data.get(row).setCreateTableStatement((String) value);
    }
    fireTableCellUpdated(row, column);
  }

  /*** What type of editor should be displayed for cell at given row/column location
   * @param column Column of cell*/
  public Class<?> getColumnClass(int column)
  {
    // Status is matched only at its own index, so when distribution is hidden the shifted status
    // column falls to the null branch.
    if(column == Common.ColIdx.USERNAME.getValue() || column ==  Common.ColIdx.TABLENAME.getValue() || column == Common.ColIdx.QUERY.getValue() || column == Common.ColIdx.ROWCOUNT.getValue() || column == Common.ColIdx.CREATE.getValue() || column == Common.ColIdx.STATUS.getValue()) { 
      return String.class;  //Simple text entry
    } else if(column == Common.ColIdx.ONLY_CREATE_TABLE.getValue()) { 
      return Boolean.class;  //Only create table checked / unchecked
    } else if(column == Common.ColIdx.DISTRIBUTION.getValue())
    {
      return JButton.class;  //Button to trigger pop up for TimesTen distribution scheme of table
    } else {
      return null;  //No other columns to display
    }
  }
}
