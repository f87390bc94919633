/*
 * Asks the user to confirm destroying a TimesTen grid database, then runs the deletion in the
 * background. showDBDestroyDialog builds the panel, wraps it in a dialog and wires the OK button
 * to deleteDatabaseAction; pressing Enter in the instance-admin field also triggers that method.
 * deleteDatabaseAction checks the typed instance administrator against the working host's
 * administrator. A SwingWorker then disposes the dialog, runs the delete Perl script and streams
 * its output line by line to a progress monitor as "message" events. Afterwards it updates the
 * grid model or the database status, and the destroy-definition check box decides both the script
 * flag and which of these follow-ups runs.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.CustomProgressMonitor;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.GridCommandExecutor;
import oracle.dbtools.raptor.timesten.grid.TTGUIBasePanel;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.MySSHException;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.dialogs.MessageDialog;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;

public class DbDestroyDialog extends TTGUIBasePanel{

    private static final String TITLE = Messages.getString("TimesTenGrid.destroyDBTitle");
    private static final String MESSAGE = Messages.getString("TimesTenGrid.destroyDBConfirmation");
    private static final String DESTROYDBDEF = Messages.getString("TimesTenGrid.destroyDBDefConfirmation");

    private static final Logger logger = Logger.getLogger(DbDestroyDialog.class.getName());

    private JCheckBox _destroyDbDefChk;
    /**
     * Captured at construction and used in the script arguments, the progress texts and the later
     * grid lookup.
     */
    private String dbName;
    private JTextField _instAdminTxtFld;

    /**
     * Private, so instances come only from showDBDestroyDialog, which attaches the dialog and
     * listeners the panel needs before it can act.
     */
    private DbDestroyDialog(DatabaseObject database) {
        super(true);
        this.dbName = database.getName();
        this._destroyDbDefChk = new JCheckBox(DESTROYDBDEF);
        _destroyDbDefChk.setName(DESTROYDBDEF);

        // A read-only, unfocusable text pane takes the look-and-feel's label colours, font and
        // border, so the confirmation reads like a label while still able to hold a clickable
        // link.
        final JTextPane textPane = new JTextPane();
        textPane.setOpaque(false);
        textPane.setEditable(false);
        textPane.setFocusable(false);
        textPane.setBackground(UIManager.getColor("Label.background"));
        textPane.setFont(UIManager.getFont("Label.font"));
        textPane.setBorder(UIManager.getBorder("Label.border"));
        StyledDocument styledDoc = textPane.getStyledDocument();
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_JUSTIFIED);
        // Sets justified alignment on the still-empty document before the message is inserted.
        styledDoc.setParagraphAttributes(0, styledDoc.getLength(), center, false);
        // Fills the pane from MESSAGE starting at offset 0. It passes a callback that opens this
        // database's detailed connections, plus the database's app connections and name.
        Common.replaceWithHyperlink(textPane, MESSAGE, 0
                                    ,() -> DBDetailedConnectionsPanel.showDetailedConnections(database), database.getAppConnections(), database.getName());

        this._instAdminTxtFld = new JTextField(20);
        _instAdminTxtFld.setName("_instAdminTxtFld");
        // Row 0 has weighty 1, so the message takes all extra height; the admin field and check
        // box below keep their preferred height and stretch only horizontally.
        add(textPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.LINE_START,
                                             GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                                             0, 0));
        add(_instAdminTxtFld, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.LINE_START,
                                             GridBagConstraints.HORIZONTAL, new Insets(0, 5, 10, 5),
                                             0, 0));
        add(_destroyDbDefChk, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START,
                                     GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
                                     0, 0));
        // Enter in the admin field runs the same check-and-delete path as the OK button.
        AbstractAction deleteAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteDatabaseAction();
            }
        };
        _instAdminTxtFld.addActionListener(deleteAction);
    }

    /**
     * Stores the dialog in the inherited field that deleteDatabaseAction uses as the error-message
     * parent and that the worker disposes.
     */
    @Override
    public void setDialog(JEWTDialog _dialog) {
        this._dialog = _dialog;
    }

    /**
     * Trimmed so surrounding spaces do not fail the empty check or the admin comparison.
     */
    public String getInstanceAdmin(){
        return _instAdminTxtFld.getText().trim();
    }

    public static void showDBDestroyDialog(final GridObject grid, final DatabaseObject database) {
        // A database whose status reports it as nonexistent gets an information box and no dialog.
        if(database.getDBStatus().isNonExistent()){
            MessageDialog.information(Ide.getMainWindow(),
                                      Messages.getString("TimesTenGrid.dbdoesnotexists"),
                                      Messages.getString("TimesTenGrid.stopDBConfirmTitle"), null);
            return;
        }

        final DbDestroyDialog dbDestroyPanel = new DbDestroyDialog(database);
        final JEWTDialog dialog = UIUtils.createPanelDialog(dbDestroyPanel, TITLE, dbDestroyPanel);
        // Must run before the dialog is shown, because deleteDatabaseAction reads _dialog.
        dbDestroyPanel.setDialog(dialog);
        dialog.setButtonMask(6);
        dialog.addCustomButton(dbDestroyPanel.getOkButton());
        // Size and minimum size are equal, so the dialog opens at 325 by 250 and cannot be shrunk
        // below that.
        Dimension dim = new Dimension(325, 250);
        dialog.setSize(dim);
        dialog.setMinimumSize(dim);
        dialog.setDefaultCloseOperation(JEWTDialog.DISPOSE_ON_CLOSE);
        IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        dialog.addActionListener(dbDestroyPanel);
        dbDestroyPanel.setDisposeDialog(false);
        // On a failed admin check deleteDatabaseAction returns early, so the dialog stays open for
        // another try; the dialog is disposed only inside the worker.
        dbDestroyPanel.getOkButton().addActionListener(e -> dbDestroyPanel.deleteDatabaseAction());
        HelpSystem.getHelpSystem().registerTopic(dbDestroyPanel, TimesTenHelpID.DB_DESTROY.toString());
        dialog.setVisible(true);
    }

    /**
     * Starts nothing unless the typed name is non-empty and equals, case-sensitively, the instance
     * administrator of the executor's working host. Errors are shown over the dialog.
     */
    public void deleteDatabaseAction(){
        String instAdmin = getInstanceAdmin();
        if(instAdmin.isEmpty()){
            Common.displayErrorMsg(_dialog, Messages.getString("TimesTenGrid.noInstanceAdminError"));
            return; 
        }
        if(!grid.getExecutor().getWorkingHost().getInstanceAdmin().equals(instAdmin)){
            Common.displayErrorMsg(_dialog, Messages.getString("TimesTenGrid.dbdestroyInstAdminFail"));
            return;
        }
        // Registered below as the worker's property-change listener and handed the worker, so the
        // "message" and "progress" events fired here reach it.
        CustomProgressMonitor _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(),
                                                               MessageFormat.format(Messages.getString("TimesTenGrid.destroyingDB"), dbName),
                                                               Messages.getString("TimesTen.common.pleaseWait"),
                                                               null);
        final GridCommand cmd = GridCommand.PERL_DELETE_DATABASE;
        final SwingWorker worker = new SwingWorker<Void, Void>() {
            private GridCommandExecutor gridCmdExec; 
            @Override
            protected Void doInBackground() throws GridCommandException, MySSHException {
                // The dialog is disposed on the worker thread right after the monitor starts, so
                // from then on only the monitor shows progress.
                _progressMonitor.start();
                try {
                    _dialog.dispose();
                    gridCmdExec = grid.getExecutor();
                    // Script arguments are the database name and "1" when the definition is to be
                    // destroyed too, else "0".
                    cmd.prepareCommand(dbName, _destroyDbDefChk.isSelected() ? "1" : "0");
                    // Each byte of script output is cast to a char and buffered. A newline ends a
                    // line, which is sent as a "message" event without the newline and logged at
                    // INFO.
                    gridCmdExec.executePerlScriptCommand(cmd, new OutputStream() {
                        private StringBuilder string = new StringBuilder();
                        @Override public void write(int b) throws IOException {
                            try {
                                // Buffering runs on the event thread, so the buffer is touched by
                                // one thread only; interruption or listener failure is raised
                                // as an IOException.
                                SwingUtilities.invokeAndWait(() -> {
                                    string.append(Character.toString((char)b));
                                    // For output "Stopping\n" the buffer holds "Stopping\n" when
                                    // the newline arrives, and substring(0, length-1) yields
                                    // "Stopping".
                                    if(Character.toString((char)b).equalsIgnoreCase("\n")){
                                        firePropertyChange("message", null, string.substring(0, string.length()-1));
                                        logger.log(Level.INFO, string.substring(0, string.length()-1)); 
                                        string.delete(0, string.length());
                                    }
                                });
                            } catch (InvocationTargetException | InterruptedException e) {
                                if (e instanceof InterruptedException)
                                    Thread.currentThread().interrupt();
                                throw new IOException(e);
                            }
                        }
                    });
                    // With the definition gone, the grid model is reloaded from the EXPORT_MODEL
                    // JSON; otherwise only this database's status is marked unknown.
                    if(_destroyDbDefChk.isSelected()){
                        firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));
                        grid.setGridComponents(grid.getExecutor().executeCommandGetJson(GridCommand.EXPORT_MODEL, true), false);
                    }
                    else
                        grid.getDatabase(dbName).getDBStatus().setUnknown(true);
                    // A progress of 100 tells the monitor the work finished.
                    firePropertyChange("progress", null, 100);
                } catch (GridCommandException e) {
                    // A GridCommandException is logged and the worker cancelled before rethrowing;
                    // a MySSHException leaves without either.
                    logger.severe(e.getMessage());
                    cancel(true);
                    throw e;
                }
                return null;
            }

            @Override
            protected void done() {
                // Runs on the event thread once doInBackground has ended, normally or by
                // exception.
                _progressMonitor.finish();
                if (_progressMonitor.isCancelled() || !_progressMonitor.successfulExecution()) {
                    _progressMonitor.updateMessage(Messages.getString("TimesTenGrid.dbdestroyCancelled"));
                    // gridCmdExec is null when the failure came before the executor was fetched,
                    // so there is nothing to stop.
                    if(gridCmdExec != null)
                        gridCmdExec.stopCurrentExecution();
                    firePropertyChange("message", null, Messages.getString("TimesTenGrid.dbdestroyCancelled"));
                } else {
                    firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.destroyDBCompleted"), dbName));
                    logger.log(Level.INFO, MessageFormat.format(Messages.getString("TimesTenGrid.destroyDBCompleted"), dbName));
                }
                // The apply-model warning appears whenever the definition box was ticked, even
                // after a cancel or failure.
                if(_destroyDbDefChk.isSelected())
                    showModelNeedsApplyWarning();
            }
        };
        worker.addPropertyChangeListener(_progressMonitor);
        _progressMonitor.setSwingWorker(worker);
        worker.execute();
    }
}
