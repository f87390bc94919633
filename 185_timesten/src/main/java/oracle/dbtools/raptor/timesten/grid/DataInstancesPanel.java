/*
 * A wizard step where the user lists the data instances of a grid. A tree on the left holds one
 * child per instance, and a card panel on the right edits the selected one. Child i of the tree
 * root is kept as dataInstances.get(i), so every add, duplicate and delete updates both together.
 * Form edits stay in DataInstancePanel until saved, and its save button doubles as the
 * unsaved-changes flag. validateInput checks each instance's fields, then checkInstances compares
 * them pairwise and against the management instance, and finally a background worker tests SSH
 * access to each host before advancing the wizard.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.ClosableEscMenuItem;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstallationObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.grid.object.InvalidInputException;
import oracle.dbtools.raptor.timesten.grid.object.MySSHException;
import oracle.dbtools.raptor.timesten.grid.topology.TopologyElement;
import oracle.dbtools.raptor.timesten.utils.AutoCompleteComponent;
import oracle.ide.Ide;

/**
 * Page to define the Instances where the data will be replicated.
 * Divided in 2 main sections:
 * - Left: Show tree with elements in the cluster
 * - Right: Show the information for the element selected in the tree panel.
 * Perform the input validation for that panel, comparing at the same time with the values of the management instance.
 *
 */
public class DataInstancesPanel extends SecondStepPanel implements ActionListener, TreeSelectionListener {

	private JPanel _leftPanel;
	
	/**
	 * Emptied and refilled on each display: it holds New for the root row, or Duplicate and Delete
	 * for instance rows.
	 */
	private JPopupMenu _treePopupMenu;
	private JTree _dataInstTree;
	private JScrollPane _treeScrollPane;
	private DefaultTreeModel _treeModel;
	/**
	 * Root label node whose children are the instance nodes, in the same order as dataInstances;
	 * while the root stays expanded, tree row n (n >= 1) is instance n-1.
	 */
	private DefaultMutableTreeNode _treeRoot;
	
	private ClosableEscMenuItem _new;
	private ClosableEscMenuItem _duplicate;
	private ClosableEscMenuItem _delete;
	
	private JSplitPane _splitPane;
	private JPanel _rightPanel;
	/**
	 * One form reused for every instance; setInstance points it at whichever instance is selected.
	 */
	private DataInstancePanel _dataInstPanel = null;
	
	private JLabel _newInstanceLabel;
	
	/**
	 * Card keys for the right panel's CardLayout: the instructions label shows for the root row,
	 * the form for an instance row.
	 */
	private final static String INSTRUCTIONS_PANEL = "Inst";
	private final static String DATA_INSTANCE_PANEL = "Data";
	
		
	/**
	 * Model behind the tree; an instance's position here must equal its node's index under
	 * _treeRoot, since every lookup goes through _treeRoot.getIndex(node).
	 */
	private List<Instance> dataInstances = new ArrayList<Instance>();
	
	/**
	 * Built in setDataFromPreviousStep; it must be set before New is used or validation runs,
	 * because both read it.
	 */
	private Instance mgmtInstance;
	
	private static Logger _logger = Logger.getLogger(DataInstancesPanel.class.getName());

	public DataInstancesPanel() {
		init();
		initPopupMenus();
	}
	
	/**
	 * The left and right panels are built first because the split pane takes them as its two
	 * components.
	 */
	private void init() {
		removeAll();
		setLayout(new BorderLayout());
		
		initLeftPanel();
		initRightPanel();

		// Add the split pane
		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		_splitPane.setLeftComponent(_leftPanel);
		_splitPane.setRightComponent(_rightPanel);
		// A weight of 0 gives all extra width on resize to the form side, leaving the tree at its
		// 125-pixel divider position.
		_splitPane.setResizeWeight(0);
		_splitPane.setDividerLocation(125);
		_splitPane.setContinuousLayout(true);
		add(_splitPane, BorderLayout.CENTER);
	}
	
	private void initRightPanel() {
		// The instructions label is added first, so CardLayout shows it until valueChanged
		// switches cards.
		_rightPanel = new JPanel(new CardLayout());
		_newInstanceLabel = new JLabel(Messages.getString("TimesTenGrid.newInstLabel"));
		_rightPanel.add(_newInstanceLabel, INSTRUCTIONS_PANEL);
		_dataInstPanel = new DataInstancePanel();
		_rightPanel.add(_dataInstPanel, DATA_INSTANCE_PANEL);
	}
	
