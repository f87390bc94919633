/*
 * Runs a menu action that opens a two-tab dialog for starting and stopping a database-level index
 * advice capture on a TimesTen connection, then showing the resulting recommendations. launch
 * builds the control and recommendations tabs and the Start and Stop buttons.
 * updateDatabaseCapture then reads the current capture info on a background worker and sets the
 * buttons, the control tab's view and the recommendations tab from what it finds. Each click runs
 * a DatabaseCaptureWorker that locks the shared connection, issues the capture procedure calls and
 * reports text and progress through property changes. Reaching 100 percent re-runs
 * updateDatabaseCapture.
 */
package oracle.dbtools.raptor.timesten.dialogs.connection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TTSQLExceptionScrubber;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.advisor.IndexAdvicePanel;
import oracle.dbtools.raptor.timesten.advisor.StatisticsPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;

/**
 * The Class DatabaseCapture.
 */
public class DatabaseCapture extends AbstractMenuAction {
    /**
     * One logger named after the package; each failure path here logs at SEVERE before showing the
     * user a scrubbed message.
     */
    private static Logger LOGGER = Logger.getLogger(DatabaseCapture.class.getPackage().getName());

    /**
     * Property names the listener in MyActionListener compares against: MESSAGE carries one line
     * of step text fired by the worker, while PROGRESS is the name SwingWorker itself uses when
     * setProgress reports a new percentage.
     */
    private static String MESSAGE = "message";
    private static String PROGRESS = "progress";

    /**
     * Step texts written to the progress panel during stop, picked by index; stop fires entries 0,
     * 1 and 3 in that order.
     */
    private String[] progressMessages = {
            Messages.getString("IndexAdvisor.endingIndexAdvisorCapture"),
            Messages.getString("IndexAdvisor.collectingIndexAdvisorAdvice"),
            Messages.getString("IndexAdvisor.collectingOptimizerStatistics"),
            Messages.getString("IndexAdvisor.dropingIndexAdvisorData")
    };

    /**
     * Created once per launch; every progress monitor, wait popup and error dialog is parented to
     * it, and its content is cast to JTabbedPane to toggle tab 1.
     */
    private JEWTDialog _dialog;
    private DatabaseCapturePanels _dcp;
    /**
     * Replaced on each Start or Stop click; the worker's done method, its error paths and the
     * progress listener all act on whichever monitor the field holds at that moment.
     */
    private MessageIndeterminateProgressMonitor _progressMonitor;
    private JButton _startButton;
    private JButton _stopButton;
    /**
     * The db object.
     */
    DBObject _dbObject;

    /** The state of the database capture. */
    private boolean _captureState;

    /** The connection id. */
    private String _connectionID;

    /** The start time. */
    private String _startTime;

    /** The line separator. */
    private final String LINE_SEPARATOR = TimesTenUtil.getLineSeparator();
    private static final String HOME_DIR = System.getProperty("user.home");

    /** The Constant START. */
    private static final String START = "start";

    /** The Constant STOP. */
    private static final String STOP = "stop";

    /** The Constant START_DB_CAPTURE. */
    private static final String START_DB_CAPTURE = "call ttIndexAdviceCaptureStart(1,0)";

    /** The Constant STOP_DB_CAPTURE. */
    private static final String STOP_DB_CAPTURE = "call ttIndexAdviceCaptureEnd(1)";

    /** The Constant DROP_INFO. */
    private static final String DROP_INFO = "call ttIndexAdviceCaptureDrop";

    /** The Constant CAPTURE_GET_INFO. */
    private static final String CAPTURE_GET_INFO = "call ttIndexAdviceCaptureInfoGet()";

    /** The Constant TITLES. */
    private static final String[] TITLES = { Messages.getString("IndexAdvisor.control"),
            Messages.getString("IndexAdvisor.indexRecommendations") };

    /** The configuration panel. */
    private ConfigurationPanel configurationPanel;

    /** The index advise panel. */
    private IndexAdvicePanel indexAdvisePanel;

    /** The statistics panel. */
    private StatisticsPanel statisticsPanel;

    /** The panels. */
    private JPanel[] _panels;

