/*
 * Swing form that collects the settings for a new TimesTen grid instance on one host and, when
 * used standalone, creates it. The form holds a name, an instance home location, daemon,
 * client/server and, in management mode, management ports, plus a choice of installation. Defaults
 * are filled from the host's existing instances so they do not clash. When the user confirms,
 * actionPerformed runs validInput and then addNewInstance. addNewInstance does the remote work on
 * a SwingWorker: it optionally creates a new installation, checks or creates the instance
 * directory, creates the instance and reloads the grid model.
 */
package oracle.dbtools.raptor.timesten.grid.instance;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.json.JsonException;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.CustomProgressMonitor;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.TTGUIBasePanel;
import oracle.dbtools.raptor.timesten.grid.installations.InstallationCreatePanel;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstallationObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.AutoCompleteComponent;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.nulls.NullPrintStream;
import oracle.ide.util.IdeUtil;

public class NewInstancePanel extends TTGUIBasePanel
{
	private JLabel _nameLabel, _daemonPortLabel, _csPortLabel, 
		_mgmtPortLabel, _locationLabel, _installLabel;
	
	private AutoCompleteComponent _nameTxtField, _daemonPortTxtField, _csPortTxtField,
		 _mgmtPortTxtField, _locationTxtField;

	/**
	 * True only for the no-argument constructor. In that case the form shows the installation
	 * picker, and actionPerformed creates the instance itself. Otherwise it only validates.
	 */
	private boolean isStandAlone;
	/**
	 * When true, the management-port label and field are created and checked, and the default name
	 * prefix becomes "mgmt_instance". When false, _mgmtPortTxtField stays null.
	 */
	private boolean management;
	
	private JComboBox<InstallationObject> _installComboBox;
	private JButton _newInstallationBtn;
	
	private HostObject host;
	
	/**
	 * Installation defined through the "New" button but not yet created on the host.
	 * addNewInstance creates it first if it is still the selected combo item.
	 */
	private InstallationObject newInstall;
	
	/**
	 * Rebuilds the installation combo from the grid's current copy of the host. It also reassigns
	 * host, so it must run after host is set.
	 */
	private Runnable updateInstallationsCmb;

	/**
	 * Placeholder with a blank name and empty location. It keeps the combo from ever being empty.
	 * validInput rejects it by identity.
	 */
	private InstallationObject dummy;
	
	static final String CONFIRMATION_ID = "NewInstanceConfirmation";

