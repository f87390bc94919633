/*
 * Builds optimizer statistics for the chosen table, or for every table when the node is the table
 * folder, and saves them on request. launch builds a one-tab dialog with a custom Save button,
 * then runs generateStatistics before showing it. A SwingWorker fills the StatisticsPanel off the
 * event thread while a modal progress monitor runs. When the worker is done it enables Save only
 * if the panel has statistics and closes the monitor. Save asks for a file, deletes any existing
 * one at that path, and writes the statistics with headers built for the object.
 */
package oracle.dbtools.raptor.timesten.dialogs.table;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.advisor.StatisticsPanel;
import oracle.dbtools.raptor.timesten.utils.TTSQLDevFileNames;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.help.HelpSystem;
import oracle.javatools.dialogs.progress.IndeterminateProgressMonitor;

/**
 * Menu action that generates optimizer statistics for the selected
 * table (or all tables) and lets the user save them to a file.
 */
public class ExportOptimizerStatistics extends AbstractMenuAction  {

    private JEWTDialog _dialog;
    private StatisticsPanel _statisticsPanel;
    private JButton _saveButton;    
    /**
     * Default directory for the save chooser.
     */
    private static final String HOME_DIR = System.getProperty("user.home");
    private IndeterminateProgressMonitor _progressMonitor;
    
    public ExportOptimizerStatistics() {
        super();
    }

    public void launch() {
        DBObject ttobject = getDBObject();
        String objectName = ttobject.getObjectName();
        String schema = ttobject.getSchemaName();
        
        // A TABLE_FOLDER node (any case) uses the no-argument panel; any other node passes
        // "schema.object" to the panel.
        if(ttobject.getObjectType().equalsIgnoreCase("TABLE_FOLDER")) {
            _statisticsPanel = new StatisticsPanel();
        }
        else {
            _statisticsPanel = new StatisticsPanel(schema + "." + objectName);
        }

        JPanel[] panels = {_statisticsPanel};        
        String[] tabNames = {Messages.getString("IndexAdvisor.statistics")};
        
        MyActionListener actionListener = new MyActionListener();
        _dialog = UIUtils.createTabbedPanelDialog2(panels, tabNames, Messages.getString("IndexAdvisor.exportOptimizerStatistics"), actionListener, null, null);
        
        _dialog.setSize(new Dimension(800, 650));
        _dialog.setButtonMask(20);  
        
        _saveButton = new JButton(Messages.getString("IndexAdvisor.saveStatistics"));   
        _saveButton.addActionListener(actionListener);
        
        HelpSystem.getHelpSystem().registerTopic(_statisticsPanel, TimesTenHelpID.TABLE_EXPORT_STATISTICS.toString());
        _dialog.addCustomButton(_saveButton);
        
        _dialog.setSize(new Dimension(800, 650));

        generateStatistics();
        _dialog.setVisible(true);
    }

    private void generateStatistics() {
        _progressMonitor = new IndeterminateProgressMonitor(_dialog, Messages.getString("IndexAdvisor.indexAdvisorDatabaseCaptureInProgress"),
                                                                Messages.getString("IndexAdvisor.indexAdvisorDatabaseCaptureInProgress"),
                                                                null);
        _progressMonitor.setCancellable(true);
        // The monitor appears only if generation takes longer than half a second.
        _progressMonitor.setMillisToPopup(500);
        _progressMonitor.setCloseOnFinish(true);
        _progressMonitor.setModal(true);
        _progressMonitor.setBarVisible(true);
        // Cancelling just closes the monitor window.
        _progressMonitor.addCancellationListener(
            new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    _progressMonitor.close();
                }
            }
        );
        // The worker is started before the monitor, so its done() can close the monitor once
        // generation ends.
        new GenerateStatistics().execute();
        _progressMonitor.start();   
    }
    
    private class GenerateStatistics extends SwingWorker<Void, Void> {

        public GenerateStatistics() {
            super();
        }

        /**
         * Runs off the event thread and uses the selected object's connection.
         */
        protected Void doInBackground() throws Exception {
            DBObject ttobject = getDBObject();
            Connection connection = ttobject.getConnection();
            _statisticsPanel.generateStatistics(connection);
            return null;
        }
        
        /**
         * done() runs on the event thread, so enabling the button here is done on the Swing
         * thread.
         */
        protected void done() {
            super.done();
            if(_statisticsPanel.hasStatistics()) {
                _saveButton.setEnabled(true);
            }
            else {
                _saveButton.setEnabled(false);
            }
            _progressMonitor.close();
        }                               
    }
    
    /**
     * Headers come from the selected object and are written with the panel's statistics into the
     * given file.
     */
    private void save(File file) {
        DBObject ttobject = getDBObject();
        String[] headers = TTSQLDevFileNames.getHeaders(ttobject);
        _statisticsPanel.save(file, headers);
    }
    
   
    private class MyActionListener implements ActionListener {
        
        public void actionPerformed(ActionEvent e) {
            // Only the Save button is handled; other sources reaching this listener do nothing.
            if(e.getSource() == _saveButton) {
                save();
                return;
            }
        }
 
        private void save() {
            
             JFileChooser chooser = new JFileChooser();
             chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
             chooser.setDialogTitle(Messages.getString("IndexAdvisor.saveOptimizerStatisticsExportCommands"));
      
             DBObject ttobject = getDBObject();
             String catalog = ttobject.getConnectionName();
             String expanded = Connections.getDisplayName(catalog);
             // The suggested file is the user's home directory plus a name built from the
             // connection's display name and the export file type.
             File file = new File(HOME_DIR, TTSQLDevFileNames.getFileName(expanded, TTSQLDevFileNames.TTSQLDevFileType.EXPORT_OPTIMIZER_STATS));
             // Any file already at the chosen path is deleted only once the user confirms the save.
             chooser.setSelectedFile(file);
             
             if(chooser.showSaveDialog(_dialog) == JFileChooser.APPROVE_OPTION) {
                 File selFile = chooser.getSelectedFile();
                 // The delete result is ignored, and the panel then writes the selected path.
                 selFile.delete();
                 ExportOptimizerStatistics.this.save(selFile);
             }
        }
    }                

}
