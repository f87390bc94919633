/*
 * Collects a repository name, a location, a creation method and, for SCP only, an address, then
 * creates the repository on a background SwingWorker. On OK, actionPerformed runs validInput
 * first; only when it passes does it set oked and call createRepository. The worker reads the same
 * fields again, prepares the mount or SCP grid command, runs it through the grid's executor and
 * refreshes the grid models. It reports through "message", "error" and "progress" property changes
 * to a CustomProgressMonitor, where a progress of 100 marks success. The tree's expansion state is
 * saved before the command and restored only on success.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.RepositoryObject;
import oracle.dbtools.raptor.timesten.grid.object.RepositoryObject.Method;
import oracle.dbtools.raptor.timesten.utils.AutoCompleteComponent;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;

public class CreateRepositoryPanel extends TTGUIBasePanel {
  private static final long serialVersionUID = 1L;

  private JLabel repoNameLabel;
  private JLabel pathLabel;
  private JLabel methodLabel;
  private JLabel addressLabel;

  private AutoCompleteComponent repoNameField;
  private AutoCompleteComponent pathField;
  private JComboBox<Method> methodComboBox;
  private AutoCompleteComponent addressField;

  private static Logger logger = Logger.getLogger(NewStandaloneHostPanel.class.getPackage().getName());

  public CreateRepositoryPanel() {
    initGUI();

    HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.CREATE_REPOSITORY.toString());
  }

  private void initGUI() {
    repoNameLabel = getLabel("TimesTenGrid.RepositoryName");
    pathLabel = getLabel("TimesTenGrid.location");
    methodLabel = getLabel("TimesTenGrid.RepositoryMethod");
    addressLabel = getLabel("TimesTenGrid.RepositoryAddress");

    repoNameField = new AutoCompleteComponent(15, RepositoryObject.getRepoNameSuggestions());
    pathField = new AutoCompleteComponent(15, RepositoryObject.getPathSuggestions());
    addressField = new AutoCompleteComponent(15, RepositoryObject.getAddressSuggestions());

    // The address row starts hidden. The item listener is added after the combo is built, so the
    // combo's initial selection fires no event and does not change this state.
    addressLabel.setVisible(false);
    addressField.setVisible(false);

    methodComboBox = new JComboBox<Method>(Method.values());
    methodComboBox.addItemListener(event -> {
      // A selection change fires DESELECTED for the old item and SELECTED for the new one. Acting
      // only on SELECTED handles each change once.
      if(event.getStateChange() == ItemEvent.SELECTED) {
        Method selection = (Method)event.getItem();
        if(selection == Method.MOUNT) {
          addressLabel.setVisible(false);
          addressField.setVisible(false);
        } else if(selection == Method.SCP) {
          addressLabel.setVisible(true);
          addressField.setVisible(true);
        }
      }
    });

    // For Accessibility
    repoNameLabel.setLabelFor(repoNameField);
    pathLabel.setLabelFor(pathField);
    methodLabel.setLabelFor(methodComboBox);
    addressLabel.setLabelFor(addressField);

    // Layout all the components
    add(repoNameLabel  , new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE      , new Insets(10,10,10,10), 0, 0));
    add(repoNameField  , new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START      , GridBagConstraints.HORIZONTAL, new Insets(10,10,10,10), 0, 0));

    add(pathLabel      , new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE      , new Insets(10,10,10,10), 0, 0));
    add(pathField      , new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START      , GridBagConstraints.HORIZONTAL, new Insets(10,10,10,10), 0, 0));

    add(methodLabel    , new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE      , new Insets(10,10,10,10), 0, 0));
    add(methodComboBox , new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START      , GridBagConstraints.HORIZONTAL, new Insets(10,10,10,10), 0, 0));

    add(addressLabel   , new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE      , new Insets(10,10,10,10), 0, 0));
    add(addressField   , new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START      , GridBagConstraints.HORIZONTAL, new Insets(10,10,10,10), 0, 0));

    setNames();
  }

  /**
   * Returns a label showing the localized text for the key followed by a colon.
   */
  private JLabel getLabel(String key) {
    StringBuilder labelText = new StringBuilder();
    labelText.append(Messages.getString(key));
    labelText.append(":");
    return new JLabel(labelText.toString());
  }

  /**
   * Invalid input returns before the superclass handler runs and leaves oked false. Valid input
   * runs the superclass handler, sets oked, and only then starts creation.
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    if(!validInput()) {
      oked = false;
      return;
    }
    super.actionPerformed(ae);
    oked = true;
    createRepository();
  }

  /**
   * @return {@code true} if the required fields are filled in and a valid address is provided if using SCP
   */
  private boolean validInput() {
    String repoName = repoNameField.getText().trim();
    String path = pathField.getText().trim();
    Method method = (Method)methodComboBox.getSelectedItem();
    String address = addressField.getText().trim();


    if(repoName.isEmpty()) {
      Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.RepositoryNoNameError"));
      return false;
    }
    if(path.isEmpty()) {
      Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.RepositoryNoPathError"));
      return false;
    }
    if(method == Method.SCP && address.isEmpty()) {
      Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.RepositoryNoAddressError"));
      return false;
    }
    if(method == Method.SCP && !Common.validAddress(address)) {
      Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.RepositoryAddressError"));
      return false;
    }
    return true;
  }

  private void createRepository() {

    // Cancel is turned off, so the monitor's cancellation listener is not the way this task ends.
    // It ends through done().
    final CustomProgressMonitor _progressMonitor =
        new CustomProgressMonitor(Ide.getMainWindow(), Messages.getString("TimesTenGrid.RepositoryCreate"), Messages.getString("TimesTenGrid.RepositoryCreating"), null);
    _progressMonitor.setCancellable(false);

    final SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
      @Override
      protected Void doInBackground() throws Exception {
        GridCommand command = null;

        try {
          // Expansion state is saved before the grid models are rebuilt, so done() can put the
          // tree back as it was.
          GridMouseListener.expander.saveExpansionState();
          _progressMonitor.start();

          String repoName = repoNameField.getText().trim();
          String path = pathField.getText().trim();
          Method method = (Method)methodComboBox.getSelectedItem();
          String address = addressField.getText().trim();


          //Execute the Command
          if(method == Method.MOUNT) {
            command = GridCommand.REPOSITORY_CREATE_MOUNT;
            command.prepareCommand(repoName, path);
          } else if(method == Method.SCP) {
            command = GridCommand.REPOSITORY_CREATE_SCP;
            command.prepareCommand(repoName, path, address);
          }
          // Each "message" event becomes a line in the monitor's detail pane.
          firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.RepositoryCreateExecute"), repoName));
          // The string returned by the executor is not used. A failure is expected to arrive as a
          // GridCommandException.
          grid.getExecutor().executeCommandGetString(command, true);

          //Refresh grid models

          firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));
          grid.refreshGridModels();

          // This is the only success signal. The monitor sets its success flag and finishes on a
          // progress of exactly 100.
          firePropertyChange("progress", null, 100);

        } catch(GridCommandException e) {
          logger.log(Level.SEVERE, e.getMessage());
          firePropertyChange("error", null, e.getMessage());
          cancel(true);
        }
        return null;
      }

      @Override
      protected void done() {
        _progressMonitor.finish();
        // Runs on the event dispatch thread. The expansion state is restored only when the monitor
        // saw progress 100 and the worker was not cancelled.
        if(!_progressMonitor.successfulExecution() || isCancelled()) {
          firePropertyChange("message", null, Messages.getString("TimesTenGrid.RepositoryCreateCancelled"));
          _progressMonitor.updateMessage(Messages.getString("TimesTenGrid.RepositoryCreateCancelled"));
        } else {
          firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
          GridMouseListener.expander.restoreExpansionState();
        }
      }
    };
    // The monitor is registered as a listener and given the worker before execute(), so no early
    // event is missed.
    worker.addPropertyChangeListener(_progressMonitor);
    _progressMonitor.setSwingWorker(worker);
    worker.execute();
    // The dialog is disposed without waiting for the worker. Progress is shown from here on by the
    // monitor.
    _dialog.dispose();
  }

  /**
   * Labels are named by their localized text. Fields and the combo get fixed names, and each
   * AutoCompleteComponent receives two.
   */
  private void setNames() {
    repoNameLabel.setName(Messages.getString("TimesTenGrid.RepositoryName"));
    pathLabel.setName(Messages.getString("TimesTenGrid.location"));
    methodLabel.setName(Messages.getString("TimesTenGrid.RepositoryMethod"));
    addressLabel.setName(Messages.getString("TimesTenGrid.RepositoryAddress"));

    repoNameField.setName("_repoNameField", "_repoNameCmbBx");
    pathField.setName("_locationField", "_locationCmbBx");
    methodComboBox.setName("_methodCmbBx");
    addressField.setName("_addressField", "_addressCmbBx");
  }
}
