/*
 * Runs one SQL command in a worksheet result tab and shows its rows in a grid, or an error text in
 * place of the grid. The constructor applies substitution variables, asks for bind values, sets
 * the grid query and builds the toolbar (refresh, delete grid settings, SQL popup link), but
 * fetches nothing. open() then starts the grid fetch as a background task, with listeners for task
 * state, SQL history, UI and the task viewer. Failures reach createErrorComp, which swaps the
 * scroll pane for the error area and sets the problem icon, while refresh() swaps them back and
 * queries again. tabClosed closes the grid model and, on a delayed background task, fires the
 * command registry end listeners.
 */
package oracle.dbtools.worksheet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.DialogTypeSelection;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.logging.IStatusMessageConsumer;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.ui.IImageRegistry;
import oracle.dbtools.raptor.controls.grid.RaptorGridPersistedSettings;
import oracle.dbtools.raptor.controls.grid.RaptorGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.dialogs.BindDialog;
import oracle.dbtools.raptor.dialogs.CreateDialogArb;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.Substitution;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.oerr.Oerr;
import oracle.dbtools.raptor.utils.oerr.OerrException;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Utility;
import oracle.dbtools.worksheet.sqlhistory.SqlEditorHistory;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleAction;
import oracle.ide.db.util.IconWithSmallOverlay;
import oracle.javatools.clipboard.ClipboardStack;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.HyperlinkButton;
import oracle.javatools.ui.ghost.GhostPalette;
import oracle.javatools.ui.ghost.UIConstants;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;

@SuppressWarnings("serial")
public class StatementRunnerResultsPanel extends AbstractWorksheetTaskResultPanel implements IStatusMessageConsumer {

    
    private String m_id = null;
    /**
     * Command id used for the refresh action's accelerator tooltip; the constructor puts the
     * refresh button on the toolbar only when this differs from NULL_CMD_ID.
     */
    protected int REFRESH_CMD_ID = 51;
    private IdeAction m_SQLAction = null;
    protected ToggleAction _refreshAction = null;
    protected IdeAction _deleteGridSettings = null;
     /**
      * Currently shown SQL popup, if any; showSQLWindow hides a visible one before building a new
      * one.
      */
     protected GhostPalette gp = null;

    
    private static final long serialVersionUID = 1L;

    /**
     * Default tab label from the message bundle; setTabLabel replaces it, and the label is used as
     * the task name, the popup title and the print heading.
     */
    private String m_tabName = Messages.getString("RunQueryPanel.0");
    /**
     * Stored and returned only by setState and getState; starts as CLOSED.
     */
    private WorksheetState m_state = WorksheetState.CLOSED;
    private ISQLCommand m_command = null;
    private String _connName = null;
    private JScrollPane _scrollPane = null;
    /**
     * The result grid, built at field initialization so the constructor can set its query and
     * consumer before open() runs it.
     */
    final ResultSetTable _table = new ResultSetTable();

    /**
     * Occupies the same slot in _resultsPanel as _scrollPane; createErrorComp puts it in place of
     * the grid and refresh() reverses that.
     */
    JTextArea _errArea = new JTextArea();

    public ResultSetTable getResultSetTable() {
        return _table;
    }

    private Icon tabIcon = null;

    public Icon getTabIcon() {
        return tabIcon;
    }

    public void setTabIcon(Icon tabIcon) {
        this.tabIcon = tabIcon;
    }

    /**
     * Tab icon states: the constructor starts with the waiting icon, refresh() switches to the
     * running icon and createErrorComp to the problem icon.
     */
    private final Icon _runningIcon = new IconWithSmallOverlay(OracleIcons.getIcon("throbber.gif"),
                                                               OracleIcons.getIcon("run.png"));
    private final Icon _waitingIcon = new IconWithSmallOverlay(OracleIcons.getIcon("run.png"),
                                                               IImageRegistry.LIGHT_YELLOW);

    private final Icon _ranOkIcon = OracleIcons.getIcon("run.png");
    private final Icon _problemIcon =
        new IconWithSmallOverlay(OracleIcons.getIcon("run.png"), OracleIcons.getIcon("exception.png"));

