/*
 * Builds a dialog panel that either creates a new physical group or, given an existing one, edits
 * which hosts belong to it. The constructor picks the mode from whether a group is passed. initGUI
 * fills a name field and a host shuttle whose available and selected lists are split by membership
 * in that group. When the action fires, actionPerformed validates the input or spots an edit that
 * changed nothing. Then createPG runs the grid commands in a SwingWorker, reports progress to a
 * progress monitor through property changes and refreshes the grid models at the end.
 */
package oracle.dbtools.raptor.timesten.grid.physicalGroups;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.json.JsonException;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingWorker;
import javax.swing.border.EtchedBorder;

import oracle.dbtools.raptor.controls.ShuttlePanel;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.CustomProgressMonitor;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.TTGUIBasePanel;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.PhysicalGroupObject;
import oracle.dbtools.raptor.timesten.utils.AutoCompleteComponent;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;

public class PhysicalGroupCreatePanel extends TTGUIBasePanel {
	private JLabel _nameLbl;
	private ShuttlePanel<HostObject> hostShuttle;
	private AutoCompleteComponent _nameTxtFld;
	private static final Logger _logger = Logger.getLogger(PhysicalGroupCreatePanel.class.getName());
	/**
	 * True when an existing group was passed in; the name is then fixed and only host membership
	 * can change.
	 */
	private boolean isManagePGMode;
	/**
	 * The group being edited, or null in create mode; membership tests and the remove commands run
	 * against it.
	 */
	private PhysicalGroupObject PG;
	/**
	 * Taken right after initGUI fills the shuttle; actionPerformed compares against these lists to
	 * skip an edit that changed nothing.
	 */
	private List<HostObject> originalExcludedHosts;
	private List<HostObject> originalSelectedHosts;

	public PhysicalGroupCreatePanel() {
		this(null);
	}

