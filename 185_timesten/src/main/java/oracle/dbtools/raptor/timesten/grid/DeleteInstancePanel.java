/*
 * Deletes one instance on a host after the user confirms in the dialog. A SwingWorker runs
 * INSTANCE_DELETE with the host and instance names and then reloads the grid components from the
 * exported model. A CustomProgressMonitor shows the progress. The navigator tree's expansion state
 * is saved before the work and restored only when the run succeeds. On failure, the worker logs
 * the error, sends it to the monitor and cancels itself.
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
 * Delete instance confirmation dialog.
 */
public class DeleteInstancePanel extends DeleteBasePanel {

    /**
     * The instance to delete; hostName comes from the base class.
     */
    private String instanceName;

    private static Logger _logger = Logger.getLogger(DeleteInstancePanel.class.getPackage().getName());

    /**
     * Constructor
     * @param hostname
     * @param instanceName
     */
    public DeleteInstancePanel(String hostname, String instanceName) {
        super(hostname);
        this.instanceName = instanceName;
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        deleteInstance();
    }

    /* *******************************************************************************************
     * Delete instance 
     **********************************************************************************************/
    private void deleteInstance() {

        _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), Messages.getString("TimesTenGrid.deleteInstance"), 
                MessageFormat.format(Messages.getString("TimesTenGrid.deletingInstancePW"), instanceName, 
                                                                                                   hostName), null);
        // The user cannot cancel the deletion partway through.
        _progressMonitor.setCancellable(false);


        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            protected Void doInBackground() throws Exception {
                try {
                    // Save the expansion state of the structure panel
                    GridMouseListener.expander.saveExpansionState();
                    _progressMonitor.start();

                    // Delete the instance
                    firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.deletingInstance"),
                                                                             instanceName, hostName));
                    GridCommand command = GridCommand.INSTANCE_DELETE;
                    // The argument order is host name, then instance name.
                    command.prepareCommand(hostName, instanceName);
                    grid.getExecutor().executeCommandGetString(command, true);
                    // Refresh the model
                    firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));
                    // The model is reloaded only after the delete command returns without error.
                    grid.setGridComponents(grid.getExecutor().executeCommandGetJson(GridCommand.EXPORT_MODEL, true),
                                           false);

                    firePropertyChange("progress", null, 100);
                } catch (GridCommandException | JsonException e) {
                    _logger.log(Level.SEVERE, e.getMessage());
                    firePropertyChange("error", null, e.getMessage());
                    cancel(true);
                }
                return null;
            }

            protected void done() {
                _progressMonitor.finish();

                // Success needs both a successful run reported by the monitor and a worker that
                // was not cancelled. In any other case the cancelled message is shown, and the
                // saved expansion state is not restored.
                if (_progressMonitor.successfulExecution() && !isCancelled()) {
                    firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
                    showModelNeedsApplyWarning(); // ask user to apply new model
                    GridMouseListener.expander.restoreExpansionState();
                } else {
                    firePropertyChange("message", null, Messages.getString("TimesTenGrid.instDeletionCancelled"));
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
