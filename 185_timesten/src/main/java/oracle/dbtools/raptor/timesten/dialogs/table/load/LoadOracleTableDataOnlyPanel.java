/*
 * A Swing form that loads the rows of a user-written select query on the Oracle database into an
 * existing TimesTen table, through a ttLoadFromOracle call run in a background SwingWorker. The
 * constructor builds the form and fills the read-only owner, table and Oracle user fields from the
 * DBObject. setDialog must be called before a load, because it places the Load button on the
 * dialog and done later disposes that dialog. On Load, actionPerformed validates the input and
 * calls loadData. loadData counts the query's rows on Oracle, starts a second worker that polls
 * the TimesTen table's row count for the progress monitor, runs the load, commits, updates
 * statistics and reports the outcome.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;
import oracle.javatools.dialogs.progress.ProgressPanel;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.LanguageModule;

/**
 * Panel that loads the result of a select query on the Oracle database into an
 * existing TimesTen table.
 */
public class LoadOracleTableDataOnlyPanel extends JPanel implements ActionListener {
    /**
     * The logger is keyed by the package name of SelectTablesTraversablePanel, so these messages
     * go to that package's logger.
     */
    private static Logger _logger = Logger.getLogger(SelectTablesTraversablePanel.class.getPackage().getName());
    /**
     * Target table: it supplies the owner and table name, the connection the load runs on, and the
     * connection name the row-count poller uses to open its own connection.
     */
    private DBObject _dbObject;
    /**
     * Stays null until setDialog is called; setEnabledLoadButton ignores calls until then, and a
     * successful load disposes this dialog.
     */
    private JEWTDialog _dialog;

    /**
     * Placed on the dialog's button row by setDialog, not on this panel.
     */
    private JButton _loadButton;
    private BasicEditorPane _queryEditor;

    private JLabel _queryEditorLabel;
    private JLabel _threadCountLabel;
    private JLabel _ttUsernameLabel;
    private JLabel _tableNameLabel;
    private JLabel _oraUsernameLabel;
    private JLabel _loadOptionsLabel;

    private JTextField _threadCountJTF;
    private JTextField _ttUsernameJTF;
    private JTextField _tableNameJTF;
    private JTextField _oraUsernameJTF;

    /**
     * Panel to display advance load options
     */
    private LoadPanel.LoadOptionsPanel _optionsPanel = null;