	public PhysicalGroupCreatePanel(PhysicalGroupObject object) {
		isManagePGMode = (object != null ? true : false);
		PG = object;

		initGUI();

		// Create and edit modes register different help topics, so help opens the page for the
		// current mode.
		if (object == null)
			HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.NEW_PHYSICAL_GROUP.toString());
		else
			HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.PHYSICAL_GROUP_EDIT.toString());

	}

	private void initGUI() {
		_nameLbl = new JLabel(Messages.getString("TimesTenGrid.PGName"));
		_nameLbl.setName(Messages.getString("TimesTenGrid.PGName"));

		_nameTxtFld = new AutoCompleteComponent(30, PhysicalGroupObject.getPhysicalGroupNameSuggestions());
		_nameTxtFld.setName("_nameTxtFld", "_nameCmbBox");
		_nameTxtFld.setMinimumSize(_nameTxtFld.getPreferredSize());

		hostShuttle = new ShuttlePanel<HostObject>(Messages.getString("TimesTenGrid.assignRemoveHostsPG"), Messages
				.getString("TimesTenGrid.Available"), Messages.getString("TimesTenGrid.selected"));
		hostShuttle.setName("hostShuttle");

		/* Initialize lists */
		_nameTxtFld.setText(PG != null ? PG.getName() : "");
		// In edit mode the field shows the existing name and is disabled, so createPG's later
		// reads of the field give that group's name.
		_nameTxtFld.setEnabled(!isManagePGMode);
		// Removes the child component at index 5 of the shuttle's inner container before the lists
		// are filled.
		hostShuttle.getShuttle().remove(5);
		// Hosts not in PG go to the available side and hosts in PG to the selected side, so each
		// grid host lands in exactly one list.
		hostShuttle
				.setFromList(grid.getHosts().stream().filter(object -> !object.belongsToPG(PG)).collect(Collectors.toList()));
		hostShuttle.setToList(grid.getHosts().stream().filter(object -> object.belongsToPG(PG)).collect(Collectors.toList()));

		originalExcludedHosts = hostShuttle.getFromList();
		originalSelectedHosts = hostShuttle.getToList();

		/* Layout components */
		this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// Label in column 0 and name field in column 1 of row 0; the shuttle spans both columns of
		// row 1 and takes all spare space both ways.
		this.add(_nameLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

		this.add(_nameTxtFld, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

		this.add(hostShuttle, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
	}

	/*
	 * Validates the input and starts the physical group update
	 */
	public void actionPerformed(ActionEvent e) {

		// In edit mode no name checks run; if both lists still equal their snapshots, the dialog
		// closes without sending any command.
		if (isManagePGMode) {
			if (originalExcludedHosts.equals(hostShuttle.getFromList())
					&& originalSelectedHosts.equals(hostShuttle
							.getToList())) {/*
											 * No changes made, just dispose of dialog
											 */
				this._dialog.dispose();
				return;
			}
		} else {
			// Create mode checks, in order, for a blank name, for an error from validateName, and
			// for an existing group with the trimmed name; the first failure shows an error and
			// returns, leaving the dialog open.
			if (_nameTxtFld.getText().trim().isEmpty()) {
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.PGNameInvalid"));
				return;
			}

			String nameError = oracle.dbtools.raptor.timesten.grid.Common.validateName(_nameTxtFld.getText(),
					_nameTxtFld.getText());
			if (nameError != null) {
				Common.displayErrorMsg(this, nameError);
				return;
			}
			if (grid.getPhysicalGroup(_nameTxtFld.getText().trim()) != null) {
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.PGNameTaken"));
				return;
			}
		}

		// Reached only with valid input or a real edit; the base handling runs before the
		// background task starts.
		super.actionPerformed(e);

		createPG();
	}

	/**
	 * Creates the physical group when not in manage mode, then adds the
	 * selected hosts to it and, in manage mode, removes the deselected hosts
	 * from it, all in a background task.
	 */
	private void createPG() {
		String title = (isManagePGMode ? Messages.getString("TimesTenGrid.assigningPG") : Messages
				.getString("TimesTenGrid.creatingPG"));
		// The monitor cannot be cancelled, so the task runs until every command finishes or one
		// throws.
		CustomProgressMonitor _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), title, title, null);
		_progressMonitor.setCancellable(false);

		SwingWorker worker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				try {
					// Expansion is saved before the grid changes so that done can restore it after
					// a successful refresh.
					GridMouseListener.expander.saveExpansionState();
					_progressMonitor.start();

					// In create mode the group create command runs before any host add command
					// names the group.
					if (!isManagePGMode) {
						firePropertyChange("message", null, Messages.getString("TimesTenGrid.createPGcommand"));
						GridCommand command = GridCommand.PHYSICAL_CREATE;
						command.prepareCommand(_nameTxtFld.getText());
						grid.getExecutor().executeCommandGetString(command, false);
					}

					// Only selected hosts not yet in the group get an add command, so hosts
					// already in it send nothing.
					for (HostObject host : hostShuttle.getToList()) {
						if (!host.belongsToPG(PG)) {
							firePropertyChange("message", null, MessageFormat.format(
									Messages.getString("TimesTenGrid.modifyingHost"), host.getName()));
							GridCommand command = GridCommand.HOST_MODIFY_ADD_PGS;
							command.prepareCommand(host.getName(), _nameTxtFld.getText());
							grid.getExecutor().executeCommandGetString(command, false);
						}
					}

					if (isManagePGMode) {
						// Hosts moved back to the available side that still belong to PG are
						// removed: the group is dropped from the host's local list first, then the
						// remove command is sent.
						for (HostObject host : hostShuttle.getFromList()) {
							if (host.belongsToPG(PG)) {
								firePropertyChange("message", null, MessageFormat.format(
										Messages.getString("TimesTenGrid.modifyingHost"), host.getName()));
								host.getPhysicalGroups().remove(PG);
								GridCommand command = GridCommand.HOST_MODIFY_REMOVE_PG;
								command.prepareCommand(host.getName(), PG.getName());
								grid.getExecutor().executeCommandGetString(command, false);
							}
						}
					}

					firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));
					grid.refreshGridModels();
					firePropertyChange("progress", null, 100);

				} catch (GridCommandException | JsonException ex) {
					_logger.log(Level.SEVERE, ex.getMessage());
					firePropertyChange("error", null, ex.getMessage());
					cancel(true);
				}
				return null;
			}

			@Override
			protected void done() {
				_progressMonitor.finish();

				// Success needs both the monitor's own result and no cancel; only then are the
				// apply warning shown and the expansion restored.
				if (_progressMonitor.successfulExecution() && !isCancelled()) {
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
					showModelNeedsApplyWarning();
					GridMouseListener.expander.restoreExpansionState();
				} else {
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskCancelled"));
				}
			}
		};
		// The listener and the worker link are set before execute, so the monitor receives every
		// property change from the start.
		worker.addPropertyChangeListener(_progressMonitor);
		_progressMonitor.setSwingWorker(worker);
		worker.execute();
	}
}
