/*
 * Shows a confirmation panel for deleting a named physical group and, when the action fires, runs
 * the delete in a background SwingWorker. actionPerformed runs the base handling and then
 * deletePG. deletePG sends the delete command, reloads the grid from an exported model and reports
 * progress, errors and completion to a progress monitor through property changes.
 */
package oracle.dbtools.raptor.timesten.grid.physicalGroups;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonException;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.CustomProgressMonitor;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.TTGUIBasePanel;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.ide.Ide;

public class PhysicalGroupDeletePanel extends TTGUIBasePanel {
	private static Logger _logger = Logger.getLogger(PhysicalGroupDeletePanel.class.getPackage().getName());
	/**
	 * Name of the group to delete; it is used for the label, the monitor text and the delete
	 * command.
	 */
	private String PGName;
	private JLabel _label;

	public PhysicalGroupDeletePanel(String name) {
		PGName = name;
		// The confirmation text is formatted with the group name and also used as the label's
		// component name.
		_label = new JLabel(MessageFormat.format(Messages.getString("TimesTenGrid.physicalGroupDeleteConfirmation"), name));
		_label.setName(MessageFormat.format(Messages.getString("TimesTenGrid.physicalGroupDeleteConfirmation"), name));
		add(_label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(10, 10, 10, 10), 0, 0));
	}

	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);

		deletePG();
	}

	/**
	 * Executes the background task of removing a physical group.
	 */
	private void deletePG() {
		// Assigned to a field rather than a local on each delete, and unlike the create panel it
		// is not made non-cancellable.
		_progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), Messages
				.getString("TimesTenGrid.physicalGroupDelete"), MessageFormat.format(Messages.getString("TimesTenGrid.physicalGroupDeleting"), PGName), null);
		SwingWorker worker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				try {
					GridMouseListener.expander.saveExpansionState();
					_progressMonitor.start();

					firePropertyChange(
							"message",
							null,
							MessageFormat.format(Messages.getString("TimesTenGrid.physicalGroupDeleting"),
									PGName));
					GridCommand command = GridCommand.PHYSICAL_DELETE;
					command.prepareCommand(PGName);
					grid.getExecutor().executeCommandGetString(command, false);

					firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));
					// The grid is rebuilt from the JSON returned by EXPORT_MODEL rather than
					// through refreshGridModels.
					grid.setGridComponents(grid.getExecutor().executeCommandGetJson(GridCommand.EXPORT_MODEL, true),
							false);

					firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
					firePropertyChange("progress", null, 100);
				} catch (GridCommandException | JsonException ex) {
					_logger.log(Level.SEVERE, ex.getMessage());
					firePropertyChange("error", null, ex.getMessage());
					cancel(true);
				}

				return null;
			}

			protected void done() {
				_progressMonitor.finish();

				// On success the apply warning is shown and the expansion saved in doInBackground
				// is restored; otherwise a cancellation message is both fired and set directly on
				// the monitor.
				if (_progressMonitor.successfulExecution() && !isCancelled()) {
					showModelNeedsApplyWarning();
					GridMouseListener.expander.restoreExpansionState();
				} else {
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.hostDeletionCancelled"));
					_progressMonitor.updateMessage(Messages.getString("TimesTenGrid.hostDeletionCancelled"));
				}
			}
		};
		worker.addPropertyChangeListener(_progressMonitor);
		_progressMonitor.setSwingWorker(worker);
		worker.execute();
	}
}
