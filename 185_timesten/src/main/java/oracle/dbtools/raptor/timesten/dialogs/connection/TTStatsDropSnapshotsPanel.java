/*
 * Lets the user tick TT_STATS snapshots in a checkbox table and turns that choice into SQL that
 * drops them. initModel creates MyTableModel, which loads rows on a SwingWorker by calling
 * TT_STATS.SHOW_SNAPSHOTS and reading its index-table output through driver methods found by
 * reflection; each text row is parsed into a checkbox, id, timestamp and capture level. initGUI
 * reads _tableModel, so it relies on initModel having run first. The header "select all" checkbox
 * and the row checkboxes keep each other in step through the shared _isSelectingAll flag.
 * validateValues demands at least one ticked row and a confirmation; getSql then builds the drop
 * calls.
 */
package oracle.dbtools.raptor.timesten.dialogs.connection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;

public class TTStatsDropSnapshotsPanel extends DialogBase
{

  /**
   * Connection.
   */
  private Connection _conn;

  /**
   * SQL for getting snapshots.
   */
  private static final String _getSnapshotSQL = "DECLARE currentSnapshot tt_stats.report_table; BEGIN TT_STATS.SHOW_SNAPSHOTS(:currentSnapshot); END;";
  
  /**
   * SQL for droping selected snapshots.
   */
  private static final String _dropSnapshotSQL =
      " call TT_STATS.DROP_SNAPSHOTS_RANGE(:snapshotLow, :snapshotHigh); \n";

  /**
   * Method for registering output index table.
   */
  private Method _registerIndexTableOutParameterMethod;

  /**
   * Method for getting output index table.
   */
  private Method _getPlsqlIndexTableMethod;

  /**
   * Table for displaying list of snapshots.
   */
  private JTable _snapshotTable;

  /**
   * Model for table containing snapshots.
   */
  private MyTableModel _tableModel;

  /**
   * Checkbox for selecting all snapshots.
   */
  private JCheckBox _selectAll;

  /**
   * Indicates that all rows are being set from the "select all" checkbox.
   */
  private boolean _isSelectingAll = false;

  /**
   * Logger.
   */
  private static Logger _logger = Logger.getLogger(TTStatsDropSnapshotsPanel.class.getPackage().getName());

  /**
   * TTStatsDropSnapshotsPanel constructor.
   * @param request request
   */
  protected TTStatsDropSnapshotsPanel(DBObject request)
  {
    super(request, null, "TTStatsDropSnapshotsPanel");
  }

