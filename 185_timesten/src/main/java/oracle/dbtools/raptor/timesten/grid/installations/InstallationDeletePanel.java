/*
 * Asks the user to confirm deleting one installation and, once confirmed, runs the delete on a
 * SwingWorker with a progress monitor. The constructor only lays out a confirmation label, and
 * actionPerformed hands off to deleteInstallation. The background task saves the expansion state,
 * sends INSTALLATION_DELETE and then reloads the grid from an EXPORT_MODEL export. The worker
 * reports to the monitor through "message", "progress" and "error" property changes. Its done()
 * either restores the expansion state or shows the cancelled message.
 */
package oracle.dbtools.raptor.timesten.grid.installations;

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
import oracle.dbtools.raptor.timesten.grid.object.InstallationObject;
import oracle.ide.Ide;

public class InstallationDeletePanel extends TTGUIBasePanel {
  private static Logger _logger = Logger.getLogger(InstallationDeletePanel.class.getPackage().getName());
  private InstallationObject installation;
  private JLabel _label;

  public InstallationDeletePanel(InstallationObject installation) {
    super();
    this.installation = installation;
    // The installation's full name fills the placeholder of the localized confirmation text.
    this._label =
        new JLabel(MessageFormat.format(Messages.getString("TimesTenGrid.installationDeleteConfirmation"),
            installation.getFullName()));

    add(_label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(10, 10, 10, 10), 0, 0));
  }

  public void actionPerformed(ActionEvent e) {
    super.actionPerformed(e);
    // deleteInstallation is called unconditionally once the superclass handler returns.
    deleteInstallation();
  }

  // deletes the selected installation
  private void deleteInstallation() {
    // Assigns the inherited monitor field, which must exist before the worker is built because
    // both doInBackground and done() read it.
    _progressMonitor =
        new CustomProgressMonitor(Ide.getMainWindow(), Messages.getString("TimesTenGrid.installationDelete"),
            MessageFormat.format(Messages.getString("TimesTenGrid.installationDelete"), installation.getFullName()),
            null);

    SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

      protected Void doInBackground() throws GridCommandException, JsonException {
        try {
          // Saved before the grid components are replaced, so done() can restore the expansion
          // after a successful reload.
          GridMouseListener.expander.saveExpansionState();

          _progressMonitor.start();

          firePropertyChange("message", null,
              MessageFormat.format(Messages.getString("TimesTenGrid.installationDeleting"), installation.getFullName()));

          GridCommand command = GridCommand.INSTALLATION_DELETE;

          // The delete command is addressed by host name and installation name.
          command.prepareCommand(installation.getHost().getName(), installation.getName());

          grid.getExecutor().executeCommandGetString(command, false);

          firePropertyChange("message", null,
              Messages.getString("TimesTenGrid.refreshingGrid"));

          // The string result of the delete is not inspected; the grid's components are replaced
          // with the freshly exported model.
          grid.setGridComponents(grid.getExecutor().executeCommandGetJson(GridCommand.EXPORT_MODEL, true), false);

          firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));

          firePropertyChange("progress", null, 100);
        } catch (GridCommandException | JsonException e) {
          _logger.log(Level.SEVERE, e.getMessage());
          firePropertyChange("error", null, e.getMessage());
          cancel(true);
        }
        return null;
      }

      protected void done() {
        // Success needs both the monitor's own verdict and an uncancelled worker.
        if (_progressMonitor.successfulExecution() && !isCancelled()) {
          showModelNeedsApplyWarning();

          GridMouseListener.expander.restoreExpansionState();
        } else {
          firePropertyChange("message", null,
              Messages.getString("TimesTenGrid.installationDelCancelled"));

          _progressMonitor.finish();
          _progressMonitor.updateMessage(Messages.getString("TimesTenGrid.installationDelCancelled"));

        }
      }
    };
    // The listener and setSwingWorker are wired before execute, so property changes fired from the
    // background reach the monitor.
    worker.addPropertyChangeListener(_progressMonitor);
    _progressMonitor.setSwingWorker(worker);

    worker.execute();
  }
}
