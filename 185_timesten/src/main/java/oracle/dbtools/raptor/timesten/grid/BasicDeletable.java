package oracle.dbtools.raptor.timesten.grid;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonException;
import javax.swing.SwingWorker;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Basic implementation for the Deletable interface.
 * 
 * This default implementation runs the configured command to delete the object and refreshes the grid models.
 */
public class BasicDeletable implements Deletable {

	//Messages that can be modified for each particular object type
	private String deleteMsg;
	private String deletingObjMsg;
	private String deletingFromModelMsg;
	private String deleteCancelMsg;
	//Command to execute to delete the object and its arguments. Extending classes may override deleteObject()
	//if this default functionality does not suit the requirements.
	private String[] cmdArgs;
	private GridCommand cmd;
	
	private GridObject grid;
	private TTGridRootNode root = TTGridRootNode.getInstance();
	private CustomProgressMonitor _progressMonitor;

	private static Logger _logger = Logger.getLogger(BasicDeletable.class
			.getPackage().getName());
	
	public BasicDeletable(){
		// The grid is captured when this object is built, and deletion runs against that grid even
		// if the current grid changes later.
		grid = root.getGrid(root.getCurrentGrid());
	}
	
	/*
	 * Set messages used while executing the deleting process
	 */
	public void setDeleteMsg(String deleteMsg){
		this.deleteMsg = deleteMsg;
	}
	
	public void setDeletingObjMsg(String deletingObjMsg){
		this.deletingObjMsg = deletingObjMsg;
	}
	
	public void setDeletingFromModelMsg(String deletingFromModelMsg){
		this.deletingFromModelMsg = deletingFromModelMsg;
	}
	
	public void setDeleteCancelMsg(String deleteCancelMsg){
		this.deleteCancelMsg = deleteCancelMsg;
	}
	
	/*
	 * Command and command arguments to be executed to delete the object
	 */
	public void setCmdArgs(String... cmdArgs){
		this.cmdArgs = cmdArgs;
	}
	
	public void setCmd(GridCommand cmd){
		this.cmd = cmd;
	}
	
	/*
	 * Deletes the object running the command indicated and refreshes the model
	 */
	@Override
	public void deleteObject(final Runnable callback) {
		// Cancel is turned off because a delete command that has already been sent cannot be
		// undone partway.
		_progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), deleteMsg, deletingObjMsg, null);
		_progressMonitor.setCancellable(false);
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				try {
					// The tree expansion state is saved before the refresh rebuilds the nodes, and
					// restored in done() only on success.
					GridMouseListener.expander.saveExpansionState();
					_progressMonitor.start();
					firePropertyChange("message", null, deletingFromModelMsg); //$NON-NLS-1$
					// cmd and cmdArgs must be set before deleteObject is called; their setters
					// have no defaults.
					cmd.prepareCommand(cmdArgs);
					grid.getExecutor().executeCommandGetString(cmd, true);
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid")); //$NON-NLS-1$ //$NON-NLS-2$
    				//Refresh model
					grid.refreshGridModels();
					firePropertyChange("progress", null, 100); //$NON-NLS-1$
				} catch (GridCommandException | JsonException e) {
					_logger.log(Level.SEVERE, e.getMessage());
					firePropertyChange("error", null, e.getMessage()); //$NON-NLS-1$
					// "error" reaches the monitor before cancel(true), so done() takes the failure
					// branch and shows deleteCancelMsg.
					cancel(true);
				}
				return null;
			}

			@Override
			protected void done() {
				_progressMonitor.finish();
				if(_progressMonitor.successfulExecution() && !isCancelled()){
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete")); //$NON-NLS-1$ //$NON-NLS-2$
					showModelNeedsApplyWarning();
					GridMouseListener.expander.restoreExpansionState();
					// The callback runs only after a delete that succeeded and was not cancelled.
					callback.run();
				} else
					firePropertyChange("message", null, deleteCancelMsg); //$NON-NLS-1$
			}
		};
		worker.addPropertyChangeListener(_progressMonitor);
		_progressMonitor.setSwingWorker(worker);
		worker.execute();
	}
	
	private void showModelNeedsApplyWarning(){
		// If the current model now differs from the live grid, the node icon is marked and a
		// warning is shown, unless the user has already dismissed it under "ModelChangesID".
		if(grid.getGridCurrentModel().diff(grid).areDifferences()){
			grid.getGridNode().updateIcon(false);
			if (MessageDialog.getPersistence().getConfirmed("ModelChangesID") == null) //$NON-NLS-1$
				MessageDialog.optionalInformation("ModelChangesID", Ide.getMainWindow(), //$NON-NLS-1$
						Messages.getString("TimesTenGrid.applyChangesWarn"), //$NON-NLS-1$
						Messages.getString("TimesTenGrid.applyChanges"), null); //$NON-NLS-1$
		}
	}

}
