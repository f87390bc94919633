package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileReader;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenPassthrough;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Panel to handle the Oracle tables loading part.
 */
public class ResumeLoadOracleTablePanel extends JPanel implements ActionListener, ComponentEnabler, FocusListener, LoaderPanel {
	/**
	 * Holds the profile path label, text field and browse button; sits above the load panel in the
	 * first grid row.
	 */
	private JPanel _filePanel;
	private LoadPanel _loadPanel;
	private JLabel _profileLabel;
	private JTextField _profileTxtField;
	private JButton _browseButton;
	private JButton _resumeButton;

	private LoadTablesTable resumeLoadTable;
	private DBObject _dbObject;
	private TimesTenPassthrough _passthrough;
	/**
	 * Policy read from the last accepted profile; stays null until a profile passes validation, so
	 * the resume button must not act before that.
	 */
	private String indexPolicyInFile = null;

	private static Logger _logger = Logger.getLogger(ResumeLoadOracleTablePanel.class.getPackage().getName());;

	/**
	 * Load Oracle tables create panel.
	 * 
	 */
	public ResumeLoadOracleTablePanel(DBObject object) {
		_dbObject = object;
		// Runs before init so the column layout chosen there matches the connected version.
		Common.setTTVersion(object);
		init(object);
	}

	/*
	 * Overrides the renderer to put an icon inside the cell for the status
	 * column.
	 */
	private class IconTextCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			JLabel l = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Assumes a non-null cell value; a null status value would throw here.
			String s = value.toString();
			l.setText(s);

			Image img = Common.iconToImage(Common.ERROR_ICON);
			Image newimg = img.getScaledInstance(12, 12, java.awt.Image.SCALE_SMOOTH);
			ImageIcon error = new ImageIcon(newimg);

			// Icons follow the row's status, not the rendered text: only LOADED gets the OK icon,
			// the four error states get the scaled error icon, anything else gets none.
			if (resumeLoadTable.getData().get(row).getStatus().getValue() == Common.LoadStatus.LOADED.getValue()) {
				l.setIcon(Common.OK_ICON);
			} else if (resumeLoadTable.getData().get(row).getStatus().getValue() == Common.LoadStatus.FATAL_ERROR.getValue()
					|| resumeLoadTable.getData().get(row).getStatus().getValue() == Common.LoadStatus.ERROR.getValue()
					|| resumeLoadTable.getData().get(row).getStatus().getValue() == Common.LoadStatus.LOADED_ERROR.getValue()
					|| resumeLoadTable.getData().get(row).getStatus().getValue() == Common.LoadStatus.SQL_EXCEPTION.getValue()) {
				l.setIcon(error);
			} else {
				l.setIcon(null);
			}

