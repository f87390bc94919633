/*
 * Runs a connection-level index advisor capture against a TimesTen database from a menu action.
 * launch builds a tabbed dialog from ConnectionCapturePanels, checks a table statistics warning
 * first, and adds a start button whose listener runs an IndexAdvisorWorker behind a progress
 * monitor. The worker writes a temporary ttIsql script that wraps the user's SQL script in index
 * advice capture calls, runs it, and sends the output lines back as a "message" property event.
 * That event fills the advice panel and enables the second tab. The shared _errorOnSql flag, set
 * by the script run, decides whether the worker reports results or only closes the monitor.
 */
package oracle.dbtools.raptor.timesten.dialogs.connection;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ProgressMonitor;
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
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.utils.TTIsql;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;
import oracle.javatools.dialogs.MessageDialog;

public class ConnectionCapture extends AbstractMenuAction {
    private static Logger LOGGER = Logger.getLogger(ConnectionCapture.class.getPackage().getName());

    /**
     * Property names compared in the worker listener; "progress" is also the name SwingWorker uses
     * when setProgress fires its bound property, so setProgress calls arrive under PROGRESS.
     */
    private static String MESSAGE = "message";
    private static String PROGRESS = "progress";

    private JEWTDialog _dialog;
    private ConnectionCapturePanels _ccp;
    private JPanel[] _panels;
    private MessageIndeterminateProgressMonitor _progressMonitor;
    private ProgressMonitor _pm;
    private JButton _startStopButton;
    /**
     * Written on the worker thread by setupTTISQLScript and read afterwards by doInBackground and
     * done(); it is false until a run reports an error.
     */
    private boolean _errorOnSql = false;
    private TTIsql _ttisqCommand;
    /**
     * Set once at construction from getDBObject(); launch calls getDBObject() again for the
     * panels, the ttIsql command and the statistics check.
     */
    private DBObject _dbObject = getDBObject();

    /**
     * Marker comments that createIndexAdvisorScript writes directly before and after the
     * ttIndexAdviceCaptureOutput call, so that call's output is bracketed in the ttIsql output.
     */
    public static final String[] _indexAdviceBounds = { "-- >>>>> START ttIndexAdviceCaptureOutput", "-- <<<<< END ttIndexAdviceCaptureOutput" };
    public static final String[] _tableStatisticsBounds = { "-- >>>>> START ttOptStatsExport", "-- >>>>> END ttOptStatsExport" };

