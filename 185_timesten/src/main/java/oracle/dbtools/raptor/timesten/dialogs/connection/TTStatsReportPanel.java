/*
 * Shows the TimesTen statistics snapshots read from SYS.SNAPSHOT_INFO in a checkbox table, loaded
 * by a background worker, and builds an HTML report for two checked snapshots. The generate button
 * checks that exactly two rows are ticked with the same capture level, which also stores their ids
 * in _defaultSnapshotId. A second worker then runs a PL/SQL block, reads its index-table out
 * parameter through driver methods found by reflection, writes the lines to a temp HTML file in
 * the home directory and loads that file into the text pane. doSave copies that temp file
 * elsewhere, so it relies on a report having been generated first; the caller's save button is
 * enabled only after a non-empty report is shown.
 */
package oracle.dbtools.raptor.timesten.dialogs.connection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;

/**
 * Panel listing the ttstats snapshots and generating an HTML report for a selected pair of them.
 */
public class TTStatsReportPanel extends JPanel {
    
    /**
     * Newest snapshots come first; the loader reads result columns 1, 2 and 3 by position as id,
     * timestamp and capture level.
     */
    private static final String GET_SNAPSHOTS_SQL = "SELECT * FROM SYS.SNAPSHOT_INFO order by snapshot_id desc";
    /**
     * Used both as the directory for the report temp files and as the default folder offered by
     * the save dialog.
     */
    private static final String HOME_DIR = System.getProperty("user.home");
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Start of every report file name; createTmpFilePrefix appends the two snapshot ids and a
     * timestamp to it.
     */
    private static final String TTSTATS_SAVE_FILE = "ttstats-";
    private static final String CAPTURE_LEVEL_NONE = "NONE";

    /**
     * Source of the connection; generateReport asks it again for a connection each time it runs.
     */
    private final DBObject _dbObject;
    private final Connections _connections = Connections.getInstance();
    private JButton _generateReportButton;
    /**
     * Owned by the caller; this panel only toggles it after each report load.
     */
    private JButton _saveButton;
    /**
     * Ids of the two chosen snapshots, null until a valid selection is made; read by
     * generateReport and createTmpFilePrefix.
     */
    private int[] _defaultSnapshotId;
    private Connection _conn;
    /**
     * Last generated report file, the one doSave copies.
     */
    private File _tmpFile;
  
  //PL/SQL anonymous block that generates the HTML report into an index-table out parameter.
    private static final String _htmlReportSQL = "DECLARE htmlOutput TT_STATS.REPORT_TABLE; BEGIN DBMS_OUTPUT.ENABLE(1000000); TT_STATS.GENERATE_REPORT_HTML(:1,:2,:htmlOutput); END;";
    //Index-table methods of the driver's statement, looked up through reflection.
    private Method _registerIndexTableOutParameterMethod; 
    /**
     * Cached after the first successful lookup so reflection runs once per panel.
     */
    private Method _getPlsqlIndexTableMethod;
  
    private JTable _snapshotTable;
    private MyTableModel _tableModel;
    private JSplitPane _splitPane;
    private JTextPane _htmlReport;
  
    private static Logger _logger = Logger.getLogger(TTStatsConfigurationPanel.class.getPackage().getName());
    /**
     * Produces a 14-digit timestamp used to make report file names distinct.
     */
    private DateFormat _formatter;
    /**
     * Prefix of the last generated report, reused as the default save name.
     */
    private String _currentReportPrefixName;

    /**
     * Constructor uses the DBObject to initialize the UI.
     * 
     * @param object used for information for initializing dialog.
     */
    protected TTStatsReportPanel(DBObject object, JButton button) {
        _dbObject = object;
        _formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        _saveButton=button;
        
        // Must run before initGUI, which installs _tableModel on the table.
        initModel(_dbObject);
        initGUI();
    }
    