  @Override
  protected void initGUI()
  {
    setLayout(new BorderLayout());
    JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    _selectAll = new JCheckBox(Messages.getString("TimesTenStatistics.selectAll"));
    topPanel.add(_selectAll);
    add(topPanel, BorderLayout.NORTH);
    _selectAll.addActionListener(new ActionListener()
                                 {
                                   public void actionPerformed(ActionEvent e)
                                   {
                                     boolean isSelectAll = ((JCheckBox)e.getSource()).isSelected();
                                     if (isSelectAll)
                                       _tableModel.setAllCheckBox(true);
                                     else
                                       _tableModel.setAllCheckBox(false);
                                   }
                                 });
    _snapshotTable = new JTable();
    // _tableModel must already have been built by initModel; the table starts empty and fills when
    // the background load finishes.
    _snapshotTable.setModel(_tableModel);
    // Timestamp cells go through DateRenderer, so they show milliseconds instead of the default
    // date text.
    _snapshotTable.setDefaultRenderer(Timestamp.class, new DateRenderer());
    _snapshotTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    _snapshotTable.setAutoCreateRowSorter(true);
    _snapshotTable.setFillsViewportHeight(true);
    JScrollPane tableScrollPane = new JScrollPane(_snapshotTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    add(tableScrollPane, BorderLayout.CENTER);
  }

  @Override
  protected void initModel(DBObject request) 
  {
    // The connection is kept for the background load, which locks and unlocks it around the query.
    _conn = request.getConnection();
    _tableModel = new MyTableModel(_conn);
  }

  /**
   * Discovers custom methods needed to deal with index tables.
   */
  private void discoverCustomMethods(final Object statement)
  {
    try
    {
      // These driver methods are not on the CallableStatement interface, so they are found by name
      // on the statement's runtime class; each is looked up once and cached in its field.
      if (_registerIndexTableOutParameterMethod == null)
        _registerIndexTableOutParameterMethod = statement.getClass().getMethod("registerIndexTableOutParameter", new Class<?>[] {int.class, int.class, int.class, int.class});
      if (_getPlsqlIndexTableMethod == null)
        _getPlsqlIndexTableMethod = statement.getClass().getMethod("getPlsqlIndexTable", new Class<?>[] {int.class});
    }catch (Exception e){e.printStackTrace();}
  }

  @Override
  public boolean validateValues()
  {
    // With no ticked row the user gets an error and the dialog stays open; otherwise the
    // confirmation answer decides.
    if (!_tableModel.isAtLeastOneSelected())
    {
      MessageDialog.error(null, Messages.getString("TimesTenStatistics.selectAtLeastOneOnDrop"), Messages.getString("TimesTen.common.error"), null);
      return false;
    }
    boolean doOK = MessageDialog.confirm(null, Messages.getString("TimesTenStatistics.dropSnapshotConfirmation"), Messages.getString("TimesTen.common.confirm"), null);

    return doOK;
  }

  /**
   * Table cell renderer for displaying Timestamp values
   */
  static class DateRenderer extends DefaultTableCellRenderer 
  {
    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        
    public DateRenderer() 
    {
      super(); 
    }
        
    /**
     * A null cell shows as empty text; any other value is formatted with the millisecond pattern
     * above.
     */
    public void setValue(Object value) 
    {
      if (formatter == null)
        formatter = DateFormat.getDateInstance();
      setText((value == null) ? "" : formatter.format(value));
    }
  }

  /**
   * Table model 
   */
  private class MyTableModel extends AbstractTableModel
  {
    /**
     * Array of columns classes 
     */
    private final Class<?>[] _columnClasses = {Boolean.class, Integer.class, Timestamp.class, String.class};

    /**
     * Column names 
     */
    private final String[] _columnNames = {Messages.getString("TimesTenStatistics.selector"), Messages.getString("TimesTenStatistics.snapshot"), Messages.getString("TimesTenStatistics.timestamp"),Messages.getString("TimesTenStatistics.captureLevel")};

    /**
     * Data model. Objects are arrays with 4 items: selection Boolean, snapshot id, Timestamp and capture level.
     */
    private List<Object> _dataModel = new ArrayList<Object>(32);

    /**
     * Loading starts as soon as the model is built; rows appear only after the worker's done()
     * fires.
     */
    private MyTableModel(Connection conn)
    {
      initModel(conn);
    }

    /**
     * Sets all cells in first column to value "selected".
     * @param selected selected
     */
    private void setAllCheckBox(boolean selected)
    {
      Boolean value = null;
      // While this flag is set, setValueAt skips the all-rows check, so the header box is not
      // re-ticked after every row of a bulk update.
      _isSelectingAll = true;
      for (int i = 0; i < _dataModel.size(); i++)
      {
        Object[] row = (Object[]) _dataModel.get(i);
        value = (selected) ? Boolean.TRUE : Boolean.FALSE;
        setValueAt(value, i, 0);
      }
      _isSelectingAll = false;
    }

    private void initModel(final Connection conn)
    {
      SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
      {
        @Override
        protected Void doInBackground() throws Exception
        {
          // The connection stays locked for the whole query; the finally block unlocks it even
          // when loading fails.
          Connections.getInstance().lock(_conn);
          CallableStatement statement = null;
          try
          {
            // Get information about snapshots from database
            statement = _conn.prepareCall(_getSnapshotSQL);
                
            discoverCustomMethods(statement);
                
            // call statement.registerIndexTableOutParameter(1, 1024, Types.VARCHAR, 32767);
            _registerIndexTableOutParameterMethod.invoke(statement, new Object[] {1, 1024, Types.VARCHAR, 32767});
            statement.execute();
            SQLWarning warning = statement.getWarnings();
            // Rows are read only when the statement raised no warning; otherwise the warning is
            // logged and the table stays empty.
            if (warning == null)
            {
              // Is is VARCHAR to match VARCHAR row definition (later this string will be parsed)
              String[] data = (String[]) _getPlsqlIndexTableMethod.invoke(statement, new Object[] {1});
              int i = 0;
              for (String row : data)
              {
                i++;
                // The first two entries of the returned array are skipped and never parsed.
                if (i <= 2)
                  continue;
                // Tokens are split on runs of whitespace: id, date, time and capture level. Rows
                // with fewer than four tokens are dropped, and tokens past the fourth are ignored.
                String[] val = row.trim().split("\\s+");
                if (val.length < 4) // There must be 4 columns
                  continue;
                Object[] values = new Object[4];
                int colIdx = 0;
                values[colIdx++] = Boolean.FALSE;
                values[colIdx++] = Integer.valueOf(val[0]); // the column's class: sorted as a number (it sorted as text, 10 before 9)
                // Date and time are joined with a space for Timestamp.valueOf. A malformed id or
                // timestamp throws an IllegalArgumentException, which is caught below; parsing
                // stops there and rows already added are kept.
                Timestamp t = Timestamp.valueOf(val[1].trim() + " " + val[2].trim());
                values[colIdx++] = t;
                values[colIdx++] = val[3];
                            
                // Rows are added on the worker thread; the table is told about them only in
                // done().
                _dataModel.add(values);
              }
            }
            else
              _logger.log(Level.SEVERE, "Warnings in prepared statement", warning);
          }
          catch (SQLException ex)
          {
            _logger.log(Level.SEVERE, "Couldn't get snapshots", ex);
            // The error dialog shows the message built by TTSQLExceptionScrubber for this SQL, not
            // the raw exception text.
            MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(_conn, _getSnapshotSQL, ex), Messages.getString("TimesTen.common.error"), null);
                    
          }
          catch (IllegalAccessException  ex)
          {
            _logger.log(Level.SEVERE, "Couldn't access to discovered method", ex);
          }
          catch (IllegalArgumentException  ex)
          {
            _logger.log(Level.SEVERE, "Bad arguments passed to discovered method", ex);
          }
          catch (java.lang.reflect.InvocationTargetException  ex)
          {
            _logger.log(Level.SEVERE, "Couldn't invoke to discovered method", ex);
          }
          finally
          {
            if (statement != null)
            {
              try { statement.close(); }
              catch (SQLException sqle) { _logger.log(Level.SEVERE, "Statement couldn't be closed ", sqle); }
            }
            Connections.getInstance().unlock(_conn);
          }

          return null;
        }
                
        protected void done() 
        {
          // done() runs on the event thread after doInBackground returns, on success or failure,
          // and makes the table re-read every row.
          fireTableDataChanged();
        }
      };
      
      // Call doInBackground()
      worker.execute();
    }

    public int getColumnCount()
    {
      return _columnNames.length;
    }

    public int getRowCount()
    {
      return _dataModel.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      // Each row is an Object[4] in column order, so the column index picks the field directly.
      Object[] row = (Object[]) _dataModel.get(rowIndex); 
      return row[columnIndex];
    }

    public Class<?> getColumnClass(int iCol)
    {
      return _columnClasses[iCol];
    }

    public String getColumnName(int iCol)
    {
      return _columnNames[iCol];
    }

    public boolean isCellEditable(int row, int col)
    {
      // Only the checkbox column can be edited.
      if (col == 0)
        return true;
      else
        return false;
    }

    /**
     * Writes the cell and then keeps the header box in step. For example, with three rows of which
     * two are ticked, ticking the third makes areAllRowsSelected true and ticks the header. Any
     * unticked value clears the header. setSelected fires no ActionEvent, so the header listener
     * is not re-triggered.
     */
    public void setValueAt(Object value, int row, int col)
    {
      Object[] rowData = (Object[]) _dataModel.get(row); 
      rowData[col] = value;
      fireTableCellUpdated(row, col);
      if (col == 0) // Checkbox
      {
        if (!_isSelectingAll)
          if (areAllRowsSelected())
            _selectAll.setSelected(true);
        if (!(Boolean)value)
          _selectAll.setSelected(false);
      }
    }

    /**
     * Checks if all rows are checked (first column value).
     * @return a value
     */
    public boolean areAllRowsSelected()
    {
      // An empty model counts as all selected.
      for (int i = 0; i < _dataModel.size(); i++)
      {
        Object[] item = (Object[]) _dataModel.get(i);
        if (!(Boolean)item[0])
          return false;
      }
      return true;
    }

    /**
     * Checks if at least one row is selected (first column value).
     * @return a value
     */
    public boolean isAtLeastOneSelected()
    {
      // An empty model counts as none selected.
      for (int i = 0; i < _dataModel.size(); i++)
      {
        Object[] item = (Object[]) _dataModel.get(i);
        if ((Boolean)item[0])
          return true;
      }
      return false;
    }

    /**
     * Returns list of selected snapshots pid from table.
     * @return list of selected pids
     */
    public List<String> getSelectedPids()
    {
      // Ids come from the Integer column as decimal strings, in model order rather than the sorted
      // view order.
      List<String> selectedPids = new LinkedList<String>(); 
      for (int i = 0; i < _dataModel.size(); i++)
      {
        Object[] item = (Object[]) _dataModel.get(i);
        if ((Boolean)item[0])
          selectedPids.add(item[1].toString());
      }
      return selectedPids;
    }
  }

  /**
   * In case of deletion all snapshots use parameters 0, 0, otherwise one call per selected snapshot with its id as both bounds.
   */
  public String getSql()
  {
    StringBuffer sql = new StringBuffer();
    // When the header box is ticked, one call with bounds 0, 0 is returned, whatever the
    // individual rows hold.
    if (_selectAll.isSelected())
    {
      return _dropSnapshotSQL.replaceAll(":snapshotLow", "0").replace(":snapshotHigh", "0");
    }
    else
    {
      // Generate a call to TT_STATS.DROP_SNAPSHOTS_RANGE for each selected snapshots
      List<String> pidList = _tableModel.getSelectedPids();
      for (String pid : pidList)
      {
        // Each ticked id becomes both bounds; for id 7 this gives " call
        // TT_STATS.DROP_SNAPSHOTS_RANGE(7, 7); \n". Calls are concatenated, one per line.
        String onePidSQL = _dropSnapshotSQL.replaceAll(":snapshotLow", pid).replace(":snapshotHigh", pid);
        sql.append(onePidSQL);
      }
    }
    // If nothing is ticked and the header is clear, the result is an empty string.
    return sql.toString();
  }
}
