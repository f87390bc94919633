/*
 * Runs one of three management-instance actions on a grid: switching the active role to the
 * standby, starting the standby, or stopping it. Each public entry method first fills the shared
 * message fields, the command and the mode flags, then calls run, so those fields must be set
 * before the work starts. The work has two stages, each on a SwingWorker with a progress monitor
 * that cannot be cancelled. First an examine command refreshes the grid's management-instance
 * model and locates the standby. Then, only if that succeeds and the user confirms, the chosen
 * command runs against the right executor.
 */
package oracle.dbtools.raptor.timesten.grid.management;

import java.text.MessageFormat;

import javax.json.JsonException;
import javax.json.JsonObject;
import javax.swing.SwingWorker;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.CustomProgressMonitor;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.GridCommandExecutor;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.ide.Ide;

public class ActiveStandbyPairManagement {

	private GridObject currentGrid;
	/**
	 * Standby management instance found by the model scan; the switch path builds its executor
	 * from this object's host address and home.
	 */
	private InstanceObject mgmtStandby;
	/**
	 * Message texts are set by the entry method, and some hold a placeholder filled with
	 * instanceName. extAddress, instanceHome and repState come from the examine JSON, and only on
	 * the start path.
	 */
	private String title, noActiveStandby, confirmDialog, commandTitle, commandMessage, commandDone, extAddress, repState, instanceHome, instanceName;
	private GridCommand cmd;
	/**
	 * Mode flags read by both worker stages; when neither is set, the stop path runs the command
	 * on the grid's current executor.
	 */
	private boolean switchMgmt, startStandby;
	    
	public ActiveStandbyPairManagement(GridObject currentGrid) {
		this.currentGrid = currentGrid;
		mgmtStandby = null;
	}
	
	public void activeSwitch() 
	{
		title = Messages.getString("TimestenGrid.activeSwitch");
		noActiveStandby = Messages.getString("TimestenGrid.noActiveStandby");
		confirmDialog = Messages.getString("TimestenGrid.newActive");
		commandTitle = Messages.getString("TimestenGrid.becomingActive");
		commandMessage = Messages.getString("TimestenGrid.mgmtActiveSwitch");
		commandDone = Messages.getString("TimestenGrid.becomingActiveDone");		
		cmd = GridCommand.MGMT_SWITCH;
		switchMgmt = true;
		
		run();
	}
	public void standbyStart() 
	{
		title = Messages.getString("TimestenGrid.startStandbyMgmt");
		noActiveStandby = Messages.getString("TimestenGrid.noActiveStandbyStart");
		confirmDialog = Messages.getString("TimestenGrid.startStanbyMessage");
		commandTitle = Messages.getString("TimestenGrid.startingStandby");
		commandMessage = Messages.getString("TimestenGrid.mgmtStandbyStart");
		commandDone = Messages.getString("TimestenGrid.mgmtStartDone");		
		cmd = GridCommand.MGMT_STANDBY_START;
		startStandby = true;
		
		run();
	}
	public void stopStandby() 
	{
		title = Messages.getString("TimestenGrid.stopStandbyMgmt");
		noActiveStandby = Messages.getString("TimestenGrid.noActiveStandbyStop");
		confirmDialog = Messages.getString("TimestenGrid.stopStanbyMessage");
		commandTitle = Messages.getString("TimestenGrid.stoppingStandby");
		commandMessage = Messages.getString("TimestenGrid.mgmtStandbyStop");
		commandDone = Messages.getString("TimestenGrid.mgmtStopDone");		
		cmd = GridCommand.MGMT_STANDBY_STOP;
		
		run();
	}
	
	/**
	 * Starts the first stage; confirming and running the command follow from its done callback,
	 * not from this call.
	 */
	public void run() {
		searchMgmtStandby();
	}