    /**
     * 
     * @param object target table
     */
    public LoadOracleTableDataOnlyPanel(DBObject object, MultipleOracleLoadable loadable) {
        this._dbObject = object;
        // The message text carries a mnemonic marker; stripMnemonic removes it for the visible
        // label, and getMnemonicKeyCode on the next line extracts the key from the same text.
        _loadButton = new JButton(StringUtils.stripMnemonic(Messages.getString("LoadTablesFromOracle.loadButton")));
        _loadButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("LoadTablesFromOracle.loadButton")));

        // Create components
        this.setLayout(new GridBagLayout());

        // load table option components
        _ttUsernameLabel = new JLabel(Messages.getString("LoadTablesFromOracle.timestenUsername"));
        _ttUsernameJTF = new JTextField(15);

        // Owner, table name and Oracle user are shown read-only; they come from the DBObject and
        // cannot be changed here.
        _ttUsernameJTF.setEditable(false);

        _tableNameLabel = new JLabel(Messages.getString("LoadTablesFromOracle.timesTenTableName"));
        _tableNameJTF = new JTextField(15);
        _tableNameJTF.setEditable(false);

        _oraUsernameLabel = new JLabel(Messages.getString("LoadTablesFromORacle.schemaName"));

        _oraUsernameJTF = new JTextField(15);
        _oraUsernameJTF.setEditable(false);

        _threadCountLabel = new JLabel(Messages.getString("LoadTablesFromOracle.parallelThreadcount"));
        _threadCountJTF = new JTextField(15);
        // Default of 4 threads; it passes validateInput, which accepts any integer of 2 or more.
        _threadCountJTF.setText(String.valueOf(4));

        _queryEditorLabel = new JLabel(Messages.getString("LoadTablesFromOracle.selectQuery"));

        // The query editor gets .sql language support on the next line; its text is sent to the
        // load unchanged, apart from quote doubling.
        _queryEditor = EditorFactory.createIdeEditorPane();
        ((BasicDocument) (_queryEditor.getDocument()))
                .setLanguageSupport(LanguageModule.createSupportForFileType(".sql"));

        // The preferred size gives the editor a usable starting area; its grid cell is also the
        // only one with vertical weight, so it takes any extra height.
        _queryEditor.setPreferredSize(new Dimension(200, 200));

        _queryEditorLabel.setVerticalAlignment(SwingConstants.TOP);
        _queryEditorLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));

        // Resource bundling translation
        ResourceUtils.resLabel(_ttUsernameLabel, _ttUsernameJTF,
                Messages.getString("LoadTablesFromOracle.timestenUsername"));

        ResourceUtils.resLabel(_oraUsernameLabel, _oraUsernameJTF, Messages.getString("LoadTablesFromORacle.schemaName"));

        ResourceUtils.resLabel(_threadCountLabel, _threadCountJTF,
                Messages.getString("LoadTablesFromOracle.parallelThreadcount"));
        ResourceUtils.resLabel(_tableNameLabel, _tableNameJTF,
                Messages.getString("LoadTablesFromOracle.timesTenTableName"));

        ResourceUtils.resLabel(_queryEditorLabel, _queryEditor, Messages.getString("LoadTablesFromOracle.selectQuery"));

        // One Insets object is shared by every cell; GridBagConstraints copies the insets it is
        // given.
        Insets insets = new Insets(2, 2, 2, 2);

        // Grid rows: 0 Oracle user, 1 TimesTen user, 2 table name, 3 query, 4 thread count, and 5
        // the optional options panel. Column 0 holds labels with no weight, and column 1 holds
        // fields that stretch horizontally.
        this.add(_oraUsernameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        this.add(_oraUsernameJTF, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, insets, 0, 0));

        this.add(_ttUsernameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        this.add(_ttUsernameJTF, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, insets, 0, 0));

        this.add(_tableNameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        this.add(_tableNameJTF, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, insets, 0, 0));

        this.add(_queryEditorLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        // The editor sits in a scroll pane with weights 1.0/1.0 and BOTH fill, so it grows in both
        // directions when the dialog is resized.
        this.add(new JScrollPane(_queryEditor), new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, insets, 0, 0));

        this.add(_threadCountLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        this.add(_threadCountJTF, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, insets, 0, 0));

        // populate the read-only fields from the table object
        _tableNameJTF.setText(_dbObject.getObjectName());
        // The schema name shown here is read back as tableOwner when the load command and the
        // row-count query are built.
        _ttUsernameJTF.setText(_dbObject.getSchemaName());
        try {
            // The Oracle user name comes from the metadata of the same connection and is only
            // displayed; it is not used in the load command. If the metadata lookup fails, the
            // field stays empty.
            _oraUsernameJTF.setText(_dbObject.getConnection().getMetaData().getUserName());
        } catch (SQLException e) {
            // leave the Oracle user name empty
        }
        _loadButton.addActionListener(this);

        // ** Adding advance options panel to allow users to interact with LFO
        // error handling options
        if (Common.isPropertyTrue("isAcadia", _dbObject)) {
            // The options panel exists only when this property is true. _optionsPanel then becomes
            // non-null, loadData appends its options to the call, and the same property check
            // makes loadData parse the call's result rows for errors.
            addOptionsPanel();
        }
    }

    // ** Creates a advance options panel and adds to existing laod from oracle
    // panel //
    private void addOptionsPanel() {
        Insets insets = new Insets(2, 2, 2, 2);
        // Advance Options Panel
        _optionsPanel = new LoadPanel.LoadOptionsPanel(false);
        _optionsPanel.setBorder(BorderFactory.createTitledBorder(""));
        // Options label
        _loadOptionsLabel = new JLabel(Messages.getString("LoadTablesFromOracle.options"));
        // Ties the label to the options panel for accessibility and mnemonic focus.
        _loadOptionsLabel.setLabelFor(_optionsPanel);
        // All components on the panel
        this.add(_loadOptionsLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, insets, 0, 0));
        // Row 5 sits directly below the thread-count row.
        this.add(_optionsPanel, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, insets, 0, 0));
    }

    /**
     * Adds the Load button to the dialog's custom buttons. This must happen before a load, because
     * done calls getDialog().dispose() on success.
     */
    public void setDialog(JEWTDialog dialog) {
        this._dialog = dialog;
        this._dialog.addCustomButton(_loadButton);
    }

    /**
     * Enable and disable load button from outside
     * 
     * @param enabled boolean value to set it to enabled or disabled
     */
    public void setEnabledLoadButton(boolean enabled) {

        // The enabled state changes only after setDialog has placed the button on a dialog.
        if (_dialog != null) {
            this._loadButton.setEnabled(enabled);
        }
    }

    public JEWTDialog getDialog() {
        return this._dialog;
    }

    /**
     * listen for click of Load button and start loading the data.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // Only the Load button is registered with this listener, but the source is checked anyway.
        if (event.getSource() == _loadButton) {
            // check input. if invalid - show error and stay on dialog.
            if (validateInput()) {
                try {
                    // Field values are read here on the event thread and passed as finals, so the
                    // worker never touches the text components.
                    loadData(_ttUsernameJTF.getText(), _tableNameJTF.getText(), _queryEditor.getText(),
                            _threadCountJTF.getText(), this);

                } catch (Exception e) {
                    // Catches only exceptions thrown while the worker is being set up. Failures
                    // inside the worker are reported by its done method.
                    _logger.log(Level.SEVERE, "Error on loading table " + _tableNameJTF.getText(), e);

                }
            }
        }
    }

    /**
     * Loads the result of the query on the Oracle database into the TimesTen
     * table in a background thread.
     * 
     * @param tableOwner
     * @param tableName
     * @param query
     * @param tCount
     * @param panel
     */
    private void loadData(final String tableOwner, final String tableName, final String query, final String tCount,
            final LoadOracleTableDataOnlyPanel panel) throws Exception {
        // The monitor is owned by this panel. Its cancel button cancels the worker through
        // setSwingWorker, which is called below before execute.
        LoadProgressMonitor pM = new LoadProgressMonitor(panel, Messages.getString("TimesTen.common.pleaseWait"));
        final TimesTenPassthrough tt = new TimesTenPassthrough(_dbObject);
        // The user query is wrapped as a subquery; for example, "select * from emp" becomes SELECT
        // count(*) FROM (select * from emp).
        final String queryCount = getSelectCountSQL(query);

        SwingWorker<Void, Void> progressWorker = new SwingWorker<Void, Void>() {
            // An empty string means success. doInBackground sets it on failure, and done reads it
            // after doInBackground has finished.
            String errorMessage = "";

            @Override
            protected Void doInBackground() throws Exception {
                // The monitor is shown from the background thread before any database work starts.
                pM.display();
                Statement statement = null;
                Connection _ttconnection = null;
                QueryForUpdate updateTask = null;
                try {

                    _ttconnection = _dbObject.getConnection();
                    // The TimesTen connection stays locked for the whole load and is unlocked in
                    // finally on every path.
                    Connections.getInstance().lock(_ttconnection);

                    Long count = tt.executeTableCountOnOracle(queryCount);
                    // A null count becomes 0, and with a target of 0 the poller's loop never runs.
                    int rowCount = count == null ? 0 : count.intValue();

                    // load options from the options panel
                    String options = null;
                    // Placeholders are filled by plain text replacement. For example, owner SCOTT,
                    // table EMP, query select * from emp where x='a', 4 threads and no options
                    // give: call ttLoadFromOracle('SCOTT', 'EMP', 'select * from emp where
                    // x=''a''', 4 );. With options, ,'<options>' follows the thread count.
                    String loadCommand = null;
                    if (_optionsPanel != null) {
                        options = _optionsPanel.getLoadOptions();
                    }
                    // the query is passed as a string literal, so its quotes are doubled
                    loadCommand = "call ttLoadFromOracle('#tblOwner#', '#tblName#', '#Query#', #numThreads# #options#);"
                            .replace("#tblOwner#", tableOwner).replace("#tblName#", tableName)
                            .replace("#Query#", query.replace("'", "''"))
                            .replace("#numThreads#", tCount)
                            .replace("#options#", options == null ? "" : ",'" + options + "'");

                    // The monitor first shows the table name; the poller then replaces it with row
                    // counts.
                    pM.updateMessage(tableName);
                    // The poller counts rows in owner.table on its own connection. It starts
                    // before the load call so that progress is shown while executeQuery blocks.
                    updateTask = new QueryForUpdate(rowCount, "SELECT count(*) FROM " + tableOwner + "." + tableName,
                            pM, tableName);
                    updateTask.execute();

                    statement = _ttconnection.createStatement();
                    // Blocks until the load procedure returns.
                    ResultSet rs = statement.executeQuery(loadCommand);
                    // Without the property, the result set is ignored. With it, the first row's
                    // columns 1 and 2 (longs), 3 (int) and 4 (string) build a LoadData, and every
                    // further row's columns 3 and 4 become an LFOError. A nonzero error code is
                    // thrown as a SQLException, which skips the commit and fills errorMessage in
                    // the catch below.
                    if (rs != null && rs.next()) {
                        if (Common.isPropertyTrue("isAcadia", _dbObject)) {
                            LoadTableRow.LoadData data = new LoadTableRow.LoadData(query, 0, rs.getLong(1),
                                    rs.getLong(2), rs.getInt(3), rs.getString(4));
                            List<LoadTableRow.LFOError> errorList = new ArrayList<LoadTableRow.LFOError>();

                            while (rs.next()) {
                                errorList.add(new LoadTableRow.LFOError(rs.getInt(3), rs.getString(4)));
                            }
                            data.setErrors(errorList.toArray());
                            if (data.getErrorCode() != 0) {
                                throw new SQLException(data.getErrorString());
                            }

                        }
                    }
                    // commit data
                    statement.execute("commit;");
                    // Reached only after the commit has run; statistics are refreshed next while
                    // the monitor shows the matching message.
                    pM.updateMessage(Messages.getString("LoadTablesFromOracle.updatingTableStats"));

                    // Statistics are updated for the same owner.table that was loaded.
                    statement.execute("call ttOptUpdateStats('#owner#.#table#', 1, 0);".replace("#table#", tableName)
                            .replace("#owner#", tableOwner));

                    // stop the progress task
                    updateTask.cancel(true);

                } catch (SQLException sE) {
                    // Only SQLExceptions are handled here. Statement text is included in the
                    // scrubbed message only when a statement exists; other exceptions propagate,
                    // and done reports them through get().
                    _logger.log(Level.SEVERE, "Error while loading table from Oracle DB", sE);
                    if (_ttconnection != null) {
                        if (statement != null) {
                            errorMessage = TTSQLExceptionScrubber.getInstance().getMessage(_ttconnection,
                                    statement.toString(), sE);
                        } else {
                            errorMessage = TTSQLExceptionScrubber.getMessage(sE.getMessage(), "");
                        }
                    } else {
                        errorMessage = TTSQLExceptionScrubber.getMessage(sE.getMessage(), "");
                    }

                }

                finally {
                    // A failure to close the statement overwrites errorMessage, so done then
                    // reports an error even if the load itself succeeded.
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (SQLException sE) {
                            _logger.log(Level.SEVERE, "Couldn't  close statement", sE);
                            errorMessage = TTSQLExceptionScrubber.getInstance()
                                    .getMessage(_ttconnection, statement.toString(), sE);
                        }
                    }
                    // Stops the poller on failure paths too; cancel(true) interrupts its
                    // five-second sleep.
                    if (updateTask != null)
                        updateTask.cancel(true);
                    // Releases the lock taken before the load; it is skipped only if getting the
                    // connection failed.
                    if (_ttconnection != null)
                        Connections.getInstance().unlock(_ttconnection);
                }
                return null;
            }

            @Override
            protected void done() {
                // The monitor is closed before any result dialog, because setCloseOnFinish(false)
                // keeps it open otherwise.
                pM.close();
                // A cancel from the monitor's button ends here, with no success or error message.
                if (isCancelled()) {
                    return;
                }
                // get rethrows a failure from doInBackground wrapped in an exception. Its cause is
                // used only when no scrubbed SQL message was already recorded.
                try {
                    get();
                } catch (Exception e) {
                    _logger.log(Level.SEVERE, "Error while loading table from Oracle DB", e);
                    if (errorMessage.equals("")) {
                        errorMessage = String.valueOf(e.getCause() != null ? e.getCause() : e);
                    }
                }
                // Success closes the load dialog and then shows an information message; on failure
                // the dialog stays open for another try.
                if (errorMessage.equals("")) {
                    // we succeeded (otherwise we'd get an error)
                    panel.getDialog().dispose();
                    MessageDialog.information(null,
                            Messages.getString("LoadTablesFromOracle.successfulLoadMessage"),
                            Messages.getString("LoadTablesFromOracle.loadTableTitle"), null);
                } else {
                    MessageDialog.error(null, errorMessage, Messages.getString("TimesTen.common.error"), null);
                }
            };
        };
        // Must be set before execute so that the cancel button always has a worker to cancel.
        pM.setSwingWorker(progressWorker);
        progressWorker.execute();
    }

    /**
     * Checks input of the query and the parallel thread count
     * 
     * @return Boolean
     */
    private boolean validateInput() {
        // Both checks always run, so an empty query and a bad thread count each show their own
        // error dialog.
        boolean valid = true;
        // the query must not be empty
        if (_queryEditor.getText() == null || _queryEditor.getText().length() <= 0) {
            valid = false;
            MessageDialog.error(null, Messages.getString("LoadTablesFromOracle.selectQueryError"),
                    Messages.getString("TimesTen.common.error"), null);

        }
        // the thread count must be a number of at least 2
        try {
            // "abc" fails to parse, and "1" parses but is rethrown as a NumberFormatException
            // below; both show the same error. "2" and above are accepted.
            Integer i = new Integer(_threadCountJTF.getText());
            if (i < 2) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            valid = false;
            MessageDialog.error(
                    this,
                    MessageFormat.format(Messages.getString("LoadTablesFromOracle.parallelThreadCountError"),
                            _threadCountJTF.getText())
                            + " " + Messages.getString("LoadTablesFromOracle.parallelThreadHint"),
                    Messages.getString("TimesTen.common.error"), null);
        }
        return valid;
    }

    /**
     * Extends IndeterminateProgressMonitor to interact with cancel button and stop the update thread.
     * 
     * @see IndeterminateProgressMonitor
     */
    private class LoadProgressMonitor extends IndeterminateProgressMonitor implements ChangeListener {

        /**
         * Captured when the monitor is constructed, and reused by both message updaters.
         */
        private ProgressPanel progressPanel = getPanel();

        private String message;

        private SwingWorker<Void, Void> worker;

        public LoadProgressMonitor(Component owner, String title) {
            super(owner, title);
            // Cancellable, not auto-closed, with this object registered as the cancellation
            // listener, so pressing cancel calls stateChanged.
            setCancellable(true);
            setCloseOnFinish(false);
            addCancellationListener(this);
        }

        public void setSwingWorker(SwingWorker<Void, Void> w) {
            this.worker = w;
        }

        /**
         * Updates the progress panel message.
         * 
         * @param message New message to display
         */
        public void updateMessage(String message) {

            this.message = message;

            // Called from worker threads; Swing components must be changed on the event thread, so
            // off-thread calls are queued with invokeLater.
            if (SwingUtilities.isEventDispatchThread()) {
                progressPanel.setMessage(this.message);
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        progressPanel.setMessage(message);
                    }
                });
            }
        }

        /**
         * Updates the progress panel message with the number of rows loaded into the table.
         * 
         * @param rows number of rows loaded
         * @param percentage percentage of rows loaded
         * @param tableName name of the table being loaded
         */
        public void updateRowsLoaded(String rows, String percentage, final String tableName) {

            // Same thread rule as updateMessage. The message format receives rows, table name and
            // percentage in that order.
            if (SwingUtilities.isEventDispatchThread()) {
                progressPanel.setMessage(MessageFormat.format(Messages.getString("LoadTablesFromOracle.insertMessage"),
                        rows, tableName, percentage));
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        progressPanel.setMessage(MessageFormat.format(
                                Messages.getString("LoadTablesFromOracle.insertMessage"), rows, tableName, percentage));
                    }
                });
            }
        }

        /**
         * On cancel button pressed, close monitor
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            // cancel the thread keeping the progress panel updated.
            this.worker.cancel(true);
            // Cancelling the worker set by setSwingWorker marks it cancelled, so its done method
            // returns without a message. The monitor is then closed here.
            this.close();
        };

    }

    /**
     * Extend SwingWorker to allow an timed query to repeat on a specific interval in a background thread.
     */
    private class QueryForUpdate extends SwingWorker<Void, Void> {
        /**
         * rowCount is the target from the Oracle count; currentRowsLoaded is the last polled
         * TimesTen count and starts at 0.
         */
        private int rowCount;
        private int currentRowsLoaded;
        private LoadProgressMonitor monitor;
        private String rowCountQuery = "";
        private String tableName;

        public QueryForUpdate(int rowCount, String rowQuery, LoadProgressMonitor lPM, String table_name) {
            this.rowCount = rowCount;
            this.monitor = lPM;
            this.rowCountQuery = rowQuery;
            this.tableName = table_name;
        }

        @Override
        protected Void doInBackground() throws Exception {
            Connection _localConn = null;
            Statement st = null;

            try {
                // Polling uses a separate connection opened by connection name, not the locked
                // connection that is running the load.
                _localConn = Connections.getInstance().getUniqueConnection(_dbObject.getConnectionName());
                st = _localConn.createStatement();
                Connections.getInstance().lock(_localConn);

                // Polls every five seconds until it is cancelled or the polled count reaches the
                // target. Reaching the target also stops polling when the load finishes early.
                while (!this.isCancelled() && this.currentRowsLoaded < rowCount) {
                    ResultSet rs = st.executeQuery(rowCountQuery);
                    while (rs.next()) {
                        currentRowsLoaded = rs.getInt(1);
                        // Multiplying by 1.0 avoids integer division; for example, 250 of 1000
                        // rows gives 25. The loop only runs with a positive target, so the divisor
                        // is never 0.
                        int pCmp = (int) (currentRowsLoaded / (rowCount * 1.0) * 100);
                        monitor.updateRowsLoaded(Integer.toString(currentRowsLoaded), Integer.toString(pCmp),
                                this.tableName);
                    }
                    // cancel(true) from the load worker interrupts this sleep, ending the loop
                    // through the InterruptedException handler.
                    Thread.sleep(5000);
                }
            } catch (InterruptedException sE) {
                _logger.log(Level.INFO, "Not able to count rows: " + sE.getMessage());
                return null;
            } catch (Exception sE) {
                // Any other error stops the polling quietly; the load itself continues unaffected.
                sE.printStackTrace();
                return null;
            }

            finally {
                // Always closes the statement and unlocks the polling connection, whichever way
                // the loop ended.
                if (st != null)
                    st.close();
                Connections.getInstance().unlock(_localConn);
            }
            return null;
        }
    }

    /**
     * Converts a query to a count query
     * 
     * @param query String
     * @return String, Count query
     */
    public String getSelectCountSQL(String query) {
        // The query must work as a subquery, for example select a from t becomes SELECT count(*)
        // FROM (select a from t); a trailing semicolon would end up inside the parentheses.
        return "SELECT count(*) FROM (" + query + ")";
    }
}
