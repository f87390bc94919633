/*
 * Lets the user clone an existing grid host under a new name and new internal and external
 * addresses. The constructor builds a three-row form. setDialog adds a listener that, when the
 * dialog is shown, blocks some management-host cases and asks optional confirmations.
 * actionPerformed starts a background validation pass that checks the inputs, connects over SSH to
 * the external address and collects instance directories to create. Only when that pass finds no
 * error does it close the dialog and call cloneHost, whose second worker reads the shared hostName
 * and dirsToCreate fields.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonException;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.grid.object.MySSHException;
import oracle.dbtools.raptor.timesten.utils.AutoCompleteComponent;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.nulls.NullPrintStream;
import oracle.javatools.dialogs.MessageDialog;

public class CloneHostPanel extends TTGUIBasePanel {
  private JLabel _hostLabel;
  private JLabel _extAddressLabel;
  private JLabel _intAddressLabel;

  private AutoCompleteComponent _hostTxtField;
  private AutoCompleteComponent _extAddressTxtField;
  private AutoCompleteComponent _intAddressTxtField;
  private JCheckBox _useDefaultCheckBox;

  /**
   * Name of the source host; it is looked up in grid when the dialog is shown, during validation
   * and again when building the clone command.
   */
  private String baseHostName;
  /**
   * Set by the validation worker from the name field; when that field is empty it is replaced by
   * the name the SSH connection returns, and cloneHost then uses it as the new host name.
   */
  private String hostName;

  /**
   * Instance directories that the SSH check reported as missing on the new host, kept without
   * duplicates; cloneHost creates them before cloning.
   */
  private List<String> dirsToCreate;
  /**
   * Key under which the optional confirmations persist the user's answer; once an answer is
   * stored, componentShown skips both prompts.
   */
  static final String CONFIRMATION_ID = "CloneHostConfirmation";

  private static Logger _logger =
    Logger.getLogger(CloneHostPanel.class.getPackage().getName());

  public CloneHostPanel(String baseHostName) {
    super();

    this.baseHostName = baseHostName;
    dirsToCreate = new ArrayList<String>();

    _hostTxtField = new AutoCompleteComponent(15, HostObject.getHostNameSuggestions());
    _useDefaultCheckBox = new JCheckBox(Messages.getString("TimesTenGrid.useDefault"));
    // Checking "use default" disables and clears the name field, so an empty name later means the
    // name comes back from the SSH connection.
    _useDefaultCheckBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        _hostTxtField.setEnabled(!_useDefaultCheckBox.isSelected());
        if (_useDefaultCheckBox.isSelected()) {
          _hostTxtField.setText("");
        }
      }
    });
    // Selected after the listener is attached so the change fires it, and the name field starts
    // disabled and empty.
    _useDefaultCheckBox.setSelected(true);
    _intAddressTxtField = new AutoCompleteComponent(15, HostObject.getHostInternalAddressSuggestions());
    _extAddressTxtField = new AutoCompleteComponent(15, HostObject.getHostExternalAddressSuggestions());

    _hostLabel = new JLabel(Messages.getString("TimesTenGrid.hostNameLabel"));
    _hostLabel.setLabelFor(_hostTxtField);
    _intAddressLabel = new JLabel(Messages.getString("TimesTenGrid.internalAddrLabel"));
    _intAddressLabel.setLabelFor(_intAddressTxtField);
    _extAddressLabel = new JLabel(Messages.getString("TimesTenGrid.externalAddrLabel"));
    _extAddressLabel.setLabelFor(_extAddressTxtField);

    // On leaving the name field, fills only the address fields that are still empty; e.g. typing
    // "node3" fills both blank addresses with "node3".
    _hostTxtField.addFocusListener(new FocusListener() {
      @Override
      public void focusLost(FocusEvent e) {
        if (_intAddressTxtField.getText().isEmpty()) {
          _intAddressTxtField.setText(_hostTxtField.getText());
        }
        if (_extAddressTxtField.getText().isEmpty()) {
          _extAddressTxtField.setText(_hostTxtField.getText());
        }
      }

      @Override
      public void focusGained(FocusEvent e) {
      }

    });

    // Unlike the host-field listener, this overwrites the external address every time, even if the
    // user already typed a different one.
    _intAddressTxtField.addFocusListener(new FocusListener() {
      @Override
      public void focusLost(FocusEvent e) {
        _extAddressTxtField.setText(_intAddressTxtField.getText());
      }

      @Override
      public void focusGained(FocusEvent e) {
      }
    });

    // Labels sit in column 0, and only the fields in column 1 get weightx 1, so they alone stretch
    // when the dialog widens; the checkbox takes column 2 of the first row.
    add(_hostLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    add(_hostTxtField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    add(_useDefaultCheckBox, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_END,
        GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

    add(_intAddressLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    add(_intAddressTxtField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

    add(_extAddressLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
        GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    add(_extAddressTxtField, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.LINE_START,
        GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

    HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.HOST_CLONE.toString());
    setNames();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    validInput();
  }

  private void validInput() {
    // The monitor text names the external address because that is the address the SSH check
    // connects to.
    final CustomProgressMonitor _monitor = new CustomProgressMonitor(this, MessageFormat.format(
        Messages.getString("TimesTenGrid.connectingToHost"), _extAddressTxtField.getText().trim()),
        Messages.getString("TimesTen.common.pleaseWait"), null);

    SwingWorker worker = new SwingWorker<Void, Void>() {
      // Each check appends at most one message and then returns, so done sees a non-empty builder
      // exactly when some check failed.
      StringBuilder error = new StringBuilder();

      @Override
      protected Void doInBackground() {
        _monitor.start();

        hostName = _hostTxtField.getText().trim();
        // An empty name is rejected only when "use default" is unchecked; with it checked, the
        // empty name goes on to validateName.
        if (hostName.isEmpty() && !_useDefaultCheckBox.isSelected()) {
          error.append(Messages.getString("TimesTenGrid.noHostNameError"));
          return null;
        }

        String errMsg = Common.validateName(hostName, Messages.getString("TimesTenGrid.hostNameColumn"));
        if (errMsg != null) {
          error.append(errMsg);
          return null;
        }
        String intAddress = _intAddressTxtField.getText().trim();
        if (intAddress.isEmpty()) {
          error.append(Messages.getString("TimesTenGrid.noInternalAddrError"));
          return null;
        } else if (!Common.validAddress(intAddress)) {
          error.append(Messages.getString("TimesTenGrid.internalAddrFormatError"));
          return null;
        }

        String extAddress = _extAddressTxtField.getText().trim();
        if (extAddress.isEmpty()) {
          error.append(Messages.getString("TimesTenGrid.noExternalAddrError"));
          return null;
        } else if (!Common.validAddress(extAddress)) {
          error.append(Messages.getString("TimesTenGrid.externalAddrFormatError"));
          return null;
        }

        // If the source host has no instances and no installations, a plain connection test is
        // enough; otherwise one connection per instance also checks that the instance directory
        // exists.
        try {
          String[] checkValues = new String[Common.PARAMCHECK_COUNT];
          HostObject _srcHost = grid.getHost(baseHostName);
          if (_srcHost.getInstances().isEmpty() && _srcHost.getInstallations().isEmpty()) {
            String hName = SSHChannel.tryConnect(extAddress, grid.getExecutor().getWorkingHost()
                .getInstanceAdmin(), grid.getExecutor().getWorkingHost().getPwd(), grid
                .getExecutor().getWorkingHost().getKeyFile());
            if (hostName.isEmpty()) {
              hostName = hName;
            }
          } else {
            boolean[] checks = new boolean[Common.PARAMCHECK_COUNT];
            checks[Common.CheckIndex.INSTDIR_IDX.ordinal()] = true;
            for (InstanceObject _ins : _srcHost.getInstances()) {
              // The instance directory is the home path cut at the last occurrence of the instance
              // name, e.g. home "/opt/tt/inst1" with name "inst1" gives "/opt/tt/".
              String _instdir = _ins.getHome().substring(0, _ins.getHome().lastIndexOf(_ins.getName()));
              checkValues[Common.CheckIndex.INSTDIR_IDX.ordinal()] = _instdir;
              checkValues[Common.CheckIndex.INSTNAME_IDX.ordinal()] = _ins.getName();
              String hName = SSHChannel.tryConnect(extAddress, grid.getExecutor().getWorkingHost()
                  .getInstanceAdmin(), grid.getExecutor().getWorkingHost().getPwd(), grid
                  .getExecutor().getWorkingHost().getKeyFile(), checks, checkValues);
              // Only the first connection can fill an empty name, since hostName is no longer
              // empty after it.
              if (hostName.isEmpty()) {
                hostName = hName;
              }
              // tryConnect writes its result back into checkValues; the marker means the directory
              // is missing, and directories shared by several instances are queued once.
              if (checkValues[Common.CheckIndex.INSTDIR_IDX.ordinal()].contains("$$CREATE_DIR$$")) {
                if (!dirsToCreate.contains(_instdir)) {
                  dirsToCreate.add(_instdir);
                }
              }
            }
          }

          // The duplicate check runs after the name is settled, so a name taken from the SSH
          // connection is checked too.
          if (grid.getHost(hostName) != null) {
            error.append(Messages.getString("TimesTenGrid.repeatedHostGrid"));
            return null;
          }

        } catch (MySSHException e) {
          error.append(e.getMessage());
          return null;
        } catch (RuntimeException e) {
          _logger.log(Level.SEVERE, e.getMessage(), e);
          error.append(e.getMessage() != null ? e.getMessage() : e.toString());
          return null;
        }
        return null;
      }

      @Override
      protected void done() {
        // done runs on the event thread after the background work, so the monitor is closed before
        // any error dialog appears.
        _monitor.close();

        if (isCancelled()) {
          return;
        } else if (error.length() > 0) {
          Common.displayErrorMsg(Ide.getMainWindow(), error.toString());
        } else {
          // The input dialog is disposed before cloning starts, and the clone progress monitor is
          // parented on the main window instead.
          _dialog.dispose();
          cloneHost();
        }
      }
    };

    worker.addPropertyChangeListener(_monitor);
    _monitor.setSwingWorker(worker);
    worker.execute();
  }

  private void cloneHost() {
    // Not cancellable, so the remote commands are never stopped halfway by the user.
    _progressMonitor =
      new CustomProgressMonitor(Ide.getMainWindow(), Messages
          .getString("TimesTenGrid.cloneHostTitle"), MessageFormat
          .format(Messages.getString("TimesTenGrid.creatingHost"), hostName), null);
    _progressMonitor.setCancellable(false);

    SwingWorker worker = new SwingWorker<Void, Void>() {
      @Override
      protected Void doInBackground() throws Exception {
        try {
          String intAddress = _intAddressTxtField.getText().trim();
          // Tree expansion is saved before the model is rebuilt and restored in done only on
          // success.
          GridMouseListener.expander.saveExpansionState();

          _progressMonitor.start();

          // All missing directories go to the new host's internal address in one command as a
          // space-separated list, e.g. "/opt/a/ /opt/b/ ".
          if (!dirsToCreate.isEmpty()) {
            firePropertyChange("message", null, MessageFormat.format(
                Messages.getString("TimesTenGrid.createRequiredDir"), hostName));

            StringBuilder sb = new StringBuilder();
            for (String s : dirsToCreate) {
              sb.append(s);
              sb.append(" ");
            }

            GridCommand cmd = GridCommand.CREATE_REMOTE_DIR;
            cmd.prepareCommand(intAddress, sb.toString());
            grid.getExecutor().executePerlScriptCommand(cmd, new NullPrintStream());
          }

          firePropertyChange("message", null, MessageFormat.format(
              Messages.getString("TimesTenGrid.addingHost"), hostName));

          // Commas become spaces; if the result equals the "blank" message, the plain clone
          // command is used, otherwise the variant that also passes the physical groups.
          String physicalGroups =
            grid.getHost(baseHostName).getPhysicalGroupsString().replace(",", " ");

          if (physicalGroups.equals(Messages.getString("TimesTenGrid.blank"))) {
            GridCommand cmd = GridCommand.CLONE_HOST;
            cmd.prepareCommand(hostName, intAddress, _extAddressTxtField.getText().trim(),
                baseHostName);
            grid.getExecutor().executeCommandGetJson(cmd, true);
          } else {
            GridCommand cmd = GridCommand.CLONE_HOST_PG;
            cmd.prepareCommand(hostName, intAddress, _extAddressTxtField.getText().trim(),
                physicalGroups, baseHostName);
            grid.getExecutor().executeCommandGetJson(cmd, true);
          }

          firePropertyChange("message", null, Messages
              .getString("TimesTenGrid.refreshingGrid"));

          // The model is re-exported and replaces the grid's components, so the navigator shows
          // the new host.
          grid.setGridComponents(grid.getExecutor().executeCommandGetJson(
              GridCommand.EXPORT_MODEL, true), false);

          firePropertyChange("message", null, Messages
              .getString("TimesTenGrid.hostCloned"));
          firePropertyChange("progress", null, 100);
        } catch (GridCommandException | JsonException e) {
          _logger.log(Level.SEVERE, e.getMessage());
          firePropertyChange("error", null, e.getMessage());
          cancel(true);
        }
        return null;
      }

      @Override
      protected void done() {
        _progressMonitor.finish();

        if (isCancelled()) {
          firePropertyChange("message", null, Messages
              .getString("TimesTenGrid.hostCreationCancelled"));
          _progressMonitor.updateMessage(Messages
              .getString("TimesTenGrid.hostCreationCancelled"));
        } else {
          // On success the user is warned that the changed model still has to be applied.
          showModelNeedsApplyWarning();
          GridMouseListener.expander.restoreExpansionState();
        }
      }
    };

    worker.addPropertyChangeListener(_progressMonitor);
    _progressMonitor.setSwingWorker(worker);
    worker.execute();
  }

  @Override
  public void setDialog(JEWTDialog dialog) {
    super.setDialog(dialog);
    // The checks run each time the dialog is shown, not when it is built, because they can close
    // it straight away.
    _dialog.addComponentListener(new ComponentListener() {
      @Override
      public void componentResized(ComponentEvent e) {
      }

      @Override
      public void componentMoved(ComponentEvent e) {
      }

      @Override
      public void componentHidden(ComponentEvent e) {
      }

      @Override
      public void componentShown(ComponentEvent e) {
        HostObject hostObj = grid.getHost(baseHostName);

        // A management host cannot be cloned while the latest model already has more than one
        // management instance; the dialog is closed after the error.
        if (hostObj.isMgmtHost() && grid.getAllMgmtInstancesInLatest().size() > 1) {
          Common.displayErrorMsg(Ide.getMainWindow(), MessageFormat.format(
              Messages.getString("TimesTenGrid.moreThan2MgmtInstCloneError"),
              baseHostName));

          _dialog.dispose();
        } else {
          // A stored answer skips both confirmations below.
          if (MessageDialog.getPersistence().getConfirmed(CONFIRMATION_ID) != null) {
            return;
          }

          // Declining the passwordless-SSH warning closes the dialog without cloning.
          if (!Common.displayOptionalConfirm(CONFIRMATION_ID, e.getComponent(),
              Messages.getString("TimesTenGrid.pwdLessWarningHC"), Messages.getString("TimesTenGrid.pwdLessSSH"),
              null)) {
            _dialog.dispose();
            return;
          }

          // Management hosts get a second prompt under the same confirmation key, and declining it
          // also closes the dialog.
          if (hostObj.isMgmtHost()) {
            if (!Common.displayOptionalConfirm(CONFIRMATION_ID, e.getComponent(),
                Messages.getString("TimesTenGrid.mgmtInstWarningHC"), Messages.getString("TimesTenGrid.MgmtInstance"),
                null)) {
              _dialog.dispose();
            }
          }
        }
      }
    });
  }

  /**
   * Labels and the checkbox are named by their localized text, so those names change with the
   * locale, while the three input components get fixed names.
   */
  private void setNames(){
    _hostLabel.setName(Messages.getString("TimesTenGrid.hostNameLabel"));
    _extAddressLabel.setName(Messages.getString("TimesTenGrid.externalAddrLabel"));
    _intAddressLabel.setName(Messages.getString("TimesTenGrid.internalAddrLabel"));
    _hostTxtField.setName("_hostTxtField", "_hostCmbBox");
    _extAddressTxtField.setName("_extAddressTxtField", "_extAddressCmbBox");
    _intAddressTxtField.setName("_intAddressTxtField", "_intAddressCmbBox");
    _useDefaultCheckBox.setName(Messages.getString("TimesTenGrid.useDefault"));
  }
}