  /**
   * Construct the GUI with ttstat snapshots, generate button and report viewer.
   */
    protected void initGUI() {
        setLayout(new BorderLayout());
        
        _snapshotTable = new JTable();
    _snapshotTable.setModel(_tableModel);
    // Reuses another panel's renderer for the Timestamp column.
    _snapshotTable.setDefaultRenderer(java.sql.Timestamp.class, new TTStatsDropSnapshotsPanel.DateRenderer());
    _snapshotTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    // Sorting only reorders the view; selection logic reads the Boolean column straight from the
    // model list, so sorting does not change which snapshots are picked.
    _snapshotTable.setAutoCreateRowSorter(true);
    _snapshotTable.setFillsViewportHeight(true);
    
    JScrollPane tableScroll = new JScrollPane(_snapshotTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

    _htmlReport = new JTextPane();
    // Makes CSS lengths in the report follow W3C units instead of the pane's default scaling.
    _htmlReport.putClientProperty(JEditorPane.W3C_LENGTH_UNITS, Boolean.TRUE);
    _htmlReport.setContentType("text/html");
    _htmlReport.setPreferredSize(new Dimension(700,400));
    _htmlReport.setEditable(false);
    // Follows activated links inside the same pane, so links in the report replace the shown page.
    _htmlReport.addHyperlinkListener(new HyperlinkListener() {
      @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    URL url = e.getURL();
                    try {
                        _htmlReport.setPage(url);
                    } catch (IOException e1) {
                        _logger.log(Level.SEVERE, "Invalid URL or can't be getted", e1);

                    }
                }
            }
        });
    
