package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Wraps the load table in a scroll pane and, when asked, adds the index creation controls above
 * it. The index fields are created only in that case, so the index accessors need the panel built
 * with addLoadPanels true.
 */
public class LoadPanel extends JPanel {
	private JPanel _tablePanel = new JPanel(new BorderLayout());
	private JPanel _indexPanel;

	private JLabel _indexLabel;
	private JCheckBox _indexCreationCheckBox;
	private JComboBox<String> _indexComboBox;

	static String[] indexOpt = {
		                          Messages.getString("LoadTablesFromOracle.indexCreationOption1"),
		                          Messages.getString("LoadTablesFromOracle.indexCreationOption2"),
		                          Messages.getString("LoadTablesFromOracle.indexCreationOption3")
	                          };

	/**
	 * With addLoadPanels false only the table is shown, and _indexComboBox and
	 * _indexCreationCheckBox stay null, so getIndexCreationPolicy, setEnabledIndexComponents and
	 * createIndexesOnlyWhenNoErrors would throw NullPointerException.
	 */
	public LoadPanel(LoadTablesTable loadTable, boolean addLoadPanels) {
		_tablePanel.add(new JScrollPane(loadTable), BorderLayout.CENTER);
		if (addLoadPanels) {
			addLoadComponents();
		} else {
			setLayout(new BorderLayout(0, 5));
			add(_tablePanel, BorderLayout.CENTER);
		}
	}

