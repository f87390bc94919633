/*
 * Swing panel that gathers a new grid host's name, internal and external addresses, data space
 * group and physical groups, checks them, and in standalone mode creates the host in the
 * background. initGUI builds the fields and their focus and check-box listeners. On OK,
 * actionPerformed calls validInput, which settles hostName (typed, or fetched over SSH from the
 * external address) and rejects duplicates. It then copies the values into the shared host object
 * and, if isStandAlone is set, calls createHost, which runs the create command on a SwingWorker
 * behind a CustomProgressMonitor. setDialog adds an optional confirmation that can close the
 * dialog as soon as it is shown.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingWorker;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.MySSHException;
import oracle.dbtools.raptor.timesten.utils.AutoCompleteComponent;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public class NewStandaloneHostPanel extends TTGUIBasePanel {

	private JLabel _nameLabel;
	private JLabel _internalAddrLabel;
	private JLabel _externalAddrLabel;
	private JLabel _dsgLabel;
	private JLabel _PGsLabel;
	private JLabel _PGsSelected;
	private JButton _selectPGsButton; 
	private AutoCompleteComponent _nameTxtField;
	private AutoCompleteComponent _internalAddrTxtField;
	private AutoCompleteComponent _externalAddrTxtField;
	private JComboBox<String> _dsgComboBox;
	/**
	 * When true, OK both fills the host object and creates the host; when false, OK only fills the
	 * host object. Both constructors set it to true.
	 */
	private boolean isStandAlone;
	private JCheckBox _useDefaultCheckBox;
	/**
	 * Written by validInput and read by actionPerformed and the background worker; null until the
	 * first validation.
	 */
	private String hostName = null;
	/**
	 * Host being edited; setHostInfo can replace it, and the physical-groups dialog edits its
	 * group list in place.
	 */
	private HostObject host;
	/**
	 * Key under which MessageDialog persistence records the optional password-less SSH
	 * confirmation.
	 */
	final static String CONFIRMATION_ID = "NewHostConfirmation";
	
	private static Logger _logger = Logger
			.getLogger(NewStandaloneHostPanel.class.getPackage().getName());

	private SelectPhysicalGroupsPanel selectPGPanel;
	
	/**
	 * Passes grid.getProperties().getK() as the data space group count and registers the help
	 * topic, which the other constructor does not do.
	 */
	public NewStandaloneHostPanel() {
		super();
		initGUI(grid.getProperties().getK());
		HelpSystem.getHelpSystem().registerTopic(this,
				TimesTenHelpID.NEW_HOST.toString());
		this.isStandAlone = true;
	}
	
	public NewStandaloneHostPanel(int numDataSpaceGroups) {
		super();
		initGUI(numDataSpaceGroups);
		this.isStandAlone = true;
	}

	private void initGUI(int numDataSpaceGroups) {
		this.host = new HostObject();
		_internalAddrTxtField = new AutoCompleteComponent(15,HostObject.getHostInternalAddressSuggestions());
		_nameTxtField = new AutoCompleteComponent(15,HostObject.getHostNameSuggestions());
		_externalAddrTxtField = new AutoCompleteComponent(15,HostObject.getHostExternalAddressSuggestions());
		// The combo index is used directly as the data space group number by setHostInfo and
		// actionPerformed.
		_dsgComboBox = Common.getDSGComboBox(numDataSpaceGroups);
		_dsgComboBox.setSelectedIndex(0);
		_internalAddrLabel = new JLabel(Messages.getString("TimesTenGrid.internalAddrLabel"));
		_externalAddrLabel =  new JLabel(Messages.getString("TimesTenGrid.externalAddrLabel"));
		_dsgLabel = new JLabel(Messages.getString("TimesTenGrid.DSGLabel"));
		_PGsLabel = new JLabel(Messages.getString("TimesTenGrid.physicalGroups2"));
		// Starts with the fresh HostObject's group text until a selection or setHostInfo changes
		// it.
		_PGsSelected  = new JLabel(this.host.getPhysicalGroupsString());
		_selectPGsButton = new JButton(Messages.getString("TimesTenGrid.selectButton"));
		_nameLabel = new JLabel(Messages.getString("TimesTenGrid.hostNameColumn"));
		_useDefaultCheckBox = new JCheckBox(Messages.getString("TimesTenGrid.useDefault"));
		
		_internalAddrLabel.setLabelFor(_internalAddrTxtField);
		_externalAddrLabel.setLabelFor(_externalAddrTxtField);
		_nameLabel.setLabelFor(_nameTxtField);
		_dsgLabel.setLabelFor(_dsgComboBox);
		// this.host is read when the button is clicked, so after setHostInfo the adopted host is
		// the one edited.
		_selectPGsButton.addActionListener(event -> showSelectPGSDialog(this.host));
		
		// Copies the name into each address field that is still empty, so typing "node1" and
		// tabbing away fills both blank addresses with "node1".
		_nameTxtField.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent event) {
				if(_internalAddrTxtField.getText().isEmpty())
					_internalAddrTxtField.setText(_nameTxtField.getText());
				if(_externalAddrTxtField.getText().isEmpty())
					_externalAddrTxtField.setText(_nameTxtField.getText());
			}
			@Override
			public void focusGained(FocusEvent event) { /* Do nothing */ }
		});
		
		// Overwrites the external address on every focus loss, even if it already held a different
		// value.
		_internalAddrTxtField.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent event) {
				_externalAddrTxtField.setText(_internalAddrTxtField.getText());
			}
			@Override
			public void focusGained(FocusEvent event) { /* Do nothing */ }
		});
		
		// Five rows with the label in column 0 and the editor in column 1; address and DSG editors
		// span columns 1-2, while row 0 puts the check box and row 4 the select button in column
		// 2.
		this.add(_nameLabel, new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 10),
				0, 0));
		this.add(_nameTxtField, new GridBagConstraints(
				1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10),
				0, 0));
		this.add(_useDefaultCheckBox, new GridBagConstraints(
				2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10),
				0, 0));
		this.add(_internalAddrLabel, new GridBagConstraints(
				0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 10),
				0, 0));
		this.add(_internalAddrTxtField, new GridBagConstraints(
				1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10),
				0, 0));
		this.add(_externalAddrLabel, new GridBagConstraints(
				0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		this.add(_externalAddrTxtField, new GridBagConstraints(
				1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10),
				0, 0));
		this.add(_dsgLabel, new GridBagConstraints(
				0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 10),
				0, 0));
		this.add(_dsgComboBox, new GridBagConstraints(
				1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10),
				0, 0));
		this.add(_PGsLabel, new GridBagConstraints(
				0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10),
				0, 0));
		this.add(_PGsSelected, new GridBagConstraints(
				1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10),
				0, 0));
		this.add(_selectPGsButton, new GridBagConstraints(
				2, 4, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10),
				0, 0));

		// The listener is registered before the toggling below, so the move to selected disables
		// the name field. The net start state is checked, which means the host name is looked up
		// over SSH by default.
		_useDefaultCheckBox.addChangeListener(event -> _nameTxtField.setEnabled(!_useDefaultCheckBox.isSelected()));
		_useDefaultCheckBox.setSelected(false);
		_useDefaultCheckBox.setEnabled(true);
		_useDefaultCheckBox.setSelected(true);
		_nameTxtField.setEnabled(false);
		setNames();
	}

	/**
	 * The DSG index is taken as the group number, so it must be within the combo's range. The
	 * check box is left alone, so validation still fetches the name over SSH unless the user
	 * unchecks it.
	 */
	public void setHostInfo(final HostObject host) {
		_nameTxtField.setText(host.getName());
		_internalAddrTxtField.setText(host.getInternalAddress());
		_externalAddrTxtField.setText(host.getExternalAddress());
		_dsgComboBox.setSelectedIndex(host.getDataSpaceGroup());
		_PGsSelected.setText(host.getPhysicalGroupsString());
		this.host = host;
	}

	public void setHostInfoBorder() {
		setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.hostInfo")));
	}

	/**
	 * Preloads the dialog with the host's current groups. isOked is read after setVisible returns.
	 * Cancel leaves the list untouched, while OK clears it and refills it in place, so any code
	 * holding the same list sees the new groups.
	 */
	private void showSelectPGSDialog(HostObject host) {
		this.selectPGPanel = new SelectPhysicalGroupsPanel(this.grid);
		JEWTDialog dialog = UIUtils.createPanelDialog(selectPGPanel, Messages.getString("TimesTenGrid.physicalGroups2"), this);
		dialog.setButtonMask(3);
		dialog.setSize(new Dimension(300, 300));
		dialog.setMinimumSize(new Dimension(300, 300));		
		dialog.setDefaultCloseOperation(JEWTDialog.DISPOSE_ON_CLOSE);
		IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
		selectPGPanel.setSelection(host.getPhysicalGroups());
		dialog.setVisible(true);

		if(dialog.isOked()) {
			host.getPhysicalGroups().clear();
			host.getPhysicalGroups().addAll(selectPGPanel.getSelected());		
			_PGsSelected.setText(host.getPhysicalGroupsString());
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Returns before the base handler runs, with oked false, so an invalid form changes
		// nothing.
		if(!validInput()) {
			this.oked = false;
			return;
		}

		// hostName must already have been set by validInput. An empty address field falls back to
		// the untrimmed name text; a filled one is trimmed.
		host.setName(this.hostName);
		host.setInternalAddress(_internalAddrTxtField.getText().isEmpty() ? _nameTxtField.getText() : _internalAddrTxtField.getText().trim());
		host.setExternalAddress(_externalAddrTxtField.getText().isEmpty() ? _nameTxtField.getText() : _externalAddrTxtField.getText().trim());
		host.setDataSpaceGroup(_dsgComboBox.getSelectedIndex());
		
		super.actionPerformed(event);
		this.oked = true;

		// Only standalone panels create the host here; otherwise the caller is left with the
		// filled host object.
		if(this.isStandAlone)
			createHost();
	}

	public boolean isStandAlone() {
		return this.isStandAlone;
	}

	public void setIsStandAlone(boolean isStandAlone) {
		this.isStandAlone = isStandAlone;
	}

	/**
	 * Checks run in a fixed order and the first failure shows its message and returns false. The
	 * emptiness test uses raw text, so a field of "  " counts as filled, trims to "", and then
	 * fails the empty-address check.
	 */
	private boolean validInput() {
		String internalAddr = 
				_internalAddrTxtField.getText().isEmpty() ? _nameTxtField.getText() : _internalAddrTxtField.getText().trim();
		String externalAddr = 
				_externalAddrTxtField.getText().isEmpty() ? _nameTxtField.getText() : _externalAddrTxtField.getText().trim();

		if(internalAddr.isEmpty()) {
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noInternalAddrError"));
			return false;
		}

		if(externalAddr.isEmpty()) {
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noExternalAddrError"));
			return false;
		}

		if(!Common.validAddress(internalAddr)) {
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.internalAddrFormatError"));
			return false;
		}

		if(!Common.validAddress(externalAddr)) {
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.externalAddrFormatError"));
			return false;
		}

		// hostName is assigned even if a later check fails, so it can hold a value from a rejected
		// attempt.
		this.hostName = _nameTxtField.getText().trim();
		if(!_useDefaultCheckBox.isSelected() ) {
			if(this.hostName.isEmpty()) {
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noNameError"));
				return false;
			}
		} else {	
			// Asks the external address for its host name over SSH, using the working host's
			// instance admin, password and key file. An SSH failure is logged, shown and rejects
			// the input.
			try {
				this.hostName = SSHChannel.getHostName(externalAddr, 
						this.grid.getExecutor().getWorkingHost().getInstanceAdmin(),
						this.grid.getExecutor().getWorkingHost().getPwd(),
						this.grid.getExecutor().getWorkingHost().getKeyFile());
			} catch (MySSHException e) { 
				_logger.log(Level.SEVERE, e.getMessage());
				Common.displayErrorMsg(this, e.getMessage());
				return false;
			}
		}

		// Case-insensitive, so "Node1" is rejected when the grid already has "node1".
		for(HostObject object : this.grid.getHosts()) 
			if(object.getName().equalsIgnoreCase(this.hostName)) {
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.repeatedHostGrid"));
				return false;
			}
		
		// validateName returns null when the name is acceptable and an error text otherwise; this
		// message is shown with no parent component.
		String nameError = Common.validateName(this.hostName, Messages.getString("TimesTen.common.hostName"));
		if(nameError != null) {
			Common.displayErrorMsg(null, nameError);
			return false;
		}
		return true;
	}
	
	/**
	 * Builds a non-cancellable progress monitor and a SwingWorker that reports through property
	 * changes. It starts the worker, then disposes the dialog at once without waiting for the
	 * worker to finish.
	 */
	private void createHost() { 
        /*
         * Create a single progress and use it in any asynchronous execution
         * of the grid command executor.
         */
        final CustomProgressMonitor _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(),
        		Messages.getString("TimesTenGrid.newHost"), 
        		Messages.getString("TimesTenGrid.addingNewHosts"),
        		null);
        _progressMonitor.setCancellable(false);
        
        final SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
        	@Override
        	protected Void doInBackground() throws Exception {
        		try {
        			// Saves the navigator's expansion state so that done() can restore it after
        			// the grid models are refreshed.
        			GridMouseListener.expander.saveExpansionState();
        			 _progressMonitor.start();
        			//  Get host name if needed
        			if(NewStandaloneHostPanel.this.hostName.isEmpty()) {
        				// Repeats the SSH name lookup only when hostName is empty at this point.
        				firePropertyChange("message", null, Messages.getString("TimesTenGrid.gettingHostName"));				
        				NewStandaloneHostPanel.this.hostName = SSHChannel.getHostName(NewStandaloneHostPanel.this.host.getExternalAddress(), 
        						NewStandaloneHostPanel.this.grid.getExecutor().getWorkingHost().getInstanceAdmin(),
        						NewStandaloneHostPanel.this.grid.getExecutor().getWorkingHost().getPwd(),
        						NewStandaloneHostPanel.this.grid.getExecutor().getWorkingHost().getKeyFile());
        			}

        			//  Create host
        			GridCommand command = GridCommand.HOST_FULL_CREATE;
        			// Loads this host's values into the create command before it is executed.
        			command.prepareHostCreateCommand(NewStandaloneHostPanel.this.host);

        			firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.creatingHost"), NewStandaloneHostPanel.this.host.getName()));
        			// Blocks this background thread until the grid executor returns; the result
        			// string is ignored.
        			NewStandaloneHostPanel.this.grid.getExecutor().executeCommandGetString(command, true);
        			
        			//  Refresh models to include new host
        			firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));
        			NewStandaloneHostPanel.this.grid.refreshGridModels();
        			// "message", "progress" and "error" events reach the progress monitor through
        			// the listener added after the worker is built.
        			firePropertyChange("progress", null, 100);
        		} catch (MySSHException | GridCommandException e) {
        			NewStandaloneHostPanel._logger.log(Level.SEVERE, e.getMessage());
        			firePropertyChange("error", null, e.getMessage());
        			// Cancelling the worker makes isCancelled true in done(), which routes it to
        			// the cancelled branch. Other exception types are not caught here.
        			cancel(true);
        		} 	    	    		 	
        		return null;
        	}

        	@Override
        	protected void done() {
        		// done() runs on the Swing event thread after doInBackground ends, whether it
        		// succeeded, threw or was cancelled.
        		_progressMonitor.finish();
        		// Success needs both a good report from the monitor and no cancel. Only then is
        		// the expansion state restored and the apply warning shown.
        		if(_progressMonitor.successfulExecution() && !isCancelled()) {
        			firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
        			GridMouseListener.expander.restoreExpansionState();
        			showModelNeedsApplyWarning();
        		} else {
        			firePropertyChange("message", null, Messages.getString("TimesTenGrid.hostCreationCancelled"));
        			_progressMonitor.updateMessage(Messages.getString("TimesTenGrid.hostCreationCancelled"));
        		}
        	}
        };
    	
    	// Without this listener the firePropertyChange calls in the worker would reach no progress
    	// display.
    	worker.addPropertyChangeListener(_progressMonitor);
    	_progressMonitor.setSwingWorker(worker);
    	worker.execute();
    	_dialog.dispose();
	}
	
	@Override
	public void setDialog(JEWTDialog dialog) {
		super.setDialog(dialog);
		this._dialog.addComponentListener(new ComponentListener() {
			
			@Override
			public void componentShown(ComponentEvent e) {
				if (MessageDialog.getPersistence().getConfirmed(
						NewStandaloneHostPanel.CONFIRMATION_ID) != null) {
					return;
				}
				if (!Common.displayOptionalConfirm(
						NewStandaloneHostPanel.CONFIRMATION_ID,
						e.getComponent(),
						Messages.getString("TimesTenGrid.pwdLessWarningHC"),
						Messages.getString("TimesTenGrid.pwdLessSSH"), null)){
					dialog.dispose();
					return;
				}
			}
			
			@Override
			public void componentResized(ComponentEvent event) {
			}
			
			@Override
			public void componentMoved(ComponentEvent event) {
			}
			
			@Override
			public void componentHidden(ComponentEvent event) {
			}
		});
	}

	/**
	 * Labels are named by their localized text, so their names change with locale, while the
	 * editors get fixed identifiers.
	 */
	private void setNames() {
		_nameLabel.setName(Messages.getString("TimesTenGrid.hostNameColumn"));
		_internalAddrLabel.setName(Messages.getString("TimesTenGrid.internalAddrLabel"));
		_externalAddrLabel.setName(Messages.getString("TimesTenGrid.externalAddrLabel"));
		_dsgLabel.setName(Messages.getString("TimesTenGrid.DSGLabel"));
		_PGsLabel.setName(Messages.getString("TimesTenGrid.physicalGroups2"));
		_selectPGsButton.setName(Messages.getString("TimesTenGrid.selectButton"));
		_useDefaultCheckBox.setName(Messages.getString("TimesTenGrid.useDefault"));
		
		_PGsSelected.setName("_PGsSelected");
		_nameTxtField.setName("_nameTxtField","_nameCmbBx");
		_internalAddrTxtField.setName("_internalAddrTxtField","_internalAddrCmbBox");
		_externalAddrTxtField.setName("_externalAddrTxtField","_externalAddrCmbBox");
		_dsgComboBox.setName("_dsgComboBox");
	}
}