    private static final String SQL = "SQL";

    public Icon getRunningIcon() {
        return _runningIcon;
    }

    public Icon getWaitingIcon() {
        return _waitingIcon;
    }

    public Icon getRanOKIcon() {
        return _ranOkIcon;
    }

    public Icon getRanOkIcon() {
        return _ranOkIcon;
    }

    public Icon getProblemIcon() {
        return _problemIcon;
    }

    /**
     * Order matters here: substitution variables are replaced in the command first, so the bind
     * dialog and the grid query both see the substituted SQL. A failed substitution or a cancelled
     * bind dialog throws CancellationException out of the constructor, so the caller must be ready
     * for no panel being created.
     */
    public StatementRunnerResultsPanel(String id, WorksheetContext context, ISQLCommand command) {

        tabIcon = getWaitingIcon();
        setContext(context);
        m_id = id;
        this._connName = context.getConnectionName();
        this.m_command = command;

        // Toggle action whose only work is to call refresh() on this panel.
        _refreshAction = new ToggleAction (CreateDialogArb.getString("DATAED_REFRESH"),
                OracleIcons.getIcon("refresh.png")) {
            @Override
            public void actionPerformed(ActionEvent evt) {
                StatementRunnerResultsPanel.this.refresh();
            }
        };

        _refreshAction.setName(_refreshAction.getValue("Name").toString());
        Object o = null;
        // If the accelerator tooltip setup throws, the exception is swallowed and the refresh
        // button is simply not added to the toolbar.
        if (REFRESH_CMD_ID != NULL_CMD_ID) {
            try {
                setupAcceleratorToolTip(_refreshAction, REFRESH_CMD_ID);
                _toolbar.add(_refreshAction);
            } catch (Exception e) {
                e.getMessage();

            }
        }
        _refreshAction.setEnabled(true);

        // Link button that opens the SQL popup; both the action's controller and the plain
        // listener call showSQLWindow, which closes an existing popup first.
        HyperlinkButton button = new HyperlinkButton(SQL);
        m_SQLAction = IdeAction.getEnabled(SQL_ID, SQL);
        button.setAction(m_SQLAction);
        setupAcceleratorToolTip(m_SQLAction, -1);

        m_SQLAction.addController(new Controller() {

            @Override
            public boolean handleEvent(IdeAction action, Context context) {

                if (action.getCommandId() == SQL_ID) {
                    showSQLWindow();
                    return true;
                }
                return false;
            }

            @Override
            public boolean update(IdeAction action, Context context) {
                return true;
            }
        });

        m_SQLAction.setName(m_SQLAction.getValue("Name").toString());
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showSQLWindow();
            }
        });

        // Tooltip is the "SQL" label followed by the accelerator text built for SQL_ID.
        button.setToolTipText(SQL + buildToolTip(SQL_ID));

        _toolbar.add(getDeleteGridActions());
        _toolbar.add(button);
        _toolbar.addSeparator();
        _toolbar.add(Box.createHorizontalStrut(5));

        // Status panel and label are made non-opaque so the toolbar background shows through them
        // once added.
        getStatusPanel().setOpaque(false);
        getStatusLabel().setOpaque(false);
        _toolbar.add(getStatusPanel());

        _errArea.setEditable(false);
        _table.setColumnSelectorAvailable(true);
        
        // apply substitution variables
        Substitution sub = new Substitution(context.getScriptRunnerContext());
        try {
            sub.replaceSubstitution(command);
        } catch (Substitution.SubstitutionException e) {
            throw new CancellationException(); // cancel if substitution fails
        }
        // show bind variable dialog if necessary
        Map bindMap = BindDialog.getBindValues(command.getSql());
        // A null map means the user cancelled the bind dialog, so panel creation is abandoned.
        if (bindMap ==null){
            throw new CancellationException(); // nothing selected
        }
        // Only configures the grid with the connection, SQL and bind values; no rows are fetched
        // until open() is called.
        _table.setQuery(_connName, m_command.getSql(), null, bindMap);

        // Persisted sort settings are not applied automatically when the grid model loads.
        _table.getGridModel().autoApplyPersistedSort(false);
        // Registers this panel as the grid's status consumer so grid errors arrive in
        // setStatusMessage; tabClosed unregisters it.
        _table.registerConsumer(this);

        _scrollPane = new JScrollPane(_table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        // The row header table sits in its own viewport, sized to its maximum size, so row numbers
        // stay fixed while the grid scrolls horizontally.
        JViewport viewport = new JViewport();
        JTable headerTable = _table.getRowHeader();
        viewport.setView(headerTable);
        viewport.setPreferredSize(headerTable.getMaximumSize());
        _scrollPane.setRowHeader(viewport);

        // RELATIVE row places the scroll pane after anything already in _resultsPanel, filling
        // both directions.
        _resultsPanel.add(_scrollPane,
                          new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                                 GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));


        // Wraps the results panel in a JXLayer with a LockableUI, so the results area can be
        // locked through getLockableUI().
        setLockableUI(new LockableUI());
        JXLayer jxlayer = new JXLayer(_resultsPanel, getLockableUI());
        _mainPanel.add(jxlayer,
                       new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                              new Insets(0, 0, 0, 0), 0, 0));


    }

    /**
     * Starts the query: fires command registry begin listeners when a connection is available,
     * then hands the grid a task wrapper carrying the base task listener, the history listener, a
     * UI listener and the task viewer. DBException and ExecutionException are routed to
     * setStatusMessage, which shows them in the error area.
     */
    public void open() {
        try {
            Connection conn = Connections.getInstance().getConnection(_connName, false);
            if (conn != null) {
                if (!isScriptTable(m_command)) {
                    // avoid maketemp script from interfering in Script Runner notification chain
                    CommandRegistry.fireBeginListeners(conn, new ScriptRunnerContext(), m_command);
                }

            }
            List<IRaptorTaskListener> l = new ArrayList<IRaptorTaskListener>();
            l.add(getTaskListener());
            // History entry text is the original SQL plus its statement terminator, not the
            // substituted SQL.
            l.add(getHistoryListener(m_command.getSQLOrig() +m_command.getStatementTerminator(), _connName));
            List ul = Collections.singletonList(new WorksheetTaskUIListener(getContext(), m_command));
            List tv = Collections.singletonList(getTaskViewer());
            _table.open(new RaptorGridTaskWrapper(getTabLabel(), IRaptorTaskRunMode.TASKVIEWER, true, l, ul, tv));
         } catch (DBException e) {
            setStatusMessage(e.getLocalizedMessage(), e);
        } catch (ExecutionException e) {
            setStatusMessage(e.getLocalizedMessage(), e);
        }
    }

    /**
     * True only when the trimmed original SQL begins with the script-table marker comment; a null
     * command or null SQL gives false.
     */
    private boolean isScriptTable(ISQLCommand command) {
        if (command != null && command.getSQLOrig() != null &&
            command.getSQLOrig().trim().startsWith("/*SQLDEV:SCRIPTTABLE*/")) {
            return true;
        }
        return false;
    }

    /**
     * taskFinished can fire again on later fetches of the same grid, so the flag records only the
     * first finish. A cancelled finish is not saved and leaves the flag set, so a later
     * uncancelled finish is still saved once, with the trimmed text, connection display name and
     * the grid's fetch time.
     */
    private IRaptorTaskListener getHistoryListener(final String executedText, final String connectionName) {
        IRaptorTaskListener obj = new RaptorTaskAdapter() {
            boolean m_firstRun = true;
            
            public void taskFinished(RaptorTaskEvent e) {
              // Need to only add once, otherwise later fetches add duplicates
              if(m_firstRun && !e.getTaskDescriptor().isCancelled()) {
                SqlEditorHistory.saveSql(executedText.trim(), Connections.getDisplayName(connectionName),
                                         SqlEditorHistory.TYPE_SQL_HISTORY,
                                         StatementRunnerResultsPanel.this.getFetchTime(e));
                m_firstRun = false;
              }
            }
        };
        return obj;
    }


    /**
     * Does nothing unless the results panel is on screen. The popup is placed at the results
     * panel's location converted to root coordinates, titled with the tab label, and sized to half
     * the panel: an 800 by 400 panel gives a 400 by 200 popup. It shows the connection display
     * name, the SQL and a copy link.
     */
    private void showSQLWindow() {
        if (_resultsPanel.isShowing()) {
            if (gp != null && gp.isShowing()) {
                gp.setVisible(false);
            }
            gp = new GhostPalette(_resultsPanel);
            gp.setHideOnLoseFocus(true);
            gp.fadeInOut(true);
            gp.setLook(UIConstants.Look.LIGHT);
            int x = _resultsPanel.getLocation().x;
            int y = _resultsPanel.getLocation().y;
            Point local = new Point(x, y);
            Point global = SwingUtilities.convertPoint(_resultsPanel, local, null);
            gp.setLocation(global);
            gp.setTitle(getTabLabel() + " SQL");


            MultiLineLabel sql = new MultiLineLabel();
            sql.setTextWrapper(WordWrapper.getTextWrapper());
            sql.setText(Connections.getDisplayName(getConnectionName()) + " : " + this.m_command.getSql());
            JScrollPane sp = new JScrollPane(sql, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            sp.setPreferredSize(new Dimension(_resultsPanel.getSize().width / 2, _resultsPanel.getSize().height / 2));
            final HyperlinkButton copy = new HyperlinkButton(Messages.getString("StatementRunnerResultsPanel.2"));
            copy.setBorder(BorderFactory.createEmptyBorder());
            copy.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {

                    // Copies the substituted SQL; pushCurrentClipboard saves the existing
                    // clipboard contents on the clipboard stack before they are overwritten.
                    StringSelection selection =
                        new StringSelection(StatementRunnerResultsPanel.this.m_command.getSql());
                    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                    ClipboardStack.pushCurrentClipboard();
                    cb.setContents(selection, selection);
                    // Clears the link's selected state after the copy.
                    copy.setSelected(false);

                }
            });
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(sp, "Center");
            panel.add(copy, "South");
            gp.add(panel);

            gp.setSize(sp.getPreferredSize());
            gp.show(Ide.getMainWindow().getLayeredPane(), false, false);
        }
    }

    /**
     * Creates the delete-grid-settings action once and reuses it. Its controller deletes the
     * grid's persisted settings, refreshes the grid when it is visible and the delete succeeded,
     * then shows a pass or fail message. It reports the event handled only when the command id
     * matches and the table exists; update keeps the action always enabled.
     */
    private IdeAction getDeleteGridActions() {

        if(_deleteGridSettings == null){
            _deleteGridSettings = IdeAction.get(DELETE_GRID_SETTINGS_ID, null, Messages.getString("RunQueryPanel.11"), null, null, OracleIcons.getIcon("remove_file.png"), null, true);
            setupAcceleratorToolTip(_deleteGridSettings,-1);
   
            _deleteGridSettings.addController(new Controller(){

                @Override
                public boolean handleEvent(IdeAction idea, Context context) {

                    boolean result = false;
                    if(idea.getCommandId() == DELETE_GRID_SETTINGS_ID){
                      String msgType =  Messages.getString("StatementRunnerResultsPanel.DeleteSettings.Pass");
                      if(_table != null){
                          result = true;
                          
                          // the actual delete
                          if(!RaptorGridPersistedSettings.deletePersistentSettings(_table)){
                              msgType =  Messages.getString("StatementRunnerResultsPanel.DeleteSettings.Fail");
                          }else{
                              try {
                                  if (_table.isVisible()) 
                                      _table.refresh();
                              } catch (ExecutionException e) {
                                  // A failed refresh after a successful delete is only logged; the
                                  // user still sees the pass message.
                                  Logger.warn(StatementRunnerResultsPanel.class, e.getStackTrace()[0].toString(), e);
                              }
                              
                          }
                          MessageDialog.information(_table, msgType, Messages.getString("StatementRunnerResultsPanel.DeleteSettings.Title"), null);
                          
                      }
                    }// end cmd
                    return result;
                }

                @Override
                public boolean update(IdeAction idea, Context context) {
                    boolean result = true; //default


                    return result;
                }
            });
           
        }

        return _deleteGridSettings;
    }

    public void clear() {
    }

    public String getConnectionName() {
        return _connName;
    }

    public String getOutputText() {
        return null;
    }

    public String getSQL() {
        return m_command.getSql();
    }

    /**
     * Disables the clear and save commands for this panel by setting their ids to NULL_CMD_ID.
     */
    @Override
    protected void initCommands() {
        CLEAR_CMD_ID = NULL_CMD_ID;
        SAVE_CMD_ID = NULL_CMD_ID;
    }

    /**
     * ThreadSafe
     */
    public void setStatusMessage(String msg, final Exception ex) {
        Runnable schedule = new Runnable() {
            @Override
            public void run() {

                if (ex != null) {
                    if (ex.getCause() instanceof CancellationException) {
                        createErrorComp(ex.getCause());
                    } else {
                        createErrorComp(ex);
                    }

                }

            }
        };
        if (SwingUtilities.isEventDispatchThread())
            schedule.run();
        else
            SwingUtilities.invokeLater(schedule);
    }


    public JComponent getGUI() {
        return this;
    }

    public String getID() {
        return m_id;
    }


    public WorksheetState getState() {
        return m_state;
    }

    public String getTabLabel() {
        return m_tabName;
    }

    /**
     * Tooltip is HTML-wrapped and shows the connection display name and the original,
     * unsubstituted SQL.
     */
    public String getTabToolTip() {
        return "<html>"+Connections.getDisplayName(getConnectionName()) + " : " + this.m_command.getSQLOrig() +"</html>";
    }

    public boolean isCloseable() {
        return true;
    }

    public void setState(WorksheetState state) {
        this.m_state = state;
    }

    public void setTabLabel(String label) {
        this.m_tabName = label;
    }

    /**
     * Closes the grid model and stops receiving its status messages, then queues a no-GUI
     * background task that waits two seconds for the cursor to be released before firing the end
     * listeners. With no connection nothing is fired, and any exception is logged rather than
     * thrown.
     */
    public void tabClosed() {
        if(_table != null) {
        _table.closeModel();
        _table.unRegisterConsumer(this);
        }

      RaptorTask<Void> t = new RaptorTask<Void>("fireEndListeners", true, IRaptorTaskRunMode.NO_GUI) {
        @Override
        protected Void doWork() throws TaskException {
            try {
                // wait for the cursor to be released before notifying.
                Thread.sleep(2000);
                Connection conn = Connections.getInstance().getConnection(_connName, false);
                if (conn != null) {
                    CommandRegistry.fireEndListeners(conn, new ScriptRunnerContext(), m_command);
                }             
            } catch (Exception e) { // This will keep chain sane.
                Logger.severe(StatementRunnerResultsPanel.class,e.getLocalizedMessage(), e);
            }
            return null;
        }
      };
      RaptorTaskManager.getInstance().addTask(t);
      
    }

    /**
     * Sets the running icon, puts the grid back in place of the error area and re-runs the query;
     * a failure goes straight to createErrorComp.
     */
    protected void refresh() {
        setTabIcon(_runningIcon);

        _resultsPanel.remove(_errArea);
        _resultsPanel.add(_scrollPane,
                          new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                                                 GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        try {
            _table.refresh();
        } catch (ExecutionException e) {
            createErrorComp(e);
        }
    }

    /**
     * Is this a plain SQL statement (insert, update, delete, select, merge or with).
     * @param fname
     * @return true if it is not PL/SQL
     */
    public final boolean isNotPLSQL(String fname){
         return (fname.equals(SQLCommand.StmtSubType.G_S_INSERT) || 
                 fname.equals(SQLCommand.StmtSubType.G_S_UPDATE) ||
                 fname.equals(SQLCommand.StmtSubType.G_S_DELETE) ||
                 fname.equals(SQLCommand.StmtSubType.G_S_SELECT) ||
                 fname.equals(SQLCommand.StmtSubType.G_S_MERGE) ||
                 fname.equals(SQLCommand.StmtSubType.G_S_WITH) );
    }

    /**
     * Always sets the problem icon, but a CancellationException argument stops there and leaves
     * the current content. Otherwise the SQLException is taken from the exception itself, its
     * cause, or the cause of a TaskException cause. Messages containing "ORA" get the oerr
     * explanation appended and an error offset from the connection's DBUtil. The grid is then
     * replaced by the error area.
     */
    protected void createErrorComp(Throwable e) {
        setTabIcon(_problemIcon);

        if (!(e instanceof CancellationException)) {
            this._errArea.setText("");
            String msg = null;
            int errOffset = -1;
            SQLException dbException = null;
            if (e != null) {
                if(e instanceof SQLException) {
                    dbException = (SQLException)e;
                }else if(e.getCause() instanceof SQLException) {
                    dbException = (SQLException)e.getCause();
                }else if(e.getCause() instanceof TaskException) {
                    TaskException te = (TaskException)e.getCause();
                    if(te.getCause() instanceof SQLException) {
                        dbException = (SQLException)te.getCause();
                    }
                }

                if(dbException != null) {
                    msg = dbException.getLocalizedMessage();
                    if (msg != null && msg.indexOf("ORA") > -1) {
                        Oerr oerr = new Oerr();
                        try {
                            msg += oerr.oerr(msg);
                            DBUtil util;
                            util = DBUtil.getInstance(getConnectionName());
                            errOffset = util.getErrorOffset(m_command.getSql());
                        } catch (OerrException oe) {
                        }
                    }
                }
               
                // Without a SQL message, the cancelled text is used when the cause is a
                // cancellation, otherwise the exception's own localized message.
                if(msg == null )
                    if (e instanceof CancellationException || e.getCause() instanceof CancellationException)
                        msg = Messages.getString("RunQueryPanel.10");
                    else
                        msg = e.getLocalizedMessage();
                
            }

            // Line and column details are appended only for offsets of 1 or more; -1 from the
            // initial value or 0 leaves the message as it is.
            msg = (errOffset<1)? msg: msg + "\n" + getCommandDetails(errOffset);
            
            this._errArea.setText(msg);
            this._resultsPanel.remove(_scrollPane);
            this._resultsPanel.add(_errArea,
                                   new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
                                                          GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
    }

    private String getCommandDetails(int errOffset) {
        String details = null;
        Object[] msgParms = null;
        if (errOffset != -1) {
            int line = m_command.getStartLine() + 1;
            msgParms = SQLErrorDialog.getLineAndColumn(m_command.getSql(), errOffset, line, 1);
        }
        details = MessageFormat.format(oracle.dbtools.raptor.dialogs.Messages.getString("SQLErrorDialog.10"), msgParms);
        return details;

    }



    /**
     * Prints the result grid, or the error text if that is showing.
     */
    @Override
    public boolean printOutput() {
        
        // Grid printing first fetches all rows, then prints fit-to-width through the native
        // dialog. Error text is printed with the tab label as heading. It returns false when
        // neither is showing or printing fails.
        try {
            if (_scrollPane!= null && _scrollPane.isShowing()) {
            // fetch all rows before printing
            _table.getGridModel().fetchAllRows(true);
            HashPrintRequestAttributeSet attr = new HashPrintRequestAttributeSet(DialogTypeSelection.NATIVE);
            _table.print(JTable.PrintMode.FIT_WIDTH, null, null, true, attr, true);
            return true;
            } else if (_errArea != null && _errArea.isShowing()) {
                return Utility.printText(getTabLabel(), _errArea.getText());
            }
        } catch (PrinterException e) {
            Logger.severe(StatementRunnerResultsPanel.class, e.getStackTrace()[0].toString(), e);
            return false;
        } catch (ExecutionException e) {
            Logger.severe(StatementRunnerResultsPanel.class, e.getStackTrace()[0].toString(), e);
            return false;
        }
        return false;
    }
      
    /**
     * Fetch time as reported by the grid model.
     */
    @Override
    float getFetchTime(RaptorTaskEvent e) {
        if (_table != null && _table.getGridModel() != null) {

            return _table.getGridModel().getFetchTime();
        }
        return super.getFetchTime(e);

    }
}
