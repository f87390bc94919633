/*
 * Provides a Swing panel that collects a management instance address, an instance home and SSH
 * credentials, checks them, and then connects on a background SwingWorker. The worker first
 * verifies the active management instance. When OK rather than Test was pressed, it also reads
 * system information and the grid model, and attaches them either to the grid given to the
 * constructor or to a new grid. Progress goes to a CustomProgressMonitor, and results are shown in
 * message dialogs on the IDE main window. The hosting dialog must be passed to setDialog before OK
 * is used, because a successful OK disposes it.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.StringReader;
import java.text.MessageFormat;

import javax.json.Json;
import javax.json.JsonObject;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.AutoCompleteComponent;
import oracle.ide.Ide;

public class ManageExistingGridPanel extends JPanel implements ActionListener {
	private JLabel _addressLabel;
	private JLabel _locationLabel;
	private AutoCompleteComponent _addressTxtField;
	private AutoCompleteComponent _locationTxtField;
	private JButton _testButton;
	private JButton _okButton;
	private JPanel _mgmtInstPanel;
	private CredentialsPanel _credPanel;
	private JEWTDialog _dialog;
	private CustomProgressMonitor _progressMonitor;
	/**
	 * Holds the grid created by a non-test connect when no existing grid was given; done() later
	 * registers it with the root node.
	 */
	private GridObject grid;
	/**
	 * A null value means a new grid is being managed; otherwise the fields are prefilled from it
	 * and its executor is replaced on connect.
	 */
	private GridObject existingGrid;

	public ManageExistingGridPanel(GridObject existingGrid) {
		this.existingGrid = existingGrid;
		setLayout(new GridBagLayout());
		_addressTxtField = new AutoCompleteComponent(15, HostObject.getHostExternalAddressSuggestions());
		_locationTxtField = new AutoCompleteComponent(30, InstanceObject.getInstanceHomeSuggestions());

		_addressLabel = new JLabel(Messages.getString("TimesTenGrid.addressLabel"));
		_addressLabel.setLabelFor(_addressTxtField);
		_locationLabel = new JLabel(Messages.getString("TimesTenGrid.instHomeLabel"));
		_locationLabel.setLabelFor(_locationTxtField);
		_testButton = new JButton(Messages.getString("TimesTenGrid.test"));
		_testButton.addActionListener(this);
		_okButton = new JButton(StringUtils.stripMnemonic(Messages.getString("TimesTen.common.OKButton")));
		_okButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTen.common.OKButton")));
		_okButton.addActionListener(this);
		_mgmtInstPanel = new JPanel(new GridBagLayout());
		_mgmtInstPanel
				.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.mgmtInstInformation")));

		_credPanel = new CredentialsPanel();
		_credPanel.initialize();

		_mgmtInstPanel.add(_addressLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
		_mgmtInstPanel.add(_addressTxtField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

		_mgmtInstPanel.add(_locationLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));
		_mgmtInstPanel.add(_locationTxtField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

		add(_mgmtInstPanel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(_credPanel,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		if (existingGrid != null) {
			populateFields();
		}
		setNames();
	}

	/**
	 * Copies the working host's settings into the fields. The password text is filled only when
	 * the grid saves passwords, and the save-password flag is set only when the host has a
	 * password at all.
	 */
	private void populateFields() {
		GridCommandExecutor.WorkingHost workingHost = existingGrid.getExecutor().getWorkingHost();
		_addressTxtField.setText(workingHost.getIPaddress());
		_locationTxtField.setText(workingHost.getInstanceHome());
		_credPanel.setInstanceAdmin(workingHost.getInstanceAdmin(), true);
		if (workingHost.getPwd() != null) {
			if (existingGrid.getSavePassword()) {
				_credPanel.setPassword(new String(workingHost.getPwd()));
			}
			_credPanel.setSavePassword(existingGrid.getSavePassword());
		}
		if (workingHost.getKeyFile() != null) {
			_credPanel.setKeyFile(workingHost.getKeyFile());
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The Test and OK buttons share this listener. Input is validated first, and the event
		// source decides whether only the check runs.
		if (!validInput()) {
			return;
		}
		connect(event.getSource() == _testButton);
	}

	/**
	 * Checks the fields in order and stops at the first failure, showing exactly one error. In
	 * key-file mode the path must exist and be a regular file, so a directory path fails with the
	 * not-a-normal-file message.
	 */
	private boolean validInput() {
		// Address textfield
		String address = _addressTxtField.getText().trim();
		if (address.isEmpty()) {
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noAddressError"));
			return false;
		} else if (!Common.validAddress(address)) {
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.addressFormatError"));
			return false;
		}

		// Management instance location textfield
		if (_locationTxtField.getText().trim().isEmpty()) {
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noInstHomeError"));
			return false;
		}

		// Instance administrator
		if (_credPanel.getInstanceAdmin() == null) {
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noInstanceAdminError"));
			return false;
		}

		// Password or key file
		if (_credPanel.isUsingPassword()) {
			if (_credPanel.getPassword() == null) {
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noPwdError"));
				return false;
			}
		} else {
			String keyFile = _credPanel.getKeyFile();
			if (keyFile == null) {
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noKeyFileError"));
				return false;
			}

			File file = new File(keyFile);
			if (!file.exists()) {
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.keyFileDoesntExistError"));
				return false;
			} else if (!file.isFile()) {
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.keyNotNormalFileError"));
				return false;
			}
		}
		return true;
	}

	/**
	 * The panel never adds the Test and OK buttons to its own layout, so the caller must place
	 * them.
	 */
	public JButton getTestButton() {
		return _testButton;
	}

	public JButton getOKButton() {
		return _okButton;
	}

	private void connect(boolean test) {
		final String address = _addressTxtField.getText().trim();
		final String location = _locationTxtField.getText().trim();

		final String instanceAdmin = _credPanel.getInstanceAdmin();
		// Only one of pwd and keyFile is non-null, depending on whether the credentials panel is
		// in password mode.
		final char[] pwd = _credPanel.isUsingPassword() ? _credPanel.getPassword() : null;
		final String keyFile = _credPanel.isUsingPassword() ? null : _credPanel.getKeyFile();

		// A new monitor is created for each connect and stored in the field. The worker reports to
		// it through the "message" and "progress" property events.
		_progressMonitor = new CustomProgressMonitor(this,
				MessageFormat.format(Messages.getString("TimesTenGrid.connectingToHost"), address),
				Messages.getString("TimesTen.common.pleaseWait"), null);

		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			// Collects failure text on the background thread; done() shows it when the monitor
			// reports an unsuccessful run.
			StringBuilder errorMessage = new StringBuilder();

			@Override
			protected Void doInBackground() throws Exception {
				GridCommandExecutor newInstance = GridCommandExecutor.getNewInstance(address, location, instanceAdmin,
						pwd, keyFile);
				_progressMonitor.start();

				firePropertyChange("message", null, Messages.getString("TimesTenGrid.verifyingInstance"));

				try {
					GridCommand command = GridCommand.PERL_CHECK_ACTIVE_MGMT_INST;
					command.prepareCommand(address, location);
					newInstance.executePerlScriptCommand(command, null);
				} catch (GridCommandException e) {
					// The error message may carry a JSON status object
					if (e.getMessage().indexOf('{') >= 0) {
						// Parses everything from the first '{' to the end as JSON. For example, a
						// message ending in {"status":73} becomes the invalid-instance-home
						// message, and any other status keeps the raw message.
						String json = e.getMessage().substring(e.getMessage().indexOf('{'), e.getMessage().length());
						JsonObject valueObj = Json.createReader(new StringReader(json)).readObject();
						if (valueObj.getInt("status") == 73) {
							errorMessage.append(Messages.getString("TimesTenGrid.invalidManagementInstanceHome"));
						} else {
							errorMessage.append(e.getMessage());
						}
					} else {
						errorMessage.append(e.getMessage());
					}
					// Returns early without firing progress 100, which ends the worker after the
					// failed check.
					return null;
				}

				// Test mode stops after the instance check. The grid-model steps below run only
				// for OK.
				if (!test) {
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.retrievingGridModel"));
					try {
						GridObject existingGrid;
						// Reuses the existing grid with the new executor. Otherwise it creates an
						// unnamed GridObject and keeps it in the grid field for done().
						if (ManageExistingGridPanel.this.existingGrid != null) {
							existingGrid = ManageExistingGridPanel.this.existingGrid;
							existingGrid.setExecutor(newInstance);
						} else {
							existingGrid = grid = new GridObject("", newInstance);
						}
						firePropertyChange("message", null, Messages.getString("TimesTenGrid.gettingSystemInfo"));

						GridCommand command = GridCommand.PERL_GET_SYSTEM_INFO;
						command.prepareCommand("");
						newInstance.executePerlScriptCommand(command, null);
						// The output must have at least four ';'-separated parts. For "a;b;c;d",
						// the OS version is "cd" and the registration location is "d". Fewer parts
						// throw an index exception, which the catch below records.
						String[] systemInfoParts = newInstance.getSSHChannel().getLastCommandOutput().split(";");
						String version = systemInfoParts[0];
						String patch = systemInfoParts[1];
						String osversion = systemInfoParts[2] + systemInfoParts[3];
						String registrationLocation = systemInfoParts[3];
						newInstance.getWorkingHost().updateSystemInfo(version, patch, osversion,
								registrationLocation);

						existingGrid.setSavePassword(_credPanel.getSavePassword());
						// Loads the exported model first, then the current model, and then diffs
						// the current model against the grid. This order matters because the diff
						// needs both.
						existingGrid
								.setGridComponents(newInstance.executeCommandGetJson(GridCommand.EXPORT_MODEL, true),
										true);
						existingGrid.setCurrentModel(
								existingGrid.getExecutor().executeCommandGetJson(GridCommand.EXPORT_CURRENTMODEL,
										true));
						existingGrid.getGridCurrentModel().diff(existingGrid);
					} catch (Exception e) {
						errorMessage.append(e.getMessage());
						return null;
					}
				}

				// Fired only when every step for the chosen mode has completed.
				firePropertyChange("progress", null, 100);
				return null;
			}

			@Override
			protected void done() {
				// The monitor is closed before anything else, and a cancelled run ends silently
				// without any dialog.
				_progressMonitor.close();
				if (isCancelled()) {
					return;
				}

				if (_progressMonitor.successfulExecution()) {
					// Only successful connects store the admin user and key file as future
					// suggestions.
					TTGridRootNode.getStorage().saveSuggestion("adminUID", instanceAdmin);
					if (keyFile != null) {
						TTGridRootNode.getStorage().saveSuggestion("keyFile", keyFile);
					}
					String message = Messages.getString("TimesTenGrid.successfulTest");
					String title = Messages.getString("TimesTenGrid.testGrid");
					if (!test) {
						// On OK the dialog is closed. For an existing grid no message follows. A
						// new grid is added only if no grid with the same name is already
						// registered.
						getDialog().dispose();
						if (ManageExistingGridPanel.this.existingGrid != null) {
							return;
						}
						if (TTGridRootNode.getInstance().getGrid(grid.getName()) == null) {
							TTGridRootNode.getInstance().addGrid(grid);
						}
						message = MessageFormat.format(Messages.getString("TimesTenGrid.successfullyManage"),
								grid.getShortName());
						title = Messages.getString("TimesTenGrid.manageExistingGrid");
					}
					Common.displayInfoMsg(Ide.getMainWindow(), message, title);
				} else {
					Common.displayErrorMsg(Ide.getMainWindow(), errorMessage.toString());
				}
			}
		};
		// The listener and worker link are set up before execute(), so the monitor receives every
		// event the worker fires.
		worker.addPropertyChangeListener(_progressMonitor);
		_progressMonitor.setSwingWorker(worker);
		worker.execute();
	}

	public void setDialog(JEWTDialog dialog) {
		this._dialog = dialog;
	}

	public JEWTDialog getDialog() {
		return _dialog;
	}

	/**
	 * Gives the components names, taken from the message strings or fixed identifiers, for lookup
	 * by name.
	 */
	private void setNames() {
		_addressLabel.setName(Messages.getString("TimesTenGrid.addressLabel"));
		_locationLabel.setName(Messages.getString("TimesTenGrid.instHomeLabel"));
		_addressTxtField.setName("_addressTxtField", "_addressCmbBox");
		_locationTxtField.setName("_locationTxtField", "_locationCmbBox");
		_testButton.setName(Messages.getString("TimesTenGrid.test"));
		_okButton.setName(Messages.getString("TimesTen.common.OKButton"));
	}
}
