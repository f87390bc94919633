/*
 * A Swing panel that adds a TimesTen installation to a grid host. The user enters the name and
 * location in the nested InstallationInfoPanel, then picks a source: either an installation
 * already on a source host, or a typed path. The host combo's custom model stores its selection in
 * sourceHost, and updateSourceComboBox refills the installation combo from that host.
 * actionPerformed validates the input and fills newInstall. It then either starts a SwingWorker
 * that checks the source, runs the create command and refreshes the grid, or, in wizard mode set
 * by setInstallation, just records the choice and closes. Calling setOnFinishCall replaces the
 * apply-model warning on success with a callback.
 */
package oracle.dbtools.raptor.timesten.grid.installations;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListDataListener;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.CustomProgressMonitor;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.TTGUIBasePanel;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstallationObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.AutoCompleteComponent;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.nulls.NullPrintStream;

/**
 * Runs in one of two modes. Standalone creation runs the command itself; the wizard mode entered
 * through setInstallation only fills in the passed InstallationObject.
 */
public class InstallationCreatePanel extends TTGUIBasePanel {
	
	// Interface components
	private final InstallationCreatePanel thisPanel;
	/**
	 * Holds the name and location fields; actionPerformed reads the new installation's name and
	 * location from it.
	 */
	private InstallationInfoPanel _installInfoPanel;
	
	private JLabel _sourceHostLbl;
	private JComboBox<HostObject> _sourceHostCmb;
	private JLabel _sourceInstallLbl;
	
	// Can choose from available installations
	private JLabel _sourceLocationLbl;
	private JTextField _sourceLocationTxtFld;
	private JRadioButton _existentSourceRdo, _newSourceRdo;	
	private ButtonGroup _btnGrp;
		
	// Class specific data
	private List<HostObject> sourceHosts;
    
	private JComboBox<InstallationObject> _sourceInstallationCmb;
	/**
	 * Host that receives the new installation. Name and location conflicts are checked against it,
	 * and setInstallation may replace it.
	 */
	private HostObject installationHost;
	/**
	 * Current selection of the host combo, written only by the custom model's setSelectedItem and
	 * read by updateSourceComboBox and actionPerformed.
	 */
	private HostObject sourceHost;
	
	/**
	 * Runs on the event thread after a successful creation, but only when standAlone is false.
	 */
	private Runnable onFinishCall;
	/**
	 * Starts true and is cleared by setOnFinishCall. While true, done() shows the apply-model
	 * warning instead of calling onFinishCall.
	 */
	private boolean standAlone;
	/**
	 * Set by setInstallation; makes actionPerformed store results into newInstall and close,
	 * instead of creating the installation.
	 */
	private boolean isWizard = false;
	
	/**
	 * Refills the installation combo from sourceHost, which must already be non-null when it runs.
	 */
	private Runnable updateSourceComboBox;
	
	// Used for initial dummy setup
	private InstallationObject dummy, newInstall;
	
	private static final Logger _logger = Logger.getLogger(
			InstallationCreatePanel.class.getName());

	/*------------------------------------------------------------
					   	Constructors 
	 *-----------------------------------------------------------*/
	
