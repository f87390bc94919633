package oracle.dbtools.raptor.timesten.grid;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonException;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.PhysicalGroupObject;
import oracle.dbtools.raptor.timesten.utils.AutoCompleteComponent;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;

/**
 * Dialog panel for editing a grid host: the addresses are shown read-only, while the data space
 * group and the physical groups can be changed. Pressing OK sends one modify command built from
 * whatever differs from the stored host.
 */
public class EditHostPanel extends TTGUIBasePanel
{
	private JLabel                        _internalAddrLabel;  // The label for Internal Address text field
	private JLabel                        _externalAddrLabel;  // The label for External Address text field
	private JLabel                        _dsgLabel;           // The label for DSG combo box
	private JLabel                        _PGsLabel;           // The label for the physical groups selection
	private JLabel                        _PGsSelected;		   // Labels telling what the new PGs for the host are
	
	private JButton                       _selectPGsButton;	   // button to open up the dialog for selecting PGs for a host

	private AutoCompleteComponent                  _internalAddrTxtField;  // The internal address text field
	private AutoCompleteComponent                  _externalAddrTxtField;  // The external address text field
	private JComboBox<String>             _dsgComboBox;        // The DSG combo box
	
	private List<PhysicalGroupObject>	  newPGS;	        // The new physical groups the host will be associated with
	
	/**
	 * Field initializer, so it runs before the constructor body; grid and root must already be set
	 * up by the superclass constructor.
	 */
	private HostObject                    host = grid.getHost(root.getCurrentHost());
	
	private int                           prevDSG;			   // Integer to keep track of previous DSG number associated with host
	
	private static Logger                 _logger = Logger.getLogger(EditHostPanel.class.getPackage().getName());
	
