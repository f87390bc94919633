/*
 * Background task that brings the chosen diagnostic log of each selected instance to the local
 * machine and parses it. For every instance it copies the remote file over SCP unless the log is
 * already loaded and no forced update was asked for. It then parses the first lines and finally
 * hands the list to the update callback. Progress is reported through "message" and "progress"
 * property changes that the progress monitor listens to. Callers set the instance list, and
 * optionally the force flag, before executing the worker.
 */
package oracle.dbtools.raptor.timesten.grid.loginspector;

import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.CustomProgressMonitor;
import oracle.dbtools.raptor.timesten.grid.GridCommandExecutor;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.ide.Ide;

public class UpdateLogsSwingWorker extends SwingWorker<Void, Void> {
	private CustomProgressMonitor _progressMonitor;
	private GridObject grid;
	public static final String TTMESG = "ttmesg.log";
	/**
	 * Paths are appended straight onto the instance home string when fetching.
	 */
	public static final String TTMESG_LOC = "diag/" + TTMESG;
	public static final String TTERROR = "tterrors.log";
	public static final String TTERROR_LOC = "diag/" + TTERROR;
	private static final Logger logger = Logger.getLogger(UpdateLogsSwingWorker.class.getName());
	private LogInspectorMainWindow.UpdateSelectedInstances onFinishUpdate;
	private List<InstanceObject> instancesToUpdate;
	private boolean forceUpdate;
	private LogInspectorMainWindow.LogViewerType type;

	public UpdateLogsSwingWorker(GridObject grid, LogInspectorMainWindow.UpdateSelectedInstances onFinishUpdate, LogInspectorMainWindow.LogViewerType type) {
		this.type = type;
		this._progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), Messages.getString("TimesTenGrid.LogUpdate"), Messages.getString("TimesTenGrid.LogUpdate"), null );
		this.grid = grid;
		this.onFinishUpdate = onFinishUpdate;
		forceUpdate = false;
		// The monitor keeps a reference to this worker and, once registered as listener, receives
		// every property change fired below.
		_progressMonitor.setSwingWorker(this);

		addPropertyChangeListener(_progressMonitor);
	}

	public void setInstancesToUpdate(List<InstanceObject> instancesToUpdate) {
		this.instancesToUpdate = instancesToUpdate;
	}

	public void setUpdate(boolean update) {
		this.forceUpdate = update;
	}

	@Override
	protected Void doInBackground() throws Exception {
		try {
			this._progressMonitor.start();
			String log = null;
			// A null list cancels the worker; an empty list runs no iterations but still reaches
			// the callback and reports progress 100.
			if (instancesToUpdate == null) {
				firePropertyChange("message", null, Messages.getString("TimesTenGrid.LogNoUpdate"));
				cancel(true);
				return null;
			}
			switch (this.type) {
			case ERROR: log = TTERROR_LOC; break;
			case MSG: log = TTMESG_LOC; break;
			}
				GridCommandExecutor gridCmdExec = this.grid.getExecutor();
				for (InstanceObject inst : this.instancesToUpdate) {
					InstanceLogWrapper lw = inst.getLog();
					// A loaded log is not fetched again, yet it is still parsed again below.
					if (lw.isLogLoaded() && !forceUpdate) {
						firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.LogAvailable"), inst.getFullName()));
					} else {
						firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.LogFetching"), inst.getHome() + log, inst.getFullName()));
						gridCmdExec.executeSCPRemote2Local( inst.getHost().getExternalAddress(), lw.getLogFile().getCanonicalPath(), inst.getHome() + log);
						// Marked loaded only after the copy returns without exception, so a failed
						// copy is retried on the next run.
						lw.setLogLoaded(true);
					}
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.LogParsing"));
					lw.parseFirstLines();
				}
				firePropertyChange("message", null, Messages.getString("TimesTenGrid.LogFiltering"));
				this.onFinishUpdate.update(instancesToUpdate, true);
				this.firePropertyChange("progress", null, 100);

		} catch (GridCommandException ex) {
			firePropertyChange("message", null, ex.getMessage());
			logger.severe("Error while updating logs:" + ex.getMessage());
			cancel(true);
		} catch (Exception ex) {
			firePropertyChange("message", null, ex.getMessage());
			logger.severe("Error while updating logs:" + ex.getMessage());
			cancel(true);
		}
		
		return null;
	}

	@Override
	protected void done() {
		// done() runs on the event dispatch thread after doInBackground returns.
		this._progressMonitor.finish();

		// The monitor stays open with the cancelled message only when it reports an unsuccessful
		// run and the worker was cancelled; otherwise it is closed.
		if (!_progressMonitor.successfulExecution() && this.isCancelled()) {
			firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskCancelled"));
			_progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskCancelled"));
		} else {
			this._progressMonitor.close();
		}
	}

}