    public void launch() {
        // Disable the automatic refresh of the object explorer tree.
        ObjectActionController.getPostProcessCallback(this.getObjectAction(), _dbObject);
        setBlockOACRefresh(true);
        // -----------------------------------------------------------------
        // Create the dialog that holds the capture panels.
        // -----------------------------------------------------------------
        // Step 1: create the panels and the ttIsql command
        _ccp = new ConnectionCapturePanels(_dialog, getDBObject());
        _ttisqCommand = new TTIsql(getDBObject());
        
        // Step 2: get the panels to show
        _panels = _ccp.getPanels(); 

        // Step 3: create a dialog around the outside
        MyActionListener buttonListener = new MyActionListener();
        _dialog = UIUtils.createTabbedPanelDialog2(_panels, _ccp.getTitles(), Messages.getString("IndexAdvisor.connectionLevelCaptureTitle"),  buttonListener,  null, null);
        _dialog.setSize(new Dimension(700, 675));
        _dialog.setButtonMask(20);
        
        // The statistics warning gates the whole capture: any result other than 1 closes and
        // disposes the dialog before the start button is added or the dialog is shown.
        if (new TableStatistics(getDBObject().getConnection(), _dialog).displayWarning() != 1){
        	_dialog.closeDialog(true);
        	_dialog.dispose();
        	return;
        }
            
        // Add a "start/stop" button
        _startStopButton = new JButton(StringUtils.stripMnemonic(Messages.getString("IndexAdvisor.start")));
        // Label and mnemonic come from the same message: stripMnemonic removes the mnemonic marker
        // from the visible text, and getMnemonicKeyCode extracts the key from it.
        _startStopButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("IndexAdvisor.start")));
     
        _startStopButton.addActionListener(buttonListener);
        _dialog.addCustomButton(_startStopButton);
        
        ((JTabbedPane)_dialog.getContent()).setEnabledAt(1, false);
        
        // Help topics are registered on panel indexes 0 to 2, so getPanels must return at least
        // three panels here.
        HelpSystem.getHelpSystem().registerTopic(_panels[0],
                "f1_ott_index_advisor_conn_capture_workload_html");
        HelpSystem.getHelpSystem().registerTopic(_panels[1],
                "f1_ott_index_advisor_conn_capture_workload_html");
        HelpSystem.getHelpSystem().registerTopic(_panels[2],
                "f1_ott_index_advisor_conn_capture_workload_html");
                
        // Display the dialog
        _dialog.setVisible(true);
    }

    /**
     * Set the capture level of the index advice panel
     */
    public void setCaptureLevel() {
        // The advice panel's capture level is set to 0 before every run, since the start button
        // handler calls this each time.
        _ccp.getIndexAdvicePanel().setCaptureLevel(0);
    }

    private void generateAdvice(String output) {
        _ccp.getIndexAdvicePanel().generateAdvice(output);
    }
    
    private void enableTabs() {
        ((JTabbedPane)_dialog.getContent()).setEnabledAt(1, true);
    }

    private class MyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent event) {
            // The same listener is handed to the dialog factory, so other dialog buttons can reach
            // it; only the start/stop button starts a run.
            if (event.getSource() != _startStopButton) {
                // This will probably never be called.
                return;
            }
            _progressMonitor = new MessageIndeterminateProgressMonitor(
                    _dialog, Messages.getString("IndexAdvisor.assistantProgress"), Messages.getString("IndexAdvisor.assistantProgress"), null);
            // Cancelling only closes the monitor; the worker itself is cancelled later, when a
            // progress event finds isCanceled true.
            _progressMonitor.addCancellationListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    _progressMonitor.close();

                }

            });
            
            setCaptureLevel();            


            // A new worker is built on each click because a SwingWorker instance runs only once.
            final SwingWorker myWorker = new IndexAdvisorWorker();
            myWorker.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    final Object obj = null;
                    // SwingWorker delivers these events on the Event Dispatch Thread. A successful
                    // run sends one progress event with value 100, giving the formatted message
                    // for 100; a cancelled monitor interrupts the worker with cancel(true),
                    // otherwise a finished worker finishes the monitor.
                    if (PROGRESS.equals(evt.getPropertyName())) {
                        int progress = (Integer) evt.getNewValue();
                        String message = String.format(Messages.getString("IndexAdvisor.pertentageComplete"), progress);
                        _progressMonitor.updateMessage(message);
                        if (_progressMonitor.isCanceled() || myWorker.isDone()) {
                            Toolkit.getDefaultToolkit().beep();
                            if (_progressMonitor.isCanceled()) {
                                myWorker.cancel(true);
                            } else {
                                _progressMonitor.finish();
                            }
                        }
                    } else if (MESSAGE.equals(evt.getPropertyName())) {
                        // The value is the whole ttIsql output array: every line is appended to
                        // the monitor's text area, but only output[0] goes to generateAdvice, so
                        // an empty array fails here.
                        String[] output = (String [])evt.getNewValue();
                        for (int i = 0; i < output.length; i++){
                            _progressMonitor.updateTextArea(output[i]);
                        }                       
                        generateAdvice(output[0]);
                        enableTabs();
                    }
                }
            });
            myWorker.execute();
            _progressMonitor.start();
        }
    }

    // --------------------------------------------------
    // SwingWorker subclass that runs the index advisor script
    // through ttIsql in the background.
    // --------------------------------------------------
    private class IndexAdvisorWorker extends SwingWorker<Void, Void> {
        private JTextPane _pane = new JTextPane();
        private JScrollPane _scrollPane = new JScrollPane(_pane);

        @Override
        protected Void doInBackground() throws Exception {
            // Set up command with tool
            String[] output = setupTTISQLScript();
            
            // MESSAGE is fired before setProgress(100), so the listener fills the advice panel
            // before it handles the 100 percent progress event.
            if(!_errorOnSql){
                // Send output to dialog
                firePropertyChange(MESSAGE, null, output);
                
                setProgress(100);
            } else {
                // On error no events are fired, so the monitor would stay open; closing goes
                // through invokeLater because this code runs on the worker thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _progressMonitor.close();
                    }
                });
            }
            return null;
        }

        /*
         * Executed on the Event Dispatch Thread
         */
        protected void done() {
            // done runs after doInBackground returns, so _errorOnSql already holds this run's
            // result. A successful run disables the start button, allowing one capture per dialog;
            // a failed run leaves it enabled.
            if(!_errorOnSql){
                _startStopButton.setEnabled(false);
                if (!_ccp.getIndexAdvicePanel().isRecommendationAvailable()){
                    MessageDialog.information(_dialog, Messages.getString("IndexAdvisor.noIndexRecommendation"), Messages.getString("IndexAdvisor.noIndexRecommendationTitle"), null);
                }
                enableTabs();
            }
        }
    }

    /**
     * Executes the ttisql command and returns its output
     */
    private String[] setupTTISQLScript() {
        // The script path is null when writing the script failed, and is passed on unchanged.
        _ttisqCommand.executeOnTTIsql(createIndexAdvisorScript());
        if(_ttisqCommand.getError() != null)
        {
            MessageDialog.error(null, _ttisqCommand.getError(), Messages.getString("TimesTen.common.error"), null);    
            _errorOnSql = true;
        } else {
          _errorOnSql = false;
        }
        // The output is returned even after an error; doInBackground does not use it in that case.
        return _ttisqCommand.getOutput();
    }

    /**
     * Creates the script required to run index advisor
     * 
     * @return the path of the script, or null if it could not be written
     */
    private String createIndexAdvisorScript() {
        // Declared outside the try so the finally block can close the writer chain.
        FileWriter writer = null;
        BufferedWriter bw = null;
        // Get temp directory and create temp file
        String tmp = System.getProperty("java.io.tmpdir");
        String sqlScript = _ccp.getSqlScript();
        // The same id 0 is passed to the start, end and output calls so they refer to one capture;
        // with a capture mode of 2 the first call is written as CALL
        // ttIndexAdviceCaptureStart(0,2);.
        int id = 0;
        int level = _ccp.getCaptureMode();

        try {
            File directory = new File(tmp);
            String pid = System.getProperty("pid");
            // createTempFile yields a unique name in the temp directory; delete and createNewFile
            // leave an empty file at that path, and deleteOnExit removes it when the JVM exits.
            File scriptToCreate = File.createTempFile("SQD-IA", ".sql", directory);
            scriptToCreate.delete();
            scriptToCreate.createNewFile();
            scriptToCreate.deleteOnExit();
            writer = new FileWriter(scriptToCreate);
            bw = new BufferedWriter(writer);
            bw.write("-- Wrap the user script with calls to Index advisor" + "\n");
            bw.write("CALL ttIndexAdviceCaptureStart(" + id + "," + level + ");" + "\n");
            
            // Optional hints are written after capture starts and before the user script runs.
            if (_ccp.includeOlapOptimizerHints()) {
                bw.write(_ccp.getHints());
            }

            if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
                // Need to wrap the path to the file in "" on Windows
                bw.write("run \"" + sqlScript + "\";" + "\n");
            } else {
                bw.write("run " + sqlScript + ";" + "\n");
            }
            // After the user script the order is: end capture, emit capture output between the
            // markers, export optimizer statistics, and drop the capture data last.
            bw.write("CALL ttIndexAdviceCaptureEnd(" + id + ");" + "\n");
            bw.write("-- Capture output" + "\n");
            bw.write(_indexAdviceBounds[0] + "\n");
            bw.write("CALL ttIndexAdviceCaptureOutput(" + id + ");" + "\n");
            bw.write(_indexAdviceBounds[1] + "\n");
            bw.write("-- Table statistics" + "\n");
            bw.write("-- >>>>> START ttOptStatsExport" + "\n");
            bw.write("CALL ttOptStatsExport();" + "\n");
            bw.write("-- <<<<< END ttOptStatsExport" + "\n");
            bw.write("-- Drop capture information." + "\n");
            bw.write("CALL ttIndexAdviceCaptureDrop;" + "\n");
            
            // The path is returned from inside the try, but the finally block still closes bw
            // first, flushing the buffered text into the file before the caller runs it.
            return scriptToCreate.getAbsolutePath();
        } catch (IOException e) {
            // A write failure is logged and the method falls through to return null.
            LOGGER.log(Level.SEVERE, "Can't write to file while creating index advisor script", e);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e1) {
                    // Just closing
                }
            }
        }
        return null;
    }

    @Override
    public boolean isEnabled(Context context) {
        // Whether the menu entry is enabled is decided entirely by TimesTenUtil for the given
        // context.
        return (TimesTenUtil.isMenuEnabledForGridDatatabase(context));
    }

}
