/*
 * Shows a titled form for editing one instance and, when a change is detected, sends an
 * INSTANCE_EDIT command in the background. initGUI fills the name, home, daemon port and CS port
 * fields from the instance, and all four are disabled. It also builds a combo box of the host's
 * installations with the current one preselected. actionPerformed compares the form against the
 * instance through informationChanged, then editInstance runs the command on a SwingWorker that
 * closes the dialog, refreshes the grid models and reports through a non-cancellable progress
 * monitor. validInput and validPort check the port texts for emptiness, range and clashes with
 * other instances on the same host.
 */
package oracle.dbtools.raptor.timesten.grid.instance;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.json.JsonException;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.CustomProgressMonitor;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.TTGUIBasePanel;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstallationObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.AutoCompleteComponent;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;

public class EditInstancePanel extends TTGUIBasePanel {
  private JLabel _nameLabel;
  private JLabel _daemonPortLabel;
  private JLabel _csPortLabel;
  private JLabel _installLabel;
  private JLabel _locationLabel;
  private AutoCompleteComponent _nameTxtField;
  private AutoCompleteComponent _daemonPortTxtField;
  private AutoCompleteComponent _csPortTxtField;
  private AutoCompleteComponent _locationTxtField;
  private JComboBox<InstallationObject> _installComboBox;

  /**
   * The instance being edited; its current values seed the form and are the baseline
   * informationChanged compares against.
   */
  private InstanceObject instance;