    //Has a vertical Box Layout to hold the generate report button and the text pane which holds the report.
    Box verticalBox = Box.createVerticalBox();
    JScrollPane scrollPane = new JScrollPane(_htmlReport);
        // A zero minimum size lets the split divider collapse this side completely.
        scrollPane.setMinimumSize(new Dimension(0, 0));
        _generateReportButton = new JButton(StringUtils.stripMnemonic(Messages.getString("TimesTenStatistics.generateReport")));
        _generateReportButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTenStatistics.generateReport")));
        _generateReportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Checks run cheapest first; validateSelection is reached only with exactly two
                // rows ticked, and it is also the step that records the two ids.
                int howMany = _tableModel.getSelectedCount();
                if (howMany == 0) {
                    MessageDialog.error(TTStatsReportPanel.this, Messages.getString("TimesTenStatistics.noSelection"),
                            Messages.getString("TimesTenStatistics.incorrectSelection"), null);
                    return;
                } else if (howMany == 1) {
                    MessageDialog.error(TTStatsReportPanel.this, Messages.getString("TimesTenStatistics.singleSelection"),
                            Messages.getString("TimesTenStatistics.incorrectSelection"), null);
                    return;
                }
                if (howMany > 2) {
                    MessageDialog.error(TTStatsReportPanel.this, Messages.getString("TimesTenStatistics.moreThanTwo"),
                            Messages.getString("TimesTenStatistics.incorrectSelection"), null);

                    return;
                }
                // Besides checking capture levels, this call overwrites _defaultSnapshotId with
                // the ticked rows' ids.
                if (!validateSelection()) {
                    MessageDialog.error(TTStatsReportPanel.this, Messages.getString("TimesTenStatistics.captureLevelsMustMatch"),
                            Messages.getString("TimesTenStatistics.mixedCaptureLevels"), null);
                    return;

                } else {

                    generateReport();
                }
            }
        });

        //Add the button to the panel and set them into the verticalBox
        JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        tempPanel.add(_generateReportButton);
        verticalBox.add(tempPanel);
        // A 600-pixel strut in the vertical box keeps the report area from getting narrower than
        // that.
        verticalBox.add(Box.createHorizontalStrut(600));
        verticalBox.add(scrollPane);
        verticalBox.setMinimumSize(new Dimension(0, 0));
        _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableScroll, verticalBox);
        _splitPane.setOneTouchExpandable(true);
        _splitPane.setContinuousLayout(true);
        _splitPane.setPreferredSize(new Dimension(775,575));
        // The table side gets 20% of any extra height when the split pane grows.
        _splitPane.setResizeWeight(.2);
        // The double overload treats 0.4 as a proportion of the pane's size, putting the divider
        // at 40%.
        _splitPane.setDividerLocation(0.4);
        add(_splitPane, BorderLayout.CENTER);
    }
    
  /**
   * Use a file chooser with an overriden approveSelection that asks before overwriting an existing file.
   * Copy the current temp file created to the new location after being saved.
   * 
   */
    public void doSave(){
  
        File defaultFile;
        try {
            defaultFile = new File(HOME_DIR);
           // Default target is the home directory plus the last report prefix and ".html".
           defaultFile = new File(defaultFile.getCanonicalPath() + File.separatorChar + _currentReportPrefixName + ".html") ;
           // Subclass so an existing file is confirmed before the dialog closes.
           final JFileChooser fc = new JFileChooser(){
             @Override
            public void approveSelection(){
                  // Declining the confirm returns without calling super, leaving the chooser open
                  // for another name.
                  if(getSelectedFile().exists()){
                    if (!MessageDialog.confirm(this, Messages.getString("TimesTenStatistics.overwriteFileQuestion"), //Overwrite mesaj
                          Messages.getString("TimesTen.common.error"), null)) {
                        return;
                    }
                  }
              super.approveSelection();
             }
           };
           fc.setSelectedFile(defaultFile);
           //Set the HTML file filter to only show htm/html files
            fc.setFileFilter(new FileFilter() {

                @Override
                public String getDescription() {
                    return "Web Page(*htm,*html)";
                }

                @Override
                public boolean accept(File file) {
                    // Directories are accepted so the user can browse; file names must end with
                    // ".htm" or ".html", and endsWith is case sensitive.
                    if (file.isDirectory()) {
                        return true;
                    }
                    boolean isHtm = file.getName().endsWith(".htm");
                    if (isHtm) {
                        return true;
                    }
                    boolean isHtml = file.getName().endsWith(".html");
                    if (isHtml) {
                        return true;
                    }

                    return false;
                }
            });
    
           
        if (JFileChooser.APPROVE_OPTION == fc.showSaveDialog(this)) {
          File f = fc.getSelectedFile();                   
        
          FileChannel inChannel=null;
          FileChannel outChannel=null;
            try {
              // Copies the temp report byte for byte rather than re-rendering the pane's text.
              inChannel = new FileInputStream(_tmpFile).getChannel();
              outChannel = new FileOutputStream(f).getChannel();            
              // Transfers from position 0 for the whole source size, so the target gets the full
              // file.
              outChannel.transferFrom(inChannel, 0, inChannel.size());
            } catch (FileNotFoundException ex) {
              _logger.log(Level.SEVERE, "Can't find file", ex);
              MessageDialog.error(null, Messages.getString("TimesTenStatistics.fileNotFound"), Messages.getString("TimesTen.common.error"), null); 
            }catch (IOException ioe) {
            _logger.log(Level.SEVERE, "Error while saving the report", ioe);
            MessageDialog.error(null, Messages.getString("TimesTenStatistics.errorDuringReportSave"), Messages.getString("TimesTen.common.error"), null); 
            }finally{
              // Each channel is closed only if it was opened; an open failure on the second leaves
              // the first to be closed here.
              try {
                if (inChannel != null) {
                  inChannel.close();
                }
                if (outChannel != null) {
                  outChannel.close();
                }
              } catch (IOException ex){
                 _logger.log(Level.SEVERE, "Exception while closing streams", ex);
              }
            }
        }
      } catch (IOException ex) {
        _logger.log(Level.SEVERE, "Exception while writting to file", ex);
      }
    }

        
    
    /**
     * Initializes the model using DBObject.
     * 
     * @param object used for information for initializing dialog.
     */
    protected void initModel(DBObject object) {
      _conn = object.getConnection();
      Connections.getDisplayName(_connections.getConnectionName(_conn));
      // The model starts loading rows asynchronously, so the table is empty until the worker
      // finishes.
      _tableModel = new MyTableModel(_conn);
    }
      
    //Looks up the index-table methods on the statement's class through reflection.
    private void discoverCustomMethods(Object o_stmt){
      try {
        if(_registerIndexTableOutParameterMethod == null)
          _registerIndexTableOutParameterMethod = o_stmt.getClass().getMethod("registerIndexTableOutParameter", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE });
        if (_getPlsqlIndexTableMethod == null)
          _getPlsqlIndexTableMethod = o_stmt.getClass().getMethod("getPlsqlIndexTable", new Class[] { Integer.TYPE });

      } catch (Exception ex) {            
            _logger.log(Level.SEVERE,"Exception during method discovery", ex);
        }
 
    }
    
    /**
     * Called from outside this dialog to see if selection is valid
     * 
     * @return true if validation runs successfully.
     */
    public boolean validateSelection() {
        // Delegates to the model, which also stores the selected ids as a side effect.
        return _tableModel.validateAndSetSelection();
    }

    /**
     * Generates the report for the selected snapshots in the background and shows it.
     */
    public void generateReport() {

        // Nothing happens until a selection has passed validation at least once.
        if(_defaultSnapshotId== null)
            return;
        
        final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(this, Messages.getString("TimesTen.common.pleaseWait"));        
        
        SwingWorker<Void,Void> worker = new SwingWorker<Void,Void>(){        
            private URL _url;
            @Override
            protected Void doInBackground() throws Exception {
                // The wait dialog is shown as the background work starts and closed in every
                // branch of done.
                waitDialog.display();
                // Calls the private overload that talks to the database; a null result means the
                // failure was already logged or reported.
                _url = generateReport(_defaultSnapshotId);
                return null;
            }           
       
            @Override
            protected void done() {
                if(_url != null){
                    try {
                        // done runs on the event thread, so the page is loaded there.
                        _htmlReport.setPage(_url);
                        waitDialog.close();
                        // The save button reflects whether the loaded page has any text.
                        if (_htmlReport != null && _htmlReport.getText().length() > 0) {
                            _saveButton.setEnabled(true);
                        } else {
                            _saveButton.setEnabled(false);
                        }
                    } catch (IOException e) {
                        _logger.log(Level.SEVERE, "Invalid URL or can't be getted",e);
                        waitDialog.close();
                    }
                } else {
                    waitDialog.close();
                }
            }            
        };
  
        worker.execute();
 }
        
    /**
     * Builds a name such as "ttstats-12-7-" followed by the 14-digit time for ids 12 and 7;
     * File.createTempFile later adds its own random part before ".html".
     */
    private String createTmpFilePrefix(){
        StringBuilder sb = new StringBuilder(32);
        sb.append(TTSTATS_SAVE_FILE);
        sb.append(_defaultSnapshotId[0]);
        sb.append('-');
        sb.append(_defaultSnapshotId[1]);
        sb.append('-');
        sb.append(_formatter.format(new Date()));
        return sb.toString();
    }

    /*
     * Implements the Table Model for the ttstats report panel
     */
    private class MyTableModel extends AbstractTableModel {
        /**
         * Four columns: checkbox, snapshot id, timestamp and capture level; the classes let JTable
         * pick a checkbox editor and the date renderer.
         */
        private final Class<?>[] _columnClasses = new Class<?>[] { Boolean.class, Integer.class, Timestamp.class, String.class };
        private final String[] _columnNames = new String[] { Messages.getString("TimesTenStatistics.selector"),
                Messages.getString("TimesTenStatistics.snapshot"), Messages.getString("TimesTenStatistics.timestamp"),
                Messages.getString("TimesTenStatistics.captureLevel") };
        /**
         * Each element is an Object[4] in column order, filled by the loader worker.
         */
        private List<Object> _dataModel = new ArrayList<Object>(32);

        private MyTableModel(final Connection c_conn) {
            super();
            initModel(c_conn);
        }

        /**
         * Walks all rows counting ticked ones, returning false as soon as a third appears; with
         * exactly two it copies their ids into _defaultSnapshotId and returns true only if the
         * capture level strings are equal. Example: rows 0 and 3 ticked with different levels
         * store both ids yet return false.
         */
        private boolean validateAndSetSelection() {
            int howManySelected = 0;
            int[] selectedRows = new int[2];
            String[] capturelvls = new String[2];

            for (int i = 0; i < _dataModel.size(); i++) {
                Object[] row = (Object[])_dataModel.get(i);
                if ((Boolean)row[0]) {
                    howManySelected++;
                    if (howManySelected > 2) {
                            return false;
                    }
                    // Stores the model index of the first or second ticked row in slot 0 or 1.
                    selectedRows[howManySelected - 1] = i;

                }
            }

            if (howManySelected != 2) {
                return false;
            }

            // A fresh array each time, in model order, so the lower model index comes first.
            _defaultSnapshotId = new int[2];
            for (int i = 0; i < capturelvls.length; i++) {
                Object[] row = (Object[])_dataModel.get(selectedRows[i]);
                capturelvls[i] = (String)row[3];
                _defaultSnapshotId[i] = (int)row[1];

            }

            if (capturelvls[0].equals(capturelvls[1])) {
                return true;
            }
            
            return false;

        }

        private void setDefaultSnapId() {

            int[] capturedSnaphots = new int[2];
            int[] snapPositionSelection = new int[2];
            boolean isTwoCaptureLevelsFound = false;
            if(_dataModel.size()<2)
              return;
        
            String currCaptureLevel = null;
            for (int i = 0; i < _dataModel.size() && !isTwoCaptureLevelsFound; i++) {
                Object[] row = (Object[])_dataModel.get(i);
                if (i == 0) {
                    capturedSnaphots[0] = (int)row[1];
                    snapPositionSelection[0] = i;
                    currCaptureLevel = (String)row[3];
                        } else {
                    //Compare the current capturelevel with the one prior	
                    if (((String)row[3]).equals(currCaptureLevel)) {
                        snapPositionSelection[1] = i;
                        capturedSnaphots[1] = (int)row[1];
                        isTwoCaptureLevelsFound = true;

                                    } else { // if not the same captrue level get the new one
                        capturedSnaphots[0] = (int)row[1];
                        snapPositionSelection[0] = i;
                        currCaptureLevel = (String)row[3];
                                    }
                }
            }
            if (isTwoCaptureLevelsFound) {
                
                _defaultSnapshotId = new int[2];
                _defaultSnapshotId[0] = capturedSnaphots[0];
                _defaultSnapshotId[1] = capturedSnaphots[1];
                setValueAt(true, snapPositionSelection[0], 0);
                setValueAt(true, snapPositionSelection[1], 0);
                
            }

        }
    
        /**
         * initialize the datamodel to contain a list of ttstats snapshots
         * 
         */
        private void initModel(final Connection c_conn) {
            // Queries on a worker thread so the dialog opens without waiting on the database.
            SwingWorker<Void,Void> worker = new SwingWorker<Void, Void>(){
                private final List<Object> _rows = new ArrayList<Object>(32);
                private String _errorMessage;

                @Override
                protected Void doInBackground() throws Exception {
                    Statement stmt = null;           
                    try {
                        // Locks the shared connection for the query; the finally block releases it
                        // on both success and failure.
                        _connections.lock(_conn);
                        stmt = _conn.createStatement();
                        ResultSet rs = stmt.executeQuery(GET_SNAPSHOTS_SQL);

                        while (rs.next()) {
                            Object[] snapinfo = new Object[4];
                            snapinfo[0] = false;
                            // Unboxed values are stored, matching the Integer and Timestamp column
                            // classes.
                            snapinfo[1] = rs.getInt(1);
                            snapinfo[2] = rs.getTimestamp(2);
                            snapinfo[3] = rs.getString(3);                
                            // Rows are collected on the background thread and moved into the model
                            // in done(), where the table is told once after all rows are loaded.
                            _rows.add(snapinfo);
                        }

                } catch (SQLException e) {
                    _logger.log(Level.SEVERE, "Couldn't get snapshots",e);
                    // Turns the SQL error into a user message that done shows after the table
                    // refresh.
                    _errorMessage = TTSQLExceptionScrubber.getInstance().getMessage(_conn, GET_SNAPSHOTS_SQL, e);

                }finally{
                _connections.unlock(_conn);
                
                if(stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                        _logger.log(Level.SEVERE, "Statement couldn't be closed ",e);
                    }
                }
                }
                    return null;
                }
                
                @Override
                protected void done() {
                    // Runs on the event thread, so the model list is only changed there, and rows
                    // already gathered are added even if the query failed partway.
                    _dataModel.addAll(_rows);
                    MyTableModel.this.fireTableDataChanged();
                    if (_errorMessage != null) {
                        MessageDialog.error(null, _errorMessage, Messages.getString("TimesTen.common.error"), null);
                    }
                }
                
            };
            
            worker.execute();
        }
    
        public int getColumnCount() {
            return _columnNames.length;
        }

        public int getRowCount() {
            return _dataModel.size();
        }

        /**
         * Indices are model indices; the row sorter converts view indices before calling this.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            Object[] row = (Object[])_dataModel.get(rowIndex);
            return row[columnIndex];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return _columnClasses[columnIndex];
        }

        @Override
        public String getColumnName(int column) {
            return _columnNames[column];
        }
        
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the checkbox column can be edited, so the data columns stay as loaded.
            if (columnIndex == 0) {
                return true;
            }
            return false;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            Object[] row = (Object[])_dataModel.get(rowIndex);
            row[columnIndex] = aValue;
            // Notifies the table so the checkbox repaints after programmatic or user changes.
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        /**
         * Counts ticked rows over the whole model, independent of sorting.
         */
        public int getSelectedCount() {
            int result = 0;
            for (int i = 0; i < _dataModel.size(); i++) {
                Object[] row = (Object[])_dataModel.get(i);
                if ((Boolean)row[0]) {
                    result++;
                }
            }
            return result;
        }
    }
    
  /**
   * Runs the report block for the two snapshot ids and writes the HTML lines to a temp file.
   * 
   * @return the URL of the temp file, or null if the report couldn't be generated.
   */
    private URL generateReport(int[] defaultSnapshotId) {
            

        CallableStatement htmlRptStmt = null;
        FileWriter fw = null;
        
        try {

            // Takes the connection again and holds its lock for the call and the file writing; the
            // finally block unlocks it.
            _conn = _dbObject.getConnection();
            _connections.lock(_conn);
            htmlRptStmt = _conn.prepareCall(_htmlReportSQL);

            // Reflection is needed because the index-table methods are not part of
            // CallableStatement.
            discoverCustomMethods(htmlRptStmt);
      
            htmlRptStmt.setInt(1, defaultSnapshotId[0]);
            htmlRptStmt.setInt(2, defaultSnapshotId[1]);
            // Binds position 3, the :htmlOutput placeholder, as an index-table out parameter; the
            // other numbers are passed unchanged to the driver method.
            _registerIndexTableOutParameterMethod.invoke(htmlRptStmt, 3, 1024, 12, 32767);
                      
         
            htmlRptStmt.execute();
            SQLWarning warnings = htmlRptStmt.getWarnings();
            // The report is read only when the statement raised no warnings; otherwise the
            // warnings are logged and null is returned.
            if (warnings == null) { // if no errors grab the report table.

                // Each array element is one line of the HTML report.
                String[] htmlRpt = (String[])_getPlsqlIndexTableMethod.invoke(htmlRptStmt, 3);

                File homeFile = new File(HOME_DIR);
               
                _currentReportPrefixName = createTmpFilePrefix();
                // The file goes into the home directory and is removed when the JVM exits, so a
                // saved copy must come from doSave.
                _tmpFile = File.createTempFile(_currentReportPrefixName, ".html", homeFile);
                _tmpFile.deleteOnExit();
              
                fw = new FileWriter(_tmpFile);
                              
                        for (String str : htmlRpt) {
              fw.write(str);
              // Adds the platform line separator after every element, so the file has one report
              // line per text line.
              fw.write(LINE_SEPARATOR);            
            }
              fw.flush();
              // A file URL lets the pane load the report with setPage.
              URL url = _tmpFile.toURI().toURL();
              return url;              
            }
            else{
                _logger.log(Level.SEVERE, "Warnings in prepared statement",warnings);
            }
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "Couldn't get configuration",e);
            // Shows a scrubbed message for the statement, or for the raw SQL when preparing
            // failed.
            MessageDialog.error(null, TTSQLExceptionScrubber.getInstance().getMessage(_conn, htmlRptStmt != null ? htmlRptStmt.toString() : _htmlReportSQL, e), Messages.getString("TimesTen.common.error"), null);
        }
        catch(IllegalAccessException iae){
            _logger.log(Level.SEVERE, "Couldn't access to discovered method", iae);
        }
        catch(IllegalArgumentException iare){
            _logger.log(Level.SEVERE, "Bad arguments passed to discovered method", iare);
        } 
        catch(InvocationTargetException ite){
            _logger.log(Level.SEVERE, "Couldn't invoke to discovered method",ite);
        }  
        catch(IOException ioe){
            _logger.log(Level.SEVERE, "Couldn't write report to device",ioe);
        }

    finally {
        _connections.unlock(_conn);
        if (htmlRptStmt != null) {
            try {
                htmlRptStmt.close();
            } catch (SQLException ex) {
                _logger.log(Level.SEVERE, "Statement couldn't be closed ", ex);
            }
        }
        if (fw != null) {
            try {
                fw.close();
            } catch (IOException ex) {
                _logger.log(Level.SEVERE, "Stream couldn't be closed ", ex);              
            }          
        }            
        }
        // Reached after any caught failure or when warnings were present.
        return null; 
  }
    
    
}
