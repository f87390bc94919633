/*
 * Shows the rows of a job that loads Oracle tables into TimesTen in a Swing table, and lets the
 * user edit, count, delete and inspect those rows. The constructor gives one list of LoadTableRow
 * objects to whichever table model it picks. Every later change is made on that list and then
 * announced through a fire call on the model. Clicks open dialogs for the query, the create
 * statement, load options, distribution or status, and the column layout decides which. The popup
 * menu deletes rows or counts them on Oracle in background workers, and failed rows can be saved
 * as a JSON profile.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonWriter;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;
import oracle.dbtools.raptor.timesten.dialogs.table.load.tablemodels.LoadTableModel;
import oracle.dbtools.raptor.timesten.dialogs.table.load.tablemodels.LoadTableModelAcadia;
import oracle.dbtools.raptor.timesten.utils.ButtonCellEditor;
import oracle.dbtools.raptor.timesten.utils.TableColumnSizer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.DeterminateProgressMonitor;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.LanguageModule;

public class LoadTablesTable extends JTable 
                             implements ActionListener,
                             TableRefresher
{
  /**
   * The logger is named after the package of SelectTablesTraversablePanel, the package this table
   * also belongs to.
   */
  private static Logger _logger = Logger.getLogger(SelectTablesTraversablePanel.class.getPackage().getName());
  
  /**
   * Chosen in the constructor from the Acadia, grid and load-step flags; after each change to
   * _data, one of its fire methods must be called so the view repaints.
   */
  private AbstractTableModel _model;
  /**
   * Rows in display order. No sorter is set here, so every handler uses a view row index directly
   * as an index into this list.
   */
  private List<LoadTableRow> _data;
  private JPopupMenu _popupMenu;
  private JMenuItem _delete;
  private JMenuItem _deleteAll;
  private JMenuItem _count;
  private JMenuItem _countAll;
  /**
   * Receives setEnabledComponents calls around edits of the threads and loads cells;
   * getJsonProfile also casts it to LoaderPanel.
   */
  private ComponentEnabler _mainPanel;
  private DBObject _dbObject;
  /**
   * Runs the row count queries on Oracle for the connection of _dbObject.
   */
  private TimesTenPassthrough _passthrough;
  
  /**
   * True for any main panel except a SelectTablesTraversablePanel; it turns on the options,
   * distribution and status handling.
   */
  private boolean loadStep;

  /**
   * The grid column layout is used only in the load step of a grid setup; when true, every column
   * index comes from GridColIdx.
   */
  private boolean gridTable;

  /**
   * Kept between options dialogs so that each new dialog opens with the user's last apply-to-all
   * choice.
   */
  private boolean applyToAllLoads;
  
  /**
   * When false, the query editor opens read-only and the options and distribution dialogs store
   * nothing.
   */
  private boolean editable;
  
  public LoadTablesTable(ComponentEnabler mainPanel, DBObject dbObject)
  {
    // Tables built this way are editable.
    this(mainPanel, dbObject, true);
  }

  public LoadTablesTable(ComponentEnabler mainPanel, DBObject dbObject, boolean editable)
  {
    _dbObject = dbObject;
    
    this.editable = editable;
    
    _passthrough = new TimesTenPassthrough(_dbObject);
    _data = new LinkedList<LoadTableRow>();
    // Any other panel type counts as the load step, which adds the options, status and
    // distribution handling.
    loadStep = !(mainPanel instanceof SelectTablesTraversablePanel);

    gridTable = Common.isGrid() && loadStep;
    
    // Acadia with grid uses the grid model; Acadia without grid uses LoadTableModelAcadia; every
    // other setup uses LoadTableModel.
    if(Common.isAcadia())
    {
      if(gridTable)
        _model = new Constraint.LoadTableGridModel(_data); 
      else
        _model = new LoadTableModelAcadia(_data, editable, loadStep);
    }
    else
      _model = new LoadTableModel(_data, editable, loadStep);
    
    _popupMenu = new JPopupMenu();
    
    _mainPanel = mainPanel;

    setModel(_model);
    
    // increase row height
    setRowHeight(getRowHeight() + 8);
    
    addMouseListener(new MouseAdapter()
     {
       @Override
       public void mousePressed(MouseEvent e)
       {
          // The popup trigger is tested on both press and release because platforms differ on
          // which of the two events reports it.
          if (SwingUtilities.isRightMouseButton(e)) 
          {
            if(e.isPopupTrigger()) 
            {
              doRightClick(e);
            }
          }
       }
       
       @Override
       public void mouseReleased(MouseEvent e)
       {
          if (SwingUtilities.isRightMouseButton(e)) 
          {
            if(e.isPopupTrigger()) 
            {
              doRightClick(e);
            }
          }
       }

       @Override
       public void mouseClicked(MouseEvent e)
       {
         Point p = new Point(e.getX(), e.getY());
         int row = rowAtPoint(p);
         int col = columnAtPoint(p);
         // A click below the last row gives -1 and is ignored, so every handler below gets a valid
         // index.
         if(row < 0)
           return;
         
         // Single clicks only act in Acadia. In grid, they act only in the load step, on the
         // options and distribution button columns.
         if(e.getClickCount() > 0 && e.getClickCount() == 1 && Common.isAcadia())
         {
           if(Common.isGrid())
           {
             if(loadStep)
             {
               if(col == Common.GridColIdx.OPTIONS.getValue())
               {
                 doClickOnOptions(row);
                 return;
               }
               else if(col == Common.GridColIdx.DISTRIBUTION.getValue())
               {
                 // There is no return here, but the click count is 1, so the double-click block
                 // below does not run.
                 doClickOnDistribution(row);
               }
             }
             
           }
           else
           {
             // Without grid, the Acadia CTMC column holds the options button, and only in the load
             // step.
             if(col == Common.AcadiaColIdx.CTMC.getValue())
             {
               if(loadStep)
               {
                 doClickOnOptions(row);
                 return;
               }
             }
           }           
         }
         
         // A double click opens the query, create statement or status dialog. The column checked
         // for each depends on which of the three layouts is active.
         if(e.getClickCount() > 1)
         {
           if(gridTable)
           {
             if(col == Common.GridColIdx.QUERY.getValue())
               doDoubleClickOnSelectQuery(row, col);
             else if(col == Common.GridColIdx.CREATE.getValue())
               doDoubleClickOnCreateStatement(row, col);
             else if(col == Common.GridColIdx.STATUS.getValue())
               doDoubleClickOnStatus(row);             
           }
           else if(Common.isAcadia())
           {
             if(col == Common.AcadiaColIdx.QUERY.getValue())
               doDoubleClickOnSelectQuery(row, col);
             else if(col == Common.AcadiaColIdx.CREATE.getValue())
               doDoubleClickOnCreateStatement(row, col);
             else if(col == Common.AcadiaColIdx.STATUS.getValue())
               doDoubleClickOnStatus(row);
           }
           else
           {
             
             if(col == Common.ColIdx.QUERY.getValue())
               doDoubleClickOnSelectQuery(row, col);
             else if(col == Common.ColIdx.CREATE.getValue())
               doDoubleClickOnCreateStatement(row, col);
             else if(col == Common.ColIdx.CTMC.getValue())
             {
               if(loadStep)
               {
                 doDoubleClickOnStatus(row);
               }
             }             
           }
         }          
       }
     });

    setupMenuItems();
    setupColumnsWidth();
    
    
    // tell the table to finish cell editing when focus is lost 
    // (it needs to write the changes to the model)
    this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);    

    // The true argument makes Shift+F10 fire on key release; the context-menu key fires on press.
    // Both open the popup at the selected cell.
    KeyStroke popupKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.SHIFT_MASK, true);

    KeyStroke contextKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0);
    
    KeyStroke closeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    ActionListener actionLister = new ActionListener()
    {     
      @Override
      public void actionPerformed(ActionEvent e)
      {
        displayPopup();
      }
    };

    // register the key stroke to show the popup
    registerKeyboardAction(actionLister, popupKeyStroke, WHEN_FOCUSED);
    registerKeyboardAction(actionLister, contextKeyStroke, WHEN_FOCUSED);
    
    // register the key stroke to close the popup
    _popupMenu.registerKeyboardAction(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _popupMenu.setVisible(false);
      }
    }, closeKeyStroke, WHEN_FOCUSED);
    
    ((DefaultTableCellRenderer)getTableHeader().getDefaultRenderer()).setHorizontalAlignment(DefaultTableCellRenderer.CENTER);

    // Despite its name, this renderer centers cell text.
    DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
    rightRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);

    if(gridTable)
    {
      for(int i = 0; i < _model.getColumnCount(); i++)
      {
        // In grid, the user and table name columns are edited through CustomCellEditor. The query,
        // count, create and status columns are only centered.
        if((i == Common.GridColIdx.USERNAME.getValue() || i == Common.GridColIdx.TABLENAME.getValue()))
        {
          getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
          getColumnModel().getColumn(i).setCellEditor(new CustomCellEditor(this, i));          
        }
        else if(i == Common.GridColIdx.QUERY.getValue()
            || i == Common.GridColIdx.COUNT.getValue()
            || i == Common.GridColIdx.CREATE.getValue()
            || i == Common.GridColIdx.STATUS.getValue())
          getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
        else if(i == Common.GridColIdx.DISTRIBUTION.getValue()
            || i == Common.GridColIdx.OPTIONS.getValue())
        {
          // The editor is built with this table and the column index and is not kept here.
          new ButtonCellEditor(this, null, i);
        }
      }
    }
    else
    {
      if(loadStep)
      {
        // In the load step, the last column is centered here, because the loop below stops before
        // it.
        getColumnModel().getColumn(_model.getColumnCount() - 1).setCellRenderer(rightRenderer);
        if(Common.isAcadia())
        {
          new ButtonCellEditor(this, null, Common.AcadiaColIdx.CTMC.getValue());
        }
      }
      
      for(int i = 0; i < _model.getColumnCount() - 1; i++)
      {
        if(Common.isAcadia())
        {
          // In the load step, the Acadia CTMC column keeps the button look; in other cases it is
          // centered like the rest.
          if(i != Common.AcadiaColIdx.CTMC.getValue())
            getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
          else if(!loadStep)
            getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
          
          // Columns before the plain layout's QUERY index get the text editor. This uses ColIdx
          // even in the Acadia layout.
          if(i < Common.ColIdx.QUERY.getValue())
            getColumnModel().getColumn(i).setCellEditor(new CustomCellEditor(this, i));          
        }
        else
        {
          getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
        
          // The identity columns, threads and loads are edited as text; CustomCellEditor validates
          // threads and loads.
          if(i < Common.ColIdx.QUERY.getValue() || 
             i == Common.ColIdx.THREADS.getValue() ||
             i == Common.ColIdx.LOADS.getValue())
            getColumnModel().getColumn(i).setCellEditor(new CustomCellEditor(this, i));
        }
      }
    }    
  }
  
  public void setEditable(boolean editable)
  {
    // Only dialogs opened later and their listeners read this field. The table model was given the
    // constructor value and is not updated here.
    this.editable = editable;
  }
  
  private void setupColumnsWidth()
  {
    // Called after the model and columns exist, so the sizer sees the final set of columns.
    TableColumnSizer.setColumnsWidthToFit(this, true, true);    
  }

  /*
   *  menu items...
   */
  private void setupMenuItems()
  {
    // Each item is given the popup menu. All four report to actionPerformed of this table, which
    // tells them apart by their source.
    _delete = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.delete"), _popupMenu);
    _deleteAll = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.deleteAll"), _popupMenu);    
    _count = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.count"), _popupMenu);
    _countAll = new ClosableEscMenuItem(Messages.getString("LoadTablesFromOracle.countAll"), _popupMenu);
    
    _delete.addActionListener(this);
    _deleteAll.addActionListener(this);
    _count.addActionListener(this);
    _countAll.addActionListener(this);

    _popupMenu.add(_delete);
    _popupMenu.add(_deleteAll);
    _popupMenu.add(_count);
    _popupMenu.add(_countAll);
  }

  /*
   * open the select query panel to edit the query.
   */
  private void doDoubleClickOnSelectQuery(int row, int col)
  {
    final LoadTableRow data = _data.get(row);
    final EditQueryPanel queryPanel = new EditQueryPanel();
    // The old query is trimmed once and used both as the editor text and in the change comparison
    // below.
    String oldQuery = data.getSelectQuery().trim();
    
    queryPanel.setSQL(oldQuery);
    JEWTDialog dialog = UIUtils.createPanelDialog(queryPanel, Messages.getString("LoadTablesFromOracle.editSelectQuery"), null);
    dialog.setButtonMask(3);

    if(dialog.runDialog())
    {
      String newQuery = queryPanel.getSQL();
      
      // An invalid query turns CTMC off and sets parallel loads back to 1. Only the plain layout
      // has a LOADS column to repaint.
      if(!Common.validQuery(newQuery))
      {
        data.setCTMC(false);
        data.setParallelLoads(1);
        if(!Common.isAcadia())
          _model.fireTableCellUpdated(row, Common.ColIdx.LOADS.getValue());
      }

      // The comparison trims and ignores case. Changing "select * from t" to "SELECT * FROM T "
      // keeps the count, but any other edit clears it to null so a stale count is not shown.
      if(!oldQuery.equalsIgnoreCase(newQuery.trim()))
      {
        data.setRowCount(null);
        if(gridTable)
          _model.fireTableCellUpdated(row, Common.GridColIdx.COUNT.getValue());
        else
          _model.fireTableCellUpdated(row, Common.ColIdx.COUNT.getValue());
      }

      // The query is stored as typed, without trimming.
      data.setSelectQuery(queryPanel.getSQL());
      _model.fireTableCellUpdated(row, col);
    }
  }

  /*
   * open the TimesTen create table statement.
   */
  private void doDoubleClickOnCreateStatement(int row, int col)
  {
    LoadTableRow loadTableRow = _data.get(row);
    
    final CreateQueryPanel queryPanel = new CreateQueryPanel();
    // Grid tables show their grid create statement; other tables show the plain one.
    queryPanel.setSQL(gridTable ? loadTableRow.getCreateGridTableStatement() : loadTableRow.getCreateTableStatement());
    JEWTDialog dialog = UIUtils.createPanelDialog(queryPanel, Messages.getString("LoadTablesFromOracle.createStatement"), null);
    dialog.setButtonMask(JEWTDialog.BUTTON_OK);

    // The statement is shown read-only, so the dialog result is not used.
    if(dialog.runDialog())
    {
      
    }
  }
  
  
  private void doDoubleClickOnStatus(int row)
  {
    final LoadTableRow data = _data.get(row);
    
    // Rows that are waiting or in progress have no final status, so the double click does nothing.
    if((data.getStatus() == Common.LoadStatus.WAITING) || (data.getStatus() == Common.LoadStatus.IN_PROGRESS))
      return;
      
    final StatusPanel statusPanel = new StatusPanel(data, this);
    JEWTDialog dialog = UIUtils.createPanelDialog(statusPanel, Messages.getString("TimesTen.common.status"), null);
    dialog.setButtonMask(JEWTDialog.BUTTON_OK);
    
    // The extra button is added only for error states: ERROR in Acadia, and LOADED_ERROR or
    // FATAL_ERROR in any layout.
    if((Common.isAcadia() && data.getStatus() == Common.LoadStatus.ERROR) || 
        data.getStatus() == Common.LoadStatus.LOADED_ERROR ||
        data.getStatus() == Common.LoadStatus.FATAL_ERROR)
      dialog.addCustomButton(statusPanel.getCustomButton());
    
    dialog.runDialog();
  }
    
  private void doClickOnOptions(int row)
  {
    final LoadTableRow data = _data.get(row);
    final LoadPanel.LoadOptionsPanel optionsPanel = new LoadPanel.LoadOptionsPanel(true);
    // The panel opens with the row's current options and the apply-to-all choice from the previous
    // dialog.
    optionsPanel.setLoadOptions(data.getLoadOptions(), applyToAllLoads);
    
    JEWTDialog dialog = UIUtils.createPanelDialog(optionsPanel, Messages.getString("LoadTablesFromOracle.options"), null);
    dialog.setButtonMask(10);

    dialog.addActionListener(new ActionListener()
    {
      
      public void actionPerformed(ActionEvent e)
      {
        // When the table is not editable, or the options below are invalid, nothing is stored and
        // dispose is not called.
        if (!editable)
          return;
        
        if(optionsPanel.validLoadOptions())
        {
          String options = optionsPanel.getLoadOptions();
          applyToAllLoads = optionsPanel.applyToAllLoads();
           
          // With apply-to-all, the same options string overwrites the options of every row in
          // _data, and the choice is kept for the next dialog.
          if(applyToAllLoads)
          {
            for(LoadTableRow loadTableRow : _data)
              loadTableRow.setLoadOptions(options);
          }
          else
            data.setLoadOptions(options);

          dialog.dispose();             
        }
      }
      
    });
       
    dialog.runDialog();
  }

  private void doClickOnDistribution(int row)
  {
    final LoadTableRow table = _data.get(row);
    final Constraint.DistributionPanel distPanel = new Constraint.DistributionPanel(table);

    JEWTDialog dialog = UIUtils.createPanelDialog(distPanel, Messages.getString("LoadTablesFromOracle.distScheme"), null);
    dialog.setButtonMask(10);

    dialog.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        if (!editable)
          return;

        if(distPanel.validTableDistribution())
        {
          Constraint.TableDistribution tableDist = distPanel.getTableDistribution();
        
          boolean newDist = true;
          // Moving a table away from REFERENCE distribution needs confirmation. A confirmOrCancel
          // result other than 1 keeps the old distribution and does not dispose the dialog.
          if(table.getTableDistribution().getDistributionType() == Constraint.DistributionType.REFERENCE &&
             tableDist.getDistributionType() != Constraint.DistributionType.REFERENCE)
          {
            if(MessageDialog.confirmOrCancel(distPanel, Messages.getString("LoadTablesFromOracle.changeDistSchemeWarning"), Messages.getString("TimesTen.common.warning")) != 1)
              newDist = false;
          }
            
          if(newDist)
          {
            table.setTableDistribution(tableDist);
            dialog.dispose(); 
          }
        }
      }
    });

    dialog.setPreferredSize(new Dimension(400, 400));
    dialog.runDialog();
  }
  
  private void doRightClick(MouseEvent e)
  {
    // The row under the pointer is selected first, so that Delete and Count act on the row that
    // was right-clicked.
    final int row = rowAtPoint(e.getPoint());
    getSelectionModel().setSelectionInterval(row, row);
    _popupMenu.show(e.getComponent(), e.getX(), e.getY());
  }
  
  private void displayPopup()
  {
    // A popup opened from the keyboard appears at the top-left corner of the selected cell.
    Rectangle r = getCellRect(getSelectedRow(), getSelectedColumn(), false);
    _popupMenu.show(this, r.x, r.y);
  }

  public void addRow(final LoadTableRow row)
  {
    _data.add(row);
    
    // The row is appended at once, but the model event must run on the event thread. Off that
    // thread it is queued, and the index is taken when the row is added, so each queued event
    // reports its own row.
    if(SwingUtilities.isEventDispatchThread())
      _model.fireTableRowsInserted(_data.size()-1, _data.size()-1);
    else
    { 
      final int index = _data.size()-1;
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          _model.fireTableRowsInserted(index, index);
        }    
      });
    }
  }
  
  public void deleteSelectedRows()
  {
    int[] rows = getSelectedRows();
    
    // Collects the Oracle table names of removed rows. In grid, foreign keys on the remaining rows
    // that point at these tables are turned off.
    List<String> refTableToBeDeleted = new ArrayList<String>();
    
    // remove from the highest index down so earlier removals don't shift later ones
    for(int r = rows.length - 1; r >= 0; r--)
    {
      int row = rows[r];
      refTableToBeDeleted.add(_data.get(row).getOracleTable());
      _data.remove(row);
    }
    
    if(Common.isGrid() && !refTableToBeDeleted.isEmpty())
      refreshConstToBeAdded(refTableToBeDeleted);
    
    // A full refresh is needed because the removals shift the indexes of every later row.
    _model.fireTableDataChanged();
  }
  
  public void deleteAllRows()
  {
    // Empties the shared list; the model is then told to reload everything.
    _data.clear();
    _model.fireTableDataChanged();    
  }
  
  public List<LoadTableRow> getData()
  {
    // Returns the list itself, so callers see and change the same rows the table shows.
    return _data;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Delete, Delete All and Count All ask for confirmation first; Count of the selected rows runs
    // at once.
    if(_delete == e.getSource())
    {
      if (MessageDialog.confirm(this, Messages.getString("LoadTablesFromOracle.deleteRowQuestion"), Messages.getString("LoadTablesFromOracle.confirmDelete"), null))
      {
        deleteSelectedRows();
      }
    }
    else if(_deleteAll == e.getSource())
    {
      if (MessageDialog.confirm(this, Messages.getString("LoadTablesFromOracle.deleteAllRowsQuestion"), Messages.getString("LoadTablesFromOracle.confirmDelete"), null))
      {
        deleteAllRows();        
      }
    }
    else if(_count == e.getSource())
    {
      doSelectCount();
    }
    else if(_countAll == e.getSource())
    {
      if (MessageDialog.confirm(this, Messages.getString("LoadTablesFromOracle.countAllQuestion"), Messages.getString("LoadTablesFromOracle.count"), null))
      {
        doSelectCountAll();
      }
    }
  }
  
  private void doSelectCountAll()
  {
    final DeterminateProgressMonitor wait = new DeterminateProgressMonitor(this, Messages.getString("TimesTen.common.pleaseWait"));
    // The maximum is the number of rows, and each counted row adds one step of progress.
    wait.setMaximum(_data.size());
    
    new SwingWorker<Void, Void>()
    {
      // Holds the 1-based row numbers whose count is under 500000 while parallel loads are
      // enabled.
      List<String> rows = new ArrayList<String>();
      @Override
      protected Void doInBackground() throws Exception
      {
        wait.display();
        int i = 1;
        
        for(LoadTableRow row : _data)
        {
          // Rows are counted one after another on the worker thread. A failed count stores null,
          // and that row is not listed.
          Integer count = getQueryCount(row);
          row.setRowCount(count);
          
          if(count != null && count < 500000 && Common.isParallelLoadEnabled(row.getParallelLoads()))
            rows.add(String.valueOf(i));
          
          wait.incProgress();
          i++;
        }
        return null;
      }
      
      @Override
      protected void done()
      {
        wait.close();
        // done runs on the event thread, so the table is refreshed here once every count is
        // stored.
        _model.fireTableDataChanged();    
        
        if(!rows.isEmpty())
        {
          String message = "";
          // One row gets the single-row message. For several rows the numbers are joined: rows 2,
          // 5 and 7 become "2, 5, and 7".
          if(rows.size() == 1)
          {
            message = MessageFormat.format(Messages.getString("LoadTablesFromOracle.parallelLoadNoEnoughRows1"), 
                                           rows.get(0),
                                           Integer.valueOf(500000));
          }
          else
          {
            String rowsString = "";
            
            StringBuilder sb = new StringBuilder();

            for(int i = 0; i < rows.size(); i++)
            {
               if(i == rows.size() - 1)
               {
                 sb.append("and " + rows.get(i));
               }
               else
               {
                 sb.append(rows.get(i) + ", ");
               }
            }
            
            rowsString = sb.toString();
            message = MessageFormat.format(Messages.getString("LoadTablesFromOracle.parallelLoadNoEnoughRowsN"), 
                                           rowsString,
                                           Integer.valueOf(500000));
                    
          }

          MessageDialog.information(null, message,
              Messages.getString("LoadTablesFromOracle.loadTablesTitle"), null);
        }
      }
    }.execute();
  }

  private void doSelectCount()
  {
    // Each selected row gets its own worker and progress monitor, and these run independently.
    final int[] _rows = getSelectedRows();

    for(int r = 0; r < _rows.length; r++)
    {
      // The row index is fixed when Count is chosen; both the worker and done use it.
      final int row = _rows[r];
  
      final IndeterminateProgressMonitor wait = new IndeterminateProgressMonitor(this, Messages.getString("TimesTen.common.pleaseWait"));      
  
      new SwingWorker<Void, Void>()
      {      
        @Override
        protected Void doInBackground() throws Exception
        {
          wait.display();
          
          final LoadTableRow data = _data.get(row);
          
          Integer count = getQueryCount(data);
          
          data.setRowCount(count);
          
          return null;
        }
        
        @Override
        protected void done()
        {
          // Runs on the event thread after the count is stored, then repaints only the count cell
          // of the layout in use.
          if(gridTable)
            _model.fireTableCellUpdated(row, Common.GridColIdx.COUNT.getValue());
          else
            _model.fireTableCellUpdated(row, Common.ColIdx.COUNT.getValue());
          
          wait.close();

          // Warns when parallel loads are enabled but the row has under 500000 rows. A null count
          // from a failed query gives no warning.
          if(_data.get(row).getRowCount() != null && _data.get(row).getRowCount() < 500000 && Common.isParallelLoadEnabled(_data.get(row).getParallelLoads()))
          {
            String msgNoEnoughRows = MessageFormat.format(Messages.getString("LoadTablesFromOracle.parallelLoadNoEnoughRows"), 
                                                          _data.get(row).getRowCount(),
                                                          Integer.valueOf(500000));
  
            MessageDialog.information(null, msgNoEnoughRows,
                Messages.getString("LoadTablesFromOracle.loadTablesTitle"), null);
          }
        }      
      }.execute();  
    }
  }
      
  private Integer getQueryCount(LoadTableRow row)
  {
    Connection connection = null;
    Statement statement = null;
        
    try
    {
      // The count SQL of the row runs on Oracle through the passthrough, and the long result is
      // narrowed with intValue.
      Long count = _passthrough.executeTableCountOnOracle(row.getSelectCountSQL());
      return count == null ? null : count.intValue();
    }
    catch (SQLException e)
    {
      // On failure the error is logged, a scrubbed message is shown later on the event thread, and
      // null is returned, so callers store null as the count.
      _logger.log(Level.SEVERE, "Couldn't get row count", e);
      final String msgError = TTSQLExceptionScrubber.getInstance().getMessage(connection, row.getSelectCountSQL(),e);
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          MessageDialog.error(null,
                              msgError,
                              Messages.getString("TimesTen.common.error"), 
                              null);
        }
      });
      
    }
    finally
    {
      if (statement != null)
      {
        try
        {
          statement.close();
        }
        catch (SQLException e)
        {
          _logger.log(Level.SEVERE, "Couldn't close statement", e);
        }
      }
      
      if(connection != null)
        Connections.getInstance().unlock(connection);
    }
    
    return null;
  }

  public void refreshStatusCell(int row)
  {
    // The status column is STATUS in Acadia and CTMC in the plain layout. In grid, the grid STATUS
    // index replaces both.
    int col = Common.isAcadia() ? Common.AcadiaColIdx.STATUS.getValue() : Common.ColIdx.CTMC.getValue();
    
    if(gridTable)
      col = Common.GridColIdx.STATUS.getValue();
    
    if(SwingUtilities.isEventDispatchThread())
      _model.fireTableCellUpdated(row, col);
    else
    {
      // Off the event thread, the update is queued with a copy of the row index, and the column is
      // chosen again inside the runnable.
      final int currRow = row;
      
      SwingUtilities.invokeLater(new Runnable()
      {        
        @Override
        public void run()
        {
          int col = Common.isAcadia() ? Common.AcadiaColIdx.STATUS.getValue() : Common.ColIdx.CTMC.getValue();
        
          if(gridTable)
            col = Common.GridColIdx.STATUS.getValue();
          _model.fireTableCellUpdated(currRow, col);
        }
      });
    }
  }
  
  
  /**
   * A text-field editor for the name, threads and loads cells. In the plain layout, threads and
   * loads are validated before the edit is committed.
   */
  private class CustomCellEditor extends AbstractCellEditor implements TableCellEditor
  {
    /**
     * A new text field is built for each edit.
     */
    JComponent component;
    int column;
    /**
     * The row of the current edit; validateInput uses it to look up the row's count.
     */
    int row;
    LoadTablesTable _table;
        
    /**
     * The border of the new field, saved so that the red error border can be removed afterward.
     */
    Border defaultBorder;
        
    public CustomCellEditor(LoadTablesTable table, int col)
    {
      _table = table;
      column = col;
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table,
        Object value,
        boolean isSelected,
        int currRow,
        int col)
    {
      row = currRow;
      
      // The value is shown through String.valueOf, so a null value appears as the text "null".
      component = new JTextField();
      ((JTextField) component).setText(String.valueOf(value));
      ((JTextField) component).setHorizontalAlignment(JTextField.CENTER);
      
      defaultBorder = ((JTextField) component).getBorder();
    
      return component;
    }
    
    @Override
    public boolean stopCellEditing()
    {
      // A false return keeps the editor open until the user enters a valid number or cancels.
      if(!Common.isAcadia() && (column == Common.ColIdx.THREADS.getValue() || column == Common.ColIdx.LOADS.getValue()))
      {
        if(!validateInput())
          return false;
      }
        
        ((JTextField) component).setBorder(defaultBorder);
    
        // Turns back on the main panel components that prepareEditor turned off for threads and
        // loads edits.
        _table.setEnabledComponents(true);
        
        return super.stopCellEditing();
      }

    @Override
    public void cancelCellEditing()
    {
      ((JTextField) component).setBorder(defaultBorder);
      _table.setEnabledComponents(true);
      super.cancelCellEditing();
    }
      
    private boolean validateInput()
    {
      String msgError = "";
      
      try
      {
        // For bad threads or loads text, getCellEditorValue throws a RuntimeException, which is
        // caught below.
        Object val = getCellEditorValue();
          
        boolean isLoads = false;
      
        if(!Common.isAcadia())
          isLoads = column == Common.ColIdx.LOADS.getValue();
      
        if(isLoads)
        {
          Integer nLoads = (Integer)val;
          
          // This only warns and still returns true. For example, a row counted at 300000 with
          // parallel loads enabled shows the message.
          if(Common.isParallelLoadEnabled(nLoads))
          {
            if(_table.getData().get(row).getRowCount() != null && _table.getData().get(row).getRowCount() <= 500000)
            {
              String msgNoEnoughRows = MessageFormat.format(Messages.getString("LoadTablesFromOracle.parallelLoadNoEnoughRows"), 
                                                            _table.getData().get(row).getRowCount(),
                                                            Integer.valueOf(500000));

              MessageDialog.information(null, msgNoEnoughRows,
                  Messages.getString("LoadTablesFromOracle.loadTablesTitle"), null);
            }
          }

          // A value above 16, such as 20, shows a note, but the value is still accepted.
          if(nLoads > Integer.valueOf(16).intValue())
          {
            String maxLoad = MessageFormat.format(Messages.getString("LoadTablesFromOracle.parallelLoadGreaterThanMax"), 
                                                  Integer.valueOf(16));
            
            MessageDialog.information(null, maxLoad,
                Messages.getString("LoadTablesFromOracle.loadTablesTitle"), null);
          }
          
        }
        return true;
      }
      catch(Exception e)
      {
        ((JTextField) component).setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.RED));
      }
      
      // The message quotes the text of the field. Columns other than threads and loads leave the
      // message empty.
      if(!Common.isAcadia())
      {
        if(column == Common.ColIdx.THREADS.getValue())
          msgError = MessageFormat.format(Messages.getString("LoadTablesFromOracle.numberOfThreadsError"), ((JTextField) component).getText())+ " " + Messages.getString("LoadTablesFromOracle.parallelThreadHint");
        else if(column == Common.ColIdx.LOADS.getValue())
          msgError = MessageFormat.format(Messages.getString("LoadTablesFromOracle.parallelLoadError"), ((JTextField) component).getText())+ " " + Messages.getString("LoadTablesFromOracle.parallelLoadHint");
      }
      
      MessageDialog.error(null, msgError,
                  Messages.getString("TimesTen.common.error"), 
                  null);

      return false;      
    }
    
    @Override
    public Object getCellEditorValue()
    {
      String content =  ((JTextField) component).getText().trim();
        
      if(!Common.isAcadia() && column == Common.ColIdx.THREADS.getValue())
      {
        try
        {
          // Threads must parse and be at least 2. Input such as "1" or "x" raises an exception,
          // which is wrapped in a RuntimeException.
          int threads = Integer.parseInt(content);
           
          if(threads < 2)
            throw new Exception();
         
          return Integer.valueOf(threads);
        }
        catch(Exception e)
        {
          throw new RuntimeException(e);
        }
      }
     
      else if(!Common.isAcadia() && column == Common.ColIdx.LOADS.getValue())
      {
        try
        {
          // Loads must parse and be at least 1, so "0" throws.
          int loads = Integer.parseInt(content);
          
          if(loads < 1)
            throw new Exception();
          
          return Integer.valueOf(loads);
        }
        catch(Exception e)
        {
          throw new RuntimeException();
        }
      }  
        // Columns other than threads and loads return the trimmed text.
        return content;
      }
    }

  /*
   * Build a panel that will allow editing a select query.
   */
  private class EditQueryPanel extends JPanel
  {  
    private BasicEditorPane _editor;
    private JLabel _text;
  
    public EditQueryPanel()
    {
      // The label sits on the left, and the SQL editor fills the rest inside a scroll pane.
      setLayout(new BorderLayout());
      
      _text = new JLabel(Messages.getString("LoadTablesFromOracle.selectQuery"));
      // An IDE editor pane, given the language support registered for the .sql file type.
      _editor = EditorFactory.createIdeEditorPane();
      ((BasicDocument) _editor.getDocument()).setLanguageSupport(LanguageModule.createSupportForFileType(".sql"));
      _editor.setPreferredSize(new Dimension(300, 400));

      _text.setVerticalAlignment(JLabel.TOP);
      _text.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
      
      add(_text, BorderLayout.WEST);
      add(new JScrollPane(_editor, 
                          JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);                 
    }
      
    public String getSQL()
    {
      return _editor.getText();
    }
  
    public void setSQL(final String sql)
    {
      _editor.setText(sql);
      // The editor is read-only if the table is not editable when setSQL is called.
      _editor.setEditable(editable);
    }
  }
  
  
  /*
   * Build a panel that will allow to see the TimesTen create table statement.
   */
  private class CreateQueryPanel extends JPanel
  {  
    private BasicEditorPane _editor;
    private JLabel _text;
  
    public CreateQueryPanel()
    {
      setLayout(new BorderLayout());
      
      _text = new JLabel(Messages.getString("LoadTablesFromOracle.createStatement"));
      _editor = EditorFactory.createIdeEditorPane();
      ((BasicDocument) _editor.getDocument()).setLanguageSupport(LanguageModule.createSupportForFileType(".sql"));
      _editor.setPreferredSize(new Dimension(300, 400));

      _text.setVerticalAlignment(JLabel.TOP);
      _text.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
      
      add(_text, BorderLayout.WEST);
      add(new JScrollPane(_editor, 
                          JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);                 
    }
  
    public void setSQL(final String sql)
    {
      _editor.setText(sql);
      // The create statement is always shown read-only.
      _editor.setEditable(false);
    }
  }  

  @Override
  public void refreshTheCompleteTable()
  {
    // Used after rows change outside this class, so the whole table is redrawn.
    _model.fireTableDataChanged();    
  }

  @Override
  public void refreshRow(int row)
  {
    // Repaints one row after its data has changed.
    _model.fireTableRowsUpdated(row, row);    
  }
  
  @Override
  public Component prepareEditor(TableCellEditor editor, int row, int col)
  {
    // Editing threads or loads in the plain layout turns the main panel components off. Any other
    // column, or Acadia, turns them on. stopCellEditing and cancelCellEditing turn them back on.
    setEnabledComponents(col != Common.ColIdx.LOADS.getValue() && col != Common.ColIdx.THREADS.getValue() 
                        || Common.isAcadia());
    return super.prepareEditor(editor, row, col);
  }
  
  public void setEnabledComponents(boolean enabled)
  {
    _mainPanel.setEnabledComponents(enabled);
  }
  
  public boolean customizeTMC()
  {
    // Returns true as soon as any row has CTMC set; an empty table returns false.
    for(LoadTableRow loadTableRow : _data)
    {
      if(loadTableRow.getCTMC())
        return true;
    }
    return false;
  }
  
  public void saveJsonProfile(File file)
  {
    try
    {
      // try-with-resources closes the writer even when writing fails; the file is written as
      // UTF-8.
      try (JsonWriter jsonWriter = Json.createWriter(new PrintWriter(file, "UTF-8")))
      {
        jsonWriter.writeObject(getJsonProfile());
      }
    }
    catch (Exception e)
    {
      // Any exception, including a file that cannot be opened, is shown with the file name and
      // message and is not thrown again.
      MessageDialog.error(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.saveFileError"), file.getName())+"\n" + e.getMessage(), Messages.getString("TimesTen.common.error"), null);
    }
  }
  
  private JsonObject getJsonProfile()
  {
    JsonObjectBuilder profileBuilder = Json.createObjectBuilder();
    
    // get list of failed loads
    List<LoadTableRow> failedLoads = new ArrayList<LoadTableRow>();
    
    // Only rows in ERROR, LOADED_ERROR or FATAL_ERROR go into the profile.
    for(LoadTableRow loadRow : _data)
    {
      if(loadRow.getStatus() == Common.LoadStatus.ERROR ||
         loadRow.getStatus() == Common.LoadStatus.LOADED_ERROR ||
         loadRow.getStatus() == Common.LoadStatus.FATAL_ERROR)
      {
        failedLoads.add(loadRow);
      }
    }
    
    profileBuilder.add("connectionName", Connections.getDisplayName(_dbObject.getConnectionName()));
    // Counts failed rows only: five rows with two failures give 2.
    profileBuilder.add("numberOfLoads", failedLoads.size());
    // This cast requires the main panel to be a LoaderPanel.
    profileBuilder.add("indexCreationPolicy", ((LoaderPanel)_mainPanel).getIndexCreationPolicy());
    
    JsonArrayBuilder loadsListBuilder = Json.createArrayBuilder();
    
    for(LoadTableRow loadRow : failedLoads)
    {
      JsonObjectBuilder loadBuilder = Json.createObjectBuilder();
    
      loadBuilder.add("query", loadRow.getSelectQuery());
      // Grid setups write the grid create statement; other setups write the plain one.
      loadBuilder.add("createTableStmt", Common.isGrid() ? loadRow.getCreateGridTableStatement() : loadRow.getCreateTableStatement());
      loadBuilder.add("ttUser", loadRow.getTimesTenUser());
      loadBuilder.add("ttTable", loadRow.getTimesTenTable());
      loadBuilder.add("oracleUser", loadRow.getOracleUser());
      loadBuilder.add("oracleTable", loadRow.getOracleTable());
      loadBuilder.add("nParallelLoads", loadRow.getParallelLoads().intValue());
      loadBuilder.add("threadsPerPL", loadRow.getParallelThread().intValue());
      
      String loadOptions = loadRow.getLoadOptions();
      
      // A null options value is written as "default".
      loadBuilder.add("loadOptions", loadOptions == null ? "default" : loadOptions);
      
      JsonArrayBuilder parallelLoadsArrayBuilder = Json.createArrayBuilder();
      
      // Parallel loads are numbered from 1 up to the row's parallel load count.
      for(int i = 1; i <= loadRow.getParallelLoads().intValue(); i++)
      {
        LoadTableRow.LoadData parallelLoad = loadRow.getParallelLoadData(i);
        JsonObjectBuilder parallelLoadBuilder = Json.createObjectBuilder();

        parallelLoadBuilder.add("id", parallelLoad.getIndex());
        parallelLoadBuilder.add("query", parallelLoad.getQuery());
        parallelLoadBuilder.add("status", parallelLoad.getErrorCode());
        parallelLoadBuilder.add("oracleSCN", parallelLoad.getOracleSCN());
        
        parallelLoadsArrayBuilder.add(parallelLoadBuilder);
      }
      
      loadBuilder.add("parallelLoads", parallelLoadsArrayBuilder);
      
      loadsListBuilder.add(loadBuilder);
    }
    
    profileBuilder.add("loads", loadsListBuilder);
    
    return profileBuilder.build();
  }

  private void refreshConstToBeAdded(List<String> refTableToBeDeleted)
  {
    // Checks every row that remains after a delete; rows without constraints are skipped.
    for(LoadTableRow loadRow : _data)
    {
      if(loadRow.getConstraints() == null)
        continue;
      
      for(Constraint c : loadRow.getConstraints())
      {
        // A foreign key still marked to be added that points at a removed table is unmarked, and
        // its row's distribution is reset to HASH.
        if(c.getConstraintType() == IndexInfo.ConstraintType.FOREIGN && c.addConstraint())
        {
          if(refTableToBeDeleted.contains(c.getRTableName()))
          {
            c.setAddConstraint(false);
            loadRow.setTableDistribution(new Constraint.TableDistribution(Constraint.DistributionType.HASH));
          }
        }
      }
    }
  }

}
