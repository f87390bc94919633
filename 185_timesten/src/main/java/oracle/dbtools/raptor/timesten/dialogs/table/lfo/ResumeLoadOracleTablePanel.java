/*
 * Panel that reads a saved JSON load profile and resumes the table loads it lists. Browse picks a
 * file, validProfile reads and checks it, and loadProfile fills the single-selection table and
 * builds the shared loadOptions, which the options tab and the disabled index controls then
 * display. Selecting a row copies that row's Oracle SCN into loadOptions. The Resume button hands
 * the table and this panel, as LoaderPanel, to OracleTableLoader. A profile must be loaded before
 * there are rows to select or resume.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.help.HelpSystem;
import oracle.javatools.dialogs.MessageDialog;

public class ResumeLoadOracleTablePanel extends JPanel implements ActionListener, LoaderPanel, TableRefresher, ListSelectionListener {

	private static final long serialVersionUID = 1L;
	
	private JPanel _filePanel;
	private JTabbedPane _tabbedPane;
	private JPanel _loPanel;
	private LoadOptionsPanel _loadOptionsPanel;
	
	private JPanel _indexPanel;
	private JLabel _indexLabel;
	private JComboBox<LoadOptions.IndexCreationPolicy> _indexComboBox;
	private JCheckBox _indexCreationCheckBox;
	
	private LoadPanel _loadPanel;
	
	private JLabel _profileLabel;
	private JTextField _profileTxtField;
	private JButton _browseButton;
	private JButton _resumeButton;
	
	private LoadTablesTable resumeLoadTable;
	
	private DBObject _dbObject;
	private TimesTenPassthrough _passthrough;
	/**
	 * Null until a profile is loaded; loadProfile builds it, valueChanged mutates it, and
	 * getLoadOptions returns this same instance.
	 */
	private LoadOptions loadOptions;
	
	private static Logger _logger = Logger.getLogger(ResumeLoadOracleTablePanel.class.getPackage().getName());
	
	public ResumeLoadOracleTablePanel(DBObject object) {
		this._dbObject = object;
		Common.setTTVersion(object);
		HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.LFO_RESUME_LOADS.toString());
		init(object);
	}
	
	private void init(DBObject object) {
		this.setLayout(new GridBagLayout());
		_passthrough = new TimesTenPassthrough(object);
		
		_tabbedPane = new JTabbedPane();
		
		// This panel is passed as the table's refresher, and single selection keeps valueChanged
		// working on one row at a time.
		resumeLoadTable = new LoadTablesTable(this, object, false);
		resumeLoadTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		resumeLoadTable.getSelectionModel().addListSelectionListener(this);
		
		_loadPanel = new LoadPanel(resumeLoadTable, true);
		
		_loPanel = new JPanel(new GridBagLayout());
		
		_indexPanel = new JPanel(new GridBagLayout());
		_indexPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("LoadTablesFromOracle.indexCreation")));//$NON-NLS-1$
		_indexComboBox = new JComboBox<LoadOptions.IndexCreationPolicy>();
		_indexComboBox.addItem(LoadOptions.IndexCreationPolicy.COPY_ALL_IDXS);
		_indexComboBox.addItem(LoadOptions.IndexCreationPolicy.COPY_UNIQUE_IDXS);
		_indexComboBox.addItem(LoadOptions.IndexCreationPolicy.NO_COPY_IDXS);
		_indexComboBox.setSelectedIndex(0);
		// The index controls are disabled because they only display the policy and flag read from
		// a profile; loadProfile is what sets them.
		_indexComboBox.setEnabled(false);
		_indexCreationCheckBox = new JCheckBox(Messages.getString("LoadTablesFromOracle.indexCreationCond"));//$NON-NLS-1$
		_indexCreationCheckBox.setEnabled(false);
		_indexCreationCheckBox.setSelected(false);
		_indexLabel = new JLabel(Messages.getString("LoadTablesFromOracle.indexCreationLabel"));//$NON-NLS-1$
		_indexLabel.setLabelFor(_indexComboBox);
		_indexPanel.add(_indexLabel,                   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE ,new Insets(5,45,5,3), 0, 0));
		_indexPanel.add(_indexComboBox,                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL   ,new Insets(5,25,5,45), 0, 0));
		_indexPanel.add(_indexCreationCheckBox,        new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL   ,new Insets(5,25,5,45), 0, 0));
		
		_loadOptionsPanel = new LoadOptionsPanel(new LoadOptions());
		// The options panel starts from a fresh LoadOptions, not from the shared loadOptions
		// field, which is still null at this point.
		_loadOptionsPanel.showEmptyOptions();
		_loPanel.add(_loadOptionsPanel,         new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL   ,new Insets(5,5,5,5), 0 ,0));
		_loPanel.add(_indexPanel,               new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL   ,new Insets(5,5,5,5), 0 ,0));
		
		_tabbedPane.addTab(Messages.getString("LoadTablesFromOracle.resumeLoads"),_loadPanel); //$NON-NLS-1$
		_tabbedPane.addTab(Messages.getString("LoadTablesFromOracle.options"),_loPanel); //$NON-NLS-1$
		
		_filePanel = new JPanel(new GridBagLayout());
		
		_profileTxtField = new JTextField(25);
		// The path field is read-only: only the Browse handler writes it, and it is blanked
		// whenever a profile is rejected or fails to load.
		_profileTxtField.setEnabled(false);
		_browseButton = new JButton(Messages.getString("TimesTenGrid.browse"));//$NON-NLS-1$
        _browseButton.addActionListener(this);
        _profileLabel = new JLabel(Messages.getString("LoadTablesFromOracle.loadProfileLabel"));//$NON-NLS-1$
        _filePanel.add(_profileLabel,      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE    ,new Insets(5,5,5,5), 0 ,0));
		_filePanel.add(_profileTxtField,   new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5), 0 ,0));
		_filePanel.add(_browseButton,      new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,GridBagConstraints.LINE_END, GridBagConstraints.NONE ,new Insets(5,5,5,5), 0 ,0));
		_filePanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("LoadTablesFromOracle.loadProfile")));
		
		
		_resumeButton = new JButton(Messages.getString("LoadTablesFromOracle.resumeLoads"));
		_resumeButton.addActionListener(this);		
		
		this.add(_filePanel,  new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL    ,new Insets(5,5,5,5), 0 ,0));
		this.add(_tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH    ,new Insets(5,5,5,5), 0 ,0));
		
	}
	
	public JButton getResumeButton() {
		return _resumeButton;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == _browseButton) {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			FileNameExtensionFilter filter = new FileNameExtensionFilter("JSON file (.json)", "json");
			chooser.addChoosableFileFilter(filter);
			// Index 1 is the JSON filter just added, because JFileChooser lists its accept-all
			// filter first by default.
			chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);

			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File selectedFile  = chooser.getSelectedFile();
				// Rows are dropped before validation, so a rejected file leaves the table empty
				// instead of still showing the previous profile.
				resumeLoadTable.deleteAllRows();
				JsonObject object = validProfile(selectedFile);
				if (object != null) {
					try {
						loadProfile(object);
						_profileTxtField.setText(selectedFile.getAbsolutePath());
					} catch (Exception e) {
						// loadProfile may already have added some rows before failing, for example
						// on a missing key or a non-numeric rowCount, so the table is cleared
						// again.
						resumeLoadTable.deleteAllRows();
						_profileTxtField.setText("");
						MessageDialog.error(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.readFileError"), selectedFile.getName() + e.getMessage()), Messages.getString("TimesTen.common.error"), null);
					}
				} else 
					_profileTxtField.setText("");
			}
		} else if (event.getSource() == _resumeButton) {
			// Both buttons stay disabled once a resume starts; nothing in this panel enables them
			// again.
			_resumeButton.setEnabled(false);
			_browseButton.setEnabled(false);
			resumeLoad();
		}
	}
	
	@Override
	public void updateOnFinish() {
		// After a load the first row is selected again, which fires valueChanged and copies row
		// 0's SCN into loadOptions; an empty table is skipped because row 0 would not exist.
		if (!resumeLoadTable.getData().isEmpty()) {
			_loadPanel.clearCurrentSelectedRowIndex();
			// Clearing first turns the next call into a real selection change, so listeners are
			// notified even when row 0 was already selected.
			resumeLoadTable.clearSelection();
			resumeLoadTable.setRowSelectionInterval(0, 0);
		}
	}
	
	private void resumeLoad() {
		
		// A new loader is made for each click and given the table rows and this panel; any
		// exception it throws is only logged at SEVERE, and no dialog is shown.
		OracleTableLoader loader = new OracleTableLoader(_dbObject);
		try {
			loader.loadData(resumeLoadTable, this);
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "Error while loading tables into TimesTen", e);
		}
		
	}
	
	/**
	 * Returns the parsed profile, or null after telling the user why: the file is missing, cannot
	 * be read or parsed as a JSON object, lacks connectionName, or the user declines a profile
	 * from another connection.
	 */
	private JsonObject validProfile(File file) {
		
		if (!file.exists()) {
			MessageDialog.error(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.fileDoesntExist"), file.getName()), Messages.getString("TimesTen.common.error"), null);
			return null;
		}
		JsonObject object = null;
		try {
			// Both readers are closed when the block ends, including when the invalid-profile
			// exception is thrown from inside it.
			try (FileReader fileReader = new FileReader(file); JsonReader reader = Json.createReader(fileReader)) {
				if ((object = reader.readObject()) == null || !object.containsKey("connectionName")) {
					// Thrown so this case is shown through the same read error dialog as I/O and
					// parse failures; its message is appended directly after the file name.
					throw new Exception(Messages.getString("LoadTablesFromOracle.invalidJsonFile"));
				}
			}
		} catch (Exception e) {
			MessageDialog.error(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.readFileError"), file.getName() + e.getMessage()), Messages.getString("TimesTen.common.error"), null);
			return null;
		}
		// A missing connectionName key was reported by the read error dialog above.
		String filePDB = object.getString("connectionName");
		// The profile value is compared against the display name, not the raw connection name, and
		// String.equals makes the comparison case-sensitive.
		String connectionName = Connections.getDisplayName(_dbObject.getConnectionName());
		// The profile was saved from another connection: ask before using it
		if (!filePDB.equals(connectionName)) {
			// Any answer other than 1 from the confirm dialog rejects the profile.
			if (MessageDialog.confirmOrCancel(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.diffConnections"), connectionName, filePDB), Messages.getString("TimesTen.common.warning")) != 1)
				return null;
		}
		
		return object;
	}
	
	/**
	 * Every key read here is required: a missing key or a value of the wrong JSON type makes these
	 * javax.json calls fail at runtime, and the exception reaches the Browse handler, which clears
	 * the table.
	 */
	private void loadProfile(JsonObject object) {
		
		loadOptions = new LoadOptions(object.getString("loadOptions"), object.getInt("numberOfThreads"), object.getString("indexCreationPolicy"), object.getBoolean("createIndexesIfNoErrors"));

		// Each element of the loads array becomes one table row, in file order.
		for (JsonObject tableObject : object.getJsonArray("loads").getValuesAs(JsonObject.class)) {
			LoadTableRow row = new LoadTableRow(tableObject.getString("ttUser"), tableObject.getString("ttTable"), tableObject.getString("query"), tableObject.getString("createTableStmt"));
			row.setOracleTable(tableObject.getString("oracleTable"));
			row.setOracleUser(tableObject.getString("oracleUser"));
			try {
				// SCN and row count are stored as JSON strings, so "oracleSCN": "48213" becomes
				// 48213L; a bad SCN is only logged and the row is still added, but a bad rowCount
				// aborts the whole profile.
				row.setOracleSCN(Long.parseLong(tableObject.getString("oracleSCN")));
			} catch (Exception e) {
				_logger.log(Level.SEVERE, "Error while loading the Oracle SCN: " + tableObject.getString("oracleSCN"), e);				
			}
			row.setRowCount(Long.parseLong(tableObject.getString("rowCount")));
			resumeLoadTable.addRow(row);			
		}
		resumeLoadTable.refreshTheCompleteTable();	
		// The options tab shows the profile's options before any row is selected; valueChanged
		// later sets a resume SCN on this same object.
		_loadOptionsPanel.setLoadOptions(loadOptions);
		_indexCreationCheckBox.setSelected(object.getBoolean("createIndexesIfNoErrors"));
		LoadOptions.IndexCreationPolicy policy = LoadOptions.IndexCreationPolicy.NO_COPY_IDXS;
		// Matched case-insensitively against each enum constant's toString; any other text falls
		// through to the NO_COPY_IDXS default set above.
		if (object.getString("indexCreationPolicy").equalsIgnoreCase(LoadOptions.IndexCreationPolicy.COPY_UNIQUE_IDXS.toString())) {
			policy = LoadOptions.IndexCreationPolicy.COPY_UNIQUE_IDXS;
		} else if (object.getString("indexCreationPolicy").equalsIgnoreCase(LoadOptions.IndexCreationPolicy.COPY_ALL_IDXS.toString())) {
			policy = LoadOptions.IndexCreationPolicy.COPY_ALL_IDXS;
		}
		_indexComboBox.setSelectedItem(policy);
	}
	
	@Override
	public LoadOptions getLoadOptions() {
		return this.loadOptions;
	}

	@Override
	public TimesTenPassthrough getPassthrough() {
		return this._passthrough;
	}

	@Override
	public Component getLoadComponent() {
		return this;
	}

	/**
	 * These two delegate to the table so that a caller holding only a TableRefresher can redraw
	 * it.
	 */
	@Override
	public void refreshTheCompleteTable() {
		resumeLoadTable.refreshTheCompleteTable();
	}

	@Override
	public void refreshRow(int rowIndex) {
		resumeLoadTable.refreshRow(rowIndex);
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {
		// The table's selected row is used; loadOptions is only non-null once a profile has
		// filled the table.
		int selectedRow = resumeLoadTable.getSelectedRow();
		// The size check skips a selected index that lies past the end of the data list.
		if (selectedRow >= 0 && resumeLoadTable.getData().size() > selectedRow) {
			// Selecting a row whose SCN is 7000 sets the resume SCN to 7000 and redisplays the
			// options; all rows share one LoadOptions object, so only the latest selection counts.
			loadOptions.setResumeFromSCN(resumeLoadTable.getData().get(selectedRow).getOracleSCN());
			_loadOptionsPanel.setLoadOptions(loadOptions);
		}			
	}

}