	public InstallationCreatePanel(HostObject installationHost) {
		this.installationHost = installationHost;
		thisPanel = this;
		standAlone = true;
		// Placeholder entry for hosts with no usable installation; the combo listener checks for
		// it by reference, so it must stay this one instance.
		dummy = new InstallationObject(null, " ");
		newInstall = new InstallationObject(null, null);
		dummy.setLocation("");
		// initGUI must run after installationHost and dummy are set. Selecting host index 0 inside
		// it fires the listener, which may add dummy, and the info panel reads installationHost's
		// name.
		initGUI();
        HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.NEW_INSTALLATION.toString());
	}
	
	/*------------------------------------------------------------
						Methods
	 *-----------------------------------------------------------*/	
	public void setOnFinishCall(Runnable onFinishCall) {
		this.onFinishCall = onFinishCall;
		// From here on, a successful creation runs onFinishCall instead of showing the apply-model
		// warning.
		standAlone = false;
	}
	
	private void initGUI() {
		this.setLayout(new GridBagLayout());
		
		sourceHosts = new ArrayList<HostObject>();
		// The grid's hosts at construction time are the only source hosts offered, plus any host
		// setInstallation appends.
		sourceHosts.addAll(grid.getHosts());
		
		_sourceHostLbl = new JLabel(Messages.getString("TimesTenGrid.hostColon"));
		_sourceHostCmb = new JComboBox<HostObject>();		
		_sourceLocationLbl = new JLabel(Messages.getString("TimesTenGrid.locationColon"));
		_sourceLocationTxtFld = new JTextField(25);
		
		/* Setting up radio buttons for choosing installation source */		
		_existentSourceRdo = new JRadioButton(Messages.getString("TimesTenGrid.useExSrc"));
		_newSourceRdo = new JRadioButton(Messages.getString("TimesTenGrid.newSrc"));
		_btnGrp = new ButtonGroup();
		
		_sourceInstallLbl = new JLabel(Messages.getString("TimesTenGrid.InstallationObjectName"));
		_sourceInstallationCmb = new JComboBox<InstallationObject>();
		// Pinning the minimum to the preferred size stops GridBagLayout from collapsing the combo
		// when space is short.
		_sourceInstallationCmb.setMinimumSize(_sourceInstallationCmb.getPreferredSize());
        
        updateSourceComboBox = new Runnable() {
			@Override
			public void run() {
				_sourceInstallationCmb.removeAllItems();
				// A host with nothing available, or with nothing applied to the current model, gets
				// the placeholder, whose name is a single space and whose location is empty. This
				// keeps the combo from being empty when index 0 is selected.
				if (!sourceHost.hasInstallationsAvailable()) {
					_sourceInstallationCmb.addItem(dummy);
				} else {
					for (InstallationObject i : sourceHost.getInstallations()) {
						if (i.isAppliedToCurrent()) {
							_sourceInstallationCmb.addItem(i);
						}
					}
					if (_sourceInstallationCmb.getItemCount() == 0) {
						_sourceInstallationCmb.addItem(dummy);
					}
				}
			}
		};
        
		// A model over sourceHosts whose listener methods do nothing, so list changes are not
		// announced to the combo. After adding a host, setInstallation forces a repaint.
		_sourceHostCmb.setModel(new MutableComboBoxModel<HostObject>() {

			@Override
			public int getSize() {
				return sourceHosts.size();
			}

			@Override
			public HostObject getElementAt(int index) {
				return sourceHosts.get(index);
			}

			@Override
			public void addListDataListener(ListDataListener l) {
			}

			@Override
			public void removeListDataListener(ListDataListener l) {
			}

			@Override
			public void addElement(HostObject iObject) {
				sourceHosts.add(iObject);				
			}

			@Override
			public void insertElementAt(HostObject iObject, int index) {
				sourceHosts.add(index, iObject);
			}

			@Override
			public void removeElement(Object anObject) {
				sourceHosts.remove(anObject);
			}

			@Override
			public void removeElementAt(int index) {
				sourceHosts.remove(index);
			}

			@Override
			public void setSelectedItem(Object anObject) {
				// JComboBox.setSelectedItem and setSelectedIndex route here and then fire the
				// action listener below, which refills the installation combo.
				sourceHost = (HostObject) anObject;
			}

			@Override
			public Object getSelectedItem() {
				return sourceHost;
			}
		});
		
		_sourceHostCmb.addActionListener(
			evt -> {
				updateSourceComboBox.run();
				// Runs after updateSourceComboBox has refilled the list, so index 0 is either the
				// placeholder entry or the first applied installation. When the host has available
				// installations but none is applied to the current model, the placeholder is used.
				_sourceInstallationCmb.setSelectedIndex(0);
				if (_sourceInstallationCmb.getSelectedItem() == dummy) {
					// With only the placeholder there is nothing to pick. The existing-source
					// choice is disabled, and the typed path becomes the only way to give a
					// source.
					_existentSourceRdo.setEnabled(false);
					_newSourceRdo.setSelected(true);
					_sourceInstallationCmb.setEnabled(false);
					_sourceLocationTxtFld.setEnabled(true);
				} else {					
					// A real installation is listed; the enabled fields follow whichever radio
					// button is currently selected.
					if (_existentSourceRdo.isSelected()) {						
						_existentSourceRdo.setEnabled(true);
						_sourceLocationTxtFld.setEnabled(false);
						_sourceInstallationCmb.setEnabled(true);						
					} else {
						_existentSourceRdo.setEnabled(true);
						_sourceLocationTxtFld.setEnabled(true);
						_sourceInstallationCmb.setEnabled(false);					
					} 
				}
			}
		);
		
		// Selected before the initial setSelectedIndex(0), so that first listener run takes the
		// existing-source branch when the host has applied installations.
		_existentSourceRdo.setSelected(true);
		_existentSourceRdo.addActionListener(evt -> {
			_sourceLocationTxtFld.setEnabled(false);
			_sourceInstallationCmb.setEnabled(true);
		});
		
		_newSourceRdo.addActionListener(evt -> {
			_sourceLocationTxtFld.setEnabled(true);
			_sourceInstallationCmb.setEnabled(false);
		});
		// The group makes the two source choices mutually exclusive.
		_btnGrp.add(_existentSourceRdo);
		_btnGrp.add(_newSourceRdo);
		// Initial update based on above code 
		_sourceHostCmb.setSelectedIndex(0);
		// Same minimum-size pinning as the installation combo, so the path field keeps its
		// 25-column width.
		_sourceLocationTxtFld.setMinimumSize(_sourceLocationTxtFld.getPreferredSize());
		
		// Prepare panels
		_installInfoPanel = new InstallationInfoPanel(installationHost.getName());
		
		// The left column holds the radio pair; the right column holds host, installation and path
		// rows and takes the extra width.
		JPanel installSrcRadioRdoPnl = new JPanel(new GridBagLayout());	
		installSrcRadioRdoPnl.add(_existentSourceRdo, new GridBagConstraints(
				0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));		
		installSrcRadioRdoPnl.add(_newSourceRdo, new GridBagConstraints(
				0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		installSrcRadioRdoPnl.setBorder(
			BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.selectSrc")));
		
		JPanel installSrcPnl = new JPanel(new GridBagLayout());		        
		installSrcPnl.add(_sourceHostLbl, new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));		
		installSrcPnl.add(_sourceHostCmb, new GridBagConstraints(
				1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		
		installSrcPnl.add(_sourceInstallLbl, new GridBagConstraints(
				0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		installSrcPnl.add(_sourceInstallationCmb, new GridBagConstraints(
				1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		
		installSrcPnl.add(_sourceLocationLbl, new GridBagConstraints(
				0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));		
		installSrcPnl.add(_sourceLocationTxtFld, new GridBagConstraints(
				1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		installSrcPnl.setBorder(
			BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.installSrc")));
		
		// The info panel spans both columns on the top row above the two source panels.
		add(_installInfoPanel, new GridBagConstraints(
				0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		add(installSrcRadioRdoPnl, new GridBagConstraints(
				0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0));		
		add(installSrcPnl, new GridBagConstraints(
				1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.PAGE_START,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
		// Setting default name
		_installInfoPanel.getNameTxtField().setText(getNextInstallationName());
		// The default name is chosen first; the etched border frames the whole panel.
		this.setBorder(BorderFactory.createEtchedBorder());
	}	
	
	/*------------------------------------------------------------
						Overriding Action Processing Methods
	 *-----------------------------------------------------------*/
	
	@Override
	public void actionPerformed(ActionEvent event) {				
		// Checks run in a fixed order, and each failure shows one message and returns without
		// touching newInstall: empty name, invalid name, duplicate name, empty location, empty
		// new-source path, then location clashes.
		String name = _installInfoPanel.getNameTxtField().getText().trim();

		if(name.isEmpty()){
			Common.displayErrorMsg(this, 
					Messages.getString("TimesTenGrid.nameEmpty"));
			return;
		}
		
		String validateStr = Common.validateName(name,
				Messages.getString("TimesTenGrid.installation"));
		if(validateStr != null){
			Common.displayErrorMsg(this, validateStr);
			return;
		}

		// Duplicate names are looked up on the grid's host of the same name. If the grid has no
		// such host, as with a host added in wizard mode, this check is skipped.
		if(grid.getHost(installationHost.getName()) != null && 
				grid.getHost(installationHost.getName()).getInstallation(name)!= null) {
			Common.displayErrorMsg(this, MessageFormat.format(
					Messages.getString("TimesTenGrid.installExists"), name));
			return;
		}
		
		String location = _installInfoPanel.getLocationTxtField().getText().trim();
		if(location.isEmpty()){
			Common.displayErrorMsg(this, 
					Messages.getString("TimesTenGrid.installLocEmpty"));
			return;
		}
		String srcPath = _sourceLocationTxtFld.getText().trim();
		// A source path is only required when the new-source radio is chosen; for an existing
		// source the combo supplies it.
		if(_newSourceRdo.isSelected() && srcPath.isEmpty()){
			Common.displayErrorMsg(this, 
					Messages.getString("TimesTenGrid.srcInstallLocEmpty"));
			return;
		}

		// Locations are compared without regard to case, so "/opt/TT" clashes with an existing
		// "/opt/tt", both for installation locations and for instance homes.
		for(InstallationObject install : installationHost.getInstallations()){
			if (install.getLocation().equalsIgnoreCase(location)) {
				Common.displayErrorMsg(this, 
						Messages.getString("TimesTenGrid.installLocUsedInstall"));
				return;
			}
		}

		for(InstanceObject instance : installationHost.getInstances()){
			if (instance.getHome().equalsIgnoreCase(location)) {
				Common.displayErrorMsg(this, 
						Messages.getString("TimesTenGrid.installLocUsedInstance"));
				return;
			}			
		}
		
		// Forming the source path
		String srcInstallDir;
		
		// A typed source path is used as entered. Otherwise the path is the selected
		// installation's location with its trailing separator handled by the Common helper, plus
		// the separator, "tt" and its source release. For example, "/u01/tt" with separator "/"
		// and release 181 gives "/u01/tt/tt181".
		if (_newSourceRdo.isSelected()) {
			srcInstallDir = srcPath;
		} else {
			// The separator comes from the executor's working host, not from sourceHost.
			String fileSeparator = grid.getExecutor().getWorkingHost().getSystemInfo().getFileSeparator();
			String addSrcPath = ((InstallationObject)_sourceInstallationCmb.getSelectedItem()).getLocation();
			String srcRelease = "tt" + ((InstallationObject)_sourceInstallationCmb.getSelectedItem()).getSourceRelease();			
			srcInstallDir = Common.removeTrailingFileSeparator(addSrcPath, fileSeparator) +
					fileSeparator + srcRelease;
		}
		//setting the members for the InstallationObject
		newInstall.setName(name);
		newInstall.setSourceAddress(sourceHost.getInternalAddress());
		newInstall.setSourcePath(srcInstallDir);
		newInstall.setLocation(location);
		
		if(!isWizard) {
			createInstallationWorker();
		} else {
			// Adding data from already existent source
			if (_existentSourceRdo.isSelected()) {
				newInstall.setSourceRelease(((InstallationObject)_sourceInstallationCmb.getSelectedItem()).getSourceRelease());				
			}
			// Sets the inherited oked flag before closing, so whoever opened the dialog sees it
			// was confirmed.
			oked = true;
			dispose();
		}
	}
	
	/**
	 * Enters wizard mode and prefills the form from an installation planned elsewhere. The next
	 * name is computed against the new host, and the recorded source is restored when it can be
	 * found.
	 */
	public void setInstallation(InstallationObject available) {		
		installationHost = available.getHost();
		_installInfoPanel.getNameTxtField().setText(getNextInstallationName());					
		_installInfoPanel.getLocationTxtField().setText((available.getLocation() != null) ?
				available.getLocation() : "");
		_installInfoPanel.getHostLbl().setText(available.getHost().getName());
		// A host not yet in the grid is appended to the source list, so it can also serve as a
		// source.
		if(!grid.getHosts().contains(installationHost)){
			_sourceHostCmb.addItem(installationHost);
			_sourceHostCmb.updateUI();
			_sourceHostCmb.repaint();
		}
		this.newInstall = available;
		this.isWizard = true;
				
		// The previous source is restored only when both its address and its path were recorded;
		// otherwise the initial selection stays.
		if (available.getSourceAddress() != null && available.getSourcePath() != null) {
			// Setting already determined source
			// First the host
			HostObject matchedHost = null;
			for (HostObject h : sourceHosts) {
				// Hosts are matched on internal address without regard to case. Selecting one
				// fires the combo listener, which refills the installation list.
				if (h.getInternalAddress().equalsIgnoreCase(available.getSourceAddress())) {
					_sourceHostCmb.setSelectedItem(h);
					matchedHost = h;
					break;
				}
			}
			// If no listed host has the recorded source address, the recorded path is shown as a
			// new source.
			if (matchedHost == null) {
				_newSourceRdo.setSelected(true);
				_sourceLocationTxtFld.setText(available.getSourcePath());
				_sourceLocationTxtFld.setEnabled(true);
				_sourceInstallationCmb.setEnabled(false);
				return;
			}
			// Then the installation
			for (InstallationObject i : matchedHost.getInstallations()) {
				// An installation of the matched host whose location equals the recorded path,
				// ignoring case, is chosen as the existing source.
				if (i.getLocation().equalsIgnoreCase(available.getSourcePath())) {					
					updateSourceComboBox.run();
					_existentSourceRdo.setSelected(true);
					_sourceInstallationCmb.setSelectedItem(i);
					_sourceLocationTxtFld.setEnabled(false);					
					return;
				}
			}
			// No existent installation matches source
			_newSourceRdo.setSelected(true);
			_sourceLocationTxtFld.setText(available.getSourcePath());
			_sourceLocationTxtFld.setEnabled(true);
			_sourceInstallationCmb.setEnabled(false);
		}
	}
	
	public void dispose(){
		// Closes the inherited dialog that holds this panel.
		_dialog.dispose();
	}
		
	/**
	 * Does the remote work off the event thread. Status text goes out as "message" and completion
	 * as "progress" property changes to the progress monitor, which is registered as the worker's
	 * listener.
	 */
	private void createInstallationWorker() {
		final CustomProgressMonitor _progressMonitor =
				new CustomProgressMonitor(Ide.getMainWindow(),
						Messages.getString("TimesTenGrid.creatinginstallation"), 
						Messages.getString("TimesTenGrid.creatinginstallation"), 
						null);	
		
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {		
			@Override
			protected Void doInBackground() throws Exception {
				_progressMonitor.start();
				
				// Save expansion state.
				GridMouseListener.expander.saveExpansionState();
				
				// Only a typed source is checked on the source host. A path that
				// Common.validTTSWFile accepts is checked as a readable file, any other as a
				// readable directory.
				if (_newSourceRdo.isSelected()) {
					firePropertyChange("message",
							null, Messages.getString("TimesTenGrid.checkingSrcInstallLoc"));
					GridCommand checkCmd;
					if (Common.validTTSWFile(_sourceLocationTxtFld.getText().trim())) {
						checkCmd = GridCommand.CHECK_REMOTE_DIR_FILE_IS_READ;
					} else {
						checkCmd = GridCommand.CHECK_REMOTE_DIR_IS_READ;	
					}
					checkCmd.prepareCommand(sourceHost.getInternalAddress(),
							_sourceLocationTxtFld.getText());
					try {
					    grid.getExecutor().executePerlScriptCommand(checkCmd,
								new NullPrintStream());
					} catch (GridCommandException eX) {
						firePropertyChange("message",
								null, Messages.getString("TimesTenGrid.installSrcLocError"));
						_logger.log(Level.SEVERE, Messages.getString("TimesTenGrid.installSrcLocError") + 
								eX.getMessage());
						// Cancelling before throwing makes done() take the cancelled branch. This
						// exit happens before thisPanel.dispose, so the dialog stays open after a
						// failed source check.
						cancel(true);
						throw new Exception();
					}
				}
				
				firePropertyChange("message",
						null, Messages.getString("TimesTenGrid.createinstallationcommand"));
				
				// The dialog closes only after the source check passed and before the create
				// command runs.
				thisPanel.dispose();
				
				GridCommand createInstallCommand = GridCommand.INSTALLATION_CREATE_FULL;
								
				// The command takes the target host name, then the new installation's location,
				// name and source, in that order.
				createInstallCommand.prepareCommand(
						installationHost.getName(),
						newInstall.getLocation(),
						newInstall.getName(),
						newInstall.getSource());
								
				try{
					grid.getExecutor().executeCommandGetString(
							createInstallCommand, false);			

				    firePropertyChange("message",
							null, Messages.getString("TimesTenGrid.refreshingGrid"));
					// The grid models are reloaded before progress reports 100.
					grid.refreshGridModels();
				    firePropertyChange("progress",
							null, 100);
				} catch(GridCommandException eX){
					firePropertyChange("message",
							null, eX.getMessage());
					_logger.log(Level.SEVERE,eX.getMessage());
					// As with the source check, cancel then throw, so done() reports the creation
					// as cancelled.
					cancel(true);
					throw new Exception(eX);
				} 
				return null;
			}
	
			@Override
			protected void done() {
				// Runs on the event thread. The success path needs both a successful monitor and a
				// worker that was not cancelled.
				_progressMonitor.finish();

				if(_progressMonitor.successfulExecution() && !isCancelled()) {
					firePropertyChange("message",
							null, Messages.getString("TimesTenGrid.taskComplete"));
					if (standAlone){
						showModelNeedsApplyWarning();
					} else {
						// If the current model now differs from the grid, the grid node's icon is
						// updated with false before the callback runs.
						if(grid.getGridCurrentModel().diff(grid).areDifferences()) {
							grid.getGridNode().updateIcon(false);
						}
						onFinishCall.run();
					}
					
					// Restore expansion state.
					GridMouseListener.expander.restoreExpansionState();
				} else {
					// The expansion state saved in doInBackground is restored only on success.
					_progressMonitor.updateMessage(
							Messages.getString("TimesTenGrid.installationCreationCancelled"));
					firePropertyChange("message",
							null, Messages.getString("TimesTenGrid.installationCreationCancelled"));
				}
			}
		};
	
		worker.addPropertyChangeListener(_progressMonitor);
		_progressMonitor.setSwingWorker(worker);
		worker.execute();
	}
	
	/**
	 * Tries installation1, installation2 and so on, returning the first name that no installation
	 * on installationHost has, ignoring case. With installation1 and installation2 present, 1 and
	 * 2 match and "installation3" is returned.
	 */
	private String getNextInstallationName(){
		int i = 1;
		boolean foundName = true;
		String name = "";
	
		while(foundName){
	
			name = "installation"+String.valueOf(i);
			for(InstallationObject install : installationHost.getInstallations()){
				// A match breaks out at once. A miss sets foundName false, but a later match in
				// the same pass sets it back to true.
				if(install.getName().equalsIgnoreCase(name)){
					foundName = true;
					break;
				}
				else
					foundName = false;
			}
	
			i++;
	
			if(foundName == false)
	            break;
	
			// With no installations the inner loop never runs and foundName stays true, so this
			// break returns "installation1".
			if(installationHost.getInstallations().size() <= 0)
	            break;
		}
	
		return name;
	}

	/**
	 * Form showing the host name, with name and location fields that offer InstallationObject's
	 * suggestions. The outer panel reads and presets them through the getters.
	 */
	public static class InstallationInfoPanel extends JPanel {
		private JLabel _nameLbl;
		private AutoCompleteComponent _nameTxtFld;
		private JLabel _hostLbl;
		private JLabel _hostNameLbl;
		private JLabel _locationLbl;
		private AutoCompleteComponent _locationTxtFld;
		
		public InstallationInfoPanel(String hostName) {
			
			setLayout(new GridBagLayout());
			_nameLbl = new JLabel(Messages.getString("TimesTenGrid.installationName"));
			_nameTxtFld = 
					new AutoCompleteComponent(15, InstallationObject.getInstallationNameSuggestions());
			_hostLbl = new JLabel(Messages.getString("TimesTenGrid.hostColon"));
			_hostNameLbl = new JLabel(hostName);
			// Pins the name field's minimum to its preferred 15-column size, as with the location
			// field below.
			_nameTxtFld.setMinimumSize(_nameTxtFld.getPreferredSize());
			// Add location components
			_locationLbl = new JLabel(Messages.getString("TimesTenGrid.locationColon"));
			_locationTxtFld = new AutoCompleteComponent(
					25, InstallationObject.getInstallationLocationSuggestions());
			_locationTxtFld.setMinimumSize(_locationTxtFld.getPreferredSize());
			
			add(_hostLbl, new GridBagConstraints(
					0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			add(_hostNameLbl, new GridBagConstraints(
					1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			
			add(_nameLbl, new GridBagConstraints(
					0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			add(_nameTxtFld, new GridBagConstraints(
					1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));			
			
			add(_locationLbl, new GridBagConstraints(
					0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			add(_locationTxtFld, new GridBagConstraints(
					1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			
			this.setBorder(BorderFactory.createTitledBorder(
					Messages.getString("TimesTenGrid.installationProp")));
			
			// Component names are set last, once every component exists.
			setNames(hostName);
		}
		
		/**
		 * Replaces the "installationProp" title with the "installInfo" title.
		 */
		public void setInstallInfoBorder() {
			this.setBorder(BorderFactory.createTitledBorder(
					Messages.getString("TimesTenGrid.installInfo")));
		}
		
		public AutoCompleteComponent getNameTxtField() {
			return _nameTxtFld;
		}
		
		public AutoCompleteComponent getLocationTxtField() {
			return _locationTxtFld;
		}
		
		/**
		 * Returns the label showing the host's name, not the "Host:" caption; setInstallation
		 * rewrites it.
		 */
		public JLabel getHostLbl() {
			return _hostNameLbl;
		}
		
		private void setNames(String hostName){
			_nameLbl.setName(Messages.getString("TimesTenGrid.installationName"));
			_hostLbl.setName(Messages.getString("TimesTenGrid.hostColon"));
			_hostNameLbl.setName(hostName);
			_locationLbl.setName(Messages.getString("TimesTenGrid.locationColon"));
			// AutoCompleteComponent takes two names in its setName; the pairs given are the
			// literal strings shown.
			_nameTxtFld.setName("_nameTxtField","_nameCmbBox");
			_locationTxtFld.setName("_locationTxtField","_locationCmbBox");
		}
	}
}
