/*
 * Swing panel where an administrator enters credentials and a list of hosts, then checks
 * passwordless SSH logins between those hosts. The upper configuration panel edits parallel lists
 * shared through outer fields: host names, management flags and per-host result text. The lower
 * details panel lists, for the selected host, each target and its outcome. A Test click validates
 * the input, copies the hosts and credentials into outer fields, then runs a SwingWorker that
 * tests from the first management host and then from each other host. setDialog must run before a
 * test, since it creates the buttons the worker enables and disables.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.object.MySSHException;

public class PasswordlessSSHTestPanel extends JPanel implements ActionListener{
	private static final long serialVersionUID = 1L;
	private static Logger _logger = Logger.getLogger(PasswordlessSSHTestPanel.class.getPackage().getName());
	/**
	 * System property read once in the static block below to choose the test mode.
	 */
	private static final String SSH_TEST_CASES_VERSION = "oracle.dbtools.raptor.timesten.grid.ssh.test";
	//Primary values
	private enum SshTestType {FULL, MGMTDATA};
	/**
	 * FULL hides the management column; MGMTDATA shows it and requires one or two management
	 * hosts.
	 */
	private static SshTestType typeTest = SshTestType.FULL;
	/**
	 * hostList, hostTypeList and testResultGlobalMsgList are parallel by table row; the add and
	 * remove handlers change all three together so indices stay aligned.
	 */
	private List<String> hostList;					//List of hosts in the table
	private List<Boolean> hostTypeList;				// List of host types (management/data)
	
	/**
	 * Rebuilt on every validation as a copy of hostList in the same order, so a position here
	 * normally matches the table row.
	 */
	private List<String> orderedHostList;			// Copy of the host list used for the test
	private String firstHostAddress;				// first host in the list
	private String firstMgmtHostAddress;			// first management host in the list
	/**
	 * Left at -1 when no row is flagged as management.
	 */
	private int firstMgmtHostIndex;					// first management host index in the list
	private String admin;
	private char[] adminPass;
	private String keyFile;
	private List<String> testResultGlobalMsgList;	// Test result message of each host in the table
	private JEWTDialog _containerDialog;
	private JSplitPane _splitPane;
	/**
	 * Drives which HostConnection the details table shows; set by table selection and by the
	 * worker as it moves from host to host.
	 */
	private int selectedHostIdx;					// Index of the selected host in orderedHostList
	
	static {
		// Compared case-insensitively with "MGMTDATA"; any other value, or no property, gives
		// FULL. It runs once at class load, so setting the property later does not change the
		// mode.
		typeTest= (System.getProperty(SSH_TEST_CASES_VERSION, SshTestType.FULL.toString()).equalsIgnoreCase(SshTestType.MGMTDATA.toString()))?SshTestType.MGMTDATA:SshTestType.FULL;
	}
	
	/**
	 * Checked by cell editing and by the Test handler so edits and repeat clicks are refused
	 * during a run; done() clears it.
	 */
	private boolean testRunning = false;
	//Objects
	private List<HostConnection> detailsHostList;
	
	//Buttons
	private JButton _tryBtn;
	private JButton _applyBtn;
	
	//Panels
	private ConfigurationPanel configPanel;
	private DetailsPanel detailsPanel;

	public PasswordlessSSHTestPanel() {
		init();
	}

	private void init(){
		this.setLayout(new BorderLayout());
		
		configPanel = new ConfigurationPanel();
		detailsPanel = new DetailsPanel();
		detailsHostList = new ArrayList<>();
		testResultGlobalMsgList = new ArrayList<>();

		_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, configPanel, detailsPanel);

		_splitPane.setDividerLocation(0.75);
		// Gives the upper configuration panel 75% of any extra height when the dialog is resized.
		_splitPane.setResizeWeight(0.75);
		_splitPane.setOneTouchExpandable(true);
		
		this.add(_splitPane);
	}

	/**
	 * Closing the dialog cancels any running test before the default close handling.
	 */
	public void setDialog(JEWTDialog dialog) {
		this._containerDialog = dialog;
		_containerDialog.addWindowListener(new WindowAdapter() {
	    	@Override
	    	public void windowClosing(WindowEvent e) {
	    			detailsPanel.cancelWorker();
	    		super.windowClosing(e);
	    	}
	    });
    	dialog.setSize(600,700);
    
		_tryBtn = new JButton(Messages.getString("TimesTenGrid.test"));
		_tryBtn.setName(Messages.getString("TimesTenGrid.test"));
		_applyBtn = new JButton(Messages.getString("TimesTenGrid.saveApplyDistribution"));
		_applyBtn.setName(Messages.getString("TimesTenGrid.saveApplyDistribution"));
		// Both buttons go to DetailsPanel.actionPerformed, which does not check the event source,
		// so either button runs the same validation and test.
		_tryBtn.addActionListener(detailsPanel);
		_applyBtn.addActionListener(detailsPanel);
		dialog.addCustomButton(_tryBtn);
		dialog.addCustomButton(_applyBtn);
	}

	/** Private subclass. Configuration panel. Let the admin put values for testing */
	private class ConfigurationPanel extends JPanel{
		private static final long serialVersionUID = 1L;
		private static final int HOST_IP_COL = 0;
		private static final int HOST_MANAGEMENT_COL = 1;
		private static final int HOST_RESULT_COL = 2;
		/**
		 * In FULL mode only the first and last entries are shown; the model maps column 1 to the
		 * result header.
		 */
		private String[] HEADER = {Messages.getString("TimesTenGrid.hostAddress"), Messages.getString("TimesTenGrid.management"), Messages.getString("TimesTenGrid.testResult")};
		
		private JTable _table;
		private HostsTableModel _model;
		private JScrollPane _scrollPane;
		private JButton _addHost;
		private JButton _removeHost;
		private CredentialsPanel _credPanel;
		
		public ConfigurationPanel() {
			init();
		}

		public JButton getAddHostBtn() {
			return _addHost;
		}

		public JButton getRemoveHostBtn() {
			return _removeHost;
		}

		/**
		 * Fires directly on the event thread; from the worker it blocks in invokeAndWait, so the
		 * table has refreshed before the test goes on. Interruption or a failure in the refresh is
		 * only logged.
		 */
		public void dataChanged(){
			if(SwingUtilities.isEventDispatchThread()) {
				_model.fireTableDataChanged();
		
			}else{
				try {
					SwingUtilities.invokeAndWait(()-> _model.fireTableDataChanged());
				} catch (InvocationTargetException | InterruptedException e) {
					_logger.severe(e.getMessage());
				}
			}
		}

		private void init(){
			this.setLayout(new GridBagLayout());
			
			hostList = new ArrayList<>();
			hostTypeList = new ArrayList<>();
			orderedHostList = new ArrayList<>();
			
			_model = new HostsTableModel();
			// The tooltip shows the hovered cell's text; a point outside any row gives index -1,
			// the exception is logged at INFO and an empty tip is returned.
			_table = new JTable(_model){
				private static final long serialVersionUID = 1L;
				@Override
				public String getToolTipText (MouseEvent e) {
					String tip = ""; 
					Point p = e.getPoint();
					int rowIndex = rowAtPoint(p);
					int colIndex = columnAtPoint(p);
					try {
						tip = _table.getValueAt(rowIndex, colIndex).toString();
					}catch(RuntimeException e1){
						_logger.log(Level.INFO, e1.getMessage());
					}
					return tip;
				}
			};
			
			// Commits a cell edit when focus leaves the table, so a host typed just before
			// clicking Test is stored.
			_table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
			_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Maps the selected row to its index in orderedHostList by case-insensitive name and
			// refreshes the details table. With no selection getSelectedRow is -1 and the
			// exception is ignored; with no match selectedHostIdx keeps its old value.
			_table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
				@Override
				public void valueChanged(ListSelectionEvent e) {
		    		try {
		    			for(int i = 0; i < orderedHostList.size(); i++){
		    				if(hostList.get(_table.getSelectedRow()).equalsIgnoreCase(orderedHostList.get(i))){
		    					selectedHostIdx = i;
		    					break;
		    				}
		    			}
		    			
		    			detailsPanel.detailsDataChanged();
		    		}catch(Exception ex){
		    			
		    		}
		    		
				}
			});
			
			_table.getTableHeader().setReorderingAllowed(false);
			_scrollPane = new JScrollPane(_table);
	
			_addHost = new JButton(Messages.getString("TimesTenGrid.addHost"));
			_removeHost = new JButton(Messages.getString("TimesTenGrid.remHost"));

			_credPanel = new CredentialsPanel(false);
			_credPanel.initialize();

			this.add(_credPanel, new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.LINE_START,GridBagConstraints.HORIZONTAL,new Insets(5,15,5,0),0,0));
			JPanel btnsPanel = new JPanel();
			btnsPanel.setLayout(new GridBagLayout());
			btnsPanel.add(_addHost, new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.LINE_START,GridBagConstraints.NONE,new Insets(5,15,5,0),0,0));
			btnsPanel.add(_removeHost,  new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.LINE_START,GridBagConstraints.NONE,new Insets(5,15,5,0),0,0));

			btnsPanel.add(_scrollPane, new GridBagConstraints(0,1,2,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,15,15,15),0,0));
			btnsPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.hostsLabel")));
			this.add(btnsPanel, new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.LINE_START,GridBagConstraints.BOTH,new Insets(5,15,5,0),0,0));
			_addHost.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// A new row starts with an empty host, is flagged as management, and every
					// result returns to the not-tested text.
					hostList.add(new String());
					hostTypeList.add(true);
					testResultGlobalMsgList.add(new String());
					clearResultMsgs();
					configPanel.dataChanged();
				}
			});

			_removeHost.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(final ActionEvent e) {
					// Sorted and removed from the highest index down so earlier removals don't
					// shift later ones; for selected rows 1 and 3, row 3 goes first, then row 1.
					int[] sel = Arrays.copyOf(_table.getSelectedRows(),_table.getSelectedRows().length);
					Arrays.sort(sel);

					for(int i = sel.length-1; i>=0; i--) {
						hostList.remove(sel[i]);
						hostTypeList.remove(sel[i]);
						testResultGlobalMsgList.remove(sel[i]);
					}
					clearResultMsgs();
					configPanel.dataChanged();
				}
			});

			setNames();
		}
		
		/**
		 * Resets every global and detail message to not-tested but keeps each HostConnection's
		 * target list.
		 */
		public void clearResultMsgs(){
			Collections.fill(testResultGlobalMsgList, Messages.getString("TimesTenGrid.notTested"));
			for(int i = 0; i < detailsHostList.size(); i++){
				HostConnection hc = detailsHostList.get(i);
				for(int j = 0; j < hc.getSize(); j++)
					hc.setMessage(j, Messages.getString("TimesTenGrid.notTested"));
			}
		}


		private void setNames() {
			_addHost.setName(Messages.getString("TimesTenGrid.addHost"));
			_removeHost.setName(Messages.getString("TimesTenGrid.remHost"));
		}


		private class HostsTableModel extends AbstractTableModel implements TableModelListener{
			private static final long serialVersionUID = 1L;

			public HostsTableModel() {
				// The model listens to its own events so tableChanged can react to edits.
				this.addTableModelListener(this);
			}

			@Override
			public int getRowCount() {
				return hostList.size();
			}

			@Override
			public boolean isCellEditable(int row, int col){
				if(typeTest == SshTestType.MGMTDATA){
					// In MGMTDATA mode, host and management cells lock while a test runs. In FULL
					// mode only the host column is editable, and it also locks while a test runs.
					return col < 2 && !testRunning;
				}else{
					return col == 0 && !testRunning;
				}
			}

			@Override
			public int getColumnCount() {
				// Three columns in MGMTDATA mode, two in FULL.
				if(typeTest == SshTestType.MGMTDATA){
					return HEADER.length;
				}else{
					return HEADER.length -1;
				}

			}

			@Override
			public String getColumnName(int col){
				if(typeTest == SshTestType.MGMTDATA){
					return HEADER[col];
				}else{
					if(col == 1){
						return HEADER[2];
					}else{
						return HEADER[col];
					}
				}
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				try{
					switch(columnIndex){
					case HOST_IP_COL : return hostList.get(rowIndex);
					// Column 1 holds the Boolean management flag in MGMTDATA mode and the result
					// text in FULL mode.
					case HOST_MANAGEMENT_COL : return (typeTest == SshTestType.MGMTDATA)?hostTypeList.get(rowIndex):testResultGlobalMsgList.get(rowIndex);
					case HOST_RESULT_COL : return testResultGlobalMsgList.get(rowIndex);
					default : return null;
					}
				}catch(Exception ex){
					_logger.severe("Error get value");
					return null;
				}
			}

			@Override
			public void setValueAt(Object val, int row, int col){
				switch(col){
					case HOST_IP_COL: {
						hostList.set(row, val.toString());
						break;
					}
					case HOST_MANAGEMENT_COL: {
						// The flag is only written in MGMTDATA mode, so in FULL mode every row
						// keeps the true it was added with.
						if(typeTest == SshTestType.MGMTDATA){
							hostTypeList.set(row,(Boolean)val);
						}
						break;
					}
					default:{
						break;
					}
						
				}
				// The cell event carries the column that tableChanged inspects; the full refresh
				// then redraws every row.
				fireTableCellUpdated(row, col);
				fireTableDataChanged();
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				// The type comes from row 0's value, so in MGMTDATA mode the management column
				// renders as a check box.
				return getValueAt(0, columnIndex).getClass();
			}

			@Override
			public void tableChanged(TableModelEvent e) {

				int column = e.getColumn();
				// Enables Apply for events on a real column other than the result column. A full
				// refresh reports column -1 and is ignored; in MGMTDATA mode an edit to the
				// management column (1) enables it, while host edits (column 0) do not.
				if(column != ((typeTest == SshTestType.MGMTDATA)? HOST_RESULT_COL:HOST_MANAGEMENT_COL) && column > 0){
					_applyBtn.setEnabled(true);
				}
			}
		}

		String getAdmin(){
			return _credPanel.getInstanceAdmin();
		}

		char[] getAdminPass(){
			return _credPanel.getPassword();
		}
		
		String getKeyFile() {
			return _credPanel.getKeyFile();
		}
	}
	
	
	/** Private class. Table panel. Shows the result of the test */
	private class DetailsPanel extends JPanel implements ActionListener{
		private static final long serialVersionUID = 1L;
		private JTable _detailsTable;
		private JScrollPane _scrollPane;
		/**
		 * Recomputed by isInformationComplete and read by actionPerformed to choose the error
		 * message.
		 */
		private int mgmtHostCount = 0;
		/**
		 * The latest test worker, cancelled by cancelWorker when the dialog closes.
		 */
		private SwingWorker<Void, Void> wrkr;
		
		private ResultsTableModel _detailsTableModel;
		private final int FROM_COL = 0;
		private final int TO_COL = 1;
		private final int RES_COL = 2;
		private final String[] HEADER = {Messages.getString("TimesTenGrid.connFrom"),Messages.getString("TimesTenGrid.connTo"), Messages.getString("TimesTenGrid.resultCol")};
		

		public DetailsPanel() {
			init();
		}

		private void init(){
			this.setLayout(new GridBagLayout());

			_detailsTableModel = new ResultsTableModel();
			_detailsTable = new JTable(_detailsTableModel){
				private static final long serialVersionUID = 1L;
				@Override
				public String getToolTipText (MouseEvent e) {
					String tip = ""; 
					Point p = e.getPoint();
					int rowIndex = rowAtPoint(p);
					int colIndex = columnAtPoint(p);
					try {
						switch(colIndex){
						case FROM_COL : 
						case TO_COL : tip =_detailsTable.getValueAt(rowIndex, colIndex).toString(); break;
						// The result tooltip reads the selected host's detail message only when
						// the row is within its target list.
						case RES_COL : tip = (rowIndex < detailsHostList.get(selectedHostIdx).getSize())?detailsHostList.get(selectedHostIdx).getDetailMessage(rowIndex):null; break;
						}
					}catch(RuntimeException e1){
						_logger.log(Level.INFO, e1.getMessage());
					}
					return tip;
				}
			};

			_detailsTable.getTableHeader().setReorderingAllowed(false);
			_scrollPane = new JScrollPane(_detailsTable);
			_scrollPane.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.detailsLbl")));

			this.add(_scrollPane, new GridBagConstraints(0,1,2,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(10,15,5,15),0,0));
		}

		/**
		 * Validates the input and, as a side effect, snapshots it for the worker. It needs a
		 * password or key file, an admin, at least one host and no empty host name; an empty list
		 * reduces to true, but the size check rejects it. It also counts management hosts and
		 * records the first one.
		 */
		public boolean isInformationComplete(){
			//hosts
				boolean isNotEmpty = hostList.stream()
					       .map(u -> !u.isEmpty())
					       .reduce(true,(acc, next) -> acc&&next);
			boolean validContent = ((configPanel.getAdminPass()!=null || configPanel.getKeyFile()!=null) && configPanel.getAdmin()!=null && hostList.size() > 0 && isNotEmpty);
			mgmtHostCount = 0;
			orderedHostList.clear();
			firstHostAddress = hostList.isEmpty() ? null : hostList.get(0);
			firstMgmtHostIndex = -1;
			// In FULL mode every flag stays true, so the first row is the first management host.
			for(int i = 0; i < hostTypeList.size(); i++){
				if(hostTypeList.get(i)){
					if(firstMgmtHostIndex == -1){
						firstMgmtHostAddress = hostList.get(i);
						firstMgmtHostIndex = i;
					}
					mgmtHostCount++;
				}
			}
			if(typeTest == SshTestType.MGMTDATA){
				// MGMTDATA mode accepts only one or two management hosts; for example, three
				// flagged rows fail here.
				validContent = validContent && mgmtHostCount > 0 && mgmtHostCount <= 2;
			}
			
			for(int i = 0; i < hostList.size(); i++){
				orderedHostList.add(hostList.get(i));
			}
			// Credentials are copied even when validation fails; the worker only reads them after
			// success.
			admin = configPanel.getAdmin();
			adminPass = configPanel.getAdminPass();
			keyFile = configPanel.getKeyFile();
			return validContent;
		}
		
		/**
		 * Returns the first table row whose host equals orderedHostList[pos], ignoring case, or
		 * -1; with duplicate names the earlier row always wins.
		 */
		private int getUnorderedHostsIdx(int pos){
			for(int i = 0; i < hostList.size(); i++){
				if(hostList.get(i).equalsIgnoreCase(orderedHostList.get(pos))){
					return i;
				}
			}
			return -1;
		}


		/**
		 * Ignores clicks while a test runs. On invalid input MGMTDATA mode reports no management
		 * host, too many, or missing data in that order; FULL mode always reports missing data.
		 */
		public void actionPerformed(final ActionEvent e) {
			if(testRunning)
				return;
			if(!isInformationComplete()){
				if(typeTest == SshTestType.MGMTDATA){
					if(mgmtHostCount < 1) {
						Common.displayErrorMsg(DetailsPanel.this, Messages.getString("TimesTenGrid.infoNoMngmInstance"));
					}else if(mgmtHostCount > 2) {
						Common.displayErrorMsg(DetailsPanel.this, Messages.getString("TimesTenGrid.infoTooManyMngmInstance"));
					}else {
						Common.displayErrorMsg(DetailsPanel.this, Messages.getString("TimesTenGrid.infoEmpty"));
					}

				}else{
					Common.displayErrorMsg(DetailsPanel.this, Messages.getString("TimesTenGrid.infoEmpty"));
				}
				return;
			}	

			
				// Background steps: lock controls, clear results, build one HostConnection per
				// host, connect to the first management host, test it against every host, then
				// test each other host.
				wrkr = new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {

						_tryBtn.setEnabled(false);
						_applyBtn.setEnabled(false);
						configPanel.getAddHostBtn().setEnabled(false);
						configPanel.getRemoveHostBtn().setEnabled(false);

						//Cleaning results
						configPanel.clearResultMsgs();

						testRunning = true;
						//Result of the connection from the first management host to each host
						List<Boolean> isValidMgmtConnList = new ArrayList<>();
						//First management host selected as default
						selectedHostIdx = firstMgmtHostIndex;
						HostConnection localHc = null;
						// Rebuilt on the event thread and waited for, so table models reading the
						// list never see it half-built.
						SwingUtilities.invokeAndWait(() -> {
							detailsHostList.clear();
							for(int i = 0; i< hostList.size(); i++){
								HostConnection hc = new HostConnection(hostList.get(i));
								detailsHostList.add(hc);
							}
						});

						
					
						try{
							//Without a connection to the first management host the test is stopped
							//First management instance connection
							testResultGlobalMsgList.set(getUnorderedHostsIdx(firstMgmtHostIndex), MessageFormat.format(Messages.getString("TimesTenGrid.testingFirstHostConn"),firstMgmtHostAddress));	// changing message for first management instance
							configPanel.dataChanged();

							// If this login throws MySSHException, that host's row shows the
							// error, the worker cancels itself and returns; done() still restores
							// the controls.
							SSHChannel.tryConnect(firstMgmtHostAddress,admin,adminPass,keyFile);

							//Update result on the table
							testResultGlobalMsgList.set(getUnorderedHostsIdx(firstMgmtHostIndex), Messages.getString("TimesTenGrid.firstHostConnOk"));
							configPanel.dataChanged();
							
						}catch(MySSHException ex){
							_logger.log(Level.SEVERE, ex.getMessage());
							testResultGlobalMsgList.set(getUnorderedHostsIdx(firstMgmtHostIndex), MessageFormat.format(Messages.getString("TimesTenGrid.cantConnectToHost"),ex.getMessage()));
							configPanel.dataChanged();
							cancel(true);
							return null;
							
						}

						//Show details
						localHc = detailsHostList.get(firstMgmtHostIndex);
						for(int i = 0; i < orderedHostList.size() && !isCancelled(); i++){
							
							try{
								// addToHost must come first, because setMessage replaces an
								// existing position and cannot append.
								localHc.addToHost(orderedHostList.get(i));
								localHc.setMessage(i, Messages.getString("TimesTenGrid.connectingLbl"));
								SSHChannel.testPasswordless(firstMgmtHostAddress, admin, adminPass, keyFile, orderedHostList.get(i));
								localHc.setMessage(i, Messages.getString("TimesTenGrid.validAttribute"));
								isValidMgmtConnList.add(true);
							}catch(MySSHException ex){
								localHc.setMessage(i, MessageFormat.format(Messages.getString("TimesTenGrid.cantConnectToHost"),ex.getMessage()));
								isValidMgmtConnList.add(false);
							}
							
							detailsPanel.detailsDataChanged();
						}
						
						//General result for the first management host
						if(isValidMgmtConnList.stream().
								reduce(true, (acc, next) -> acc&&next)){
							testResultGlobalMsgList.set(getUnorderedHostsIdx(firstMgmtHostIndex), Messages.getString("TimesTenGrid.validAttribute"));
						}else{
							testResultGlobalMsgList.set(getUnorderedHostsIdx(firstMgmtHostIndex), Messages.getString("TimesTenGrid.partFailed"));
						}
						
						//Connections from the other hosts
						for(int k = 0; k < orderedHostList.size(); k++){
							// The first management host was already tested above.
							if(k == firstMgmtHostIndex)
								continue;
							boolean doneOK = true;
							
							localHc = detailsHostList.get(k);
							selectedHostIdx = k;
							testResultGlobalMsgList.set(getUnorderedHostsIdx(k), Messages.getString("TimesTenGrid.testingConnOther"));
							configPanel.dataChanged();
							for(int i = 0, j = 0; i < orderedHostList.size() && !isCancelled(); i++){
								//Optimization
								//Connections between two different data instances are not tested
								if(!hostTypeList.get(getUnorderedHostsIdx(k)) && !hostTypeList.get(i) && getUnorderedHostsIdx(k) != i){
									configPanel.dataChanged();
								}else{
									localHc.addToHost(orderedHostList.get(i));
									localHc.setMessage(j, Messages.getString("TimesTenGrid.connectingLbl"));
									detailsPanel.detailsDataChanged();
									// If the first management host could not reach host k, the
									// pair is not tried and the row records that failure.
									if(isValidMgmtConnList.get(k)){
										try{
											// This overload goes through firstMgmtHostAddress, the
											// first management host of the table.
											SSHChannel.testPasswordless(firstMgmtHostAddress, admin, adminPass, keyFile, orderedHostList.get(k), orderedHostList.get(i));
											localHc.setMessage(j, Messages.getString("TimesTenGrid.validAttribute"));
											configPanel.dataChanged();
										}catch(MySSHException ex){
											localHc.setMessage(j, MessageFormat.format(Messages.getString("TimesTenGrid.cantConnectToHost"),ex.getMessage()));
											configPanel.dataChanged();
											doneOK = false;
										}
									}else{
										localHc.setMessage(j, MessageFormat.format(Messages.getString("TimesTenGrid.connFirstHostFailed"),firstMgmtHostAddress));
										doneOK = false;
									}

									j++;
									detailsPanel.detailsDataChanged();
								}
							}

							//General result for other hosts
							if(!isValidMgmtConnList.get(k)){
								testResultGlobalMsgList.set(getUnorderedHostsIdx(k), MessageFormat.format(Messages.getString("TimesTenGrid.connFirstHostFailed"),firstMgmtHostAddress));
							}else if(doneOK){
								testResultGlobalMsgList.set(getUnorderedHostsIdx(k), Messages.getString("TimesTenGrid.validAttribute"));
							}else{
								testResultGlobalMsgList.set(getUnorderedHostsIdx(k), Messages.getString("TimesTenGrid.partFailed"));
							}
							configPanel.dataChanged();

						}//End for other hosts
						configPanel.dataChanged();
						
						return null;
					}
		
					// Runs on the event thread after the worker finishes or is cancelled; Test and
					// Add/Remove are re-enabled, Apply stays disabled.
					protected void done() {
						_tryBtn.setEnabled(true);
						_applyBtn.setEnabled(false);
						configPanel.getAddHostBtn().setEnabled(true);
						configPanel.getRemoveHostBtn().setEnabled(true);

						testRunning = false;
					}
				};
	
			

			
			// Set on the event thread before execute, so a second click before doInBackground
			// starts is already refused.
			testRunning = true;
			wrkr.execute();
		}
		
		public void cancelWorker() {
			if(wrkr!=null) {
				// cancel(true) also interrupts the worker thread; the host loops check isCancelled
				// before each target.
				wrkr.cancel(true);
			}
		}
		
		/**
		 * Same thread handling as dataChanged, for the details table.
		 */
		public void detailsDataChanged(){
			if(SwingUtilities.isEventDispatchThread()) {
				_detailsTableModel.fireTableDataChanged();
			}else{
				try {
					SwingUtilities.invokeAndWait(() -> _detailsTableModel.fireTableDataChanged());
				} catch (InvocationTargetException | InterruptedException e) {
					_logger.log(Level.SEVERE, e.getMessage());
				}
			}
		}
		
		private class ResultsTableModel extends AbstractTableModel{
			private static final long serialVersionUID = 1L;

			public ResultsTableModel(){
				
			}

			@Override
			public int getRowCount() {
				// No rows are shown before the first test or when the selected index is at or past
				// the end of the list.
				return  (detailsHostList.size() <= selectedHostIdx || detailsHostList.size() == 0)?0:detailsHostList.get(selectedHostIdx).getSize();
			}


			@Override
			public int getColumnCount() {
				return HEADER.length;
			}

			@Override
			public String getColumnName(int col){
				return HEADER[col];
			}
			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				switch(columnIndex){
				// Every row shares the selected host as its source; the rows differ by target and
				// result.
				case FROM_COL: return detailsHostList.get(selectedHostIdx).getName();
				case TO_COL: return detailsHostList.get(selectedHostIdx).getToHost(rowIndex);
				case RES_COL: return (rowIndex < detailsHostList.get(selectedHostIdx).getSize())?detailsHostList.get(selectedHostIdx).getDetailMessage(rowIndex):Messages.getString("TimesTenGrid.notTested");
				default:return null;
				}
			}

		}




	}
	
	
	/**
	 * Targets and their result messages for one source host, kept as parallel lists; addToHost
	 * appends a pair with the not-tested text and setMessage replaces an existing position.
	 */
	private class HostConnection{
		private String name;
		private List<String> toHosts;
		private List<String> detailMessages;
		
		
		public HostConnection(String name){
			this.name = name;
			toHosts = new ArrayList<>();
			detailMessages = new ArrayList<>();
		}
		
		public String getName() {
			return name;
		}
		
		public void addToHost(String toHost) {
			toHosts.add(toHost);
			detailMessages.add(new String(Messages.getString("TimesTenGrid.notTested")));
		}
		
		public void setMessage(int position, String msg){
			detailMessages.set(position, msg);
		}
		
		public String getToHost(int position) {
			return toHosts.get(position);
		}
		
		public String getDetailMessage(int position) {
			return detailMessages.get(position);
		}
		
		public int getSize(){
			return toHosts.size();
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
	}

}