	/**
	 * Add the index creation and the load table panel with their components to
	 * the main panel.
	 */
	private void addLoadComponents() {
		setLayout(new GridBagLayout());
		// Load panel
		_tablePanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTen.common.tables")));

		// Index creation panel
		_indexPanel = new JPanel(new GridBagLayout());
		_indexPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("LoadTablesFromOracle.indexCreation")));

		JPanel indexPanel = new JPanel(new GridBagLayout());
		_indexComboBox = new JComboBox<String>(indexOpt);
		_indexCreationCheckBox = new JCheckBox(Messages.getString("LoadTablesFromOracle.indexCreationCond"));
		// Selected by default, so when the check box is not added to the panel,
		// createIndexesOnlyWhenNoErrors still returns true.
		_indexCreationCheckBox.setSelected(true);
		_indexLabel = new JLabel(Messages.getString("LoadTablesFromOracle.indexCreationLabel"));
		_indexLabel.setLabelFor(_indexComboBox);
		indexPanel.add(_indexLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(2, 0, 5, 5), 0, 0));

		indexPanel.add(_indexComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		_indexPanel.add(indexPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		// The check box is only placed on Acadia, but it is created and enabled or disabled in
		// every case.
		if (Common.isAcadia()) {
			_indexPanel.add(_indexCreationCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		}
		// Row counter: the index panel takes row 0 and the table panel row 1, which has the only
		// vertical weight so it takes the extra height.
		int y = 0;

		add(_indexPanel, new GridBagConstraints(0, y++, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(_tablePanel, new GridBagConstraints(0, y, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * @return The index creation policy
	 */
	public String getIndexCreationPolicy() {
		// Returns the displayed text of the chosen option, so callers compare against the
		// localized strings in indexOpt.
		return (String) _indexComboBox.getSelectedItem();
	}

	/**
	 * Enable/Disable the component for index creation
	 *
	 * @param enabled
	 */
	public void setEnabledIndexComponents(boolean enabled) {
		_indexComboBox.setEnabled(enabled);
		_indexCreationCheckBox.setEnabled(enabled);
	}

	/**
	 * @return If the index creation will be created only when no errors happened
	 */
	public boolean createIndexesOnlyWhenNoErrors() {
		return _indexCreationCheckBox.isSelected();
	}

	/**
	 * Sets the index creation policy selected.
	 *
	 * @param policy
	 */
	public void setIndexCreationPolicy(String policy) {
		// A policy that matches no option leaves the current selection unchanged. A null policy
		// throws NullPointerException.
		for (String option : indexOpt) {
			if (policy.equals(option)) {
				_indexComboBox.setSelectedItem(policy);
			}
		}
	}

	/**
	 * Panel with all the load options or options combination that the load can
	 * have
	 *
	 */
	public static class LoadOptionsPanel extends JPanel implements ItemListener {
		private JLabel _errorThresholdLabel;
		private JLabel _resumeFromSCNLabel;
		private JTextField _errorThresholdTxtField;
		private JTextField _resumeFromSCNTextField;
		private JCheckBox _defaultCheckBox;
		private JCheckBox _ignoreDuplicateCheckBox;
		private JCheckBox _applyAllCheckBox;
		private JPanel _loPanel;

		/**
		 * Creates the load options panel
		 *
		 * @param applyAllCheckBox True if the apply all check is displayed.
		 */
		public LoadOptionsPanel(boolean applyAllCheckBox) {
			setLayout(new GridBagLayout());
			init(applyAllCheckBox);
		}

		/**
		 * Populates the panel with all its components.
		 *
		 * @param applyAllCheckBox True if the apply all check is displayed.
		 */
		private void init(boolean applyAllCheckBox) {
			// Build the components
			_errorThresholdTxtField = new JTextField(15);
			_ignoreDuplicateCheckBox = new JCheckBox(Messages.getString("LoadTablesFromOracle.ignoreDuplicate"));
			_resumeFromSCNTextField = new JTextField(15);
			_errorThresholdLabel = new JLabel(Messages.getString("LoadTablesFromOracle.errorThreshold"));
			_errorThresholdLabel.setLabelFor(_errorThresholdTxtField);

			_resumeFromSCNLabel = new JLabel(Messages.getString("LoadTablesFromOracle.resumeFromSCN"));
			_resumeFromSCNLabel.setLabelFor(_resumeFromSCNTextField);

			_defaultCheckBox = new JCheckBox(Messages.getString("LoadTablesFromOracle.default"));
			// The listener is registered before setSelected(true), so the initial selection runs
			// itemStateChanged, fills in the defaults and disables the fields.
			_defaultCheckBox.addItemListener(this);
			_defaultCheckBox.setSelected(true);

			_applyAllCheckBox = new JCheckBox(Messages.getString("LoadTablesFromOracle.applyToAll"));

			// Build the load options panel
			_loPanel = new JPanel(new GridBagLayout());
			_loPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("LoadTablesFromOracle.options")));

			_loPanel.add(_defaultCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			_loPanel.add(_errorThresholdLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			_loPanel.add(_errorThresholdTxtField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			_loPanel.add(_resumeFromSCNLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			_loPanel.add(_resumeFromSCNTextField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			_loPanel.add(_ignoreDuplicateCheckBox, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

			// add the components to the main panel
			add(_loPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			if (applyAllCheckBox) {
				add(_applyAllCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			}
		}

		/** {@inheritDoc} */
		@Override
		public void itemStateChanged(ItemEvent e) {
			if (_defaultCheckBox.isSelected()) {
				// Reset the other fields to their default values.
				this._errorThresholdTxtField.setText("1");
				this._resumeFromSCNTextField.setText("");
				this._ignoreDuplicateCheckBox.setSelected(false);
			}
			this._errorThresholdTxtField.setEnabled(!this._defaultCheckBox.isSelected());
			this._resumeFromSCNTextField.setEnabled(!this._defaultCheckBox.isSelected());
			this._ignoreDuplicateCheckBox.setEnabled(!this._defaultCheckBox.isSelected());
		}

		/**
		 * Validates the load options in the panel
		 *
		 * @return true if the load options are valid
		 */
		public boolean validLoadOptions() {
			// Check if the values are numeric
			if (!_defaultCheckBox.isSelected()) {
				try {
					String errorThresholdStr = _errorThresholdTxtField.getText().trim();
					// An empty threshold is accepted and is left out of getLoadOptions.
					if (!errorThresholdStr.isEmpty()) {
						if (Integer.parseInt(errorThresholdStr) < 1) { // Error threshold works with values 1 or greater
							// Zero or negative values use the same error path as non-numeric text.
							// Values above the int range also fail to parse.
							throw new NumberFormatException();
						}
					}
				} catch (NumberFormatException ex) {
					MessageDialog.error(this, Messages.getString("LoadTablesFromOracle.invalidErrorThreshold"), Messages.getString("TimesTen.common.error"), null);
					return false;
				}

				try {
					String resumeFromSCNStr = _resumeFromSCNTextField.getText().trim();
					if (!resumeFromSCNStr.isEmpty()) {
						// The SCN is only checked as a long, so negative values pass.
						Long.parseLong(resumeFromSCNStr);
					}
				} catch (NumberFormatException ex) {
					MessageDialog.error(this, Messages.getString("LoadTablesFromOracle.invalidSCN"), Messages.getString("TimesTen.common.error"), null);
					return false;
				}
			}

			return true;
		}

		/**
		 * Sets the load options
		 *
		 * @param loadOptions The load options to set
		 * @param applyToAllLoads If the load options need to be applied to all the loads
		 */
		public void setLoadOptions(String loadOptions, boolean applyToAllLoads) {
			if (loadOptions != null) {
				_errorThresholdTxtField.setText("");
				_resumeFromSCNTextField.setText("");
				String options[] = loadOptions.split(";");
				for (String option : options) {
					// Each option must contain "=". An option without it, such as a trailing empty
					// segment, has no index 1 and throws ArrayIndexOutOfBoundsException if its key
					// matches. Unknown keys are ignored.
					String configsettings[] = option.split("=");
					if (configsettings[0].equals("ErrorThreshold")) {
						_errorThresholdTxtField.setText(configsettings[1]);
					} else if (configsettings[0].equals("IgnoreDuplicates")) {
						_ignoreDuplicateCheckBox.setSelected(configsettings[1].equals("Y"));
					} else if (configsettings[0].equals("ResumeSCN")) {
						_resumeFromSCNTextField.setText(configsettings[1]);
					}
				}
				// Example: "ErrorThreshold=1;IgnoreDuplicates=N;" equals the defaults, so the
				// default box is checked again and the fields are disabled.
				_defaultCheckBox.setSelected(defaultOptions());
			} else {
				_defaultCheckBox.setSelected(true);
			}
			_applyAllCheckBox.setSelected(applyToAllLoads);
		}

		/**
		 * @return True if the selected options are the default load options
		 */
		private boolean defaultOptions() {
			return _errorThresholdTxtField.getText().trim().equals("1") && _resumeFromSCNTextField.getText().trim().isEmpty() && !_ignoreDuplicateCheckBox.isSelected();
		}

		/**
		 * @return The load options as string
		 */
		public String getLoadOptions() {
			StringBuilder builder = new StringBuilder();

			if (!_defaultCheckBox.isSelected()) {
				String errorThresholdStr = _errorThresholdTxtField.getText().trim();
				if (!errorThresholdStr.isEmpty()) {
					builder.append("ErrorThreshold=").append(errorThresholdStr).append(";");
				}
				// IgnoreDuplicates is always written when defaults are off, so the result is never
				// null in that case.
				builder.append("IgnoreDuplicates=").append(_ignoreDuplicateCheckBox.isSelected() ? "Y" + ";" : "N" + ";");
				String resumeFromSCNStr = _resumeFromSCNTextField.getText().trim();
				if (!resumeFromSCNStr.isEmpty()) {
					builder.append("ResumeSCN=").append(resumeFromSCNStr).append(";");
				}
			}

			// Null means use the default options. The result is null only when the default check
			// box is selected.
			return builder.toString().isEmpty() ? null : builder.toString();
		}

		/**
		 * @return true If the load options need to be applied to all the tables
		 */
		public boolean applyToAllLoads() {
			return _applyAllCheckBox.isSelected();
		}
	}
}