	public void searchMgmtStandby() {
		final CustomProgressMonitor progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), title, Messages.getString("TimestenGrid.searchStandby"), null);
		progressMonitor.setCancellable(false);
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				try {
					progressMonitor.start();
					// A "message" property change is how the worker updates the monitor, which is
					// registered below as the worker's listener.
					firePropertyChange("message", null, Messages.getString("TimestenGrid.mgmtExamine"));
					GridCommand cmd = GridCommand.MGMT_EXAMINE;
					JsonObject result = currentGrid.getExecutor().executeCommandGetJson(cmd, true);
					// The model must be refreshed before isMgmtStandby, because the scan for the
					// switch and stop paths reads the grid's management instances rather than the
					// JSON.
					currentGrid.updateMgmInstancesModel(result);
					
					if (isMgmtStandby(result)) {
						
						firePropertyChange("progress", null, 100);
						progressMonitor.close();
					} else {
						// A missing standby goes through the same catch as command and JSON
						// errors, so the user sees the entry method's own noActiveStandby text.
						throw new GridCommandException(noActiveStandby);
					}
					
				} catch (GridCommandException | JsonException e1) {
					firePropertyChange("error", null, e1.getMessage());
					// Cancelling marks the worker cancelled, so done takes the cancelled branch
					// and no confirmation is shown.
					cancel(true);
				}
				return null;
			}

			@Override
			protected void done() {
				progressMonitor.finish();
				// done runs on the event dispatch thread, so the confirmation dialog can open from
				// here.
				if (progressMonitor.successfulExecution() && !isCancelled()) {
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
					progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskComplete"));
					showConfirmationDialog();
				} else {
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskCancelled"));
					progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskCancelled"));
				}
			}
		};
		worker.addPropertyChangeListener(progressMonitor);
		progressMonitor.setSwingWorker(worker);
		worker.execute();
	}
	/**
	 * Takes the first management instance whose role is STANDBY and records it and its name;
	 * returns false when none exists or the list is empty.
	 */
	private boolean isMgmtStandby() {
		for (InstanceObject eachMgmt : currentGrid.getAllMgmtInstances()) {
			if (eachMgmt.getType() == InstanceObject.ManagementInstanceRole.STANDBY) {
				mgmtStandby = eachMgmt;
				instanceName = mgmtStandby.getName();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The start path reads the "standby" JSON object, which must hold address, instanceHome and
	 * instance strings. It returns true whether or not ttRepStateGet is present, and throws when
	 * that state is already STANDBY.
	 */
	private boolean isMgmtStandby(JsonObject result) throws GridCommandException {
		if (startStandby) {
			if (result.containsKey("STANDBY".toLowerCase())) {
				JsonObject standby = result.getJsonObject("STANDBY".toLowerCase());
				extAddress = standby.getString("address");
				instanceHome = standby.getString("instanceHome");
				instanceName = standby.getString("instance");
				if (standby.containsKey("ttRepStateGet")) {
					repState = standby.getString("ttRepStateGet");
					if (repState.equals("STANDBY")) {
						throw new GridCommandException(Messages.getString("TimestenGrid.standbyAlreadyStarted"));
					}
				}
					
					return true;
			} else {
				return false;
			}
		} else {
			return isMgmtStandby();
		}
	}
	
	private void showConfirmationDialog() {
		// instanceName fills the placeholder in the confirmation text; declining ends the action
		// with nothing run.
		if (Common.displayConfirm(Ide.getMainWindow(), MessageFormat.format(confirmDialog, instanceName), title, null, true)) {
			executeCommand();
		}
	}

	private void executeCommand() {
		CustomProgressMonitor progressMonitor;
		progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), title, MessageFormat.format(commandTitle, instanceName), null);
		progressMonitor.setCancellable(false);

		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				try {
					
					// Credentials are read from the executor in use before any replacement below,
					// so a new executor reuses the working host's admin, password and key file.
					String instAdmin =  currentGrid.getExecutor().getWorkingHost().getInstanceAdmin();
					char pwd[] =  currentGrid.getExecutor().getWorkingHost().getPwd();
					String key =  currentGrid.getExecutor().getWorkingHost().getKeyFile();
					if (switchMgmt) {
						// For a switch, the grid's executor is replaced permanently by one aimed
						// at the standby's external address and home, so the command and the
						// system-info steps run there.
						GridCommandExecutor tempExe = GridCommandExecutor.getNewInstance(mgmtStandby.getHost().getExternalAddress(), mgmtStandby.getHome(), instAdmin, pwd, key);
						currentGrid.setExecutor(tempExe);
					}
					progressMonitor.start();
					firePropertyChange("message", null, MessageFormat.format(commandMessage,instanceName));
					if (startStandby) {
						// Starting uses a throwaway executor aimed at the address and home from
						// the examine JSON; the grid keeps its current executor.
						GridCommandExecutor tempExe = GridCommandExecutor.getNewInstance(extAddress, instanceHome, instAdmin,  pwd,key);
						tempExe.executeCommandGetJson(cmd,true);
					} else {
						currentGrid.getExecutor().executeCommandGetJson(cmd,true);
					}
					firePropertyChange("message", null, MessageFormat.format(commandDone,instanceName));
					if (switchMgmt) {
						firePropertyChange("message", null, Messages.getString("TimesTenGrid.gettingSystemInfo"));
						GridCommand sysInfoCmd = GridCommand.PERL_GET_SYSTEM_INFO;
						sysInfoCmd.prepareCommand("");
						 currentGrid.getExecutor().executePerlScriptCommand(sysInfoCmd, null);

						// The script's last output is split on semicolons and read by position, so
						// output with fewer than four fields throws
						// ArrayIndexOutOfBoundsException, which the catch below does not handle.
						String[] out =  currentGrid.getExecutor().getSSHChannel().getLastCommandOutput().split(";");
						//cpu;mem_total;cpu_number;number of socket;
						
						String cpu = out[0];
						String mem = out[1];
						String number_CPU = out[2] + out[3];
						String number_Socket = out[3];
						 currentGrid.getExecutor().getWorkingHost().updateSystemInfo(cpu, mem, number_CPU, number_Socket);
						 // The updated host information is saved with the grid so that the new
						 // working host persists.
						 TTGridRootNode.getStorage().saveGrid(currentGrid);
					}
					
					firePropertyChange("progress", null, 100);
				} catch (GridCommandException | JsonException e1) {
					firePropertyChange("error", null, e1.getMessage());
					cancel(true);
				}
				return null;
			}

			@Override
			protected void done() {
				progressMonitor.finish();
				if (progressMonitor.successfulExecution() && !isCancelled()) {
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
					progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskComplete"));
				} else {
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskCancelled"));
					progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskCancelled"));
				}
			}
		};
		worker.addPropertyChangeListener(progressMonitor);
		progressMonitor.setSwingWorker(worker);
		worker.execute();
	}

}
