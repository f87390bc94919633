/*
 * Gathers what is needed to copy one database table or view into a Hadoop file system directory: a
 * source connection and object, a copy method (direct, or staged through a database directory), a
 * cluster taken from directories named with the ORA_BIGDATA_CL_ prefix, an SSH host, and the
 * destination table, data format and root directory. onEntry reads the shared HadoopProperties
 * from the wizard context and builds the controls once. Listeners on the connection, method, host
 * and search controls then keep the fields and the wizard buttons in step as the user works. On
 * forward exit, onExit checks the inputs, writes them into HadoopProperties and composes shell
 * commands. doWithRaptorTask runs those commands over the SSH session in a background task while a
 * status dialog is shown, and turns any failure into a TraversalException. Several fields remember
 * the values of the last completed pass, so a repeated forward move skips remote checks whose
 * inputs did not change.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.ddl.DDLTypes;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.datatools.BaseDataFormat;
import oracle.dbtools.extract.models.ExtractListModel;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.importer.core.ImportKeys;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.ui.GlassPaneTaskViewer;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.hadoop.core.HadoopGenericTable;
import oracle.dbtools.raptor.hadoop.core.HadoopImportDataFormat;
import oracle.dbtools.raptor.hadoop.core.HadoopKeys;
import oracle.dbtools.raptor.hadoop.core.HadoopProperties;
import oracle.dbtools.raptor.hadoop.core.HadoopStrings;
import oracle.dbtools.raptor.hadoop.core.HadoopUtils;
import oracle.dbtools.raptor.hadoop.core.OLHImportDataFormat;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.ssh.core.HostConnection;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.dialogs.MessageDetailsDialog;
import oracle.dbtools.raptor.ui.panels.SearchObjectsSelectionPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.transfer.location.SshLocation;
import oracle.dbtools.transfer.location.SshSessionLocation;
import oracle.dbtools.transfer.utility.ScriptOutput;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

import org.apache.sshd.client.session.ClientSession;

public class BDACopySingleGeneralPage extends DefaultTraversablePanel {

	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Default text of the root directory field for a new table, and its fallback when the chosen
	 * SSH host fails its check; after a valid host is found, setRootCmp puts /user/<SSH
	 * user>/oracle_warehouse in its place, built from the stored SSH user.
	 */
	private static final String ROOT_DIR = "/user/" + "<ssh_user>" + "/oracle_warehouse";	
	/**
	 * Prefix of the database directory names that describe clusters; the connection listeners
	 * strip it to fill the cluster combo, so a directory named ORA_BIGDATA_CL_C1 appears as C1.
	 */
	private static final String BIG_DATA_CL = "ORA_BIGDATA_CL_";
	/**
	 * Name of the database directory whose path is looked up for each connection; the staged
	 * method locates its environment file relative to this path in onExit.
	 */
	private static final String BIG_DATA_CONFIG = "ORACLE_BIGDATA_CONFIG";
	private static final String NEW_LINE = "\n";
	/**
	 * First line of every generated script; onExit appends the source line for the environment
	 * file, and copyAndExecuteScript prepends the whole header to each command it deploys.
	 */
	private static final String ENV = "#!/bin/bash" + NEW_LINE;
	/**
	 * Environment file for the direct method, given without a directory, unlike the staged file
	 * that onExit builds from the configuration directory.
	 */
	private static final String DIRECT_ENV_FILE = ".sqldev_cp2hadoop_env";
	/**
	 * Added after the source line for the staged method only, so the hadoop command is found on
	 * PATH.
	 */
	private static final String HADOOP_HOME = "export PATH=$HADOOP_HOME/bin:${PATH}";
	/**
	 * Titles of the SSH section, swapped by the copy method listener: DIRECT_BORDER for the direct
	 * method and STAGING_BORDER for the staged one; getSourcePanel starts with DIRECT_BORDER to
	 * match the default method.
	 */
	private static final TitledBorder DIRECT_BORDER = BorderFactory.createTitledBorder(HadoopWizArb.getString("SSH_CONN"));
	private static final TitledBorder STAGING_BORDER = BorderFactory.createTitledBorder(StringUtils.stripMnemonic(HadoopWizArb.getString("SSH_CONN_BDA")));
	private JPanel _sourcePanel;	
	private JPanel _sourceMainPanel;
	private JPanel _sshPanel;
	private ActionListener _sConnListener;
	private JTextPane _instructions;	
	protected JLabel _copyMethodLabel;
	protected JComboBox<String> _copyMethodCmp;
	
	protected JLabel _sDirLabel;
	protected JComboBox<String> _sDirCmp;
	
	protected JLabel _sClusterLabel;
	protected JComboBox<String> _sClusterCmp;
	
	protected JLabel _dSchemaLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("SCHEMA")));
	protected JLabel _dXTabLabel;
	protected JTextField _dXTabCmp;
	
	protected JLabel _dDestDataFormatLabel;
	protected JComboBox<String> _dDestDataFormatCmp;
	 
	protected JLabel _dHostLabel;
	protected JComboBox<String> _dHostCmp;
		
	protected JLabel _sTableInfoLabel;
	protected JTextField _sTableInfoCmp;
	
	protected JLabel _dRootLabel;
	protected JTextField _dRootCmp;
	
	protected JLabel _parallelLabel;
	/**
	 * Degree of parallelism, limited to 1 and above; initParallel sets 4 as the starting value and
	 * onExit stores the chosen value under PARALLEL.
	 */
	protected NumericSpinBox _parallelCmp = new NumericSpinBox(1, Integer.MAX_VALUE);
	

	protected JCheckBox _useInBDS;
	protected JLabel _bdsXTabLabel;
	protected JTextField _bdsXTabCmp;

	private JEWTDialog _statusDialog;
	private String _hostName;
	protected HadoopProperties _hProps;
	protected JLabel _sConnLabel;
	protected OracleConnectionComboBox _sourceConnSelector = new OracleConnectionComboBox();
	protected JLabel _sObjectLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("DB_OBJECT")));
	protected JPanel _sObjectPanel = new JPanel(new BorderLayout());
	protected JTextField _sObjectTFCmp = new JTextField();
	protected JLabel _sObjectLCmp = new JLabel();
	protected JButton _sFindCmp;
	private JEWTDialog _subActionDialog;
	private JPanel _searchPanel;
	protected SearchObjectsSelectionPanel _searchSelectionPanel;

	protected URL _selectedUrl;
	protected boolean _isExistingTable;
	
	/**
	 * Guards onEntry so the controls are built once, even when the user comes back to this page.
	 */
	private boolean init = false;
	/**
	 * Set when an existing destination table has none of the four known formats; the format combo
	 * then stays empty with nothing selected.
	 */
	private boolean _isErrorFormat = false;
	/**
	 * True only after the SSH task for the chosen host yields a session on which
	 * HadoopUIUtils.isHostScriptExcutable succeeds; setRootCmp uses it to choose the root
	 * directory text.
	 */
	private boolean _isHostValid = false;
	/**
	 * Set once a script has been copied to the host, so cleanup knows there is a .deploy file to
	 * remove.
	 */
	private boolean _isCleanupDeployNeeded = false;
	
	private boolean _isConnSelected = false;
	private boolean _isStagingMethod = false;
	/**
	 * True once the database directory combo has been given its model for the current connection,
	 * so switching methods does not load it again.
	 */
	private boolean _isOraDirModel = false;
	private String _sourceEnv;
	private String _envFile;
	private String _rootPath;
	/**
	 * _lastRootPath, _lastDestDir and _lastCluster are read from HadoopProperties in onExit,
	 * before doWork stores new values, so they describe the previous pass; _lastHost is kept by
	 * doWork itself.
	 */
	private String _lastRootPath;
	private String _destDir;
	private String _lastDestDir;
	private String _testDir;
	private String _cluster;
	private String _lastCluster;
	private String _lastHost;
	private String _tempDir;
	private String _tempName;
	/**
	 * Shell commands composed in onExit: _scriptEnv lists the environment file, _scriptRootPath
	 * and _scriptDestDir test for directories, and _scriptTestDir makes and removes a scratch
	 * directory to prove the destination can be created; getValidationDetails shows all four in
	 * the status dialog.
	 */
	private String _scriptEnv;
	private String _scriptRootPath;
	private String _scriptDestDir;
	private String _scriptTestDir;
	private String _connName;
	private String _schema;
	private String _origin;
	private String _bigDataConfigDir;
	/**
	 * Database directory names carrying the BIG_DATA_CL prefix, mapped to their paths for the
	 * current connection; only the keys are read here, to fill the cluster combo.
	 */
	private HashMap<String, String> _bigDataDirs;
	private DBObject _selectedDbo;
	private DBObject _hiveDbo;
	private HadoopGenericTable _hiveTable;
	private SshLocation _sessLoc;
	private ClientSession _clientSession;
	/**
	 * Background task that runs the remote checks; set in doWithRaptorTask and cleared after a
	 * successful result.
	 */
	private DatabaseQueryTask<Boolean> _task = null;
	Component _defaultGlassPane;
	private String _taskMsgDetails;
	private String _taskMsg;
	private GlassPaneTaskViewer _glassPaneTaskViewer;
	
	/**
	 * Last button state passed to wizardEnableButtons, so restoreWizardEnableButtons can put it
	 * back after tryEnableNext has disabled the buttons during an SSH connect.
	 */
	private boolean _back = false;
	private boolean _next = false;
	private boolean _finish = false; 
	protected TraversableContext _dataContext;

	/**
	 * Item listener on the source connection combo; for a newly chosen connection it checks that
	 * the connection can be opened, resets the object selection and destination name, and fills
	 * the cluster combo from the connection's directories.
	 */
	private class Connector implements ItemListener
	{
		private OracleConnectionComboBox m_selector;
		
		Connector(OracleConnectionComboBox selector)
		{
			m_selector = selector;
		}
		
		public void itemStateChanged(ItemEvent itemEvent)
		{
			// A cleared selection, such as the one connectionError makes, is ignored, which also
			// stops connectionError's own reset from running this listener again.
			if (m_selector.getJComboBox().getSelectedIndex() == -1)
				return;
			_isOraDirModel=false;
			String connName = getSourceConnection();
			boolean doProcessing = true;
			try	{
				// Opening the connection serves as a reachability test; a failure goes to the
				// catch below, which reports it and clears the selection.
				Connections.getInstance().getConnection(connName);
				// Choosing the current connection again still marks it selected but skips the
				// reset and the directory lookups.
				if(connName.equals(_connName)) {
					doProcessing = false;
				}
				else {
					_connName = connName;
				}

				_isConnSelected = true;
				if(doProcessing) {
					_sDirCmp.setSelectedIndex(-1);
					if(_isStagingMethod) {
						// For the staged method the directory combo is reloaded for the new
						// connection and marked as loaded, so the method listener does not load it
						// a second time.
						_isOraDirModel = true;
						HadoopUIUtils.setOraDirModel(_sDirCmp, _connName, false);
					}
					enableSourceComponents(true);
					wizardEnableButtons(true, true, false);
					_selectedDbo = null;
					_selectedUrl = null;				
					if(!_isExistingTable) {
						_bdsXTabCmp.setText("");
						_dXTabCmp.setText("");
					}
					if(_searchSelectionPanel != null) {
						resetConnection();
					}
					// Without a configuration directory no environment file can be located, so
					// Next stays disabled and connectionError clears the selection.
					_bigDataConfigDir = HadoopUtils.getDirectoryPath(_connName, BIG_DATA_CONFIG);				
					if(_bigDataConfigDir == null || _bigDataConfigDir.isEmpty()) {
						wizardEnableButtons(true, false, false);
						connectionError(m_selector.getJComboBox(), HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR"), 
								HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR_DETAILS2"));
						return;
					}

				
					// The lookup is repeated for each new connection and the combo emptied first,
					// so clusters from different connections are not mixed.
					_bigDataDirs = HadoopUtils.getDirectoriesAndPaths(_connName, BIG_DATA_CL);				
					_sClusterCmp.removeAllItems();
					if(!_bigDataDirs.isEmpty()) {
						wizardEnableButtons(true, true, false);
						// Each key holding the prefix becomes an entry with the prefix cut off,
						// and the first entry is selected; when no key matches, the combo stays
						// empty and onExit refuses to continue.
						for (String key : _bigDataDirs.keySet()) {
							int index = key == null ? -1 : key.indexOf(BIG_DATA_CL);
				        	if(index != -1) {
				        		_sClusterCmp.addItem(key.substring(BIG_DATA_CL.length()));
				        	}
						}
						if(_sClusterCmp.getItemCount() > 0) {
							_sClusterCmp.setSelectedIndex(0);
						}
					}
					else {
						// No cluster directories: Next is disabled, the error is shown, and
						// connectionError then clears the connection state and shows its message
						// as well.
						wizardEnableButtons(true, false, false);
						new MessageDetailsDialog().showErrorDialog(HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR"), HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR_DETAILS"));
						connectionError(m_selector.getJComboBox(), HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR"), HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR_DETAILS"));
					}
				}
			}
			catch (Exception e)
			{
				// Wrapped database errors are unwound to the innermost Exception cause, so the
				// dialog shows the underlying message; a chain DBException, DBException,
				// SQLException stops at the SQLException.
				Exception exception = e;
				while (exception instanceof DBException && (exception.getCause() instanceof Exception)) {
					exception = (Exception)exception.getCause();
				}
				connectionError(	m_selector.getJComboBox(),
						HadoopWizArb.format("COPY_BDA_CONN_ERROR", 
								Connections.getDisplayName( (String) m_selector.getJComboBox().getSelectedItem() )), 
								exception.getLocalizedMessage() );
			}
		}
	}

	/**
	 * Undoes what a connection selection set up: clears the remembered connection and object, the
	 * configuration directory and the cluster list, disables the source controls and Next, and
	 * shows the error. It clears the directory combo and the given combo last; the connection
	 * listeners fire with no selection and return early.
	 */
	private void connectionError(JComboBox comboBox, String errorMsg, String detailMsg){
		_connName = "";
		_isConnSelected = false;
		enableSourceComponents(false);
		_selectedDbo = null;
		_selectedUrl = null;				
		// For an existing destination the table name comes from that table, so it is left as is.
		if(!_isExistingTable) {
			_bdsXTabCmp.setText("");
			_dXTabCmp.setText("");
		}
		if(_searchSelectionPanel != null) {
			resetConnection();
		}
		_bigDataConfigDir = null;
		_bigDataDirs = new HashMap<String, String>();
		_sClusterCmp.removeAllItems();
		wizardEnableButtons(true, false, false);
		new MessageDetailsDialog().showErrorDialog(errorMsg, detailMsg);
		_sDirCmp.setSelectedIndex(-1);
		comboBox.setSelectedIndex(-1);
	}
	
	@Override
	public void onEntry(TraversableContext dataContext) {
		// The context is kept for the wizard button callbacks that the listeners use later.
		_dataContext = dataContext;
		//WizAPI, load BD params
		_hProps = (HadoopProperties) dataContext.get("HADOOP_PROPERTIES");
		_isExistingTable = (Boolean) _hProps.get(ImportKeys.IS_EXISTING_TABLE);		
		// A temporary script name is made on each entry; doWork makes a fresh one again for every
		// pass.
		_tempName = HadoopUtils.getTempName("sqldev_c2h");
		if(!init) {
			// The existing table and its object must be read before build, since several init
			// methods branch on _isExistingTable and read _hiveTable and _hiveDbo.
			if(_isExistingTable) {
				_hiveDbo = (DBObject) _hProps.get(ImportKeys.DBOBJECT);
				_hiveTable = (HadoopGenericTable)_hProps.get(HadoopKeys.DEST_GENERIC_TABLE);
			}
			build();		
			// Next starts disabled until a connection with cluster directories is chosen.
			wizardEnableButtons(true, false, false);
			init = true;
		}
	}

	/**
	 * Lays the page out as one source panel at the top of a grid, with a filler below that takes
	 * the extra space, so the form stays at the top when the dialog grows.
	 */
	private void build() {
        
        setLayout(new BorderLayout());
        
        JPanel _generalPanel = new JPanel();
        _generalPanel.setLayout(new GridBagLayout());
        
        // init must run before getSourcePanel, which places the controls that init creates.
        init();
        
        _generalPanel.add(
        		getSourcePanel(), 
        		new GridBagConstraints(0, 0, 1, 1, 0, 0, 
        				GridBagConstraints.FIRST_LINE_START, 
        				GridBagConstraints.HORIZONTAL, 
        				new Insets(6, 0, 0, 0), 0, 0));
        
        JPanel filler = new JPanel();
        
        _generalPanel.add(filler, new GridBagConstraints(0, 4, 1, 1, 1, 1, 
        		GridBagConstraints.PAGE_END, 
        		GridBagConstraints.BOTH, 
        		new Insets(0, 0, 0, 0), 0, 0));
        
        filler.setBorder( BorderFactory.createEmptyBorder() );
        
        add(_generalPanel, BorderLayout.CENTER);
    }
	
	/**
	 * Creates every control and its listeners. Most init helpers skip work when their label or
	 * field already exists; initInstructions, initParallel and initConn create theirs each time
	 * they are called.
	 */
	protected void init() {
		
		_sourceConnSelector.getJComboBox().setToolTipText(HadoopWizArb.getString("BDA_SCONN_TOOLTIP"));
		// The item listener is added before the selection is cleared; Connector returns at once
		// for index -1.
		_sourceConnSelector.getJComboBox().addItemListener(new Connector(_sourceConnSelector));		
		_sourceConnSelector.getJComboBox().setSelectedIndex(-1);
		_sObjectLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("DB_OBJECT")));
		_sObjectLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("DB_OBJECT")));
		_sFindCmp = new JButton(HadoopWizArb.getString("FIND"));
		ResourceUtils.resButton(_sFindCmp, HadoopWizArb.getString("FIND"));
		_sObjectTFCmp = new JTextField();
		_sObjectTFCmp.setEnabled(false);
		_sObjectTFCmp.setToolTipText(HadoopWizArb.getString("DB_OBJECT_TIP"));		
		_sObjectLabel.setLabelFor(_sObjectTFCmp);
		_sFindCmp.addActionListener(new ActionListener() {					
				@Override
				public void actionPerformed(ActionEvent actionevent) {
					openSearchPanel();						
				}
			});
		// Find stays disabled until enableSourceComponents(true) runs after a connection is
		// chosen.
		_sFindCmp.setEnabled(false);
		initInstructions();
		initCopyMethod();
		initConn();
		initOraDir();
		initCluster();
		initParallel();
		initDestRootLabel();
		initDestRootPanel();
		initHost();		
		initDestXTab();	
		initSourceTableInfo();
		initDestDataFormat();
		initUseBDS();
		// All source controls start disabled, matching the empty connection selection.
		enableSourceComponents(false);
	} 
	
	 private void initInstructions() {
	        
	        _instructions = new JTextPane();
			_instructions.setEditable(false);
			_instructions.setOpaque(false);
			_instructions.setRequestFocusEnabled(false);
			_instructions.setFocusable(false);		
			if(_isExistingTable) {
				_instructions.setText(HadoopWizArb.getString("COPY_BDA_GEN_INSTRUCTIONS_DIRECT_EXIST"));
			}
			else {
				_instructions.setText(HadoopWizArb.getString("COPY_BDA_GEN_INSTRUCTIONS_DIRECT_NEW"));
			}	
	 }
	 
	 /**
	  * Index 0 of the method combo is the direct method and index 1 the staged one; the listener
	  * keeps _isStagingMethod, the directory controls, the instructions, the host tooltips and the
	  * SSH border in line with the choice.
	  */
	 private void initCopyMethod() {
		 
		 if(_copyMethodLabel == null) {
			 _copyMethodLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("COPY_METHOD")));
			 _copyMethodLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("COPY_METHOD")));
			 _copyMethodCmp = new JComboBox<String>();
			 _copyMethodLabel.setLabelFor(_copyMethodCmp);
			 _copyMethodCmp.setToolTipText(HadoopWizArb.getString("COPY_METHOD_TIP"));
			 _copyMethodLabel.setToolTipText(HadoopWizArb.getString("COPY_METHOD_TIP"));
			 _copyMethodCmp.addItem(HadoopWizArb.getString("COPY_METHOD_DIRECT"));
			 _copyMethodCmp.addItem(HadoopWizArb.getString("COPY_METHOD_STAGED"));
			 _copyMethodCmp.setSelectedIndex(0);
			 _copyMethodCmp.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
						// Any index other than 0 counts as staged.
						_isStagingMethod = _copyMethodCmp.getSelectedIndex() != 0;				 
						_sDirLabel.setEnabled(_isConnSelected && _isStagingMethod);
				        _sDirCmp.setEnabled(_isConnSelected && _isStagingMethod);
				        if(_isStagingMethod) {
				        	// The directory list is loaded lazily, the first time staging is
				        	// chosen with a connection in place.
				        	if(_isConnSelected && !_isOraDirModel) {
								HadoopUIUtils.setOraDirModel(_sDirCmp, _connName, false);
								_isOraDirModel = true;
							}
				        	_instructions.setText(_isExistingTable ?
			        			  HadoopWizArb.getString("COPY_BDA_GEN_INSTRUCTIONS_STAGE_EXIST") :
			        			  HadoopWizArb.getString("COPY_BDA_GEN_INSTRUCTIONS_STAGE_NEW"));
				        	_dHostCmp.setToolTipText(HadoopWizArb.getString("SSH_CONN_BDA_TOOLTIP"));
				        	_dHostLabel.setToolTipText(HadoopWizArb.getString("SSH_CONN_BDA_TOOLTIP"));
				        	_sshPanel.setBorder(STAGING_BORDER);	       			
				        }
				        else {
				        	_instructions.setText(_isExistingTable ?
				        			  HadoopWizArb.getString("COPY_BDA_GEN_INSTRUCTIONS_DIRECT_EXIST") :
				        			  HadoopWizArb.getString("COPY_BDA_GEN_INSTRUCTIONS_DIRECT_NEW"));
				        	_dHostCmp.setToolTipText(HadoopWizArb.getString("SSH_CONN_TOOLTIP"));
				        	_dHostLabel.setToolTipText(HadoopWizArb.getString("SSH_CONN_TOOLTIP"));
				        	_sshPanel.setBorder(DIRECT_BORDER);
				        	// A view is offered only for the staged method (see openSearchPanel),
				        	// so switching back to direct with a view chosen drops that selection.
				        	if(_selectedDbo != null && _selectedDbo.getObjectType().equals("VIEW")
				        			&& _searchSelectionPanel != null) {
				        		resetConnection();
				        	}
				        }				        					
					}
			 });
		 }	
	 }
	 
	 private void initOraDir() {					
		 if(_sDirLabel == null) {
			 _sDirLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("ORA_DIR")));
			 _sDirLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("ORA_DIR")));
			 _sDirLabel.setToolTipText(HadoopWizArb.getString("ORA_DIR_TIP"));
			 // Disabled until both a connection and the staged method are chosen.
			 _sDirCmp = HadoopUIUtils.getSQLCombo(_sDirLabel);
			 _sDirCmp.setToolTipText(HadoopWizArb.getString("ORA_DIR_TIP"));
			 _sDirLabel.setLabelFor(_sDirCmp);
			 _sDirLabel.setEnabled(false);
		     _sDirCmp.setEnabled(false);
		 }	
	}
	 
	 private void initCluster() {
		 if(_sClusterLabel == null) {
			 _sClusterLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("CLUSTER")));
			 _sClusterLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("CLUSTER")));
			 _sClusterLabel.setToolTipText(HadoopWizArb.getString("CLUSTER_TIP"));
			 _sClusterCmp = new JComboBox<String>();
			 _sClusterCmp.setToolTipText(HadoopWizArb.getString("CLUSTER_TIP"));
			 _sClusterLabel.setLabelFor(_sClusterCmp);
		 }
	 }

	protected void initParallel() {
		_parallelLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("PARALLEL")));
		_parallelLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("PARALLEL")));
		_parallelLabel.setLabelFor(_parallelCmp);
		_parallelLabel.setToolTipText(HadoopWizArb.getString("BDA_PARALLEL_TIP"));
		_parallelCmp.setIntValue(4);
		_parallelCmp.setToolTipText(HadoopWizArb.getString("BDA_PARALLEL_TIP"));
	}
	
	protected void initSourceTableInfo() {
		if(_sTableInfoLabel == null) {
			_sTableInfoLabel = new JLabel(HadoopWizArb.getString("S_TABLE_INFO"));
			_sTableInfoLabel.setEnabled(false);
			_sTableInfoCmp = new JTextField();
			_sTableInfoLabel.setLabelFor(_sTableInfoCmp);
			_sTableInfoCmp.setToolTipText(HadoopWizArb.getString("S_TABLE_INFO_TIP"));
			// For an existing destination the field shows the origin recorded on that table;
			// onExit passes _origin on under ORIGIN, so for a new table it passes null.
			if(_isExistingTable) {
				_origin = _hiveTable.getOrigin();
				_sTableInfoCmp.setText(_origin);
			}
			_sTableInfoCmp.setEditable(false);
		}
	}
	
	/**
	 * The label made here is replaced by initDestRootPanel, which runs next from init while
	 * _dRootCmp is still null.
	 */
	protected void initDestRootLabel() {
		if(_dRootLabel == null) {
			_dRootLabel = new JLabel(HadoopWizArb.getString("D_ROOT_DIR"));
			_dRootLabel.setToolTipText(HadoopWizArb.getString("D_ROOT_DIR_TIP"));	
		}
	}
	
	/**
	 * An existing destination in data pump format fixes the directory to the table's location and
	 * makes the field read-only; every other case starts with ROOT_DIR, which setRootCmp rewrites
	 * once a host is chosen.
	 */
	protected void initDestRootPanel() {
		if(null == _dRootCmp) {
			_dRootLabel = new JLabel(_isExistingTable ? 
					StringUtils.stripMnemonic(HadoopWizArb.getString("DIR_LOCATION")) :
						StringUtils.stripMnemonic(HadoopWizArb.getString("ROOT_DIR")));
			_dRootLabel.setDisplayedMnemonic(_isExistingTable ? 
					StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("DIR_LOCATION")) :
						StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("ROOT_DIR")));
			_dRootCmp = new JTextField();
			_dRootLabel.setLabelFor(_dRootCmp);			
			if(_isExistingTable) {
				if(_hiveTable.isDataPump()) {
					_dRootCmp.setToolTipText(HadoopWizArb.getString("D_ROOT_DIR_TIP"));
					_dRootCmp.setText(_hiveTable.getLocation());
					_dRootCmp.setEditable(false);
				}
				else {
					_dRootCmp.setToolTipText(HadoopWizArb.getString("D_ROOT_DIR_TIP"));
					_dRootCmp.setText(ROOT_DIR);
				}				
			}
			else {
				_dRootCmp.setText(ROOT_DIR);
				_dRootCmp.setToolTipText(HadoopWizArb.getString("D_ROOT_DIR_TIP"));
			}
		}
	}

	/**
	 * Host choices come from the SSH client's stored host list; picking one starts a background
	 * SSH connect, and its outcome decides _isHostValid, the stored SSH session and the root
	 * directory text.
	 */
	private void initHost() {
		if(_dHostLabel == null) {
			_dHostLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("HOST")));
			_dHostLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("HOST")));
			Collection<String> hosts = Client.getInstance().getStore().listHosts();
			_dHostCmp = new JComboBox<String>();
			_dHostLabel.setLabelFor(_dHostCmp);
			_dHostCmp.setToolTipText(HadoopWizArb.getString("SSH_CONN_TOOLTIP"));
			_dHostLabel.setToolTipText(HadoopWizArb.getString("SSH_CONN_TOOLTIP"));
			for (String host : hosts) {
				_dHostCmp.addItem(host);
			}			
			_dHostCmp.setSelectedIndex(-1);
			_dHostCmp.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent actionevent) {
					// A cleared selection gives null here and starts nothing.
					_hostName = (String) _dHostCmp.getSelectedItem();	
					if(_hostName != null && !_hostName.isEmpty()) {
						// The host counts as invalid, and Back and Next are disabled, until the
						// connect task reports back.
						_isHostValid = false;
						tryEnableNext(false);
						final HadoopUtils.SshTask sshTask = HadoopUtils.getOpenSshConnectionTask(HadoopUtils.setSshHostProperties(_hProps, _hostName));
						if(_hostName != null && !_hostName.isEmpty()) { //just in case something deleted the value in the meantime, stop getting connection
							sshTask.getDescriptor().addListener(new RaptorTaskAdapter() {					
								public void taskFinished(RaptorTaskEvent event) {
									try {
										HostConnection conn = sshTask.getResult();
										// Success needs both a session and a passing
										// script-execution check; only then are the saved button
										// states restored and the session and its location stored.
										// Otherwise the buttons stay disabled.
										if(conn != null) {
											_clientSession = conn.getSession();
											if(_clientSession != null && HadoopUIUtils.isHostScriptExcutable(_clientSession)) {
												_isHostValid = true;
												restoreWizardEnableButtons();
												_hProps.put(HadoopKeys.SSH_SESSION, _clientSession);
												HadoopUtils.getSSHSessionLocation(_hProps);
											}											
										}
									} catch (Exception e) {
										Logger.severe(HadoopUtils.class, HadoopWizArb.getString("SSH_ERROR1"), e);
										ExceptionHandler.handleException(e);									
									}	
									// Runs whether or not the host passed, so the root directory
									// reflects the outcome.
									setRootCmp();
					        	}
			
								@Override
								public void taskCancelled(RaptorTaskEvent event) {								
									cleanSsh();
									setRootCmp();
								}
			
								@Override
								public void taskFailed(RaptorTaskEvent event) {
									Throwable throwable = event.getThrowable();
									Logger.severe(HadoopIGeneralPage.class, HadoopWizArb.getString("SSH_ERROR1"), throwable);
									ExceptionHandler.handleException(throwable);
									cleanSsh();									
									setRootCmp();
								}
								
								// Clears the stored SSH settings and the host selection after a
								// cancelled or failed connect; the host listener then fires with
								// no selection, so no new task starts.
								private void cleanSsh() {
									_hProps.put(HadoopKeys.SSH_SESSION, null);
									_hProps.put(HadoopKeys.SSH_HOST, null);
									_hProps.put(HadoopKeys.SSH_USER, null);
									_dHostCmp.setSelectedIndex(-1);
								}								
								
								private void setRootCmp() {
									// A data pump destination keeps its fixed location; otherwise
									// the root follows the host check, so SSH user u1 gives
									// /user/u1/oracle_warehouse and a failed check gives back
									// ROOT_DIR.
									if(!(_isExistingTable && _hiveTable.isDataPump())) {
										if(_isHostValid) {
											_dRootCmp.setText("/user/" + _hProps.get(HadoopKeys.SSH_USER) + "/oracle_warehouse");
										}
										else {
											_dRootCmp.setText(ROOT_DIR);
										}
									}			
								}	
							});
						RaptorTaskManager.getInstance().addTask(sshTask);
						}					
					}
				}				
			});
		}
	}
	
	public String getRootDir() {
		return _dRootCmp.getText();		
	}
	 
	/**
	 * For an existing destination the name is that table's and cannot be edited; for a new one
	 * refreshPanel fills it from the chosen source object.
	 */
	private void initDestXTab() {
		if(_dXTabLabel == null) {
			_dXTabLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("XTAB")));
			_dXTabLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("XTAB")));
			_dXTabCmp = new JTextField();
			_dXTabLabel.setLabelFor(_dXTabCmp);				 		
			_dXTabCmp.setToolTipText(HadoopWizArb.getString("XTAB_NEW_TOOLTIP"));	
			if(_isExistingTable) {
				_dXTabCmp.setToolTipText(HadoopWizArb.getString("XTAB_EXIST_TOOLTIP"));
				_dXTabCmp.setText(_hiveDbo.getObjectName());
				_dXTabCmp.setEditable(false);
			}	
		}
	}
	
	private void initDestDataFormat() {
		if(_dDestDataFormatLabel == null) {
			_dDestDataFormatLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("BDA_DATA_FORMAT")));
			_dDestDataFormatLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("BDA_DATA_FORMAT")));
			_dDestDataFormatCmp = new JComboBox<String>();
			_dDestDataFormatLabel.setLabelFor(_dDestDataFormatCmp);
			_dDestDataFormatCmp.setToolTipText(HadoopWizArb.getString("BDA_DATA_FORMAT_TOOLTIP"));
			_dDestDataFormatLabel.setToolTipText(HadoopWizArb.getString("BDA_DATA_FORMAT_TOOLTIP"));
			
			// An existing table offers only its own format, checked in the order data pump, text,
			// Parquet, ORC; a new table offers all four, with data pump selected first.
			if(_isExistingTable) {
				if(_hiveTable.isDataPump()) {
					_dDestDataFormatCmp.addItem(HadoopStrings.DATA_PUMP);
				}
				else if(_hiveTable.isText()) {
					_dDestDataFormatCmp.addItem(HadoopStrings.TEXT);
				}
				else if(_hiveTable.isParquet()) {
					_dDestDataFormatCmp.addItem(HadoopStrings.PARQUET);
				}
				else if(_hiveTable.isOrc()) {
					_dDestDataFormatCmp.addItem(HadoopStrings.ORC);
				}				
				else {
					_isErrorFormat = true;
				}
				_dDestDataFormatCmp.setEditable(false);
			}
			else {
				_dDestDataFormatCmp.addItem(HadoopStrings.DATA_PUMP);
				_dDestDataFormatCmp.addItem(HadoopStrings.TEXT);
				_dDestDataFormatCmp.addItem(HadoopStrings.PARQUET);
				_dDestDataFormatCmp.addItem(HadoopStrings.ORC);
			}
			
			if(!_isErrorFormat) {
				_dDestDataFormatCmp.setSelectedIndex(0);
			}			
		}		
	}
	
	/**
	 * The name field and its label start hidden and disabled, and the checkbox enables them;
	 * onExit stores the checkbox state and, when it is ticked, the name.
	 */
	private void initUseBDS() {
		if(_bdsXTabLabel == null) {
	        _useInBDS = new JCheckBox(HadoopWizArb.getString("USE_IN_BDA"));
	        _bdsXTabLabel = new JLabel(HadoopWizArb.getString("XTAB"));
	        _bdsXTabLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("XTAB")));
			_bdsXTabCmp = new JTextField();
			_bdsXTabLabel.setLabelFor(_bdsXTabCmp);
			_useInBDS.addActionListener(new ActionListener() {			
				@Override
				public void actionPerformed(ActionEvent actionevent) {
					_bdsXTabLabel.setEnabled(_useInBDS.isSelected());
					_bdsXTabCmp.setEnabled(_useInBDS.isSelected());				
				}
			});		
			_bdsXTabLabel.setEnabled(false);
			_bdsXTabCmp.setEnabled(false);
			_useInBDS.setVisible(false);
			_bdsXTabLabel.setVisible(false);
			_bdsXTabCmp.setVisible(false);
		}
	}
	
	 /**
	  * Creates the connection label and adds the action listener below, so the connection combo
	  * carries both that listener and Connector.
	  */
	 protected void initConn() {
	        
	        _sConnLabel = new JLabel(StringUtils.stripMnemonic(HadoopWizArb.getString("CONN_LABEL")));
	        
	        _sConnLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("CONN_LABEL")));
	        
	        _sConnLabel.setLabelFor( this._sourceConnSelector.getJComboBox() );
	        
	        _sConnLabel.setToolTipText(HadoopWizArb.getString("BDA_SCONN_TOOLTIP"));
	        
	        addSourceConnListener();
	    }
	
	/**
	 * This action listener runs alongside Connector on the same combo and skips a selection that
	 * Connector has already handled or cleared.
	 */
	private void addSourceConnListener() {
		_sConnListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String connName = getSourceConnection();
				if(connName == null || connName.isEmpty() || connName.equals(_connName)) {
					return;
				}
				_connName = getSourceConnection(); 
				_isConnSelected = _connName != null && !_connName.isEmpty();
				_sDirCmp.setSelectedIndex(-1);
				if(_isStagingMethod) {
					HadoopUIUtils.setOraDirModel(_sDirCmp, _connName, false);
				}
				enableSourceComponents(true);
				wizardEnableButtons(true, true, false);
				_selectedDbo = null;
				_selectedUrl = null;				
				if(!_isExistingTable) {
					_bdsXTabCmp.setText("");
					_dXTabCmp.setText("");
				}
				if(_searchSelectionPanel != null) {
					resetConnection();
				}
				// Unlike Connector, a missing configuration directory here only disables Next and
				// shows the message; the cluster lookup below still runs and may enable Next
				// again.
				_bigDataConfigDir = HadoopUtils.getDirectoryPath(_connName, BIG_DATA_CONFIG);
				if(_bigDataConfigDir == null || _bigDataConfigDir.isEmpty()) {
					wizardEnableButtons(true, false, false);
					new MessageDetailsDialog().showErrorDialog(HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR"), HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR_DETAILS2"));	
				}
				
				_bigDataDirs = HadoopUtils.getDirectoriesAndPaths(_connName, BIG_DATA_CL);				
				_sClusterCmp.removeAllItems();
				if(!_bigDataDirs.isEmpty()) {
					wizardEnableButtons(true, true, false);
					for (String key : _bigDataDirs.keySet()) {
						int index = key == null ? -1 : key.indexOf(BIG_DATA_CL);
			        	if(index != -1) {
			        		_sClusterCmp.addItem(key.substring(BIG_DATA_CL.length()));
			        	}
					}
					if(_sClusterCmp.getItemCount() > 0) {
						_sClusterCmp.setSelectedIndex(0);
					}
				}
				else {
					wizardEnableButtons(true, false, false);
					new MessageDetailsDialog().showErrorDialog(HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR"), HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR_DETAILS"));
				}				
			}		
		};
		_sourceConnSelector.getJComboBox().addActionListener( _sConnListener );
	}

	/**
	 * Name of the connection chosen in the selector, or null when there is no selector.
	 */
	public String getSourceConnection() 
	{
		if ( _sourceConnSelector != null )
			return _sourceConnSelector.getCurrentConnectionName();
		
		return null;
	}
	 
	/**
	 * Drops the chosen source object and puts a fresh, disabled text field into the object panel
	 * in place of the label that showed the last choice.
	 */
	protected void resetConnection() {
		if(_sObjectLCmp != null) {
			_selectedUrl = null;
			_selectedDbo = null;
			_sObjectTFCmp = new JTextField();
			_sObjectTFCmp.setEnabled(false);
			_sObjectTFCmp.setToolTipText(HadoopWizArb.getString("DB_OBJECT_TIP"));
			_sObjectLabel.setLabelFor(_sObjectTFCmp);
			_sObjectPanel.removeAll();
			_sObjectPanel.add(_sObjectTFCmp, BorderLayout.NORTH);
		}
    }
	
	/**
	 * Opens a search dialog over the source connection. Choosing an object, through either the
	 * panel's APPLY property change or the dialog's apply action, records its URL and DBObject,
	 * shows schema.name with its icon, closes the dialog and, for an existing destination, checks
	 * column compatibility. Nothing is shown when no connection is chosen.
	 */
	protected void openSearchPanel()
    {
    	String name = this.getSourceConnection();  
		if(name != null) {
			final String title = HadoopWizArb.getString("SEARCH_DIALOG_TITLE");
			JPanel mainpanel = new JPanel(new BorderLayout(0, 16));
			 HelpSystem.getHelpSystem().registerTopic(mainpanel, "f1_search_dbobject_html");
			JTextPane instructions = new JTextPane();
			instructions.setEditable(false);
			instructions.setOpaque(false);
			instructions.setRequestFocusEnabled(false);
			instructions.setFocusable(false);
			instructions.setText(HadoopWizArb.getString("FIND_INSTRUCTIONS"));	
			_searchSelectionPanel = new SearchObjectsSelectionPanel(new BDACopyByTypeSearchPanel());
			_searchSelectionPanel.updatePanel();
    		ExtractListModel model = (ExtractListModel) _hProps.get(HadoopKeys.EXTRACT_LIST_MODEL);
			
			// views are offered only for the staged copy method
			DDLTypes ddlTypes = model.getDDLTypes();
			ddlTypes.setView(_isStagingMethod);
			// Materialized views are offered for both methods.
			ddlTypes.setMatView(true);
			ddlTypes.setShowView(_isStagingMethod);
			ddlTypes.setShowMatView(true);
			_searchSelectionPanel.setDDLTypes(ddlTypes);

			_searchSelectionPanel.addPropertyChangeListener( new PropertyChangeListener(){

    			@Override
    			public void propertyChange(PropertyChangeEvent propertyevent) {
    				// This property change and the apply action below run the same steps, so a
    				// change to one belongs in the other.
    				if(propertyevent.getPropertyName().equals("APPLY")) {
    					URL url = _searchSelectionPanel.getUrl();
    					if(url != null) {
							_selectedUrl = url; 
		    				_selectedDbo = new DBObject(_selectedUrl);
		        			_sObjectLCmp = new JLabel();					
		        			_sObjectLCmp.setText(_selectedDbo.getSchemaName() 
		        					+ "." + _selectedDbo.getObjectName());
		        			_sObjectLCmp.setIcon(DBURLFormatHelper.getIcon(_selectedUrl));
		        			_sObjectLCmp.setToolTipText(HadoopWizArb.getString("DB_OBJECT_TIP"));
		        			_sObjectPanel.removeAll();
		        			_sObjectPanel.add(_sObjectLCmp, BorderLayout.NORTH);
		    				refreshPanel();			
		    				_subActionDialog.setVisible(false);
		    		        _subActionDialog.dispose();
		    		        if(_isExistingTable) {
		    		        	validateSelectedTable();
		    				}
    					}	
    				}
    			}
    		});
			
			_searchSelectionPanel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			_searchPanel = _searchSelectionPanel.getPanel();
			_searchSelectionPanel.setConName(getSourceConnection());
			mainpanel.add(_searchPanel, "Center");
			
		 	mainpanel.setBackground(UIManager.getColor("EWTDialog.background"));
		 	_subActionDialog = OnePageWizardDialogFactory.createJEWTDialog(mainpanel, /*help*/null, title, /*flags*/14);
		 	java.awt.event.ActionListener applyListener = new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent actionevent) {
					String s = actionevent.getActionCommand();				
					if(s.equalsIgnoreCase("apply")) { // NOI18N
						_selectedUrl = _searchSelectionPanel.getUrl();
	    				if(_selectedUrl != null) {
							_selectedDbo = new DBObject(_selectedUrl);
		        			_sObjectLCmp = new JLabel();
		        			_sObjectLCmp.setText(_selectedDbo.getSchemaName() 
		        					+ "." + _selectedDbo.getObjectName());
		        			_sObjectLCmp.setIcon(DBURLFormatHelper.getIcon(_selectedUrl));
		        			_sObjectLCmp.setToolTipText(HadoopWizArb.getString("DB_OBJECT_TIP"));
		        			_sObjectPanel.removeAll();
		        			_sObjectPanel.add(_sObjectLCmp, BorderLayout.NORTH);
		    				refreshPanel();			
		    				_subActionDialog.setVisible(false);
		    		        _subActionDialog.dispose();
		    		        if(_isExistingTable) {
		    		        	validateSelectedTable();
		    				}	    					
	    				}						
					}
				}
		 		
		 	};
		 	_subActionDialog.addActionListener(applyListener);
		 	Dimension dimension = mainpanel.getPreferredSize();
		 	// The minimum size is the panel's preferred size plus 200 wide and 100 high, so a 400
		 	// by 300 panel gives 600 by 400.
		 	int i = (int)dimension.getHeight() + 100;
		 	int j = (int)dimension.getWidth() + 200;
		 	_subActionDialog.setMinimumSize( j, i );
	
		}	
		// The dialog is shown only when a source connection was found above.
		if(name == null) {
			return;
		}
		IdeUtil.centerWindow(Ide.getMainWindow(), _subActionDialog);
		_subActionDialog.setVisible(true);     	
    }
	
	/**
	 * Each button change made through here is remembered in _back, _next and _finish;
	 * tryEnableNext does not record its change, so restoreWizardEnableButtons can undo it.
	 */
	private void wizardEnableButtons(boolean back, boolean next, boolean finish) {
		_dataContext.getWizardCallbacks().wizardEnableButtons(back, next, finish);
		_back = back;
		_next = next;
		_finish = finish;
	}
	
	private void restoreWizardEnableButtons() {
		_dataContext.getWizardCallbacks().wizardEnableButtons(_back, _next, _finish);
	}
	
	protected void tryEnableNext(boolean enable) {
		_dataContext.getWizardCallbacks().wizardEnableButtons(enable, enable, false);
	}
	
	/**
	 * The directory controls also need a chosen connection and the staged method; the cluster and
	 * parallel controls follow the flag alone.
	 */
	protected void enableSourceComponents(boolean enabled) {	
		_sFindCmp.setEnabled(enabled);
		_sObjectLabel.setEnabled(enabled);
		_sObjectPanel.setEnabled(enabled);
		final String connName = _sourceConnSelector.getCurrentConnectionName();	
		boolean isEnabled = (connName != null && !connName.isEmpty());
		_sDirLabel.setEnabled(isEnabled && _isStagingMethod && enabled);
        _sDirCmp.setEnabled(isEnabled && _isStagingMethod && enabled);
        _sClusterLabel.setEnabled(enabled);
        _sClusterCmp.setEnabled(enabled);
        _parallelLabel.setEnabled(enabled);
        _parallelCmp.setEnabled(enabled);
	}
	
	/**
	 * Builds the page as a column of sections: instructions, copy method, SSH host, source and
	 * destination. Each section resets panelRow and pre-increments it, so its first row is 1; the
	 * source information row appears only for an existing destination.
	 */
	protected JPanel getSourcePanel() {
		int panelRow;
		
		JPanel copyMethodPanel = new JPanel(new GridBagLayout());		
		copyMethodPanel.add(_copyMethodLabel, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
		copyMethodPanel.add(_copyMethodCmp, LayoutControl.GBC.gbc(1, 0, 2, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(copyMethodPanel, BorderLayout.NORTH);
		
		panelRow = 0;
		JPanel sPanel = new JPanel(new GridBagLayout());			
		sPanel.setBorder( BorderFactory.createEmptyBorder( 0, 8, 8, 8 ) );
		JPanel sComp = new JPanel(new BorderLayout());
		sComp.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("S_BORDER")));
		sComp.add(sPanel, BorderLayout.NORTH);
		
        sPanel.add(_sConnLabel, LayoutControl.GBC.gbc(0, ++panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));        
        sPanel.add(_sourceConnSelector.getJComboBox(), LayoutControl.GBC.gbc(1, panelRow, 2, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X));
        
        _sObjectPanel.add(_sObjectTFCmp, BorderLayout.NORTH);        
        sPanel.add(_sObjectLabel, LayoutControl.GBC.gbc(0, ++panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));       
        sPanel.add(_sObjectPanel, LayoutControl.GBC.gbc(1, panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        sPanel.add(_sFindCmp, LayoutControl.GBC.gbc(2, panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.NONE));
        
        sPanel.add(_sDirLabel, LayoutControl.GBC.gbc(0, ++panelRow, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP));        
        sPanel.add(_sDirCmp, LayoutControl.GBC.gbc(1, panelRow, 2, 1, LayoutControl.GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        
        sPanel.add(_sClusterLabel, LayoutControl.GBC.gbc(0, ++panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));        
        sPanel.add(_sClusterCmp, LayoutControl.GBC.gbc(1, panelRow, 2, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        
        sPanel.add(_parallelLabel, LayoutControl.GBC.gbc(0, ++panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));        
        sPanel.add(_parallelCmp, LayoutControl.GBC.gbc(1, panelRow, 2, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
 
		panelRow = 0;
		JPanel dPanel = new JPanel(new GridBagLayout());			
		dPanel.setBorder( BorderFactory.createEmptyBorder( 0, 8, 8, 8 ) );
		JPanel dComp = new JPanel(new BorderLayout());
		dComp.setBorder(BorderFactory.createTitledBorder(HadoopWizArb.getString("D_BORDER")));
		dComp.add(dPanel, BorderLayout.NORTH);
		
		dPanel.add(_dXTabLabel, LayoutControl.GBC.gbc(0, ++panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));        
        dPanel.add(_dXTabCmp, LayoutControl.GBC.gbc(1, panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        
        if(_isExistingTable) {
        	  dPanel.add(_sTableInfoLabel, LayoutControl.GBC.gbc(0, ++panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
              dPanel.add(_sTableInfoCmp, LayoutControl.GBC.gbc(1, panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        }       
        
        dPanel.add(_dDestDataFormatLabel, LayoutControl.GBC.gbc(0, ++panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));        
        dPanel.add(_dDestDataFormatCmp, LayoutControl.GBC.gbc(1, panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
  
		dPanel.add(_dRootLabel, LayoutControl.GBC.gbc(0, ++panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));        
        dPanel.add(_dRootCmp, LayoutControl.GBC.gbc(1, panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        
		panelRow = 0;
		JPanel bdsPanel = new JPanel(new GridBagLayout());			
		bdsPanel.setBorder( BorderFactory.createEmptyBorder( 0, 8, 8, 8 ) );
		JPanel bComp = new JPanel(new BorderLayout());	
		bComp.add(bdsPanel, BorderLayout.NORTH);	
        bdsPanel.add(_bdsXTabLabel, LayoutControl.GBC.gbc(0, ++panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));        
        bdsPanel.add(_bdsXTabCmp, LayoutControl.GBC.gbc(1, panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));		

		panelRow = 0;
		JPanel hostPanel = new JPanel(new GridBagLayout());
		hostPanel.setBorder( BorderFactory.createEmptyBorder( 0, 8, 8, 8 ) );		
		hostPanel.add(_dHostLabel, LayoutControl.GBC.gbc(0, ++panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));		
		hostPanel.add(_dHostCmp, LayoutControl.GBC.gbc(1, panelRow, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
		_sshPanel = new JPanel(new BorderLayout());
		_sshPanel.setBorder(DIRECT_BORDER);
		_sshPanel.add(hostPanel, BorderLayout.NORTH);
		
		JPanel instructionsPanel = new JPanel(new BorderLayout(0, 6));
		instructionsPanel.add(_instructions, BorderLayout.NORTH);
        
		panelRow = 0;
		_sourceMainPanel = new JPanel(new GridBagLayout());
		_sourceMainPanel.add(instructionsPanel, new GridBagConstraints(0, ++panelRow, 2, 1, 0, 0, 
				GridBagConstraints.NORTHWEST, 
				GridBagConstraints.HORIZONTAL, 
				new Insets(6, 0, 0, 0), 0, 0));				
		_sourceMainPanel.add(topPanel, LayoutControl.GBC.gbc(0, ++panelRow, 2, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
		_sourceMainPanel.add(_sshPanel, LayoutControl.GBC.gbc(0, ++panelRow, 2, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X));
		_sourceMainPanel.add(sComp, LayoutControl.GBC.gbc(0, ++panelRow, 2, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X));
		_sourceMainPanel.add(dComp, LayoutControl.GBC.gbc(0, ++panelRow, 2, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.X));
		int nextRow = 0;
		
		_sourcePanel = new JPanel(new BorderLayout());		
		_sourcePanel.add(_sourceMainPanel, BorderLayout.CENTER);
        
		return _sourcePanel;
	}   
	
	/**
	 * For a new table the destination name defaults to the source object's name in lower case, so
	 * EMP gives emp; the object and source panels are then revalidated to show the swapped
	 * component.
	 */
	protected void refreshPanel() {		
		_sTableInfoLabel.setEnabled(true);		
		if(!_isExistingTable) {
			if(_selectedDbo != null) {
				_dXTabCmp.setText(_selectedDbo.getObjectName().toLowerCase());
			}
			else {
				_dXTabCmp.setText("");
			}			
		}	
        _sObjectPanel.validate();
        _sObjectPanel.repaint();
        _sourcePanel.validate();
        _sourcePanel.repaint();
        super.repaint();
    }	
	
	/**
	 * The source is compatible when its column count equals the destination's and every source
	 * column name is found in the destination; 3 source columns against 4 fails at once, and equal
	 * counts with one unmatched name also fail. Next is enabled only for a compatible pair.
	 */
	private void validateSelectedTable() {
		GenericTable srcTable = new GenericTable(_selectedDbo.getConnection(), _selectedDbo.getSchemaName(), _selectedDbo.getObjectName());		
		boolean isCompatible= true;
		int srcCols = srcTable.getTable().getColumnCount();
		int hiveCols = _hiveTable.getColumnCount();
		if(hiveCols == srcTable.getTable().getColumnCount()) {
			for(Column column : srcTable.getColumns()) {
				if(_hiveTable.getColumnByName(column.getName()) == null) {
					isCompatible = false;
				}
			}
		}
		else {
			isCompatible = false;
		}
		
		
		if(!isCompatible) {
			MessageDialog.error(Ide.getMainWindow(), HadoopWizArb.getString("BDA_INCOMPATIBLE_SOURCE"), 
					HadoopWizArb.getString("ERROR"), null);
		}
		wizardEnableButtons(true, isCompatible, false);
	}
	
	protected HadoopImportDataFormat getDataFormat() {
		return new OLHImportDataFormat(BaseDataFormat.IMPORT_WIZARD, BaseDataFormat.DELIMITED);
	}

	/**
	 * On forward traversal, checks the inputs in turn (cluster, host, connection, source object,
	 * directory when staging, table name for a new table, configuration directory), stores them in
	 * _hProps, composes the remote commands and runs them through doWithRaptorTask; any failure
	 * throws TraversalException. Other directions store nothing.
	 */
	@Override
	public void onExit(TraversableContext dataContext) throws TraversalException {
		_dataContext = dataContext;
		// forward traversal
		if(dataContext.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
			// The cluster is required; an empty combo means no directory with the cluster prefix
			// was found.
			_cluster = (String) _sClusterCmp.getSelectedItem();
			if(_cluster == null || _cluster.isEmpty()) {
				cleanup();
				throw new TraversalException(HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR_DETAILS"));
			}
			_lastCluster = (String) _hProps.get(HadoopKeys.CLUSTER);
			
			_envFile = DIRECT_ENV_FILE;
			if(_isStagingMethod) {
				// The staged environment file sits beside the configuration directory, so /cfg and
				// cluster C1 give /cfg/../hadoop_C1.env, and its header also puts $HADOOP_HOME/bin
				// on PATH; the direct header only sources DIRECT_ENV_FILE.
				_envFile = _bigDataConfigDir + "/../hadoop_" + _cluster + ".env";
				_sourceEnv = ENV + "source " + _envFile + NEW_LINE + HADOOP_HOME + NEW_LINE;				
			}
			else {
				_sourceEnv = ENV + "source " + _envFile + NEW_LINE;				
			}						
			_hProps.put(HadoopKeys.ENV_FILE, _envFile);	
			_hProps.put(HadoopKeys.ENV_SOURCE, _sourceEnv);
			_rootPath = _dRootCmp.getText();
			_destDir = "";
			DBObject dbObject = (DBObject)_hProps.get(ImportKeys.DBOBJECT);	
			// An existing destination uses its own schema; a new one takes the schema that
			// getFolderSchema derives from the object.
			_schema = _isExistingTable ? dbObject.getSchemaName() : HadoopUtils.getFolderSchema(dbObject);
			_hProps.put(HadoopKeys.DEST_SCHEMA, _schema);
			_lastRootPath = (String)_hProps.get(HadoopKeys.DEST_ROOT_DIR);
			_lastDestDir = (String)_hProps.get(HadoopKeys.DEST_DIR);
			// A data pump destination writes into its fixed location. Otherwise one trailing slash
			// is trimmed and schema.table is appended, so /user/u1/oracle_warehouse/ with schema
			// HR and table emp gives /user/u1/oracle_warehouse/HR.emp.
			if(_isExistingTable && _hiveTable.isDataPump()) {
				_destDir = _rootPath;
				_hProps.put(HadoopKeys.DEST_DIR, _destDir);
			}
			else {
				if(_rootPath.endsWith("/")) {
					_rootPath = _rootPath.substring(0, _rootPath.length() -1);
				}
				_destDir = _rootPath + "/" + _schema + "." + _dXTabCmp.getText();				
			}					
			// The scratch directory is the destination path followed directly by an MMdd_HHmmssSSS
			// stamp with no separator, so repeated runs get distinct names.
			SimpleDateFormat sdfDate = new SimpleDateFormat("MMdd_HHmmssSSS");
			StringBuilder tFragName = new StringBuilder(sdfDate.format(new Date()));		
			_testDir = _destDir + tFragName;
			
			_hProps.put(HadoopKeys.USE_IN_BDS, _useInBDS.isSelected());
			if(_useInBDS.isSelected()) {
				_hProps.put(HadoopKeys.BDS_TABLE, _bdsXTabCmp.getText());
			}

			// The host is required because every remote check runs over its SSH session.
			if(_hostName == null || _hostName.isEmpty()) {
				cleanup();
				throw new TraversalException(HadoopWizArb.getString("HOST_REQUIRED"));
			}
			
			String srcConnName = getSourceConnection(); 
			Connection srcConn = null;
	        if (srcConnName != null)
	        {
	          try
	          {
	            srcConn = Connections.getInstance().getConnection(srcConnName);
	          }
	          catch (Exception ex)
	          {
	        	  // Same unwinding as in Connector; the handler reports the error, so the
	        	  // TraversalException carries no message of its own.
	        	  Exception exception = ex;
	        	  while (exception instanceof DBException && (exception.getCause() instanceof Exception)) {
		              exception = (Exception)exception.getCause();
		            }
	        	  ExceptionHandler.handleException(srcConnName, exception);
		          throw new TraversalException(null);  
	          }
	        }
	        if (srcConn == null)
	        {
	          throw new TraversalException(HadoopWizArb.getString("NO_SOURCE_CONNECTION"));
	        }
	        // The open connection and its name are stored for the following pages; the name also
	        // goes into the wizard context and the extract model.
	        _hProps.put(HadoopKeys.SOURCE_CONN, srcConn);	
	        _hProps.put(HadoopKeys.SOURCE_CONN_NAME, srcConnName);
	        _dataContext.put(HadoopKeys.SOURCE_CONN_NAME.toString(), srcConnName);
	        
			ExtractListModel model = (ExtractListModel) _hProps.get(HadoopKeys.EXTRACT_LIST_MODEL);
		    model.setSourceConnName(srcConnName);
		    _dataContext.put("CONNECTION_NAME", model.getSourceConnName());
		    
		    ExtractObject eObject = (ExtractObject) _hProps.get(HadoopKeys.EXTRACT_OBJECT);
			// The extract model is updated only when no extract object is stored yet or the chosen
			// URL differs from the stored one; the selection is narrowed to that one URL and its
			// first extract object is stored.
			if(eObject == null || !eObject.getUrl().equals(_selectedUrl)) {
				if(_selectedDbo == null || !isValidDbo(_selectedDbo)) {
					cleanup();
					throw new TraversalException(HadoopWizArb.getString("NO_SOURCE_OBJECT"));	   		
				}
				model.setSelectExtractBoth(model.getOrAddExtractObject(_selectedUrl));
        		ArrayList _urls = new ArrayList<URL>();
                _urls.add(_selectedUrl);
				model.setSelectExtractBoth(_urls);

				ExtractObject ej = model.getFirstExtractObject();					
				_hProps.put(HadoopKeys.EXTRACT_OBJECT, ej);
			}	
			_hProps.put(HadoopKeys.ORIGIN, _origin);
			_hProps.put(HadoopKeys.DDL_ENABLED, true);
			_hProps.put(HadoopKeys.DATA_ENABLED, true);
			
			// Staging needs a database directory; LOAD_METHOD is stored as 3 with that directory
			// for staging, and as 0 with an empty directory name for direct.
			if(_isStagingMethod) {
				if(_sDirCmp == null || _sDirCmp.getSelectedIndex() == -1) {
					_taskMsg = HadoopWizArb.getString("ORA_DIR_MISSING"); 
					throw new TraversalException(_taskMsg);				
				}
				else {
					_hProps.put(ImportKeys.ORADIRNAME, _sDirCmp.getSelectedItem());
					_hProps.put(ImportKeys.LOAD_METHOD, 3);
				}				
				
			}
			else {
				_hProps.put(ImportKeys.LOAD_METHOD, 0);
				_hProps.put(ImportKeys.ORADIRNAME, "");
			}		
			_hProps.put(HadoopKeys.PARALLEL, _parallelCmp.getIntValue());
			if(!_isExistingTable) {
				String destTable = _dXTabCmp.getText();
				if(destTable == null || destTable.isEmpty()) {
					throw new TraversalException(HadoopWizArb.getString("DEST_XTABLE_MISSING"));					
				}
			}
			// For an existing table whose format was not recognised this stores null, as the combo
			// has no selection.
			_hProps.put(HadoopKeys.DEST_DATA_FORMAT, _dDestDataFormatCmp.getSelectedItem());
			if(_bigDataConfigDir == null || _bigDataConfigDir.isEmpty()) {
				_taskMsg = HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR") + HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR_DETAILS2");
				throw new TraversalException(HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR") + HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR_DETAILS2"));
			}
			
			_scriptEnv = "ls " + _envFile;
			_scriptRootPath = "hadoop fs -test -d " + HadoopUtils.shellQuote(_rootPath); // a typed name may hold a space
			_scriptDestDir = "hadoop fs -test -d " + HadoopUtils.shellQuote(_destDir);
			// The test runs as one script of environment header, mkdir and rmdir, so its exit
			// status is that of the final rmdir.
			_scriptTestDir = _sourceEnv + "hadoop fs -mkdir " + HadoopUtils.shellQuote(_testDir) + NEW_LINE + "hadoop fs -rmdir " + HadoopUtils.shellQuote(_testDir);
			doWithRaptorTask();	        
	   }
	}
	
	/**
	 * Runs the remote checks in a background task while a status dialog lists the commands; the
	 * task listener closes the dialog on finish, cancel or failure, and getResult then gives the
	 * outcome. A TaskException that carries details is shown in a details dialog and rethrown as a
	 * TraversalException without a message; one without details passes its message on; anything
	 * else is wrapped.
	 */
	public void doWithRaptorTask() throws TraversalException {
        _task = new DatabaseQueryTask<Boolean>(HadoopWizArb.getString("COPY_BDA"), 
        		IRaptorTaskRunMode.NO_GUI, false, true)
        {
        	public Boolean doWork() throws TaskException {	
        		_taskMsg = null;
        		_taskMsgDetails = null;
        		DBObject dbObject = (DBObject)_hProps.get(ImportKeys.DBOBJECT);
        		String destXTab = (String)_hProps.get(HadoopKeys.DEST_TABLE);
        		// For a new table, a name that differs from the one stored by the previous pass
        		// must not already exist in the destination schema; a repeated pass with the same
        		// name skips this lookup.
        		if(!_isExistingTable) {    
            		String destTable = _dXTabCmp.getText();
            		if(destTable == null || destTable.isEmpty()) {            			            			
            		}
            		if(!destTable.equals(destXTab) 
        				&& HadoopUtils.existsHive(dbObject.getConnection(), _schema, _dXTabCmp.getText())) {
            			cleanup();
                		_taskMsg = HadoopWizArb.format("TABLE_EXISTS", destTable);
                		throw new TaskException(_taskMsg);	
            		}        		
            	}
        		// Stored before the remote checks, so the next pass compares against it even if a
        		// check below fails.
        		_hProps.put(HadoopKeys.DEST_TABLE, _dXTabCmp.getText());
        		ScriptOutput result = null;
        		if(_bigDataConfigDir == null || _bigDataConfigDir.isEmpty()) {        			
        			// don't need to do anything
        		}
        		else {
        			// check the environment file unless staging again on the same host and cluster
        			if(!_isStagingMethod || !_hostName.equals(_lastHost) || !_cluster.equals(_lastCluster)) {
        				// Lists the environment file; a non-zero rc stops the pass with a message
        				// for the chosen method.
        				result = HadoopUtils.executeCommand(_clientSession, _scriptEnv);
                		if(result.rc != 0) {            			
                			cleanup();
                			if(_isStagingMethod) {
                				_taskMsg = HadoopWizArb.getString("COPY_BDA_CONFIG_ERROR") + HadoopWizArb.format("COPY_BDA_CONFIG_ERROR_DETAILS3", _envFile);
                    			throw new TaskException(_taskMsg);
                			}
                			else {
                				_taskMsg = HadoopWizArb.getString("COPY_BDA_CONFIG_DIRECT_ERROR") + 
                						HadoopWizArb.format("COPY_BDA_CONFIG_DIRECT_ERROR_DETAILS3", _envFile);
                    			throw new TaskException(_taskMsg);                				
                			}            			            			
                		}
        			}
        			// Recorded after the check passes, so the next pass can compare against them.
        			_hProps.put(HadoopKeys.SSH_HOST, _hostName);
        			_hProps.put(HadoopKeys.CLUSTER, _cluster);
        			_lastHost = _isStagingMethod ? _hostName : null; // the host whose staged copy's file was checked (a direct copy's check is of another file)
        		}  
        		_sessLoc = (SshSessionLocation)_hProps.get(HadoopKeys.SSH_SESSION_LOCATION);
				// Each pass uses a fresh temporary script name under sqldev_temp/.
				_tempDir = "sqldev_temp/";
	    		_tempName =  HadoopUtils.getTempName("sqldev_c2h");	    		
		    	ScriptOutput output;
		    	String details = "";
		    	// The root directory is tested only for a new table whose root differs from the
		    	// last pass; on failure both stored directories are cleared, so the next pass
		    	// tests again.
		    	if((!_isExistingTable && (_lastRootPath == null || !_rootPath.equals(_lastRootPath)))) {
		    		output = copyAndExecuteScript(_scriptRootPath);
					_isCleanupDeployNeeded = true;
		    		if(output.rc != 0) {
		    			details = "STDOUT: " + output.stdout + HadoopUtils.getTerm() + "STDERR: " + output.stderr + HadoopUtils.getTerm();
		    			_taskMsg = HadoopWizArb.getString("ROOT_DIR_ERROR");
		        		_taskMsgDetails = HadoopWizArb.getString("BDA_SCRIPT") + NEW_LINE + _scriptRootPath + NEW_LINE + NEW_LINE + details;
		    			_hProps.put(HadoopKeys.DEST_ROOT_DIR, "");
		    			_hProps.put(HadoopKeys.DEST_DIR, "");
		    			throw new TaskException(_taskMsg);
		    		}			    		
		    	}
		    	_hProps.put(HadoopKeys.DEST_ROOT_DIR, _rootPath);
		    	// The destination directory is tested when it changed. If it is missing, the
		    	// scratch mkdir and rmdir must show one can be made there; if it exists, a new
		    	// table is refused with DEST_DIR_ERROR while an existing table accepts it.
		    	// DEST_DIR is stored only when these pass.
		    	if(_lastDestDir == null || !_destDir.equals(_lastDestDir)) {
		    		output = copyAndExecuteScript(_scriptDestDir);
		    		_isCleanupDeployNeeded = true;
		    		if(output.rc != 0) {
		    			ScriptOutput output2 = copyAndExecuteScript(_scriptTestDir);
		    			_isCleanupDeployNeeded = true;
		    			if(output2.rc != 0) {    			
		        			details = "STDOUT: " + output2.stdout + HadoopUtils.getTerm() + "STDERR: " + output2.stderr + HadoopUtils.getTerm();
		        			_taskMsg = HadoopWizArb.format("CREATE_ROOT_DIR_ERROR", _destDir);
		        			_taskMsgDetails = HadoopWizArb.getString("BDA_SCRIPT") + NEW_LINE + _scriptTestDir + NEW_LINE + NEW_LINE + details;
		        			throw new TaskException(_taskMsg);
	        			}		    			
		    		}
		    		else if(!_isExistingTable){
			    		details = "STDOUT: " + output.stdout + HadoopUtils.getTerm() + "STDERR: " + output.stderr + HadoopUtils.getTerm();
		    			_taskMsg = HadoopWizArb.format("DEST_DIR_ERROR", _destDir);
		    			_taskMsgDetails = HadoopWizArb.getString("BDA_SCRIPT") + NEW_LINE + _scriptDestDir + NEW_LINE + NEW_LINE + details;
		    			throw new TaskException(_taskMsg);
		    		}
			    	_hProps.put(HadoopKeys.DEST_DIR, _destDir);
		    	}    	        		
        		return true;
        	}
        	// The task reports the source connection but has an empty query, as its work is all in
        	// doWork.
        	@Override
            public String getConnectionName() {
                return getSourceConnection();
            }    
            @Override
            public String getQuery() { 
                return "";
            }                   		
        };
		_task.setCancellable(true);
        RaptorTaskAdapter listener = new RaptorTaskAdapter() {

			@Override
			public void taskFinished(RaptorTaskEvent event) {
				cleanTask();			
			}
			@Override
			public void taskScheduled(RaptorTaskEvent event) {		
			}	
			@Override
			public void taskCancelled(RaptorTaskEvent event) {
				cleanTask();
			}
			@Override
			public void taskFailed(RaptorTaskEvent event) {
				cleanTask();
			}
			
			// Runs cleanup on every outcome, so a copied .deploy script is removed, and closes the
			// status dialog.
			private void cleanTask() {
				cleanup();	
				if(_statusDialog != null) {
					_statusDialog.setVisible(false);
					_statusDialog.dispose();
				}
			}
        };
        _task.getDescriptor().addListener(listener);
        _statusDialog = null;    
        RaptorTaskManager.getInstance().addTask(_task);
        MessageDetailsDialog msgDialog = new MessageDetailsDialog();        	
        _statusDialog = msgDialog.getDialog(msgDialog.getUIInfo(HadoopWizArb.getString("VAL_DEST"), getValidationDetails()));
        WizardLauncher.runDialog(_statusDialog);
        try {
        	// The catch below expects a task failure to arrive with the TaskException as its
        	// cause.
        	_task.getResult();
			_task = null;
		} catch (Exception e) {
			Throwable cause = e.getCause();
			if (cause != null && cause instanceof TaskException) { 
				if(_taskMsgDetails != null) {
					new MessageDetailsDialog().showErrorDialog(_taskMsg, _taskMsgDetails);
					throw new TraversalException(null);  
				}
				else {
					throw new TraversalException(_taskMsg);
				}            		
			} 
			else {             			 
				throw new TraversalException(e);
			}
		}
	}	
	
	/**
	 * Text for the status dialog: each step's caption followed by its command, in the order doWork
	 * may run them.
	 */
	private String getValidationDetails() {
		StringBuffer sb = new StringBuffer();
		sb.append(HadoopWizArb.getString("VAL_ENV_PROCESS") + "\n");
		sb.append(HadoopWizArb.getString("VAL_ENV") + "\n");
		sb.append(_scriptEnv + "\n");
		sb.append(HadoopWizArb.getString("VAL_ROOT") + "\n");
		sb.append(_scriptRootPath + "\n");
		sb.append(HadoopWizArb.getString("VAL_DEST_DIR1") + "\n");
		sb.append(_scriptDestDir + "\n");
		sb.append(HadoopWizArb.getString("VAL_DEST_DIR2") + "\n");
		sb.append(_scriptTestDir + "\n");
		sb.append(HadoopWizArb.getString("VAL_CLEANUP") + "\n");
		return sb.toString();
	}

	/**
	 * Prefixes the environment header so the command runs with the sourced environment, then
	 * copies it to the host as _tempName.deploy under _tempDir and runs it there.
	 */
	private ScriptOutput copyAndExecuteScript(String script) {
		String scr = _sourceEnv + script;		
		ScriptOutput output = HadoopUtils.copyAndExecuteScript(_sessLoc, scr, _tempName + ".deploy", _tempDir + "/");
		return output;
	}	

	/**
	 * Removes the deployed script over the SSH session, but only once a script has been copied;
	 * onExit calls it on several validation failures, and the task listener calls it on every task
	 * outcome.
	 */
	private void cleanup() {
		if(_isCleanupDeployNeeded) {
			String deployScript = "rm " + _tempDir + "/" + _tempName + ".deploy" + NEW_LINE;
			HadoopUtils.executeCommand(_clientSession, deployScript);
		}
	}

	/**
	 * An object counts as valid when both its schema name and its object name are non-empty.
	 */
	private boolean isValidDbo(DBObject dbObject) {
		if(dbObject.getSchemaName() != null && !dbObject.getSchemaName().isEmpty()) {
			return dbObject.getObjectName() != null && !dbObject.getObjectName().isEmpty();
		}
		return false;
	}

	public Object getExitTransition() {
		return getTransition();
	}

	private Object getTransition() {
		return "E";
	}
}