	public NewInstancePanel() {
		// Uses the host currently chosen in the grid navigator.
		host = grid.getHost(TTGridRootNode.getInstance().getCurrentHost());
		isStandAlone = true;
		management = false;
		initGUI(true);
		HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.NEW_INSTANCE.toString());
	}
	
	/**
	 * Embedded form for a host supplied by the caller. It is not standalone, so it never shows the
	 * installation row or launches the create command.
	 */
	public NewInstancePanel(HostObject host, boolean management) {
		super();
		this.host = host;
		this.isStandAlone = false;
		this.management = management;
		initGUI(true);
	}
	
	private void initGUI(boolean createNewInstallButton){
		dummy = new InstallationObject(null, " ");
		dummy.setLocation("");
		
		// setSelectedIndex(0) is safe because either the host's installations or the dummy are
		// always added first.
		updateInstallationsCmb = () -> {
			_installComboBox.removeAllItems();
			host = grid.getHost(host.getName());
			if (host != null && !host.getInstallations().isEmpty()) {
				for (InstallationObject i : host.getInstallations()) {
					_installComboBox.addItem(i);
				}
			} else {
				_installComboBox.addItem(dummy);
			}
			_installComboBox.setSelectedIndex(0);
		};
		
		_nameTxtField = new AutoCompleteComponent(15, InstanceObject.getInstanceNameSuggestions());
		_daemonPortTxtField = new AutoCompleteComponent(5, InstanceObject.getInstanceDaemonPortSuggestions());
		_csPortTxtField = new AutoCompleteComponent(5, InstanceObject.getInstanceCSPortSuggestions());
		_locationTxtField = new AutoCompleteComponent(25, InstanceObject.getInstanceHomeSuggestions());
		_installComboBox = new JComboBox<>();
		// The combo is filled and the button built only here. When the flag is false,
		// _newInstallationBtn stays null, which setNames checks for.
		if (createNewInstallButton) {
			updateInstallationsCmb.run();
			_newInstallationBtn = new JButton(Messages.getString("TimesTenGrid.new"));
			_newInstallationBtn.addActionListener(event -> fireNewInstallation());
		}
		
		_nameLabel = new JLabel(Messages.getString("TimesTenGrid.instanceNameLabel"));
		_nameLabel.setLabelFor(_nameTxtField);
		_daemonPortLabel = new JLabel(Messages.getString("TimesTenGrid.daemonPortLabel"));
		_daemonPortLabel.setLabelFor(_daemonPortTxtField);
		_csPortLabel = new JLabel(Messages.getString("TimesTenGrid.csPortLabel"));
		_csPortLabel.setLabelFor(_csPortTxtField);
		_locationLabel = new JLabel(Messages.getString("TimesTenGrid.instLocLabel"));
		_locationLabel.setLabelFor(_locationTxtField);
		_installLabel = new JLabel(Messages.getString("TimesTenGrid.installationLabel"));
		_installLabel.setLabelFor(_installComboBox);
		
		// Each label goes in column 0 and each field spans columns 1–2. row++ inside the field's
		// constraints moves to the next row after each pair.
		int row = 0;
		
		add(_nameLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 30, 10, 10), 0, 0));
		add(_nameTxtField, new GridBagConstraints(1, row++, 2, 1, 1, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
		
		add(_locationLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 30, 10, 10), 0, 0));
		add(_locationTxtField, new GridBagConstraints(1, row++, 2, 1, 1, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
		
		add(_daemonPortLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 30, 10, 10), 0, 0));
		add(_daemonPortTxtField, new GridBagConstraints(1, row++, 2, 1, 1, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
		
		add(_csPortLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 30, 10, 10), 0, 0));
		add(_csPortTxtField, new GridBagConstraints(1, row++, 2, 1, 1, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

		// The management row must be added before setDefaultInstanceInfo, which writes into
		// _mgmtPortTxtField when management is set.
		if (management) {
			_mgmtPortTxtField = new AutoCompleteComponent(5, InstanceObject.getInstanceMgmtPortSuggestions());
			_mgmtPortLabel = new JLabel(Messages.getString("TimesTenGrid.mgmtPortLabel"));
			_mgmtPortLabel.setLabelFor(_mgmtPortTxtField);
			add(_mgmtPortLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 30, 10, 10), 0, 0));
			add(_mgmtPortTxtField, new GridBagConstraints(1, row++, 2, 1, 1, 0,
					GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
		}
		
		setDefaultInstanceInfo(host);	

		if (isStandAlone) {
			add(_installLabel, new GridBagConstraints(0, row, 1, 1, 0, 0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 30, 10, 10), 0, 0));
			// The combo spans one column here so the "New" button can sit in column 2 on the same
			// row.
			add(_installComboBox, new GridBagConstraints(1, row, 1, 1, 1, 0,
					GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
			if (createNewInstallButton) {
				add(_newInstallationBtn, new GridBagConstraints(2, row, 1, 1, 0, 0,
						GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
			}
		}
		
		setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.instanceInformation")));
		setNames();
	}
	
	/**
	 * Does nothing unless every field passes validInput. Non-standalone forms stop after
	 * validation. Standalone forms parse the already-validated port strings and start creation
	 * with the selected installation's name.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{

		if (!validInput()) {
			return;
		}
		if (isStandAlone) {
			String name = ((InstallationObject)_installComboBox.getSelectedItem()).getName();
			addNewInstance(_nameTxtField.getText().trim(), Integer.parseInt(_csPortTxtField.getText().trim()), 
					Integer.parseInt(_daemonPortTxtField.getText().trim()), _locationTxtField.getText().trim(), name);
		}		
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, after showing one error dialog.
	 * The order is name, duplicate name on this host (case-insensitive), location, daemon port, CS
	 * port, optional management port, distinct ports, then installation. Returns true only when
	 * all pass.
	 */
	public boolean validInput() {
		String msg;
		
		String name = getName();
		if (name.isEmpty()) 
		{
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noNameError"));
			return false;
		} 
		else if ((msg = Common.validateName(name, Messages.getString("TimesTenGrid.instanceName"))) != null) 
		{
			Common.displayErrorMsg(this, msg);
			return false;
		}

		// make sure a duplicate instance doesn't exist
		if (host != null) {
			for (InstanceObject i : host.getInstances()) {
				if (i.getName().equalsIgnoreCase(name)) {
					Common.displayErrorMsg(this, 
							MessageFormat.format(Messages.getString("TimesTenGrid.instanceExistsError"), host.getName()));
					return false;
				}
			}
		}
		
		// location
		String instanceLocation = getInstanceLocation();
		if (instanceLocation.isEmpty())
		{
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noInstLocError"));
			return false;
		} 

		// The instance home may not equal the location of any installation on the host, compared
		// case-insensitively. This includes the not-yet-created newInstall.
		for (InstallationObject i : host.getInstallations()) {
			if (i.getLocation().equalsIgnoreCase(instanceLocation)) {
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.sameInstDirInstallLoc"));
				return false;
			}
		}
		
		if (newInstall != null) {
			if (newInstall.getLocation().equalsIgnoreCase(instanceLocation)) {
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.sameInstDirInstallLoc"));
				return false;
			}				
		}
		
		// daemon port
		int daemonPortNum;
		String daemonPort = getDaemonPort();
		if (daemonPort.isEmpty()) 
		{
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noDaemonPortError"));
			return false;
		}
		try 
		{
			// An out-of-range port is routed through NumberFormatException so it gets the same
			// "invalid port" message as non-numeric text.
			daemonPortNum = Integer.parseInt(daemonPort);
			if (!Common.validPort(daemonPortNum)) {
				throw new NumberFormatException();
			}	
			// Ports are checked against instances on every grid host sharing this host's external
			// address, since those share one machine. For example, daemon port 6624 is rejected if
			// an instance on another host entry with the same address uses 6624 as its CS or
			// management port.
			List<HostObject> hosts = grid.getHosts();
			for (HostObject hs : hosts) {
				if (hs.getExternalAddress().equalsIgnoreCase(host.getExternalAddress())) {
					for (InstanceObject instance : hs.getInstances()) {
						if (instance.getCSPort() == daemonPortNum || instance.getDaemonPort() == daemonPortNum || 
								instance.getMgmtPort() == daemonPortNum) {
							Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.invaliddPort"));
							return false;
						}
					}
				}
			}
			
		} 
		catch (NumberFormatException ex) 
		{
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.invalidDaemonPortError"));
			return false;
		}
		
		// cs port
		int csPortNum;
		String csPort = getCSPort();
		if (csPort.isEmpty()) 
		{
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noCSPortError"));
			return false;
		}
		try 
		{
			csPortNum = Integer.parseInt(csPort);
			if (!Common.validPort(csPortNum)) {
				throw new NumberFormatException();
			}	
			List<HostObject> hosts = grid.getHosts();
			for (HostObject hs : hosts) {
				if (hs.getExternalAddress().equalsIgnoreCase(host.getExternalAddress())) {
					for (InstanceObject instance : hs.getInstances()) {
						if (instance.getCSPort() == csPortNum || instance.getDaemonPort() == csPortNum || 
								instance.getMgmtPort() == csPortNum) {
							Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.invalidcsPort"));
							return false;
						}
					}
				}
			}
			
		} 
		catch (NumberFormatException ex) 
		{
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.invalidCSPortError"));

			return false;
		}
		//mgmt port
		int mgmtPortNum = -1;
		if (management) {
			String mgmtPort = getMgmtPort();
			if (mgmtPort.isEmpty()) 
			{
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noMgmtPortError"));
				return false;
			}
			try 
			{
				mgmtPortNum = Integer.parseInt(mgmtPort);
				if (!Common.validPort(mgmtPortNum)) {
					throw new NumberFormatException();
				}	
				List<HostObject> hosts = grid.getHosts();
				for (HostObject hs : hosts) {
					if (hs.getExternalAddress().equalsIgnoreCase(host.getExternalAddress())) {
						for (InstanceObject instance : hs.getInstances()) {
							if (instance.getCSPort() == mgmtPortNum || instance.getDaemonPort() == mgmtPortNum || 
									instance.getMgmtPort() == mgmtPortNum) {
								Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.invalidMgmtPort"));

								return false;
							}
						}
					}
				}
				
			} 
			catch (NumberFormatException ex) 
			{
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.invalidMgmtPortError"));

				return false;
			}
			// The new instance's own ports must differ pairwise. For example, daemon 6624, CS 6625
			// and management 6624 fail on the daemon/management pair.
			if (daemonPortNum == csPortNum || daemonPortNum == mgmtPortNum || csPortNum == mgmtPortNum) {
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.invalidSamePortDCSM"));
				return false;
			}
		} else {
			if (daemonPortNum == csPortNum) 
			{
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.invalidSamePort"));

				return false;
			}
		}

		if (isStandAlone) {
			InstallationObject i = (InstallationObject) _installComboBox.getSelectedItem();
			if (i == dummy) {
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.installInvalid"));
				return false;
			}
		}	
		
		return true;
	}
	
	/**
	 * Builds a non-cancellable progress monitor and runs the remote steps on a SwingWorker, so the
	 * UI stays responsive. The worker reports through "message", "progress" and "error" property
	 * changes, which the monitor listens to. The management port is not passed to the create
	 * command.
	 */
	private void addNewInstance(String name, int csport, int dport, String loc, String installParam) 
	{
		CustomProgressMonitor _progressMonitor = 
				new CustomProgressMonitor(Ide.getMainWindow(), Messages.getString("TimesTenGrid.newInstance"),
				MessageFormat.format(Messages.getString("TimesTenGrid.addingNewInstance"), name, host.getName()), null);
		_progressMonitor.setCancellable(false);
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>(){
			boolean createDir;
			@Override
			protected Void doInBackground() throws Exception 
			{
				try
				{
					// Expansion state is saved before the model is reloaded and restored in done()
					// only on success.
					GridMouseListener.expander.saveExpansionState();
					_progressMonitor.start();
					boolean installNew = false;

					// The installation is created only when the user made one via "New" and it is
					// still the selected item. Picking an existing installation skips this step.
					if (newInstall != null) {
						if (_installComboBox.getSelectedItem() == newInstall) {
							installNew = true;
						}
					}
					if (installNew) {
	                	firePropertyChange("message", null, Messages.getString("TimesTenGrid.createinstallationcommand"));
	                	GridCommand createInstallCommand = GridCommand.INSTALLATION_CREATE_FULL;
	                	createInstallCommand.prepareCommand(host.getName(), newInstall.getLocation(),
								newInstall.getName(), newInstall.getSource());
	                	grid.getExecutor().executeCommandGetString(createInstallCommand, false);           	
					}
		        	firePropertyChange("message", null, Messages.getString("TimesTenGrid.checkingInstanceLoc"));
	        		GridCommand checkDirCommand = GridCommand.CHECK_REMOTE_DIR_IS_W;
	        		checkDirCommand.prepareCommand(host.getInternalAddress(), loc);
	        		// If the writable-directory check throws, the user is asked whether to create
	        		// the directory. Declining cancels the worker and throws a plain Exception.
	        		// That exception is not caught by the catch below, so doInBackground ends, and
	        		// done() takes the cancelled branch.
	        		try 
	        		{
	        			grid.getExecutor().executePerlScriptCommand(checkDirCommand, new NullPrintStream());
	        		} 
					catch (GridCommandException e) 
	        		{
	        			firePropertyChange("message", null, Messages.getString("TimesTenGrid.instanceLocError"));
	        			createDir = TTGUIBasePanel.showLocationMissingWarning(loc, host.getName());
	        			if (!createDir) 
	        			{
	        				cancel(true);
	        				throw new Exception();
	        			}
	        			firePropertyChange("message", null, MessageFormat.format(
								Messages.getString("TimesTenGrid.creatingPath"), loc, host.getInternalAddress()));
	        			GridCommand createDirCommand = GridCommand.CREATE_REMOTE_DIR;
	        			createDirCommand.prepareCommand(host.getInternalAddress(), loc);
	                	grid.getExecutor().executePerlScriptCommand(createDirCommand, new NullPrintStream());
	        		}
	        		
	        		// The form's dialog is closed once the directory exists. The rest of the work
	        		// is reported only through the progress monitor.
	        		_dialog.dispose();

					firePropertyChange("message", null, MessageFormat.format(
							Messages.getString("TimesTenGrid.executeCreateInstance"), name));
					GridCommand createInstanceCommand = GridCommand.INSTANCE_CREATE2;
					// Argument order here is name, host, location, installation, then daemon port
					// before CS port. This differs from this method's own parameter order (csport,
					// dport).
					createInstanceCommand.prepareCommand(name, host.getName(), loc, installParam, String.valueOf(dport), String.valueOf(csport));

					grid.getExecutor().executeCommandGetJson(createInstanceCommand, true);
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));
					// Replaces the grid's in-memory model with a fresh export so the new instance
					// appears in the navigator.
					grid.setGridComponents(grid.getExecutor().executeCommandGetJson(GridCommand.EXPORT_MODEL, true), false);

					firePropertyChange("progress", null, 100);
				}
				catch (GridCommandException | JsonException e) {
					firePropertyChange("error", null, e.getMessage());
					cancel(true);
				} 
				return null;
			}

			@Override
			protected void done() 
			{			
				_progressMonitor.finish();
				// Success needs both the monitor's own result and an uncancelled worker. Otherwise
				// the cancellation message is shown and the expansion state is left unrestored.
				if (_progressMonitor.successfulExecution() && !isCancelled())
				{
					firePropertyChange("message",null,Messages.getString("TimesTenGrid.taskComplete"));
					showModelNeedsApplyWarning();
					GridMouseListener.expander.restoreExpansionState();
				}
				else
				{
					firePropertyChange("message",null,Messages.getString("TimesTenGrid.instCreationCancelled"));
					_progressMonitor.finish();
					_progressMonitor.updateMessage(Messages.getString("TimesTenGrid.instCreationCancelled"));
				}
			}
		};
		worker.addPropertyChangeListener(_progressMonitor);
		_progressMonitor.setSwingWorker(worker);
		worker.execute();
	}

	
	/**
	 * Opens the installation-creation dialog with a fresh InstallationObject bound to this host.
	 * It reads isOkd once setVisible returns.
	 */
	private void fireNewInstallation() {
		InstallationCreatePanel createInstallPanel = new InstallationCreatePanel(host);
		// Kept so a cancelled dialog leaves the earlier pending installation, if any, in place.
		InstallationObject previousInstall = newInstall;
		newInstall = new InstallationObject(null, null);
		newInstall.setHost(host);
		
		String title = Messages.getString("TimesTenGrid.newInstallation");
		Dimension dim = new Dimension(500, 320);

		final JEWTDialog dialog = UIUtils.createPanelDialog(createInstallPanel, title, createInstallPanel);
		createInstallPanel.setDialog(dialog);
        dialog.setButtonMask(JEWTDialog.BUTTON_CANCEL);
		dialog.setSize(dim);
		dialog.setMinimumSize(dim);
		dialog.setDefaultCloseOperation(JEWTDialog.DISPOSE_ON_CLOSE);
    	IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
        dialog.addCustomButton(createInstallPanel.getOkButton());
        createInstallPanel.setInstallation(newInstall);
        dialog.setVisible(true);
        
        // add the new installation to the list
        if (createInstallPanel.isOkd()) {
        	// The combo is rebuilt from the grid, which does not yet contain the new installation.
        	// The pending one is then appended and selected so addNewInstance will create it.
        	updateInstallationsCmb.run();
        	_installComboBox.addItem(newInstall);
        	_installComboBox.setSelectedItem(newInstall);
        } else {
        	newInstall = previousInstall;
        }
	}	
	
	/**
	 * Fills the name and port fields with values not used by the host's instances. It also makes
	 * the given host the current one.
	 */
	public void setDefaultInstanceInfo(HostObject host) {
		
		this.host = host;
		
		// set the default name of the instance to the next available name
		int hostInstancesSize = host.getInstances().size();
		// With no instances the suffix is "1". Otherwise getAvailNameIndex picks the lowest free
		// number.
		_nameTxtField.setText((management ? "mgmt_instance" : "instance") +
				(hostInstancesSize != 0 ? getAvailNameIndex(host.getInstances()) : "1"));
		
		// check cs port for clashes
		int csp = 6625;
		// On a clash the candidate rises by 100, and i = -1 restarts the scan so every instance is
		// checked against the new value. For example, if instances use CS 6625 and daemon 6725,
		// csp goes 6625 → 6725 → 6825.
		for (int i = 0; i < host.getInstances().size(); i++) {
			if (host.getInstances().get(i).getCSPort() == csp ||
					host.getInstances().get(i).getDaemonPort() == csp) {
				csp+=100;
				i = -1;
			}
		}
		_csPortTxtField.setText(String.valueOf(csp));
		
		// check daemon port for clashes
		int dp = 6624;
		// Same restart scan as for the CS port, but starting from 6624. It does not check against
		// the CS value just chosen above.
		for (int i = 0; i < host.getInstances().size(); i++) {
			if (host.getInstances().get(i).getDaemonPort() == dp ||
					host.getInstances().get(i).getCSPort() == dp) {
				dp+=100;
				i = -1;
			}
		}
		_daemonPortTxtField.setText(String.valueOf(dp));
		
		if(management) {
			// check mgmt port for clashes
			int mp = 3754;
			for (int i = 0; i < host.getInstances().size(); i++) {
				if (host.getInstances().get(i).getDaemonPort() == mp ||
						host.getInstances().get(i).getCSPort() == mp || 
						host.getInstances().get(i).getMgmtPort() == mp) {
					mp+=100;
					i = -1;
				}
			}
			_mgmtPortTxtField.setText(String.valueOf(mp));
		}

	}

	/**
	 * Returns the smallest i ≥ 1 for which prefix+i is not an existing instance name, using an
	 * exact, case-sensitive match. For example, names instance1 and instance2 give 3. The loop
	 * ends only through the return inside it.
	 */
	private int getAvailNameIndex(List<InstanceObject> instances) {
		boolean found = false;
		List<String> names = new ArrayList<String>();
		for (InstanceObject i : instances) {
			names.add(i.getName());
		}
		int i = 0;
		while(!found){
			String insti = (management ? "mgmt_instance" : "instance");
			i++;
			if (!names.contains(insti + i)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Overrides the component's getName, so it returns the trimmed instance name typed by the
	 * user, not the Swing component name.
	 */
	@Override
	public String getName()
	{
		return _nameTxtField.getText().trim();
	}

	public String getInstanceLocation()
	{
		return _locationTxtField.getText().trim();
	}

	public String getCSPort()
	{
		return _csPortTxtField.getText().trim();
	}
	
	public String getDaemonPort()
	{
		return _daemonPortTxtField.getText().trim();
	}
	
	/**
	 * Returns null when management is off, because the field was never created.
	 */
	public String getMgmtPort()
	{
		return management ? _mgmtPortTxtField.getText().trim() : null;
	}

	/**
	 * Gives each label and field a component name. The button and management components are named
	 * only when they exist, since otherwise those fields are null.
	 */
	private void setNames() {
		_nameLabel.setName(Messages.getString("TimesTenGrid.instanceNameLabel"));
		_daemonPortLabel.setName(Messages.getString("TimesTenGrid.daemonPortLabel"));
		_csPortLabel.setName(Messages.getString("TimesTenGrid.csPortLabel"));
		_locationLabel.setName(Messages.getString("TimesTenGrid.instLocLabel"));
		_installLabel.setName(Messages.getString("TimesTenGrid.installationLabel"));
		_nameTxtField.setName("_nameTxtField", "_nameCmbBox");
		_daemonPortTxtField.setName("_daemonPortTxtField", "_daemonPortCmbBox");
		_csPortTxtField.setName("_csPortTxtField", "_csPortCmbBox");
		_locationTxtField.setName("_locationTxtField", "_locationCmbBox");
		_installComboBox.setName("_installComboBox");	
		if (_newInstallationBtn != null) {
			_newInstallationBtn.setName(Messages.getString("TimesTenGrid.new"));
		}
		if (management) {
			_mgmtPortLabel.setName(Messages.getString("TimesTenGrid.mgmtPortLabel"));
			_mgmtPortTxtField.setName("_mgmtPortTxtField", "_mgmtPortCmbBox");
		}
	}
}