			this.setHorizontalAlignment(SwingConstants.CENTER);
			return l;
		}
	}

	private void init(DBObject object) {
		setLayout(new GridBagLayout());
		_passthrough = new TimesTenPassthrough(object);
		resumeLoadTable = new LoadTablesTable(this, object, false);
		TableColumnModel columnModel = resumeLoadTable.getColumnModel();
		// Status column position differs between grid and non-grid layouts, so the renderer must
		// be attached to the index for the current mode.
		int index = Common.AcadiaColIdx.STATUS.getValue();
		if (Common.isGrid()) {
			index = Common.GridColIdx.STATUS.getValue();
		}
		columnModel.getColumn(index).setCellRenderer(new IconTextCellRenderer());
		_loadPanel = new LoadPanel(resumeLoadTable, true);
		// Index options stay disabled until a valid profile has been loaded.
		_loadPanel.setEnabledIndexComponents(false);

		_filePanel = new JPanel(new GridBagLayout());

		_profileTxtField = new JTextField(25);
		_profileTxtField.addFocusListener(this);

		_browseButton = new JButton(Messages.getString("TimesTenGrid.browse"));
		_browseButton.addActionListener(this);

		_profileLabel = new JLabel(Messages.getString("LoadTablesFromOracle.loadProfileLabel"));
		_profileLabel.setLabelFor(_profileTxtField);

		_filePanel.add(_profileLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		_filePanel.add(_profileTxtField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		_filePanel.add(_browseButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		_filePanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("LoadTablesFromOracle.loadProfile")));

		_resumeButton = new JButton(Messages.getString("LoadTablesFromOracle.resumeLoads"));
		_resumeButton.addActionListener(this);

		add(_filePanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(_loadPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Returns the resume button.
	 * 
	 * @return the button
	 */
	public JButton getResumeButton() {
		return _resumeButton;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _browseButton) {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.addChoosableFileFilter(new FileNameExtensionFilter("JSON file (.json)", "json"));
			// Index 1 is the JSON filter added above; index 0 is the chooser's default accept-all
			// filter.
			chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);
			int res = chooser.showOpenDialog(this);
			if (res == JFileChooser.APPROVE_OPTION) {
				File f = chooser.getSelectedFile();
				// A new profile -> Table corresponding to the selected file
				// should be reset
				resumeLoadTable.deleteAllRows();
				// Validation also stores the profile's index policy and may ask the user to
				// confirm a connection mismatch.
				JsonObject profile = validProfile(f);
				if (profile != null) {
					try {
						loadProfile(profile);
						_profileTxtField.setText(f.getAbsolutePath());
						_loadPanel.setEnabledIndexComponents(true);
					} catch (Exception ex) {
						resumeLoadTable.deleteAllRows();
						_profileTxtField.setText("");
						MessageDialog.error(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.readFileError"), new Object[] { f.getName() }) + ex.getMessage(), Messages.getString("TimesTen.common.error"), null);
					}
				} else {
					// Invalid profile, reset the text field so there is no
					// confusion related to what profile is selected
					_profileTxtField.setText("");
				}
			}
		} else if (e.getSource() == _resumeButton) {
			if (indexPolicyInFile == null) {
				return;
			}
			// Verify if the index creation policy has changed
			if (!indexPolicyInFile.equals(getIndexCreationPolicy())) {
				int val = MessageDialog.confirmOrCancel(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.diffIndexCreationPolicy"), getIndexCreationPolicy(), indexPolicyInFile),
						Messages.getString("TimesTen.common.warning"));
				// Index creation policy has changed and the user chose to
				// cancel -> interrupt
				if (val != 1) {
					return;
				}
			}

			// Start resume load
			_resumeButton.setEnabled(false);
			resumeLoad();
		}
	}

	/*
	 * Given table rows, call the OracleTableLoader to perform the data load.
	 */
	private void resumeLoad() {
		OracleTableLoader loader = new OracleTableLoader(_dbObject);
		try {
			// Load failures are only logged; the user sees progress through the row and status
			// refresh callbacks.
			loader.loadData(resumeLoadTable.getData(), this);
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "Error while loading tables into TimesTen", e);
		}
	}

	@Override
	public void setEnabledComponents(boolean b) {
	}

	@Override
	public void focusGained(FocusEvent event) {
	}

	/*
	 * Triggers on a focus lost on the profile file path text field.
	 */
	@Override
	public void focusLost(FocusEvent event) {
		// Blank text is ignored so leaving an empty field does not clear the table or raise an
		// error dialog.
		String path = _profileTxtField.getText().trim();
		if (path.isEmpty()) {
			return;
		}

		File f = new File(path);

		// A new profile -> Table corresponding to the selected file should be
		// reset
		resumeLoadTable.deleteAllRows();

		JsonObject profile = validProfile(f);
		if (profile != null) {
			loadProfile(profile);
			_loadPanel.setEnabledIndexComponents(true);
		} else {
			// Invalid profile, reset the text field so there is no confusion
			// related to what profile is selected
			_profileTxtField.setText("");
		}
	}

	/*
	 * Check if the profile exists, and if it is valid in the current context.
	 */
	private JsonObject validProfile(File f) {
		if (!f.exists()) {
			MessageDialog.error(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.fileDoesntExist"), f.getName()), Messages.getString("TimesTen.common.error"), null);
			return null;
		}

		FileReader fr = null;
		JsonObject profile = null;
		try {
			// Closing the reader closes the file too.
			fr = new FileReader(f);
			try (JsonReader reader = Json.createReader(fr)) {
				profile = reader.readObject();
			}
			if (profile == null || !profile.containsKey("connectionName") || !profile.containsKey("indexCreationPolicy")) {
				Exception ex = new Exception(Messages.getString("LoadTablesFromOracle.invalidJsonFile"));
				throw ex;
			}
		} catch (Exception e1) {
			MessageDialog.error(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.readFileError"), new Object[] { f.getName() }) + e1.getMessage(), Messages.getString("TimesTen.common.error"), null);
			return null;
		}

		// Both keys were checked inside the try, so a profile lacking connectionName or
		// indexCreationPolicy is reported by the read error dialog.
		String profileConnectionName = profile.getString("connectionName");
		String currentConnectionName = Connections.getDisplayName(_dbObject.getConnectionName());
		if (!profileConnectionName.equals(currentConnectionName)) {
			int val = MessageDialog.confirmOrCancel(this, MessageFormat.format(Messages.getString("LoadTablesFromOracle.diffConnections"), currentConnectionName, profileConnectionName),
					Messages.getString("TimesTen.common.warning"));
			// Anything other than 1 from the dialog rejects the profile.
			if (val != 1) {
				return null;
			}
		}

		// Applied to the load panel even before the caller accepts the profile, so the policy
		// shown reflects the last file validated.
		indexPolicyInFile = profile.getString("indexCreationPolicy");
		_loadPanel.setIndexCreationPolicy(indexPolicyInFile);

		return profile;
	}

	/*
	 * Load the contents of the profile into the table, filling the fields
	 * needed for the resume load.
	 */
	private void loadProfile(JsonObject profile) {
		JsonArray loads = profile.getJsonArray("loads");
		for (JsonObject load : loads.getValuesAs(JsonObject.class)) {
			// Fourth-from-last argument is always 0; thread and parallel counts come straight from
			// the profile.
			LoadTableRow r = new LoadTableRow(load.getString("ttUser"), load.getString("ttTable"), load.getString("query"), load.getString("createTableStmt"), 0, load.getInt("threadsPerPL"),
					load.getInt("nParallelLoads"));

			String opt = load.getString("loadOptions");
			if (opt.equals("default")) {
				// The literal "default" is expanded to explicit options so a ResumeSCN can be
				// appended.
				opt = "ErrorThreshold=1;IgnoreDuplicates=N";
			}

			JsonArray parallelLoads = load.getJsonArray("parallelLoads");
			String scnStr = null;
			for (JsonObject parallelLoad : parallelLoads.getValuesAs(JsonObject.class)) {
				// Only the SCN of the last parallel load is kept; an empty array leaves it null,
				// which parseLong rejects.
				scnStr = parallelLoad.getString("oracleSCN");
			}

			// Compute the updated load options with the correct Resume SCN.
			try {
				long scn = Long.parseLong(scnStr);
				// Update the ResumeSCN if it exists on the profile
				if (opt.contains("ResumeSCN=")) {
					// Assumes ResumeSCN is the last option: everything after the final '=' is
					// replaced, e.g. "A=1;ResumeSCN=5" with SCN 9 becomes "A=1;ResumeSCN=9".
					opt = opt.substring(0, opt.lastIndexOf('=') + 1);
					opt = opt + scn;
				} else {
					opt += ";ResumeSCN=" + scn;
				}
			} catch (NumberFormatException ex) {
				// SCN not provided through the profile -> strip the ResumeSCN
				// value if it exists on the profile
				if (opt.contains("ResumeSCN=")) {
					// Drops the whole option, e.g. "A=1;ResumeSCN=5" becomes "A=1".
					opt = opt.substring(0, opt.lastIndexOf("ResumeSCN="));
					if (opt.endsWith(";")) {
						opt = opt.substring(0, opt.length() - 1);
					}
				}
			}

			// Always update LoadOpts with the value considering the SCN
			r.setLoadOptions(opt);
			resumeLoadTable.addRow(r);
		}

		// Rows are added first and the whole table is redrawn once at the end.
		resumeLoadTable.refreshTheCompleteTable();
	}

	@Override
	public String getIndexCreationPolicy() {
		return _loadPanel.getIndexCreationPolicy();
	}

	@Override
	public void refreshRow(int row) {
		resumeLoadTable.refreshRow(row);
	}

	@Override
	public void refreshStatusCell(int row) {
		resumeLoadTable.refreshStatusCell(row);
	}

	@Override
	public boolean createIndexesOnlyWhenNoErrors() {
		return _loadPanel.createIndexesOnlyWhenNoErrors();
	}

	@Override
	public TimesTenPassthrough getPassthrough() {
		return _passthrough;
	}

	@Override
	public void enableFinish() {
	}

	@Override
	public Component getLoadComponent() {
		return this;
	}
}