    /** Whether a database-level capture was found. */
    private boolean databaseCaptureFound = false;

    /** Error on database capture operation flag. */
    private boolean errorOnCapture;

    /**
     * Gets the index advice panel.
     * @return the index advice panel
     */
    private IndexAdvicePanel getIndexAdvicePanel() {
        return indexAdvisePanel;
    }

    /**
     * Gets the statistics panel.
     * @return the statistics panel
     */
    private StatisticsPanel getStatisticsPanel() {
        return statisticsPanel;
    }

    /**
     * Sets the capture state.
     * @param state
     *            the new capture state
     */
    private synchronized void setCaptureState(boolean state) {
        // Synchronized because updateDatabaseCapture writes the flag from its background thread
        // while its done method reads it on the event thread.
        _captureState = state;
    }

    /**
     * Launches the database capture dialog.
     */
    public void launch() {
        ObjectActionController.getPostProcessCallback(getObjectAction(), this._dbObject);
        this._dbObject = getDBObject();
        this.setBlockOACRefresh(true);
        // Supplies the IndexAdvicePanel that becomes the second tab, so index 1 in enableTabs
        // always refers to that panel.
        this._dcp = new DatabaseCapturePanels(getDBObject());

        // Tab order is fixed here: index 0 is the control panel and index 1 the recommendations
        // panel, matching the order of TITLES and every setEnabledAt(1, ...) call.
        _panels = new JPanel[2];
        configurationPanel = new ConfigurationPanel(getDBObject());
        indexAdvisePanel = _dcp.getTheIndexAdvicePanel();
        _panels[0] = configurationPanel;
        _panels[1] = indexAdvisePanel;
        // One listener instance serves the dialog and both custom buttons, and it keeps the last
        // Start or Stop choice in a field between clicks.
        MyActionListener listener = new MyActionListener();
        _dialog = UIUtils.createTabbedPanelDialog2(_panels, TITLES,
                Messages.getString("IndexAdvisor.databaseLeveCaptureTitle"), listener, null, null);

        _dialog.setSize(new Dimension(800, 650));
        _dialog.setButtonMask(20);
        // The button text is the message with its mnemonic marker stripped, and the same message
        // supplies the mnemonic key, so both labels stay in step with the resource text.
        _startButton = new JButton(StringUtils.stripMnemonic(Messages.getString("IndexAdvisor.start")));
        _startButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("IndexAdvisor.start")));
        _startButton.addActionListener(listener);
        _stopButton = new JButton(StringUtils.stripMnemonic(Messages.getString("IndexAdvisor.stop")));
        _stopButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("IndexAdvisor.stop")));
        _stopButton.addActionListener(listener);
        // disable stop until database capture start
        _stopButton.setEnabled(false);
        _dialog.addCustomButton(_startButton);
        _dialog.addCustomButton(_stopButton);
        // update database capture panels
        updateDatabaseCapture();
        // disable index advice panels until database capture stop
        ((JTabbedPane) _dialog.getContent()).setEnabledAt(1, false);

        // Both tabs register the same help topic, so F1 leads to one page whichever tab has focus.
        HelpSystem.getHelpSystem().registerTopic(configurationPanel, "f1_ott_index_advisor_db_capture_html");
        HelpSystem.getHelpSystem().registerTopic(indexAdvisePanel, "f1_ott_index_advisor_db_capture_html");

        // The statistics check runs after the capture query has been started: displayWarning
        // returning 1 shows the dialog, and any other value closes and disposes it without showing
        // it.
        TableStatistics statistics = new TableStatistics(getDBObject().getConnection(), _dialog);

        if (statistics.displayWarning() != 1) {
            _dialog.closeDialog(true);
            _dialog.dispose();
        } else {
            _dialog.setVisible(true);
        }
    }

    /**
     * Update database capture.
     */
    private void updateDatabaseCapture() {
        // The wait popup is displayed from the background thread and closed in done, so it covers
        // the whole capture info query, including the error path.
        final IndeterminateProgressMonitor waitDialog = new IndeterminateProgressMonitor(_dialog,
                Messages.getString("TimesTen.common.pleaseWait"));
        (new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                waitDialog.display();
                Connection connection = getDBObject().getConnection();
                Statement statement = null;
                try {
                    // Lock connection
                    statement = connection.createStatement();
                    // The lock is taken after createStatement; the finally block releases it on
                    // every exit, including the early returns from inside the loop below.
                    Connections.getInstance().lock(connection);
                    // check for an existing database-level capture
                    ResultSet rs = statement.executeQuery(CAPTURE_GET_INFO);
                    // No capture runs unless a row says so: a stopped one is dropped and returns no row.
                    setCaptureState(false);
                    // Rows with captureLevel 0 are skipped, and the first row with another level
                    // decides. State 1 marks a running capture and copies its connection id and
                    // start time. Any other state marks it not running and keeps the earlier id
                    // and time.
                    while (rs.next()) {
                        if (((Integer) rs.getObject("captureLevel")) == 0) {
                            continue;
                        }
                        if (((Integer) rs.getObject("captureState")) == 1) {
                            // This is the only place that sets databaseCaptureFound, and nothing
                            // here clears it, so once a running capture has been seen, a later
                            // check that finds none selects the stopped view instead of the
                            // no-capture view.
                            databaseCaptureFound = true;
                            setCaptureState(true);
                            _connectionID = rs.getString("connId");
                            _startTime = rs.getString("captureStartTime");
                            return null; // found in progress capture
                        } else {
                            setCaptureState(false);
                            return null;
                        }
                    }
                } catch (SQLException e) {
                    // After an error the capture state stays false, so done falls back to
                    // whichever of the two non-running views databaseCaptureFound selects.
                    LOGGER.log(Level.SEVERE, "Can't get ttstats captures", e);
                    // shown once the connection is given back (the dialog's statistics check waits for it on the event thread)
                    final String message = TTSQLExceptionScrubber.getInstance().getMessage(connection, CAPTURE_GET_INFO, e);
                    SwingUtilities.invokeLater(() -> MessageDialog.error(_dialog, message, Messages.getString("TimesTen.common.error"), null));
                } finally {
                    if (statement != null) {
                        try {
                            statement.close();
                        } catch (SQLException e) {
                            LOGGER.log(Level.SEVERE, "Can't close statement", e);
                        }
                    }
                    // set connection available
                    Connections.getInstance().unlock(connection);
                }
                return null;
            }

            @Override
            protected void done() {
                waitDialog.close();

                // Three views. A running capture gives Start off, Stop on and the recommendations
                // tab off. A capture seen earlier but no longer running gives the stopped view
                // with the tab on. None ever seen gives the warning banner. Example: Start reaches
                // 100, the re-check finds state 1 and takes the first branch. After Stop drops the
                // capture, no row returns and the second branch opens the tab.
                if (databaseCaptureFound && _captureState) {
                    configurationPanel.refreshGUIWithDBCapture();
                    _startButton.setEnabled(false);
                    _stopButton.setEnabled(true);
                    enableTabs(false);
                } else if (databaseCaptureFound && !_captureState) {
                    configurationPanel.refreshGuiWithDbStoped();
                    _startButton.setEnabled(true);
                    _stopButton.setEnabled(false);
                    enableTabs(true);
                } else {
                    configurationPanel.refreshGUIWIthNoDBCapture();
                    _startButton.setEnabled(true);
                    _stopButton.setEnabled(false);
                    enableTabs(false);
                }
            }
        }).execute();
    }

    /**
     * Enable tabs.
     * @param enabled
     *            the new enabled
     */
    private void enableTabs(boolean enabled) {
        ((JTabbedPane) _dialog.getContent()).setEnabledAt(1, enabled);
    }

    /**
     * Generate advice.
     */
    private void generateAdvice() {
        // Called from the stop worker's background thread after the capture has ended; the panel's
        // capture level is set to 1 before it generates advice.
        getIndexAdvicePanel().setCaptureLevel(1);
        getIndexAdvicePanel().generateAdvice();
    }

    /**
     * Generate table statistics.
     */
    private void generateTableStatistics() {
        getStatisticsPanel().generateStatistics(getDBObject().getConnection());
    }

    /**
     * The Class MyActionListener.
     */
    private class MyActionListener implements ActionListener {

        /** The start or stop. */
        private String startOrStop;

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent event) {
            // flag how we invoked the dialog
            if (event.getSource() == _startButton) {
                // The chosen command is stored in the field and handed to the new worker
                // constructed below.
                startOrStop = START;
            }
            if (event.getSource() == _stopButton) {
                startOrStop = STOP;
            }
            // get wait popup
            _progressMonitor = new MessageIndeterminateProgressMonitor(_dialog,
                    Messages.getString("IndexAdvisor.databaseCaptureProgress"),
                    Messages.getString("IndexAdvisor.databaseCaptureProgress"), null);
            // Cancel only closes the monitor; the worker itself is cancelled later, when the next
            // progress event sees the monitor reporting canceled.
            _progressMonitor.addCancellationListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent changeEvent) {
                    // stop immeadiatly user has pressed cancel
                    _progressMonitor.close();
                }
            });
            // The listener below needs this worker reference to check isDone and to cancel it.
            final SwingWorker worker = new DatabaseCaptureWorker(startOrStop);
            worker.addPropertyChangeListener(new PropertyChangeListener() {
                /**
                 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
                 */
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // A progress event's value is formatted into the status line. At 100 the
                    // capture info is re-read so buttons and tabs follow the new state, and the
                    // monitor is finished before the line is appended to its text area.
                    if (PROGRESS == evt.getPropertyName()) {
                        int progress = (Integer) evt.getNewValue();
                        String s = String.format(Messages.getString("IndexAdvisor.pertentageComplete"), progress);
                        _progressMonitor.updateMessage(s);
                        if (progress == 100) {
                            // finish
                            updateDatabaseCapture();
                            _progressMonitor.finish();
                        }
                        // write to panel
                        _progressMonitor.updateTextArea(s);
                        _progressMonitor.updateTextArea(LINE_SEPARATOR);
                        // A canceled monitor interrupts the worker through cancel(true), and a
                        // finished worker finishes the monitor; both cases beep first.
                        if (_progressMonitor.isCanceled() || worker.isDone()) {
                            Toolkit.getDefaultToolkit().beep();
                            if (_progressMonitor.isCanceled()) {
                                worker.cancel(true);
                            } else {
                                _progressMonitor.finish();
                            }
                        }
                    } else if (MESSAGE == evt.getPropertyName()) {
                        // A message event appends one line of step text followed by the line
                        // separator.
                        String message = (String) evt.getNewValue();
                        _progressMonitor.updateTextArea(message);
                        _progressMonitor.updateTextArea(LINE_SEPARATOR);
                    }
                }
            });
            // SwingWorker delivers these property change events to the listener on the event
            // thread, so the monitor is updated there rather than from the background thread.
            worker.execute();
            _progressMonitor.start();
        }

    }

    /**
     * The Class DatabaseCaptureWorker.
     */
    private class DatabaseCaptureWorker extends SwingWorker<Void, Void> {

        /** The _command. */
        private final String _command;

        /** The _enable tabs. */
        private boolean _enableTabs;

        /**
         * Instantiates a new database capture worker.
         * @param command
         *            the command
         */
        private DatabaseCaptureWorker(String command) {
            // The command is START or STOP, as chosen by the clicked button.
            this._command = command;
        }

        /**
         * @see javax.swing.SwingWorker#doInBackground()
         */
        @Override
        protected Void doInBackground() throws Exception {
            // Any command other than START runs the stop sequence.
            if (_command.equals(START)) {
                start();
            } else {
                stop();
            }
            return null;
        }

        /**
         * @see javax.swing.SwingWorker#done()
         */
        @Override
        protected void done() {
            // The recommendations tab opens and feedback shows only after a stop whose steps all
            // succeeded; the monitor is finished in every case, including a start and any error.
            if (_command.equals(STOP) && !errorOnCapture) {
                if (_enableTabs) {
                    enableTabs(true);
                    _dcp.getTheIndexAdvicePanel().displayFeedback(_dialog);
                }
            }
            _progressMonitor.finish();
        }

        /**
         * Start.
         * @throws Exception
         *             the exception
         */
        private void start() throws Exception {
            Statement statement = null;
            Connection connection = null;
            // Reset at the start of each run; done reads it on the event thread to decide whether
            // to open the recommendations tab.
            errorOnCapture = false;
            try {
                connection = getDBObject().getConnection();
                Connections.getInstance().lock(connection);
                statement = connection.createStatement();
                firePropertyChange(MESSAGE, null, Messages.getString("IndexAdvisor.startDatabaseCapture"));
                // Once the start call returns, progress 100 makes the listener re-run
                // updateDatabaseCapture, which reads the capture info again and switches to the
                // running view if it finds a running capture.
                statement.execute(START_DB_CAPTURE);
                setProgress(100);
            } catch (SQLException e) {
                // On failure progress never reaches 100, so the capture state is not re-read. The
                // monitor is closed here, and the error dialog goes to the event thread because
                // this code runs in the background.
                _progressMonitor.close();
                errorOnCapture = true;
                LOGGER.log(Level.SEVERE, "Can't start capture", e);
                final String error = TTSQLExceptionScrubber.getInstance().getMessage(_dbObject.getConnectionName(), e);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        MessageDialog.error(_dialog, error, Messages.getString("TimesTen.common.error"), null);
                    }
                });
            } finally {
                if (statement != null) {
                    try {
                        statement.close();
                    } catch (SQLException e) {
                        LOGGER.log(Level.SEVERE, "Error while closing statement", e);
                    }
                }
                // The unlock happens only when a connection was obtained, so a failure in
                // getConnection does not unlock anything.
                if (connection != null) {
                    // set connection available
                    Connections.getInstance().unlock(connection);
                }
            }
        }

        /**
         * Stop.
         * @throws Exception
         *             the exception
         */
        private void stop() throws Exception {
            Statement statement = null;
            Connection connection = null;
            errorOnCapture = false;
            String error;
            try {
                connection = getDBObject().getConnection();
                statement = connection.createStatement();
                // Lock connection
                Connections.getInstance().lock(connection);
                // Steps in order: end the capture, generate advice from it, then drop the capture
                // data. Advice is collected before the drop, and afterwards the capture info query
                // returns no row, which the refresh at 100 percent shows as the stopped view.
                firePropertyChange(MESSAGE, null, progressMessages[0]);
                statement.execute("call ttIndexAdviceCaptureEnd(1)");
                firePropertyChange(MESSAGE, null, progressMessages[1]);
                generateAdvice();
                firePropertyChange(MESSAGE, null, progressMessages[3]);
                statement.execute("call ttIndexAdviceCaptureDrop");
                setProgress(100);
                // Set only after every step succeeded; done reads it to open the recommendations
                // tab and show the panel's feedback.
                _enableTabs = true;
            } catch (SQLException e) {
                _progressMonitor.close();
                errorOnCapture = true;
                LOGGER.log(Level.SEVERE, "Can't stop capture", e);
                // The message is built from the connection name and the exception; the error
                // dialog is posted to the event thread since this runs in the background.
                error = TTSQLExceptionScrubber.getInstance().getMessage(_dbObject.getConnectionName(), e);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        MessageDialog.error(_dialog, error, Messages.getString("TimesTen.common.error"), null);
                    }
                });
            } finally {
                if (statement != null) {
                    try {
                        statement.close();
                    } catch (SQLException e) {
                        LOGGER.log(Level.SEVERE, "Error while closing statement", e);
                    }
                }
                if (connection != null) {
                    // set connection available
                    Connections.getInstance().unlock(connection);
                }
            }
        }
    }

    /**
     * The Class ConfigurationPanel.
     */
    private class ConfigurationPanel extends JPanel {

        /**
         * Instantiates a new configuration panel.
         * @param dbObject
         *            the db object
         */
        private ConfigurationPanel(DBObject dbObject) {
            // Starts empty. The result of updateDatabaseCapture fills it through one of the three
            // refresh methods, and each of them clears it first.
            this.setLayout(new GridBagLayout());
        }

        /**
         * Refresh GUI with no db capture.
         */
        private void refreshGUIWIthNoDBCapture() {
            // A single banner row: weightx 1 with horizontal fill stretches the grey label across
            // the panel, and the preferred size fixes only its height at 40.
            this.removeAll();
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.weightx = 1.0;
            constraints.gridx = 0;
            constraints.gridy = 0;
            String warning = Messages.getString("IndexAdvisor.databaseCaptureWarning");
            JLabel infoLabel = new JLabel(warning);
            infoLabel.setOpaque(true);
            infoLabel.setBackground(Color.GRAY);
            infoLabel.setPreferredSize(new Dimension(0, 40));
            infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
            this.add(infoLabel, constraints);
            this.repaint();
        }

        /**
         * Refresh gui with db capture.
         */
        private void refreshGUIWithDBCapture() {
            // Grid: a heading spans two columns in row 0, then label and value pairs fill rows 1
            // to 3 (status, start time, connection id) in columns 0 and 1.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(1, 15, 1, 15);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            this.removeAll();
            String message = Messages.getString("IndexAdvisor.databaseCaptureInProgress");
            JLabel label = new JLabel(message);
            this.add(label, gridBagConstraints);
            // Later cells take one column without fill, and gridx and gridy step by one per cell;
            // for example, row 2 gets the start date label at x=0 and _startTime at x=1.
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.gridy++;
            this.add(new JLabel(Messages.getString("IndexAdvisor.captureStatus")), gridBagConstraints);
            gridBagConstraints.gridx++;
            this.add(new JLabel(Messages.getString("IndexAdvisor.inProgress")), gridBagConstraints);
            gridBagConstraints.gridy++;
            gridBagConstraints.gridx = 0;
            this.add(new JLabel(Messages.getString("IndexAdvisor.startDate")), gridBagConstraints);
            gridBagConstraints.gridx++;
            // Start time and connection id come from the last capture info row that showed a
            // running capture.
            this.add(new JLabel(_startTime), gridBagConstraints);
            gridBagConstraints.gridy++;
            gridBagConstraints.gridx = 0;
            this.add(new JLabel(Messages.getString("IndexAdvisor.connectionId")), gridBagConstraints);
            gridBagConstraints.gridx++;
            this.add(new JLabel(_connectionID), gridBagConstraints);
            this.repaint();
        }

        /**
         * Refresh gui with db capture stopped.
         */
        private void refreshGuiWithDbStoped() {
            // Same layout as the running view. Because a stopped capture returns no row, the start
            // time and connection id shown are the ones kept from when the capture was last seen
            // running.
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(1, 15, 1, 15);
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.gridwidth = 2;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            this.removeAll();
            String message = Messages.getString("IndexAdvisor.databaseCaptureDone");
            JLabel label = new JLabel(message);
            this.add(label, gridBagConstraints);
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.gridy++;
            this.add(new JLabel(Messages.getString("IndexAdvisor.captureStatus")), gridBagConstraints);
            gridBagConstraints.gridx++;
            this.add(new JLabel(Messages.getString("IndexAdvisor.notActive")), gridBagConstraints);
            gridBagConstraints.gridy++;
            gridBagConstraints.gridx = 0;
            this.add(new JLabel(Messages.getString("IndexAdvisor.startDate")), gridBagConstraints);
            gridBagConstraints.gridx++;
            this.add(new JLabel(_startTime), gridBagConstraints);
            gridBagConstraints.gridy++;
            gridBagConstraints.gridx = 0;
            this.add(new JLabel(Messages.getString("IndexAdvisor.connectionId")), gridBagConstraints);
            gridBagConstraints.gridx++;
            this.add(new JLabel(_connectionID), gridBagConstraints);
            this.repaint();
        }

    }

    /**
     * @see oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction#isEnabled(oracle.ide.Context)
     */
    @Override
    public boolean isEnabled(Context context) {
        // The menu entry is enabled according to TimesTenUtil's check on the current context.
        return TimesTenUtil.isMenuEnabledForGridDatatabase(context);
    }

}