	private void initLeftPanel() {
		_leftPanel = new JPanel(new BorderLayout());
		_treeRoot = new DefaultMutableTreeNode(Messages.getString("TimesTenGrid.DataInstances"));
		_treeModel = new DefaultTreeModel(_treeRoot);
		
		_dataInstTree = new JTree(_treeModel);
		_dataInstTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)); 
		// Multi-selection lets Duplicate and Delete act on several instances at once.
		_dataInstTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		_dataInstTree.addTreeSelectionListener(this);			
		_dataInstTree.setCellRenderer(new CustomTreeIconRenderer());
		// Zero turns off expand and collapse by clicking a row, so the root stays expanded and
		// rows keep matching the positions used with getPathForRow.
		_dataInstTree.setToggleClickCount(0);
		_dataInstTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent event) {
				if (SwingUtilities.isRightMouseButton(event)) {
					// On a right-button release, the row under the pointer becomes the selection
					// unless it is already part of it, so a multi-selection survives for Duplicate
					// and Delete. A click on empty space gives a null path, which clears the
					// selection, and then no menu appears.
					TreePath path = _dataInstTree.getPathForLocation(event.getX(), event.getY());
					if(path != _dataInstTree.getSelectionModel().getSelectionPath()) {
						if(!_dataInstTree.getSelectionModel().isPathSelected(path)) {
							_dataInstTree.getSelectionModel().setSelectionPath(path);
						}
						
						displayTreePopup();
					}else if(path != null) {
						displayTreePopup();
					}
				}
			}
		});
		_treeScrollPane = new JScrollPane(_dataInstTree);
		_leftPanel.add(_treeScrollPane, BorderLayout.CENTER);
		// The minimum size stops the split divider from squeezing the tree below 130 pixels wide.
		_leftPanel.setMinimumSize(new Dimension(130,500));
	}
	
	/**
	 * Must run after init, because it registers key bindings on _dataInstTree, which initLeftPanel
	 * creates; the items are only put into the menu later, in displayTreePopup.
	 */
	private void initPopupMenus() {
		// Define the pop up menu for the tree
		_treePopupMenu = new JPopupMenu();
		_new = new ClosableEscMenuItem(Messages.getString("TimesTenGrid.new"), _treePopupMenu);
		_duplicate = new ClosableEscMenuItem(Messages.getString("TimesTenGrid.duplicate"), _treePopupMenu);
		_delete = new ClosableEscMenuItem(Messages.getString("TimesTenGrid.delete"), _treePopupMenu);
		_new.addActionListener(this);
		_duplicate.addActionListener(this);
		_delete.addActionListener(this);

		// Shift+F10 fires on key release (last argument true); it and the context-menu key open
		// the same popup as a right-click while the tree has focus.
		KeyStroke shiftF10 = KeyStroke.getKeyStroke(KeyEvent.VK_F10, java.awt.event.InputEvent.SHIFT_MASK, true);
		KeyStroke ctxtMenuKey = KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0);
        KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		ActionListener showPopupListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				displayTreePopup();
			}
		};

		_dataInstTree.registerKeyboardAction(showPopupListener, shiftF10, JComponent.WHEN_FOCUSED);
		_dataInstTree.registerKeyboardAction(showPopupListener, ctxtMenuKey, JComponent.WHEN_FOCUSED);
		
		// Escape pressed while the popup has focus hides it.
		_treePopupMenu.registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				_treePopupMenu.setVisible(false);
			}
		}, escKey, JComponent.WHEN_FOCUSED);
	}
	
	/**
	 * Uses the first selected path as the anchor. Pending form edits are offered for saving first,
	 * so the chosen action works on stored values. The menu is rebuilt each time because the root
	 * and instance rows need different items.
	 */
	private void displayTreePopup() {
		TreePath path = _dataInstTree.getSelectionModel().getSelectionPath();
		
		if(path != null) {
			checkNotSavedInstance(false);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
			_treePopupMenu.removeAll();
			if(!node.isRoot()) {
				_treePopupMenu.add(_duplicate);
				_treePopupMenu.addSeparator();
				_treePopupMenu.add(_delete);
			}else {
				_treePopupMenu.add(_new);
			}
			
			// Make sure we show the menu in a visible area of the tree
			Rectangle r = _dataInstTree.getPathBounds(path);
			_treePopupMenu.show(_dataInstTree, r.x+100, r.y);
		}
	}
	
	/**
	 * Check if there is an instance not saved, and prompt the user to save it.
	 * 
	 * @param removeIfCancelled True if the node should be removed if cancelled exit.
	 */
	private void checkNotSavedInstance(boolean removeIfCancelled) {
		if(_dataInstPanel.isEditingInstance()) {
			if(Common.displayConfirm(this, 
										MessageFormat.format(Messages.getString("TimesTenGrid.notSavedInstance"), _dataInstTree.getSelectionModel().getSelectionPath().getLastPathComponent()), 
										Messages.getString("TimesTen.common.warning"), null)) {
				_dataInstPanel.saveInstance();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)_dataInstTree.getSelectionModel().getSelectionPath().getLastPathComponent();
				node.setUserObject(_dataInstPanel.getInstanceInPanel().getCompositeName());
				_treeModel.reload(node);
			}else {
				if(removeIfCancelled) {
					// Save is disabled before the node is removed: removing the selected node
					// changes the tree selection, and valueChanged would otherwise ask about the
					// same edits again.
					_dataInstPanel._saveButton.setEnabled(false);
					DefaultMutableTreeNode node = (DefaultMutableTreeNode)_dataInstTree.getSelectionModel().getSelectionPath().getLastPathComponent();
					int instancePos = _treeRoot.getIndex(node);
					removeInstance(dataInstances.get(instancePos), node);
					_treeModel.reload(_treeRoot);
				}
				// Reloads the form from the instance it was showing, which drops the unsaved text.
				_dataInstPanel.setInstance(_dataInstPanel.instance);
			}
		}
	}
	

	
	/** {@inheritDoc} */
	@Override
	protected void validateInput() throws InvalidInputException {
		// Every path ends in an exception. A message names the first problem found; otherwise,
		// once the SSH test has started, a null-message exception follows, and the worker moves to
		// the next page on success.
		String errMsg = null;

		// Pending form edits are settled first, so the checks below see stored values; declining
		// removes the edited instance.
		checkNotSavedInstance(true);
		
		// Tree row of the instance being checked: row 0 is the root, so instance i sits at row
		// i+1.
		int row = 1;
		
		// K_SAFETY must be present as an Integer; with k=2 and only one instance, the page fails
		// here before any field check.
		int k = (int) dataContext.get("K_SAFETY");  
		
		if(dataInstances.size() < k) {
			throw new InvalidInputException(MessageFormat.format(Messages.getString("TimesTenGrid.notEnoughInstances"), k));
		}
		// go through all nodes to validate it
		FocusedComponent fc = null;
		// Checks run in this fixed order and stop at the first failure, recording which form field
		// gets focus. For example, an instance with an internal address but an empty external
		// address fails at the external-address check, with EXT_ADDR_TXTFIELD.
		for(Instance inst : dataInstances) {
			if(inst.getHostName().isEmpty() && !inst.getUseDefaultHostName()) {
				errMsg = Messages.getString("TimesTenGrid.noHostNameError");
				fc = FocusedComponent.HOST_NAME_TXTFIELD;
				break;
			}else if((errMsg = Common.validateName(inst.getHostName(), Messages.getString("TimesTenGrid.hostNameColumn"))) != null) {
				// This is a validate name method, maybe look for a more generic method
				fc = FocusedComponent.HOST_NAME_TXTFIELD;
				break;
			}else if(inst.getInternalAddress().isEmpty()) {
				errMsg = Messages.getString("TimesTenGrid.noInternalAddrError");
				fc = FocusedComponent.INT_ADDR_TXTFIELD;
				break;
			}else if(!Common.validAddress(inst.getInternalAddress())) {
				errMsg = Messages.getString("TimesTenGrid.addressFormatError");
				fc = FocusedComponent.INT_ADDR_TXTFIELD;
				break;
			}else if(inst.getExternalAddress().isEmpty()) {
				errMsg = Messages.getString("TimesTenGrid.noExternalAddrError");
				fc = FocusedComponent.EXT_ADDR_TXTFIELD;
				break;
			}else if(!Common.validAddress(inst.getExternalAddress())) {
				errMsg = Messages.getString("TimesTenGrid.addressFormatError");
				fc = FocusedComponent.EXT_ADDR_TXTFIELD;
				break;
			}else if(inst.getName().isEmpty()){
				errMsg = Messages.getString("TimesTenGrid.noNameError");
				fc = FocusedComponent.NAME_TXTFIELD;
				break;
			}else if((errMsg = Common.validateName(inst.getName(), Messages.getString("TimesTenGrid.instanceName"))) != null) {
				fc = FocusedComponent.NAME_TXTFIELD;
				break;
			}else if(inst.equals(mgmtInstance)){
				errMsg = Messages.getString("TimesTenGrid.repeatedInstMgmt");
				fc = FocusedComponent.NAME_TXTFIELD;
				break;
			}else if(inst.getLocation().isEmpty()){
				errMsg = Messages.getString("TimesTenGrid.noInstLocError");
				fc = FocusedComponent.LOCATION_TXTFIELD;
				break;
			}else if(!Common.validPort(inst.getDaemonPort())){
				errMsg = Messages.getString("TimesTenGrid.invalidDaemonPortError");
				fc = FocusedComponent.DAEMON_PORT_TXTFIELD;
				break;
			}else if(!Common.validPort(inst.getCSPort())){
				errMsg = Messages.getString("TimesTenGrid.invalidCSPortError");
				fc = FocusedComponent.CS_PORT_TXTFIELD;
				break;
			}else if(inst.getDaemonPort() == inst.getCSPort()){
				errMsg = Messages.getString("TimesTenGrid.invalidSamePort");
				fc = FocusedComponent.DAEMON_PORT_TXTFIELD;
				break;
			}else if(inst.getInstallLocation().isEmpty()) {
				errMsg = Messages.getString("TimesTenGrid.noInstallLocationError");
				fc = FocusedComponent.INSTALL_LOC_TXTFIELD;
				break;
			}
			// Advanced only for instances that pass, so after a break, row points at the failing
			// instance.
			row++;
		}
		
		if(errMsg != null) {
			//Select the wrong HostElement object in the table

			TreePath path=_dataInstTree.getPathForRow(row);
			_dataInstTree.getSelectionModel().setSelectionPath(path);

			// Set focus on first component not complete.
			if(fc != null) {
				switch(fc) {
				case HOST_NAME_TXTFIELD:
					_dataInstPanel._hostTxtField.requestFocus();
					break;
				case INT_ADDR_TXTFIELD:
					_dataInstPanel._intAddressTxtField.requestFocus();
					break;
				case EXT_ADDR_TXTFIELD:
					_dataInstPanel._extAddressTxtField.requestFocus();
					break;
				case NAME_TXTFIELD:
					_dataInstPanel._nameTxtField.requestFocus();
					break;
				case LOCATION_TXTFIELD:
					_dataInstPanel._locationTxtField.requestFocus();
					break;
				case DAEMON_PORT_TXTFIELD:
					_dataInstPanel._daemonPortTxtField.requestFocus();
					break;
				case CS_PORT_TXTFIELD:
					_dataInstPanel._csPortTxtField.requestFocus();
					break;
				case INSTALL_LOC_TXTFIELD:
					_dataInstPanel._installLocationTxtField.requestFocus();
					break;
				}
			}
			
			throw new InvalidInputException(errMsg);
		}else if((errMsg=checkInstances())!= null) {
			throw new InvalidInputException(errMsg);
		}
		
		// Runs asynchronously; this method does not wait for the result.
		testAdditionalHostConn();
		
		throw new InvalidInputException(null);
		
	}
	
	/**
	 * Launch a thread in background to test the connection to all the additional hosts.
	 * Also collects the instance directories that have to be created.
	 * 
	 * TODO If directory not pre-existent and created in an instance, allow to use that directory when a new instance is created.
	 * 
	 */
	private void testAdditionalHostConn() {
		// SSH user, password characters and key file are read from dataContext once, on the
		// calling thread, and the worker uses them for every host.
		String sshUser = (String)dataContext.get("INSTANCE_ADMIN");
		char[] passwd = (char[])dataContext.get("PWD");
		String keyFileLoc = (String)dataContext.get("SSH_KEY_FILE");

		// Receives the worker's property changes once registered below; done() closes it at the
		// end of the run.
		final CustomProgressMonitor _progressMonitor = new CustomProgressMonitor(
				this, Messages.getString("TimesTenGrid.testAddHostConn"),
				Messages.getString("TimesTen.common.pleaseWait"), null);
		
		
		SwingWorker<Void,Void> worker = new SwingWorker<Void, Void>() { 
			// Worker state: error collects the SSH failure message, row tracks the tree row of the
			// instance being tested (instance i at row i+1), and dirsToCreate holds the
			// host:directory pairs to create later.
			StringBuilder error = new StringBuilder();
			int row = 1;
			List<String> dirsToCreate;

			@Override
			protected Void doInBackground() {
				_progressMonitor.start();

				dirsToCreate = new ArrayList<String>();

				// Reused for every instance, with its slots overwritten on each pass. Only the
				// instance-directory and install-location flags are turned on; the name slot is
				// filled, but its flag stays false.
				String[] checks = new String[Common.PARAMCHECK_COUNT];
				boolean[] checkParams = new boolean[Common.PARAMCHECK_COUNT];
				checkParams[Common.CheckIndex.INSTDIR_IDX.ordinal()] = true;			// instance home directory
				checkParams[Common.CheckIndex.INSTALLLOC_IDX.ordinal()] = true;		// pre-existing installLocation
				String hostName ="";

				// Go through every data instance to check the connection and host name.
				for(Instance instance : dataInstances) {
					String extAddress = instance.getExternalAddress();
					checks[Common.CheckIndex.INSTDIR_IDX.ordinal()] = instance.getLocation();
					checks[Common.CheckIndex.INSTALLLOC_IDX.ordinal()] = instance.getInstallLocation();
					checks[Common.CheckIndex.INSTNAME_IDX.ordinal()] = instance.getName();					// instance name
					try {
						hostName = SSHChannel.tryConnect(extAddress, sshUser, passwd, keyFileLoc, checkParams, checks);
						if(!isCancelled()){
							// Only instances left on the default host name take the name returned
							// by the connection; a typed host name is kept.
							if(instance.getUseDefaultHostName()) {
								instance.setHostName(hostName); 
							}
							// The $$CREATE_DIR$$ marker in the instance-directory slot after
							// tryConnect means that directory must be created. It is recorded
							// once, as external address plus location, for example
							// hostA:/opt/tt/inst1.
							if(checks[Common.CheckIndex.INSTDIR_IDX.ordinal()] != null && checks[Common.CheckIndex.INSTDIR_IDX.ordinal()].contains("$$CREATE_DIR$$")) {
								String tmpDir = extAddress+":"+instance.getLocation();
								if(!dirsToCreate.contains(tmpDir))
									dirsToCreate.add(tmpDir);
							}
						}else {
							// Once cancelled, the remaining hosts are not contacted.
							return null;
						}
					}catch (MySSHException e) {
						_logger.log(Level.SEVERE, e.getMessage());
						// The first failing host ends the loop; row is not advanced, so done()
						// selects that instance.
						error.append(e.getMessage());
						return null;
					}
					row++;
				}
				return null;
			}
			@Override
			protected void done() {
				// Close the progress monitor
				_progressMonitor.close();

				// done() runs on the event thread after the loop; after a cancel, nothing is
				// selected, shown or stored.
				if (isCancelled()) {
					// The user cancelled the operation
					return;
				}

				if(error.length() > 0) {
					TreePath path = _dataInstTree.getPathForRow(row);
					_dataInstTree.getSelectionModel().setSelectionPath(path);

					Common.displayErrorMsg(Ide.getMainWindow(), error.toString());
				}else {

					// Merges into the list already stored under DIRS_TO_CREATE, skipping
					// duplicates, so directories gathered earlier are kept. The key must already
					// hold a list. Afterwards the code sets Ready and advances the wizard.
					List<String> tmpDirsToCreate = (List<String>)dataContext.get("DIRS_TO_CREATE");
					for(String dir : dirsToCreate) {
						if(!tmpDirsToCreate.contains(dir)) {
							tmpDirsToCreate.add(dir);
						}
					}

					dataContext.put("DIRS_TO_CREATE",tmpDirsToCreate);

					dataContext.put("Ready", 1);
					
					dataContext.getWizardCallbacks().nextPage();
				}
			}
		};

		// Register the PropertyChangeListener
		worker.addPropertyChangeListener(_progressMonitor);
		_progressMonitor.setSwingWorker(worker);
		// Run the test connection and finish the wizard
		worker.execute();
	}
	/**
	 * Validate that the data instances are unique in themselves and also the instance doesn't equals to the management instance.
	 * 
	 * @return An error message in case anything goes wrong, or null if everything fine.
	 */
	private String checkInstances() {
		// Index 0 of allInstances is the management instance, so the pass with i=0 compares it
		// with every data instance, and tree row j matches allInstances index j (data instance
		// j-1). Pairs whose external address does not resolve are skipped, with only an info log.
		String errMsg = null;

		List<Instance> allInstances = new ArrayList<Instance>();

		// The management port is compared only against data instances whose address resolves to
		// the same address as the management instance.
		int mgmtPort = (int)dataContext.get("MANAGEMENT_PORT");
		allInstances.add(mgmtInstance);
		allInstances.addAll(dataInstances);

		// Local-host flags are recomputed on every call, because addresses can be edited between
		// validations.
		for(Instance dInst : allInstances) {
			dInst.setIsLocalHost(Common.isLocalHost(dInst.getExternalAddress()));
		}
		for(int i = 0 ; i < allInstances.size() ; ++i){
			Instance inst1 = allInstances.get(i);
			String hostName1 = inst1.getExternalAddress();
			int daemonPort1 = inst1.getDaemonPort();
			int cspPort1 = inst1.getCSPort();
			InetAddress hostInetAddress1;
			try {
				// Each address is resolved here; when inst1 does not resolve, its whole set of
				// comparisons is skipped.
				hostInetAddress1 = InetAddress.getByName(hostName1);
			} catch (UnknownHostException e1) {
				_logger.log(Level.INFO, e1.getMessage());
				continue;
			}

			for(int j = i+1 ; j < allInstances.size() ; ++j){
				Instance inst2 = allInstances.get(j);
				String hostName2 = inst2.getExternalAddress();
				int daemonPort2 = inst2.getDaemonPort();
				int cspPort2 = inst2.getCSPort();
				InetAddress hostInetAddress2;
				try {
					hostInetAddress2 = InetAddress.getByName(hostName2);
				} catch (UnknownHostException e1) {
					_logger.log(Level.INFO, e1.getMessage());
					continue;
				}

				TreePath path=_dataInstTree.getPathForRow(j); 
				// Checks run in order: identical instances, then the same resolved address, then
				// both local. The first hit selects the later instance's row, focuses the matching
				// field and returns.
				if (inst1.equals(inst2)) {
					_dataInstTree.getSelectionModel().setSelectionPath(path);
					_dataInstPanel._nameTxtField.requestFocus();
					errMsg = Messages.getString("TimesTenGrid.repeatedInst");
					return errMsg;
				}else if(hostInetAddress1.getHostAddress().equalsIgnoreCase(hostInetAddress2.getHostAddress())) {
					if(inst1.getLocation().equals(inst2.getLocation()) 
							&& inst1.getName().equals(inst2.getName())) {
						// Same directory, same name
						_dataInstTree.getSelectionModel().setSelectionPath(path);
						_dataInstPanel._locationTxtField.requestFocus();
						errMsg = MessageFormat.format(Messages.getString("TimesTenGrid.sameInstDirNameError"), inst1.getCompositeName(), inst2.getCompositeName());
						return errMsg;
					}else if(daemonPort2 == daemonPort1 || daemonPort2 == cspPort1) {
						// The Daemon port is the same
						_dataInstTree.getSelectionModel().setSelectionPath(path);
						_dataInstPanel._daemonPortTxtField.requestFocus();
						errMsg = MessageFormat.format(Messages.getString("TimesTenGrid.portAlreadySpecified"), daemonPort2);
						return errMsg;
					}else if(cspPort2 == daemonPort1 || cspPort2 == cspPort1) {
						// The CS port is the same
						_dataInstTree.getSelectionModel().setSelectionPath(path);
						_dataInstPanel._csPortTxtField.requestFocus();
						errMsg = MessageFormat.format(Messages.getString("TimesTenGrid.portAlreadySpecified"), cspPort2);
						return errMsg;
					}else if (i == 0) {
						if (daemonPort2 == mgmtPort) {
							// The Daemon port is the same
							_dataInstTree.getSelectionModel().setSelectionPath(path);
							_dataInstPanel._daemonPortTxtField.requestFocus();
							errMsg = MessageFormat.format(Messages.getString("TimesTenGrid.portAlreadySpecified"), daemonPort2);
							return errMsg;
						}else if(cspPort2 == mgmtPort) {
							// The CS port is the same
							_dataInstTree.getSelectionModel().setSelectionPath(path);
							_dataInstPanel._csPortTxtField.requestFocus();
							errMsg = MessageFormat.format(Messages.getString("TimesTenGrid.portAlreadySpecified"), cspPort2);
							return errMsg;
						}
					}
				}else if(inst1.isLocalHost() && inst2.isLocalHost()) {
					if(inst1.getName().equalsIgnoreCase(inst2.getName()) 
							&& Common.sameDirectories(inst1.getLocation(), inst2.getLocation())) {
						// Same directory, same name
						_dataInstTree.getSelectionModel().setSelectionPath(path);
						_dataInstPanel._nameTxtField.requestFocus();
						errMsg = MessageFormat.format(Messages.getString("TimesTenGrid.localInstDirNameError"), inst1.getCompositeName(), inst2.getCompositeName());
						return errMsg;
					}else if(cspPort2 == daemonPort1 || cspPort2 == cspPort1) {
						// The CS port is the same
						_dataInstTree.getSelectionModel().setSelectionPath(path);
						_dataInstPanel._csPortTxtField.requestFocus();
						errMsg = MessageFormat.format(Messages.getString("TimesTenGrid.portAlreadySpecified"), cspPort2);
						return errMsg;
					}else if(daemonPort2 == daemonPort1 || daemonPort2 == cspPort1) {
						// The Daemon port is the same
						_dataInstTree.getSelectionModel().setSelectionPath(path);
						_dataInstPanel._daemonPortTxtField.requestFocus();
						errMsg = MessageFormat.format(Messages.getString("TimesTenGrid.portAlreadySpecified"), daemonPort2);
						return errMsg;
					}
				}
			}
		}
		
		// Null when no pair conflicts.
		return errMsg;		
	}

	/** {@inheritDoc} */
	@Override
	protected List<Host> getHostList(int minNumHost) {
		// Groups instances into hosts by host name, since Host.equals compares names ignoring
		// case; the first instance seen creates the host and fixes its addresses. Then, when
		// minNumHost is above 1 and not met, hosts holding several instances are split until there
		// is one host per instance or every host has been visited.
		List<Host> list = new ArrayList<Host>();
		
		for(Instance inst : dataInstances) {
			Host tmpHost = new Host(inst.getInternalAddress(), inst.getExternalAddress());
			tmpHost.setName(inst.getHostName());
			if(!list.contains(tmpHost)) {
				tmpHost.getInstances().add(inst);
				list.add(tmpHost);
			}else {
				// indexOf uses the same name-only equality, so it finds the host that contains
				// just matched.
				int i = list.indexOf(tmpHost);
				if(i >= 0)
					list.get(i).getInstances().add(inst);
			}
		}
		
		// Put as many hosts as number of Data instances. (Initial setup should have one host per instance)
		// If number of additional instances is less than the KSafety required.
		if(minNumHost > 1 && list.size() < minNumHost) {
			int iList = 0;
			String hostNameMod = "";
			int hostNameModCount = 2;
			
			// The loop bound is the instance count, not minNumHost. For example, h1 holding
			// {a,b,c} becomes h1{a}, h1_2{b} and h1_3{c}; the counter restarts at 2 for the next
			// host.
			while(list.size() < dataInstances.size() && iList < list.size()) {
				Host tmpHost = list.get(iList);
				if(tmpHost.getInstances().size() > 1) {
					String hostName = tmpHost.getName();
					// The split-off host reuses the original host's addresses; only its name
					// differs.
					Host newHost = new Host(tmpHost.getInternalAddress(), tmpHost.getExternalAddress());
					newHost.setName(hostName+"_"+String.valueOf(hostNameModCount++));
					Instance instToStore = tmpHost.getInstances().get(1);
					newHost.getInstances().add(instToStore);
					tmpHost.getInstances().remove(1);
					list.add(newHost);
				}else {
					// Reset the number and go with next host
					hostNameModCount = 2;
					iList++;
				}
			}
		}
		
		return list;
		
	}

	/** {@inheritDoc} */
	@Override
	protected void setDataFromPreviousStep() {

		// All keys must be present, and the int casts need Integer values. An empty HOSTNAME makes
		// the management instance use its external address as its effective host name.
		mgmtInstance = new Instance((String)dataContext.get("HOSTNAME"), 
				(String)dataContext.get("INTADDRESS"),
				(String)dataContext.get("EXTADDRESS"),
				(String)dataContext.get("NAME"), 
				(int)dataContext.get("CS_PORT"),
				(int)dataContext.get("DAEMON_PORT"),
				(String)dataContext.get("INSTANCE_LOCATION"),
				(String)dataContext.get("INSTALLATION_LOCATION"));
	}

	/**
	 * Set of instances where the data will be replicated.
	 * There should be always possible to add more elements.
	 *
	 */
	public static class Host implements TopologyElement{
		/**
		 * Package-visible fields: name stays null until setName is called, and equals relies on
		 * it; dsg starts at 0 and editDSG at true.
		 */
		String name;
		String intAddr;
		String extAddr;
		List<Instance> instances;
		int dsg;
		boolean editDSG;

		public Host(String intAddr, String extAddr) {
			this.intAddr = intAddr;
			this.extAddr = extAddr;
			editDSG = true;
			instances = new ArrayList<Instance>();
		}

		public String getName() {
			return name;
		}

		public String getInternalAddress() {
			return intAddr;
		}

		public String getExternalAddress() {
			return extAddr;
		}
		
		/**
		 * Labels a host by its first instance's composite name, or returns null when the host has
		 * no instances.
		 */
		public String getInstanceName() {
			if(instances.size() > 0)
				return instances.get(0).getCompositeName();
			else
				return null;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<Instance> getInstances(){
			return instances;
		}
		
		public int getDSG() {
			return dsg;
		}
		
		public void setDSG(int dsg) {
			this.dsg = dsg;
		}
		
		public boolean getEditDSG() {
			return editDSG;
		}

		public void setEditDSG(boolean editDSG) {
			this.editDSG = editDSG;
		}

		/** {@inheritDoc} */
		@Override
		public boolean equals(Object obj) {
			// Hosts are equal when their names match ignoring case, whatever their addresses. A
			// null or non-Host argument, or a null name, is logged and counts as not equal.
			boolean equals = false;
			try {
				Host tmpHost = (Host)obj;
				if(name.equalsIgnoreCase(tmpHost.getName())) {
					equals = true;
				}
			}catch (Exception e) {
				_logger.log(Level.INFO, e.getMessage());
			}
			return equals;
		}

		/** {@inheritDoc} */
		@Override
		public int getDataSpaceGroup() {
			return dsg;
		}

		/** {@inheritDoc} */
		@Override
		public int getReplicaSet() {
			// The remaining TopologyElement answers are fixed: replica set 0, never applied or
			// marked, addable and removable after apply, and no fail message.
			return 0;
		}

		/** {@inheritDoc} */
		@Override
		public boolean isAppliedInTopology() {
			return false;
		}

		/** {@inheritDoc} */
		@Override
		public boolean isMarkedToBeAdded() {
			return false;
		}

		/** {@inheritDoc} */
		@Override
		public boolean isMarkedToBeRemoved() {
			return false;
		}

		/** {@inheritDoc} */
		@Override
		public boolean hasRS() {
			return false;
		}

		/** {@inheritDoc} */
		@Override
		public boolean hasDSG() {
			return false;
		}

        /** {@inheritDoc} */
        @Override
        public boolean isAddableToTopology() {
            return true;
        }

		/** {@inheritDoc} */
		@Override
		public String getFailStateMessage() {
			return null;
		}
		
		@Override
		public boolean isSameElement(String elementName) {
			// An exact, case-sensitive match, unlike equals.
			return elementName.equals(name);
		}

		/** {@inheritDoc} */
		@Override
		public boolean isRemovableAfterApply() {
			return true;
		}
	}
	
	/**
	 * Mutable settings of one data or management instance. It is an inner class, so each object
	 * belongs to an enclosing panel. Two instances count as the same when both their name and
	 * their effective host name match.
	 */
	class Instance {
		private String hostName;
		private String intAddr;
		private String extAddr;
		private String name;
		private int csPort;
		private int daemonPort;
		private String location;
		private String installLocation;
		private boolean localHost;
		private boolean useDefaultHostName;
	
		
		/**
		 * hostName must be non-null; an empty one switches the instance to the default host name.
		 */
		public Instance(String hostName, String intAddr, String extAddr, String name, int csPort, int daemonPort, String location, String installLocation) {
			this.hostName = hostName;
			if(hostName.isEmpty()) {
				useDefaultHostName = true;
			}
			this.intAddr = intAddr;
			this.extAddr = extAddr;
			this.name = name;
			this.csPort = csPort;
			this.daemonPort = daemonPort;
			this.location = location;
			this.installLocation = installLocation;
		}

		public String getHostName() {
			return hostName;
		}

		public void setHostName(String hostName) {
			this.hostName = hostName;
		}

		public String getInternalAddress() {
			return intAddr;
		}

		public void setInternalAddress(String intAddr) {
			this.intAddr = intAddr;
		}

		public String getExternalAddress() {
			return extAddr;
		}

		public void setExternalAddress(String extAddr) {
			this.extAddr = extAddr;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getCSPort() {
			return csPort;
		}

		public void setCSPort(int csPort) {
			this.csPort = csPort;
		}

		public int getDaemonPort() {
			return daemonPort;
		}

		public void setDaemonPort(int daemonPort) {
			this.daemonPort = daemonPort;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getInstallLocation() {
			return installLocation;
		}

		public void setInstallLocation(String installLocation) {
			this.installLocation = installLocation;
		}
		
		public boolean isLocalHost() {
			return localHost;
		}

		public void setIsLocalHost(boolean localHost) {
			this.localHost = localHost;
		}

		public boolean getUseDefaultHostName() {
			return useDefaultHostName;
		}

		public void setUseDefaultHostName(boolean useDefaultHostName) {
			this.useDefaultHostName = useDefaultHostName;
		}

		/**
		 * Effective host name: it falls back to the external address when no host name is set; for
		 * example, host "" with external "hostA" gives "hostA".
		 */
		private String getHName() {
			String hName = hostName;
			if(hName.isEmpty() && !extAddr.isEmpty()) {
				hName = extAddr;
			}
			return hName;
		}
		
		/**
		 * Used as the tree label and in messages; with the example above and name inst1, it gives
		 * hostA.inst1.
		 */
		public String getCompositeName() {
			return getHName()+"."+name;
		}
		@Override
		public boolean equals(Object obj) {
			Instance tmpInst = (Instance)obj;
			if(name.equalsIgnoreCase(tmpInst.getName()) &&
					getHName().equalsIgnoreCase(tmpInst.getHName())) {
				return true;
			}else {
				return false;
			}
		}
		
	}
	
	/**
	 * Actions performed by the pop up menu items.
	 * New, duplicate or delete instances.
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		// New appends an instance, Duplicate inserts a copy after each selected instance, and
		// Delete removes each selected row; the last two skip the root path.
		Object src = ae.getSource();
		DefaultMutableTreeNode node;
		if(src == _new) {
			// getAvailHostName gives an empty host, so the new instance uses the default host
			// name. Its addresses start empty, its ports are 6625 (CS) and 6624 (daemon), and its
			// locations come from the management instance.
			addInstance(new Instance(getAvailHostName(), "", "", Common.getDefaultInstanceName(), 6625, 6624, mgmtInstance.getLocation(), mgmtInstance.getInstallLocation()));
			_treeModel.reload(_treeRoot);
			// The last row is the new node, because the root is row 0 and stays expanded.
			_dataInstTree.setSelectionRow(_dataInstTree.getRowCount()-1);
			return;
		}else if(src == _duplicate) {
			TreePath[] paths = _dataInstTree.getSelectionModel().getSelectionPaths();
			int pos=0;
			// Each node's index is read from the live node on every pass, so earlier inserts do
			// not shift later lookups. The copy keeps the name, ports and locations, but gets an
			// empty host and empty addresses.
			for(TreePath path : paths) {
				if(path.getParentPath() != null) {
					node = (DefaultMutableTreeNode)path.getLastPathComponent();
					int instancePos = _treeRoot.getIndex(node);
					Instance instance = dataInstances.get(instancePos);
					Instance newInstance = new Instance(getAvailHostName(), "", "", instance.getName(), instance.getCSPort(), instance.getDaemonPort(), instance.getLocation(), instance.getInstallLocation());
					pos=instancePos+1;
					addInstance(newInstance, pos);
				}
			}
			// Selects the copy made last: list position pos is tree row pos+1. insertNodeInto has
			// already notified the tree, so no reload follows.
			_dataInstTree.setSelectionRow(pos+1);
			return;
		}else if(src == _delete) {
			TreePath[] paths = _dataInstTree.getSelectionModel().getSelectionPaths();
			// Each node's index is read just before that node is removed, so earlier removals keep
			// later lookups correct.
			for(TreePath path : paths) {
				if(path.getParentPath() != null) {
					node = (DefaultMutableTreeNode)path.getLastPathComponent();
					int instancePos = _treeRoot.getIndex(node);
					removeInstance(dataInstances.get(instancePos), node);
				}
			}
		}
		_treeModel.reload(_treeRoot);

	}
	
	/**
	 * Add a new Instance to the tree and adding it to the list.
	 * 
	 * @param instance Instance object to be added.
	 */
	public void addInstance(Instance instance) {
		// The list and the tree are appended together, so index i in both refers to the same
		// instance.
		dataInstances.add(instance);
		DefaultMutableTreeNode instanceNode = new DefaultMutableTreeNode(instance.getCompositeName());
		_treeModel.insertNodeInto(instanceNode, _treeRoot, _treeRoot.getChildCount()); 
	}
	
	public void addInstance(Instance instance, int pos) {
		// pos must lie in 0..size for both the list insert and the node insert.
		dataInstances.add(pos, instance);
		DefaultMutableTreeNode instanceNode = new DefaultMutableTreeNode(instance.getCompositeName());
		_treeModel.insertNodeInto(instanceNode, _treeRoot, pos); 
	}
	
	public void removeInstance(Instance instance, DefaultMutableTreeNode node) {
		// Removes by the node's position, not by the instance argument; the index must be read
		// before the node leaves the tree, after which getIndex would return -1.
		dataInstances.remove(_treeRoot.getIndex(node));
		_treeModel.removeNodeFromParent(node);
	}
	
	/**
	 * 
	 * Some images in the tree, can be selected and highlighted by the DefaultTreeCellRenderer,
	 * so this class is to show always the same icon.
	 *
	 */
	private class CustomTreeIconRenderer extends DefaultTreeCellRenderer {
	    
		@Override
		public Component getTreeCellRendererComponent(
	                        JTree tree,
	                        Object value,
	                        boolean sel,
	                        boolean expanded,
	                        boolean leaf,
	                        int row,
	                        boolean hasFocus) {

	        // Default rendering sets the text and selection colours first. The icon is then
	        // forced, so the root always shows a folder and every other node shows the instance
	        // icon, whatever its leaf or expanded state.
	        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	        if (value instanceof DefaultMutableTreeNode) {
	            if (value != _treeRoot) {
	                setIcon(Common.INSTANCE_ICON);
	            } else {
	                setIcon(Common.FOLDER_ICON); 
	            }
	        }
	        return this;
	    }
	}

	/**
	 * Unsaved edits belong to the previously selected node, so they are saved or dropped before
	 * the form is pointed at the new selection; at this point saveInstance still writes into the
	 * old instance.
	 */
	@Override
	public void valueChanged(TreeSelectionEvent event) {
		// When the user make a selection in the tree, if the previous element was an instance we should check
		// if there is anything not saved.
		if(_dataInstPanel.isEditingInstance()) {
			if(Common.displayConfirm(this, 
										MessageFormat.format(Messages.getString("TimesTenGrid.notSavedInstance"), event.getOldLeadSelectionPath().getLastPathComponent().toString()), 
										Messages.getString("TimesTen.common.warning"), null)) {
				_dataInstPanel.saveInstance();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)event.getOldLeadSelectionPath().getLastPathComponent();
				node.setUserObject(_dataInstPanel.getInstanceInPanel().getCompositeName());
				_treeModel.reload(node);
			}else {
				_dataInstPanel.setInstance(_dataInstPanel.instance);
			}
		}
		
		// Instance rows, which have a parent, load their list entry into the form; the root row
		// shows the instructions card.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)event.getPath().getLastPathComponent();
		TreeNode parent = node.getParent();
		CardLayout cl = (CardLayout)_rightPanel.getLayout();
		if(parent != null) {
			// Data Instance
			int instancePos = _treeRoot.getIndex(node);
			_dataInstPanel.setInstance(dataInstances.get(instancePos));
			cl.show(_rightPanel, DATA_INSTANCE_PANEL);
		}else {
			cl.show(_rightPanel, INSTRUCTIONS_PANEL);
		}
	}
	
	/**
	 * Always returns an empty string, so the instances created with it start on the default host
	 * name.
	 */
	private String getAvailHostName() {
		String hostName = "";
		return hostName;
	}

	/**
	 * Components of the right panel to define a Data Instance element for this page.
	 * 
	 */
	class DataInstancePanel extends JPanel implements ActionListener, DocumentListener {
	
		private JLabel _hostLabel;
		private JLabel _extAddressLabel;
		private JLabel _intAddressLabel;
		private JLabel _nameLabel;
		private JLabel _daemonPortLabel;
		private JLabel _csPortLabel;
		private JLabel _locationLabel;
		private JLabel _installLocationLabel;
		
		private AutoCompleteComponent _hostTxtField;
		private AutoCompleteComponent _extAddressTxtField;
		private AutoCompleteComponent _intAddressTxtField;
		private AutoCompleteComponent _nameTxtField;
		private AutoCompleteComponent _daemonPortTxtField;
		private AutoCompleteComponent _csPortTxtField;
		private AutoCompleteComponent _locationTxtField;
		private AutoCompleteComponent _installLocationTxtField;
		
		private JCheckBox _useDefaultCheckBox;
		private JButton _saveButton;
		
		private Instance instance;
		
		/**
		 * One dirty flag per form field, indexed by FocusedComponent ordinal; verifyChange sets
		 * them and saveInstance clears them.
		 */
		boolean modified[] = new boolean[FocusedComponent.values().length];
		
		public DataInstancePanel() {
			init();
		}
		
		Instance getInstanceInPanel() {
			return instance;
		}
		
		/**
		 * The save button's enabled state is the panel's only signal of unsaved edits, so anything
		 * that enables it counts as an edit, including the default-host checkbox.
		 */
		boolean isEditingInstance() {
			return _saveButton.isEnabled();
		}
		
		private void init() {
			setLayout(new GridBagLayout());
			setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.DataInstances")));
			
			_hostTxtField = new AutoCompleteComponent(20, HostObject.getHostNameSuggestions());
			// Leaving the host field fills each address field only while that field is still
			// empty.
			_hostTxtField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent fe) {
					if(_intAddressTxtField.getText().isEmpty())
						_intAddressTxtField.setText(_hostTxtField.getText());
					if(_extAddressTxtField.getText().isEmpty())
						_extAddressTxtField.setText(_hostTxtField.getText());
				}
			});
			_hostTxtField.getDocument().addDocumentListener(this);
			_useDefaultCheckBox = new JCheckBox(Messages.getString("TimesTenGrid.useDefault"));
			_useDefaultCheckBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Choosing the default host clears and disables the typed name; any toggle
					// enables save.
					_hostTxtField.setEnabled(!_useDefaultCheckBox.isSelected());
					if(_useDefaultCheckBox.isSelected())
						_hostTxtField.setText("");
					_saveButton.setEnabled(true);
				}
			});
			_hostLabel = new JLabel(Messages.getString("TimesTenGrid.hostNameLabel"));
			_hostLabel.setLabelFor(_useDefaultCheckBox);
			_intAddressTxtField = new AutoCompleteComponent(20, HostObject.getHostInternalAddressSuggestions());
			_intAddressTxtField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent fe) {
					// Leaving the internal address always overwrites the external address, even
					// when one was typed.
					_extAddressTxtField.setText(_intAddressTxtField.getText());
				}
			});
			_intAddressTxtField.getDocument().addDocumentListener(this);
			_extAddressTxtField = new AutoCompleteComponent(20, HostObject.getHostInternalAddressSuggestions());
			_extAddressTxtField.getDocument().addDocumentListener(this);
			_nameTxtField = new AutoCompleteComponent(20, InstanceObject.getInstanceNameSuggestions());
			_nameTxtField.getDocument().addDocumentListener(this);
			_daemonPortTxtField = new AutoCompleteComponent(20, InstanceObject.getInstanceDaemonPortSuggestions());
			_daemonPortTxtField.getDocument().addDocumentListener(this);
			_csPortTxtField = new AutoCompleteComponent(20, InstanceObject.getInstanceCSPortSuggestions());
			_csPortTxtField.getDocument().addDocumentListener(this);
			_locationTxtField = new AutoCompleteComponent(20, InstanceObject.getInstanceHomeSuggestions());
			_locationTxtField.getDocument().addDocumentListener(this);
			_installLocationTxtField = new AutoCompleteComponent(20, InstallationObject.getInstallationLocationSuggestions());
			_installLocationTxtField.getDocument().addDocumentListener(this);
			
			// The message text carries a mnemonic marker; it is stripped for display and turned
			// into the button's mnemonic key.
			_saveButton = new JButton(StringUtils.stripMnemonic(Messages.getString("TimesTenStatistics.save")));
			_saveButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTenStatistics.save")));
			_saveButton.addActionListener(this);
			// The checkbox is checked before save is disabled, because its listener enables save
			// on the toggle.
			_useDefaultCheckBox.setSelected(true);
			_saveButton.setEnabled(false);

			_intAddressLabel = new JLabel(Messages.getString("TimesTenGrid.internalAddrLabel"));
			_intAddressLabel.setLabelFor(_intAddressTxtField);
			_extAddressLabel = new JLabel(Messages.getString("TimesTenGrid.externalAddrLabel"));
			_extAddressLabel.setLabelFor(_extAddressTxtField);
			_nameLabel = new JLabel(Messages.getString("TimesTenGrid.instanceNameLabel"));
			_nameLabel.setLabelFor(_nameTxtField);
			_csPortLabel = new JLabel(Messages.getString("TimesTenGrid.csPortLabel"));
			_csPortLabel.setLabelFor(_csPortTxtField);
			_daemonPortLabel = new JLabel(Messages.getString("TimesTenGrid.daemonPortLabel"));
			_daemonPortLabel.setLabelFor(_daemonPortTxtField);
			_locationLabel = new JLabel(Messages.getString("TimesTenGrid.instLocLabel"));
			_locationLabel.setLabelFor(_locationTxtField);
			_installLocationLabel = new JLabel(Messages.getString("TimesTenGrid.installLocLabel"));
			_installLocationLabel.setLabelFor(_installLocationTxtField);
			
			// Three-column grid: a label, a stretching field, and in column 2 the checkbox on the
			// first row and the save button on the last.
			int row = 0;
			add(_hostLabel , new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(20 , 5, 20, 5), 0, 0));
			add(_hostTxtField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(20 , 5, 20, 5), 0, 0));
			add(_useDefaultCheckBox, new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(20 , 5, 20, 5), 0, 0));

			row += 1;
			
			add(_intAddressLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(20 , 5, 20, 5), 0, 0));
			add(_intAddressTxtField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(20 , 5, 20, 5), 0, 0));
			
			row += 1;
			add(_extAddressLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(20 , 5, 20, 5), 0, 0));
			add(_extAddressTxtField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(20 , 5, 20, 5), 0, 0));
			
			row += 1;
			add(_nameLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(20 , 5, 20, 5), 0, 0));
			add(_nameTxtField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(20 , 5, 20, 5), 0, 0));
			
			row += 1;
			add(_locationLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(20 , 5, 20, 5), 0, 0));
			add(_locationTxtField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(20 , 5, 20, 5), 0, 0));
			
			row += 1;
			add(_daemonPortLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(20 , 5, 20, 5), 0, 0));
			add(_daemonPortTxtField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(20 , 5, 20, 5), 0, 0));
			
			row += 1;
			add(_csPortLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(20 , 5, 20, 5), 0, 0));
			add(_csPortTxtField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(20 , 5, 20, 5), 0, 0));
			
			row += 1;
			add(_installLocationLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(20 , 5, 20, 5), 0, 0));
			add(_installLocationTxtField, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(20 , 5, 20, 5), 0, 0));
			
			row += 1;
			add(_saveButton, new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(10 , 5, 20, 5), 0, 0));
			
			setNames();

		}
		
		/**
		 * A null argument leaves the fields as they are. The checkbox is set before save is
		 * disabled because its listener enables save; the text setters then raise document events
		 * that compare each field with the new instance.
		 */
		public void setInstance(Instance inst) {
			instance = inst;
			if(instance != null) {
				_hostTxtField.setText(instance.getHostName());
				_useDefaultCheckBox.setSelected(instance.getUseDefaultHostName());
				_saveButton.setEnabled(false);
				_intAddressTxtField.setText(instance.getInternalAddress());
				_extAddressTxtField.setText(instance.getExternalAddress());
				_nameTxtField.setText(instance.getName());
				_locationTxtField.setText(instance.getLocation());
				_daemonPortTxtField.setText(String.valueOf(instance.getDaemonPort()));
				_csPortTxtField.setText(String.valueOf(instance.getCSPort()));
				_installLocationTxtField.setText(instance.getInstallLocation());
			}
		}
	
		/** {@inheritDoc} */
		@Override
		public void actionPerformed(ActionEvent ae) {
			// Save button: commits the form and relabels the selected node, since a change of host
			// or name alters the composite name.
			saveInstance();
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)_dataInstTree.getSelectionModel().getSelectionPath().getLastPathComponent();
			node.setUserObject(instance.getCompositeName());
			_treeModel.reload(node);
		}
		
		/**
		 * Put all the information of the panel in the instance and disable the save button.
		 */
		public void saveInstance() {
			// All text is trimmed; a port that is not a number is logged and stored as 0.
			instance.setHostName(_hostTxtField.getText().trim());
			instance.setUseDefaultHostName(_useDefaultCheckBox.isSelected());
			instance.setInternalAddress(_intAddressTxtField.getText().trim());
			instance.setExternalAddress(_extAddressTxtField.getText().trim());
			instance.setName(_nameTxtField.getText().trim());
			instance.setLocation(_locationTxtField.getText().trim());
			try {
				instance.setDaemonPort(Integer.parseInt(_daemonPortTxtField.getText().trim()));
			}catch(NumberFormatException nfe) {
				_logger.log(Level.INFO, nfe.getMessage());
				instance.setDaemonPort(0);
			}

			try {
				instance.setCSPort(Integer.parseInt(_csPortTxtField.getText().trim()));
			}catch(NumberFormatException nfe) {
				_logger.log(Level.INFO, nfe.getMessage());
				instance.setCSPort(0);
			}

			instance.setInstallLocation(_installLocationTxtField.getText().trim());
			
			// Clearing the flags and disabling save mark the form as matching the instance again.
			for(int i = 0 ; i < modified.length ; ++i)
				modified[i]=false;
			_saveButton.setEnabled(false);
			
			// Save the values as suggestions; the host name only if not using the default one.
			if(!_useDefaultCheckBox.isSelected())
				TTGridRootNode.getStorage().saveSuggestion("hostName", instance.getHostName());
			TTGridRootNode.getStorage().saveSuggestion("externalAddress", instance.getExternalAddress());
			TTGridRootNode.getStorage().saveSuggestion("internalAddress", instance.getInternalAddress());
			TTGridRootNode.getStorage().saveSuggestion("daemonPort", String.valueOf(instance.getDaemonPort()));
			TTGridRootNode.getStorage().saveSuggestion("csPort", String.valueOf(instance.getCSPort()));
			TTGridRootNode.getStorage().saveSuggestion("instanceHome", instance.getLocation());
			TTGridRootNode.getStorage().saveSuggestion("installationLocation", instance.getInstallLocation());

		}

		/** {@inheritDoc} */
		@Override
		public void insertUpdate(DocumentEvent event) {
			verifyChange(event);
		}

		/** {@inheritDoc} */
		@Override
		public void removeUpdate(DocumentEvent event) {
			verifyChange(event);
		}

		/** {@inheritDoc} */
		@Override
		public void changedUpdate(DocumentEvent event) {
			verifyChange(event);
		}
		
		/**
		 * Only the flag of the field whose document changed is recomputed, by comparing the
		 * trimmed text with the stored value. Ports compare as text, so " 6624 " matches 6624, but
		 * "06624" counts as changed. Save stays enabled while any flag is set.
		 */
		private void verifyChange(DocumentEvent de) {
			Document textDoc = de.getDocument();
			
			if(textDoc == _hostTxtField.getDocument()) {
				modified[FocusedComponent.HOST_NAME_TXTFIELD.ordinal()] = (!instance.getHostName().equals(_hostTxtField.getText().trim()));
			}else if(textDoc == _intAddressTxtField.getDocument()) {
				modified[FocusedComponent.INT_ADDR_TXTFIELD.ordinal()] = (!instance.getInternalAddress().equals(_intAddressTxtField.getText().trim()));
			}else if(textDoc == _extAddressTxtField.getDocument()) {
				modified[FocusedComponent.EXT_ADDR_TXTFIELD.ordinal()] = (!instance.getExternalAddress().equals(_extAddressTxtField.getText().trim()));
			}else if(textDoc == _nameTxtField.getDocument()) {
				modified[FocusedComponent.NAME_TXTFIELD.ordinal()] = (!instance.getName().equals(_nameTxtField.getText().trim()));
			}else if(textDoc == _locationTxtField.getDocument()) {
				modified[FocusedComponent.LOCATION_TXTFIELD.ordinal()] = (!instance.getLocation().equals(_locationTxtField.getText().trim()));
			}else if(textDoc == _daemonPortTxtField.getDocument()) {
				String currentValue = String.valueOf(instance.getDaemonPort());
				modified[FocusedComponent.DAEMON_PORT_TXTFIELD.ordinal()] = !currentValue.equals(_daemonPortTxtField.getText().trim());
			}else if(textDoc == _csPortTxtField.getDocument()) {
				String currentValue = String.valueOf(instance.getCSPort());
				modified[FocusedComponent.CS_PORT_TXTFIELD.ordinal()] = !currentValue.equals(_csPortTxtField.getText().trim());
			}else if(textDoc == _installLocationTxtField.getDocument()) {
				modified[FocusedComponent.INSTALL_LOC_TXTFIELD.ordinal()] = (!instance.getInstallLocation().equals(_installLocationTxtField.getText().trim()));
			}
			for(boolean b: modified) {
				if(b) {
					_saveButton.setEnabled(true);
					return;
				}
			}
			// im here so the change is not relevant just disable the saveButton.
			_saveButton.setEnabled(false);
		}

		/**
		 * Gives the labels, checkbox and button fixed component names; each AutoCompleteComponent
		 * receives a pair of names through its two-argument setName.
		 */
		private void setNames() {
			_hostLabel.setName(Messages.getString("TimesTenGrid.hostNameLabel"));
			_extAddressLabel.setName(Messages.getString("TimesTenGrid.externalAddrLabel"));
			_intAddressLabel.setName(Messages.getString("TimesTenGrid.internalAddrLabel"));
			_nameLabel.setName(Messages.getString("TimesTenGrid.instanceNameLabel"));
			_daemonPortLabel.setName(Messages.getString("TimesTenGrid.daemonPortLabel"));
			_csPortLabel.setName(Messages.getString("TimesTenGrid.csPortLabel"));
			_locationLabel.setName(Messages.getString("TimesTenGrid.instLocLabel"));
			_installLocationLabel.setName(Messages.getString("TimesTenGrid.installLocLabel"));
			_hostTxtField.setName("_hostTxtField", "_hostCmbBox");
			_extAddressTxtField.setName("_extAddressTxtField", "_extAddressCmbBox");
			_intAddressTxtField.setName("_intAddressTxtField", "_intAddressCmbBox");
			_nameTxtField.setName("_nameTxtField", "_nameCmbBox");
			_daemonPortTxtField.setName("_daemonPortTxtField", "_daemonPortCmbBox");
			_csPortTxtField.setName("_csPortTxtField", "_csPortCmbBox"); 
			_locationTxtField.setName("_locationTxtField", "_locationCmbBox");
			_installLocationTxtField.setName("_installLocationTxtField", "_installLocationCmbBox");
			_useDefaultCheckBox.setName(Messages.getString("TimesTenGrid.useDefault"));
			_saveButton.setName(Messages.getString("TimesTenStatistics.save"));
		}

	}
	/**
	 * Order matters: the ordinals index DataInstancePanel.modified, and validateInput uses the
	 * values to choose which field receives focus.
	 */
	enum FocusedComponent {HOST_NAME_TXTFIELD, INT_ADDR_TXTFIELD, EXT_ADDR_TXTFIELD, NAME_TXTFIELD, LOCATION_TXTFIELD, DAEMON_PORT_TXTFIELD, CS_PORT_TXTFIELD, INSTALL_LOC_TXTFIELD};
	

}