  public EditInstancePanel(InstanceObject instance) {
    super();
    this.instance = instance;
    initGUI();

    HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.INST_EDIT.toString());
  }

  private void initGUI() {
    // The name field is disabled, so the instance name sent with the edit command is always the
    // one loaded here.
    _nameTxtField = new AutoCompleteComponent(15, InstanceObject.getInstanceNameSuggestions());
    _nameTxtField.setEnabled(false);
    _nameTxtField.setText(instance.getName());

    _locationTxtField = new AutoCompleteComponent(25, InstanceObject.getInstanceHomeSuggestions());
    _locationTxtField.setText(instance.getHome());
    _locationTxtField.setEnabled(false);

    _daemonPortTxtField = new AutoCompleteComponent(5, InstanceObject.getInstanceDaemonPortSuggestions());
    _daemonPortTxtField.setText(Integer.toString(instance.getDaemonPort()));

    _csPortTxtField = new AutoCompleteComponent(5, InstanceObject.getInstanceCSPortSuggestions());
    _csPortTxtField.setText(Integer.toString(instance.getCSPort()));

    // Both port fields are disabled after being filled, so the installation combo box is the only
    // control in this form the user can change.
    _daemonPortTxtField.setEnabled(false);
    _csPortTxtField.setEnabled(false);

    _installComboBox = new JComboBox<InstallationObject>();

    _nameLabel = new JLabel(Messages.getString("TimesTenGrid.instanceNameLabel"));
    _nameLabel.setLabelFor(_nameTxtField);

    _locationLabel = new JLabel(Messages.getString("TimesTenGrid.instLocLabel"));
    _locationLabel.setLabelFor(_locationTxtField);

    _daemonPortLabel = new JLabel(Messages.getString("TimesTenGrid.daemonPortLabel"));
    _daemonPortLabel.setLabelFor(_daemonPortTxtField);

    _csPortLabel = new JLabel(Messages.getString("TimesTenGrid.csPortLabel"));
    _csPortLabel.setLabelFor(_csPortTxtField);

    _installLabel = new JLabel(Messages.getString("TimesTenGrid.installationLabel"));
    _installLabel.setLabelFor(_installComboBox);

    // Offers every installation on the instance's host; setSelectedItem then preselects the
    // instance's current installation.
    for (InstallationObject curInstall : instance.getHost().getInstallations())
      _installComboBox.addItem(curInstall);

    _installComboBox.setSelectedItem(instance.getInstallation());

    // count is the grid row and advances after each field, so every label shares a row with its
    // field, giving rows 0 to 4.
    int count = 0;

    add(_nameLabel, new GridBagConstraints(0, count, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.NONE, new Insets(10, 30, 10, 10), 0, 0));
    add(_nameTxtField, new GridBagConstraints(1, count++, 2, 1, 1, 0, GridBagConstraints.LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    add(_locationLabel, new GridBagConstraints(0, count, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.NONE, new Insets(10, 30, 10, 10), 0, 0));
    add(_locationTxtField, new GridBagConstraints(1, count++, 2, 1, 1, 0, GridBagConstraints.LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    add(_daemonPortLabel, new GridBagConstraints(0, count, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(10, 30, 10, 10), 0, 0));
    add(_daemonPortTxtField, new GridBagConstraints(1, count++, 2, 1, 1, 0, GridBagConstraints.LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    add(_csPortLabel, new GridBagConstraints(0, count, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.NONE, new Insets(10, 30, 10, 10), 0, 0));
    add(_csPortTxtField, new GridBagConstraints(1, count++, 2, 1, 1, 0, GridBagConstraints.LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    add(_installLabel, new GridBagConstraints(0, count, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.NONE, new Insets(10, 30, 10, 10), 0, 0));
    // The combo box spans one column, while the text fields span two.
    add(_installComboBox, new GridBagConstraints(1, count, 1, 1, 1, 0, GridBagConstraints.LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

    setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.instanceInformation")));

    setNames();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The selected item is cast back to InstallationObject, and only its name is compared and
    // sent.
    InstallationObject install = (InstallationObject) _installComboBox.getSelectedItem();
    String installationName = install.getName();
    // Ports are read as trimmed text and parsed to ints; a non-numeric value throws
    // NumberFormatException here, before any validation runs.
    int csPort = Integer.parseInt(_csPortTxtField.getText().trim());
    int daemonPort = Integer.parseInt(_daemonPortTxtField.getText().trim());

    // When nothing differs from the instance, the dialog is simply disposed and no command is
    // sent.
    if (informationChanged(csPort, daemonPort, installationName)) {
      editInstance(_nameTxtField.getText().trim(), csPort, daemonPort, installationName); // edit
      // instance
      if (!validInput())
        return;
    } else
      _dialog.dispose();
  }

  /**
   * validate changes
   * 
   * @param csPort
   *          new cs port
   * @param daemonPort
   *          new daemon port
   * @param installationName
   *          new installation name
   * 
   * @return true if any of the new values are different from the immutable ones
   */
  private boolean informationChanged(int csPort, int daemonPort, String installationName) {
    // True if either port or the installation name differs. Example: an instance on daemon port
    // 6624, CS port 6625 and installation inst1, with inst2 chosen, yields true even though both
    // ports match.
    return (csPort != instance.getCSPort()
        || daemonPort != instance.getDaemonPort() || !installationName
        .equals(instance.getInstallation().getName()));
  }

  /**
   * validate user input
   * 
   * @return
   * 
   *         checks if the ports are properly set.
   */
  private boolean validInput() {
    // get ports
    String dPortStr = _daemonPortTxtField.getText().trim();
    // The same trimmed texts that actionPerformed parsed.
    String csPortStr = _csPortTxtField.getText().trim();
    // make sure ports are not the same
    if (dPortStr.equals(csPortStr)) {
      // Equal port strings are rejected before either port is checked on its own.
      Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.invalidSamePort"));
      return false;
    }

    // The daemon port is checked first, and && stops at its first failure, so only one error
    // message is shown.
    return validPort(dPortStr, true) && validPort(csPortStr, false);
  }

  private boolean validPort(String portString, boolean isDaemon) {
    int port;

    // An empty string gets its own message, distinct from the invalid-number message used in the
    // catch block.
    if (portString.isEmpty()) {
      if (isDaemon)
        Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noDaemonPortError"));
      else
        Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noCSPortError"));

      return false;
    }

    try {
      port = Integer.parseInt(portString);

      // Values that Common.validPort refuses are turned into NumberFormatException, so they share
      // the invalid-port message with unparsable text.
      if (!Common.validPort(port))
        throw new NumberFormatException();

      // Hosts are matched to the edited instance's host by external address, ignoring case.
      for (HostObject host : grid.getHosts()) {
        // only check the ports of instances on the host of the selected instance
        if (host.getExternalAddress().equalsIgnoreCase(instance.getHost().getExternalAddress())) {
          // The label names the inner loop, so continue HOST_LOOP moves on to the next instance of
          // the same host.
          HOST_LOOP: for (InstanceObject tmpInst : host.getInstances()) {

            // don't consider the selected instance in the search
            if (tmpInst.getFullName().equalsIgnoreCase(instance.getFullName()))
              continue HOST_LOOP;

            // A clash with either port of another instance fails, so a daemon port may not reuse
            // another instance's CS port either. Example: another instance on 6624 and 6625 makes
            // 6625 invalid for both fields.
            if (tmpInst.getCSPort() == port || tmpInst.getDaemonPort() == port) {
              if (isDaemon)
                Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.invaliddPort"));
              else
                Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.invalidcsPort"));

              return false;
            }
          }
        }
      }
    } catch (NumberFormatException e) {
      if (isDaemon)
        Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.invalidDaemonPortError"));
      else
        Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.invalidCSPortError"));

      return false;
    }
    // Reached when the port parses, passes the range check and clashes with no other instance on
    // the host.
    return true;
  }

  // Creating a thread responsible for editing the selected instance
  // @param nameParam
  // the instance name
  // @param csPort
  // the new cs port
  // @param daemonPort
  // the new daemon port
  // @param installParam
  // the new installation
  private void editInstance(final String nameParam, final int csPort, final int daemonPort, final String installParam) {
    // A local monitor captured by the worker, shadowing the inherited field; it is set
    // non-cancellable before the worker starts.
    final CustomProgressMonitor _progressMonitor =
        new CustomProgressMonitor(Ide.getMainWindow(), Messages.getString("TimesTenGrid.editInstance"),
            MessageFormat.format(Messages.getString("TimesTenGrid.editingInstance"), nameParam, instance.getHost()
                .getName()), null);
    _progressMonitor.setCancellable(false);

    SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
      protected Void doInBackground() throws Exception {
        try {
          _progressMonitor.start();
          // The form dialog is closed once the monitor has started.
          _dialog.dispose();

          firePropertyChange("message", null,
              MessageFormat.format(Messages.getString("TimesTenGrid.executeEditInstance"), nameParam));

          GridCommand cmd = GridCommand.INSTANCE_EDIT;

          // Argument order is host, instance name, daemon port, CS port, installation, with the
          // ports sent as decimal strings.
          cmd.prepareCommand(instance.getHost().getName(), nameParam, String.valueOf(daemonPort),
              String.valueOf(csPort), installParam);

          // The returned string is not used.
          grid.getExecutor().executeCommandGetString(cmd, true);

          firePropertyChange("message", null,
              Messages.getString("TimesTenGrid.refreshingGrid"));

          // Unlike the installation delete, the grid is refreshed through refreshGridModels rather
          // than by setting components from an export.
          grid.refreshGridModels();

          firePropertyChange("progress", null, 100);
        } catch (JsonException e) {
          firePropertyChange("error", null, e.getMessage());
          cancel(true);
        } catch (Exception e) {
          firePropertyChange("error", null, e.getMessage());
          cancel(true);
        }
        return null;
      }

      protected void done() {
        // The monitor is finished before the outcome is checked, on both paths.
        _progressMonitor.finish();

        // The edit counts as done only if the monitor reports success and the worker was not
        // cancelled; only then is showModelNeedsApplyWarning called.
        if (_progressMonitor.successfulExecution() && !isCancelled()) {
          firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));

          showModelNeedsApplyWarning();
        } else {
          firePropertyChange("message", null,
              Messages.getString("TimesTenGrid.instEditionCancelled"));
        }
      }
    };
    worker.addPropertyChangeListener(_progressMonitor);
    _progressMonitor.setSwingWorker(worker);

    worker.execute();
  }

  /**
   * Each label takes its localized text as its component name, while the text fields and combo box
   * get fixed literal names.
   */
  private void setNames() {
    _nameLabel.setName(Messages.getString("TimesTenGrid.instanceNameLabel"));
    _daemonPortLabel.setName(Messages.getString("TimesTenGrid.daemonPortLabel"));
    _csPortLabel.setName(Messages.getString("TimesTenGrid.csPortLabel"));
    _installLabel.setName(Messages.getString("TimesTenGrid.installationLabel"));
    _locationLabel.setName(Messages.getString("TimesTenGrid.instLocLabel"));

    _nameTxtField.setName("_nameTxtField", "nameCmbBox");
    _daemonPortTxtField.setName("_daemonPortTxtField", "daemonPortCmbBox");
    _csPortTxtField.setName("_csPortTxtField", "csPortCmbBox");
    _locationTxtField.setName("_locationTxtField", "_locationCmbBox");
    _installComboBox.setName("_installComboBox");
  }
}