	private SelectPhysicalGroupsPanel 	  selectPGPanel;
	
	
	public EditHostPanel(){
		// Local copy from the current grid model, used only to decide whether the DSG box is
		// locked; it may be null if the model does not know the host.
		HostObject host = grid.getGridCurrentModel().getHost(this.host.getName()); // The host as known by the current grid model
		// Remembered so that editHost can tell whether the DSG changed and pick the command
		// variant.
		prevDSG = this.host.getDataSpaceGroup();
		// Copied so that choosing groups in the dialog does not change the host's own list until
		// the command runs.
		newPGS = new ArrayList<PhysicalGroupObject>(this.host.getPhysicalGroups());
		
		// Create the input text fields
		_internalAddrTxtField = new AutoCompleteComponent(15, HostObject.getHostInternalAddressSuggestions());
		_internalAddrTxtField.setText(this.host.getInternalAddress());
		_externalAddrTxtField = new AutoCompleteComponent(15, HostObject.getHostExternalAddressSuggestions());
		_externalAddrTxtField.setText(this.host.getExternalAddress());
		
		// Create the input combo boxes
		_dsgComboBox = Common.getDSGComboBox(grid.getProperties().getK());
		// Selects by index, so the combo items must be ordered so that index n is DSG n, with 0
		// meaning no group.
		_dsgComboBox.setSelectedIndex(prevDSG);
		
		// create the label objects
		_internalAddrLabel = new JLabel(Messages.getString("TimesTenGrid.internalAddrLabel"));
		_externalAddrLabel = new JLabel(Messages.getString("TimesTenGrid.externalAddrLabel"));
		_dsgLabel = new JLabel(Messages.getString("TimesTenGrid.DSGLabel"));
		_PGsLabel = new JLabel(Messages.getString("TimesTenGrid.physicalGroups2"));
		_PGsSelected = new JLabel(this.host.getPhysicalGroupsString());
		
		// create the button
		_selectPGsButton = new JButton(Messages.getString("TimesTenGrid.selectButton"));
		
		_internalAddrTxtField.setEnabled(false); 	// The address values are shown for reference only
		_externalAddrTxtField.setEnabled(false);
		
		// On model version above 1, a host already assigned to a nonzero DSG cannot be moved, so
		// the box is locked.
		if(grid.getGridCurrentModel().getProperties().getVersion() > 1 && host != null && host.getDataSpaceGroup() != 0){
			_dsgComboBox.setEnabled(false);
		}
		// Set the labels of each component
		_internalAddrLabel.setLabelFor(_internalAddrTxtField);
		_externalAddrLabel.setLabelFor(_externalAddrTxtField);
		_dsgLabel.setLabelFor(_dsgComboBox);
		
		// Passes the field host, not the local model copy.
		_selectPGsButton.addActionListener((event)->showSelectPGSDialog(this.host));
		// Add components to the panel
		add (_internalAddrLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(10, 10, 10, 10), 0, 0));
		add (_internalAddrTxtField, new GridBagConstraints(1, 0, 2, 1, 1.0, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 10), 0, 0));
		
		add (_externalAddrLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(10, 10, 10, 10), 0, 0));
		add (_externalAddrTxtField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 10), 0, 0));
		
		add (_dsgLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(10, 10, 10, 10), 0, 0));
		add (_dsgComboBox, new GridBagConstraints(1, 2, 2, 1, 1.0, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 10), 0, 0));
		
		add(_PGsLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 0, 
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 10), 0, 0));
		add(_PGsSelected, new GridBagConstraints(1, 3, 1, 1, 1.0, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 10), 0, 0));
		add(_selectPGsButton, new GridBagConstraints(2, 3, 1, 1, 1.0, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 10), 0, 0));
		
		HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.HOST_EDIT.toString());

		setNames();
	}
	
	/**
	 * Opens a modal OK/Cancel dialog seeded with the current pending selection; newPGS and the
	 * label change only on OK.
	 */
	private void showSelectPGSDialog(HostObject object){
		selectPGPanel = new SelectPhysicalGroupsPanel(grid);
		JEWTDialog selectPGDialog = UIUtils.createPanelDialog(selectPGPanel, Messages.getString("TimesTenGrid.physicalGroups2"), this);
		// The mask value 3 selects the OK and Cancel buttons.
		selectPGDialog.setButtonMask(3); // OK and Cancel buttons
		selectPGDialog.setSize(new Dimension(300,300));
		selectPGDialog.setMinimumSize(new Dimension(300,300));
		selectPGDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		IdeUtil.centerWindow(Ide.getMainWindow(), selectPGDialog);
		
		selectPGPanel.setSelection(this.newPGS);
		
		// Blocks until the dialog closes, because the OK check below depends on it.
		selectPGDialog.setVisible(true);
		
		if(selectPGDialog.isOked()){
			this.newPGS = selectPGPanel.getSelected();
			StringBuilder pgString = new StringBuilder();
			Iterator<PhysicalGroupObject> iterator = newPGS.iterator();
			while(iterator.hasNext()){
				pgString.append(iterator.next().getName() + ",");
			}
			// Drops the trailing comma, for example "a,b," becomes "a,b"; an empty selection shows
			// the blank message instead.
			if(pgString.length() > 0){
				pgString.deleteCharAt(pgString.length()-1);
			}else{
				pgString.append(Messages.getString("TimesTenGrid.blank"));
			}
			_PGsSelected.setText(pgString.toString());
		}
	}
	
	// The actionPerformed function for when the OK button on the dialog is pressed
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(validInput())
		{
			// When nothing differs, the dialog closes without sending a command.
			if(informationChanged(_internalAddrTxtField.getText().trim(),_externalAddrTxtField.getText().trim(),getDSG()))
			{
				editHost(_internalAddrTxtField.getText().trim(),_externalAddrTxtField.getText().trim(),getDSG(), newPGS);
				// Only runs after editHost has started the background worker, which is not
				// awaited.
				super.actionPerformed( e );
			}
			else
			{
					_dialog.dispose();
			}
		}
	}
	
	
	/**
	 * True if any address, the physical group set, or the DSG differs from the stored host.
	 */
	private boolean informationChanged(String internalAddr, String externalAddr, int dsg)
	{
		// Compared as sets in both directions, so order is ignored; duplicates in either list are
		// not detected.
		boolean samePGs = newPGS.containsAll(host.getPhysicalGroups()) && host.getPhysicalGroups().containsAll(newPGS);
		return !internalAddr.equals(host.getInternalAddress())
			|| !externalAddr.equals(host.getExternalAddress())
			|| !samePGs
			|| dsg != host.getDataSpaceGroup();
	}
	
	/**
	 * Shows the first error found and returns false; input is trimmed before checking.
	 */
	private boolean validInput()
	{
		String internalAddr = _internalAddrTxtField.getText().trim();
		String externalAddr = _externalAddrTxtField.getText().trim();
		
		// check that the user entered an internal address
		if(internalAddr.isEmpty())
		{
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noInternalAddrError"));
			return false;
		}
		// check that the user entered a valid internal address
		else if(!Common.validAddress(internalAddr))
		{
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.internalAddrFormatError"));
			return false;
		}

		// check that the user entered an external address
		if(externalAddr.isEmpty())
		{
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.noExternalAddrError"));
			return false;
		}
		// check that the user entered a valid external address
		else if(!Common.validAddress(externalAddr))
		{
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.externalAddrFormatError"));
			return false;
		}
		
		return true;
	}
	
	// Function to get the DSG number from the DSG combo box
	private int getDSG()
	{
		// Try to obtain a valid int value from the combo box.  If integer cannot be obtained on return 0.
		int dsg = 0;
		try
		{
			// A non-numeric selection, such as a "none" entry, falls back to 0, which editHost
			// treats as removing the DSG.
			dsg = Integer.parseInt((String)_dsgComboBox.getSelectedItem());
		}
		catch (NumberFormatException e) {}
		return dsg;
	}
	
	/**
	 * Builds the modify command on a background thread, runs it, then refreshes the grid models;
	 * progress and errors reach the monitor as property changes.
	 */
	private void editHost(final String internalAddr, final String externalAddr, final int dsg, final List<PhysicalGroupObject> list)
	{
		_progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), Messages.getString("TimesTenGrid.editHost"), MessageFormat.format(Messages.getString("TimesTenGrid.editingHost"), host.getName()), null);

		// The taskMonitor is not cancellable this time
		_progressMonitor.setCancellable(false);

		// The new, modified host will be placed in the request and the host will
		// be modified
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				try
				{
					// Saved before the refresh so that the navigator tree expansion can be
					// restored in done().
					GridMouseListener.expander.saveExpansionState();
					
					// The same DSG keeps the address-only command; a change uses the DSG variant,
					// or the no-DSG variant when dsg is 0.
					GridCommand hostModifyCommand = GridCommand.HOST_MODIFY_ADDR;			// The command to modify the host is prepared
					if(prevDSG == dsg){
						hostModifyCommand.prepareCommand(host.getName(), internalAddr, externalAddr);
					}else{
						hostModifyCommand = GridCommand.HOST_MODIFY;
						if(dsg == 0){
							hostModifyCommand = GridCommand.HOST_MODIFY_NODSG;
							hostModifyCommand.prepareCommand(host.getName(), internalAddr, externalAddr);
						}else{
							hostModifyCommand.prepareCommand(host.getName(), internalAddr, externalAddr, String.valueOf(dsg));
						}
					}
										
					// Group options are added only when the set differs, matching
					// informationChanged.
					boolean samePGs = newPGS.containsAll(host.getPhysicalGroups()) && host.getPhysicalGroups().containsAll(newPGS);
					if(!samePGs){
						hostModifyCommand.addHostPGOptions(host, newPGS);
					}
					
					_progressMonitor.start();

					firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.modifyingHost"), host.getName()));  //$NON-NLS-1$
					
					grid.getExecutor().executeCommandGetJson(hostModifyCommand, true);
					
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));  //$NON-NLS-1$
					grid.refreshGridModels();
					
					firePropertyChange("progress", null, 100);  //$NON-NLS-1$
				}
				catch (GridCommandException | JsonException ex)
				{
					_logger.log(Level.SEVERE, ex.getMessage());
					
					firePropertyChange("error", null, ex.getMessage());
					// Marks the worker cancelled so that done() takes the failure branch.
					cancel(true);
				}

				return null;
			}

			@Override
			protected void done()
			{
				// If modifying host was not cancelled and execution is
				// successful
				_progressMonitor.finish();
				// Both checks are needed: a failure reported via "error" may still leave the
				// worker uncancelled.
				if (_progressMonitor.successfulExecution() && !isCancelled())
				{
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));  //$NON-NLS-1$ //$NON-NLS-2$
					// warn that the model changes still need to be applied
					showModelNeedsApplyWarning();
					// Restored only on success; on failure the saved state is left unused.
					GridMouseListener.expander.restoreExpansionState();
				}
				else
				{
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.modifyHostCancelled"));  //$NON-NLS-1$ //$NON-NLS-2$
					_progressMonitor.updateMessage(Messages.getString("TimesTenGrid.modifyHostCancelled")); //$NON-NLS-1$
				}
			}
		};

		worker.addPropertyChangeListener(_progressMonitor);
		_progressMonitor.setSwingWorker(worker);

		// Execute the modify host SwingWorker
		worker.execute();
	}
	
	
	/**
	 * Component names come from the message bundle for the labels and from fixed strings for the
	 * inputs, so lookups by name depend on those values.
	 */
	private void setNames()
	{
		_internalAddrLabel.setName(Messages.getString("TimesTenGrid.internalAddrLabel"));
		_externalAddrLabel.setName(Messages.getString("TimesTenGrid.externalAddrLabel"));
		_dsgLabel.setName(Messages.getString("TimesTenGrid.DSGLabel"));
		_PGsLabel.setName(Messages.getString("TimesTenGrid.physicalGroups2"));
		_selectPGsButton.setName(Messages.getString("TimesTenGrid.selectButton"));
		
		_PGsSelected.setName("_PGsSelected"); //$NON-NLS-1$
		
		_internalAddrTxtField.setName("_internalAddrTxtField", "_internalAddrCmbBox");
		_externalAddrTxtField.setName("_externalAddrTxtField", "_externalAddrCmbBox");
		_dsgComboBox.setName("_dsgComboBox"); //$NON-NLS-1$
	}
}
