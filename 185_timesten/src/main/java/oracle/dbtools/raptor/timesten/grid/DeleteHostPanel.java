/*
 * Deletes a host after the user confirms in the dialog. The work runs on a SwingWorker:
 * HOST_DELETE runs for the host, then the grid components are reloaded from the exported model. A
 * CustomProgressMonitor follows the worker's events. The navigator tree's expansion state is saved
 * before the work starts and restored only after success, so the refreshed tree keeps the nodes
 * the user had open.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonException;
import javax.swing.SwingWorker;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.ide.Ide;

/**
 * Delete host confirmation dialog.
 */
public class DeleteHostPanel extends DeleteBasePanel {

    private static Logger _logger = Logger.getLogger(DeleteHostPanel.class.getPackage().getName());

    /**
     * Constructor
     * @param hostname name of the host that is about to be deleted
     */
    public DeleteHostPanel(String hostname) {
        super(hostname);
    }

    public void actionPerformed(ActionEvent e) {
        // The base class's handling runs first, then the deletion starts.
        super.actionPerformed(e);
        deleteHost();
    }

    /* *******************************************************************************************
     * Delete host 
     **********************************************************************************************/
    private void deleteHost() {

        _progressMonitor =
            new CustomProgressMonitor(Ide.getMainWindow(), Messages.getString("TimesTenGrid.deleteHost"),
                                      MessageFormat.format(Messages.getString("TimesTenGrid.deletingHostPW"),
                                                           hostName), null);
        // The user cannot cancel the deletion partway through.
        _progressMonitor.setCancellable(false);


        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
                protected Void doInBackground() throws Exception {
                    try {
                        // Save the expansion state of the structure panel
                        GridMouseListener.expander.saveExpansionState();
                        
                        _progressMonitor.start();
                        firePropertyChange("message", null,
                                           MessageFormat.format(Messages.getString("TimesTenGrid.deletingHost"),
                                                                hostName));
                        GridCommand command = GridCommand.HOST_DELETE;
                        // The host name is the command's only argument.
                        command.prepareCommand(hostName);
                        grid.getExecutor().executeCommandGetString(command, true);
                        firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));
                        // The model is reloaded only after the delete command returns without
                        // error.
                        grid.setGridComponents(grid.getExecutor().executeCommandGetJson(GridCommand.EXPORT_MODEL,
                                                                                        true), false);
                        
                        firePropertyChange("progress", null, 100);
                    } catch (GridCommandException | JsonException e) {
                        _logger.log(Level.SEVERE, e.getMessage());
                        firePropertyChange("error", null, e.getMessage());
                        cancel(true);
                    }
                    return null;
                }

                protected void done() {
                    // finish runs for both outcomes before the branch picks the message to show.
                    _progressMonitor.finish();
                    if (isCancelled()) {
                        firePropertyChange("message", null, Messages.getString("TimesTenGrid.hostDeletionCancelled"));
                        _progressMonitor.updateMessage(Messages.getString("TimesTenGrid.hostDeletionCancelled"));
                    } else {
                        firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
                        // Only a successful run asks the user to apply the new model and restores
                        // the saved expansion state.
                        showModelNeedsApplyWarning(); // ask user to apply new model
                        GridMouseListener.expander.restoreExpansionState();
                    }
                }
            };



        // The monitor listens for this worker's message, progress and error events, and is linked
        // back to the worker.
        worker.addPropertyChangeListener(_progressMonitor);
        _progressMonitor.setSwingWorker(worker);
        worker.execute();
    }

}
