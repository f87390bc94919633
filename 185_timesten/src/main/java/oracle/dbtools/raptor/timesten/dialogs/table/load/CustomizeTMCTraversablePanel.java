/*
 * Collects the settings for analysing Oracle tables before they are loaded: type mappings,
 * compression, inline column size, padding, the response to bad types and query parallelism. The
 * settings are entered by hand or loaded from a key=value ".conf" file and held in one
 * AnalysisParam. The widgets are built lazily on the first onEntry. The widgets and `ap` are kept
 * in step in both directions: setAnalysisParam turns widget state into integer codes, and
 * resetConfiguration turns codes back into selections. Each code is the index of the matching
 * option in a Common array. onExit validates the text fields, fills `ap`, stores it under
 * "ANALYSISPARAM" in the traversal context, and the page then always moves to the "Analyze"
 * transition.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The panel is its own listener for the compression combo, the browse, restore and reset buttons,
 * and the custom and predefined radio buttons; actionPerformed and itemStateChanged tell these
 * apart by event source.
 */
public class CustomizeTMCTraversablePanel extends DefaultTraversablePanel
								implements ActionListener, ItemListener {
	private JLabel _inlineColsLabel;
	private JLabel _parallelismDegreeLabel;
	private JLabel _numberLabel;
	private JLabel _rawLabel;
	private JLabel _timestampLabel;
	private JLabel _varchar2Label;
	private JLabel _lobLabel;
	private JLabel _tmPaddingLabel;
	private JLabel _compressionLabel;
	private JLabel _comPaddingLabel;
	private JLabel _minComRatioLabel;
	private JLabel _minNumRowsLabel;

	private JComboBox<String> _numberComboBox;
	private JComboBox<String> _rawComboBox;
	private JComboBox<String> _longRawComboBox;
	private JComboBox<String> _timestampComboBox;
	private JComboBox<String> _varchar2ComboBox;
	private JComboBox _lobComboBox;
	private JComboBox<String> _compressionComboBox;

	private JRadioButton _customRadioButton;
	private JRadioButton _predefinedRadioButton;
	private ButtonGroup _group1;

	private JRadioButton _stopRadioButton;
	private JRadioButton _skipRadioButton;
	private ButtonGroup _group2;

	private JButton _browseButton;
	private JButton _restoreButton;
	private JButton _resetButton;

	private JTextField _predefinedTxtField;
	private JTextField _inlineColsTxtField;
	private JTextField _tmPaddingTxtField;
	private JTextField _comPaddingTxtField;
	private JTextField _minComRatioTxtField;
	private JTextField _minNumRowsTxtField;
	
	private JSpinner _parallelismDegreeSpinner;

	private JPanel _northPanel;
	private JPanel _southPanel;
	private JPanel _centerPanel;

	private JPanel _basicPanel;
	private JPanel _basicTMPanel;
	private JPanel _basicComPanel;
	
	private JPanel _advancedPanel;
	private JPanel _advTMPanel;
	private JPanel _complexTMPanel;
	private JPanel _otherTMPanel;
	private JPanel _analysisParamPanel;
	
	private JTabbedPane _tabbedPane;

	/**
	 * Set at the end of init so that onEntry builds the widgets only once; coming back to the page
	 * keeps whatever the user last entered.
	 */
	private boolean initialized;
	
	/**
	 * The single parameter object shared by file loading, reset and exit. It is created lazily by
	 * setAnalysisParam or replaced by each file read that gets past the key check. The context
	 * receives this same instance on every exit, not a copy.
	 */
	private AnalysisParam ap;

	/**
	 * Builds every widget, applies the defaults and then lays them out. Selecting the custom
	 * button near the end fires itemStateChanged, which hides the predefined controls; the path
	 * field is still empty then, so no file is read.
	 */
	public void init() {
		_numberComboBox = new JComboBox(Common.NUMBER_OPT);
		_rawComboBox = new JComboBox(Common.RAW_LOB_TYPES_OPT);
		_longRawComboBox = new JComboBox(Common.RAW_LOB_TYPES_OPT);
		_timestampComboBox = new JComboBox(Common.TIMESTAMP_OPT);
		_varchar2ComboBox = new JComboBox(Common.VARCHAR2_OPT);
		// The LOB combo is given only the second RAW/LOB option, so it can show no other choice;
		// setAnalysisParam records LOB code 1 whatever it shows.
		_lobComboBox = new JComboBox();
		_lobComboBox.addItem(Common.RAW_LOB_TYPES_OPT[1]);
		_compressionComboBox = new JComboBox(Common.COMPRESSION_OPT);
		// Action events from this combo enable or disable the three compression text fields in
		// actionPerformed.
		_compressionComboBox.addActionListener(this);

		_customRadioButton = new JRadioButton(Messages
				.getString("LoadTablesFromOracle.custom")); //$NON-NLS-1$
		_customRadioButton.addItemListener(this);

		_predefinedRadioButton = new JRadioButton(Messages
				.getString("LoadTablesFromOracle.predefined")); //$NON-NLS-1$
		_predefinedRadioButton.addItemListener(this);

		_group1 = new ButtonGroup();
		_group1.add(_customRadioButton);
		_group1.add(_predefinedRadioButton);

		// Stop maps to bad-type code 0 and skip to code 1 in setAnalysisParam and
		// resetConfiguration; skip is the default selection.
		_stopRadioButton = new JRadioButton("Stop on Any Bad Type");
		_skipRadioButton = new JRadioButton("Skip Columns with Bad Types");
		_skipRadioButton.setSelected(true);

		_group2 = new ButtonGroup();
		_group2.add(_stopRadioButton);
		_group2.add(_skipRadioButton);

		_browseButton = new JButton(StringUtils.stripMnemonic(Messages.getString("IndexAdvisor.browse"))); //$NON-NLS-1$
		_browseButton.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("IndexAdvisor.browse")));
		// Browse, the path field and reset start hidden and disabled; enablePredefinedComponents
		// shows them only while the predefined button is selected.
		_browseButton.setVisible(false);
		_browseButton.setEnabled(false);
		_browseButton.addActionListener(this);

		_restoreButton = new JButton(Messages
				.getString("LoadTablesFromOracle.restore")); //$NON-NLS-1$
		_restoreButton.addActionListener(this);

		_resetButton = new JButton(Messages
				.getString("LoadTablesFromOracle.reset")); //$NON-NLS-1$
		_resetButton.setVisible(false);
		_resetButton.setEnabled(false);
		_resetButton.addActionListener(this);

		// The path field is disabled here and never enabled in this class, so its text is set only
		// by the browse chooser.
		_predefinedTxtField = new JTextField(25);
		_predefinedTxtField.setEnabled(false);
		_predefinedTxtField.setVisible(false);

		_inlineColsTxtField = new JTextField(15);
		_tmPaddingTxtField = new JTextField(15);
		_comPaddingTxtField = new JTextField(15);
		_minComRatioTxtField = new JTextField(15);
		_minNumRowsTxtField = new JTextField(15);
		// Range 0 to 128 in steps of 1, starting at 0; readTMCConfigFile accepts the same range
		// for the Parallel key.
		_parallelismDegreeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 128, 1));

		// Every label text ends with a colon; readTMCConfigFile drops the last character to name a
		// field in its report, so a renamed label must keep that colon.
		_inlineColsLabel = new JLabel("Inline Columns Size Limit:");
		_inlineColsLabel.setLabelFor(_inlineColsTxtField);
		_parallelismDegreeLabel = new JLabel("Parallelism Degree to Query Oracle Database:");
		_parallelismDegreeLabel.setLabelFor(_parallelismDegreeSpinner);
		_numberLabel = new JLabel("NUMBER:");
		_numberLabel.setLabelFor(_numberComboBox);
		_rawLabel = new JLabel("RAW data types:");
		_rawLabel.setLabelFor(_rawComboBox);
		_timestampLabel = new JLabel("TIMESTAMP with TIME ZONE:");
		_timestampLabel.setLabelFor(_timestampComboBox);
		_varchar2Label = new JLabel("VARCHAR2:");
		_varchar2Label.setLabelFor(_varchar2ComboBox);
		_lobLabel = new JLabel("LOB data types:");
		_lobLabel.setLabelFor(_lobComboBox);
		_tmPaddingLabel = new JLabel("Padding Factor:");
		_tmPaddingLabel.setLabelFor(_tmPaddingTxtField);
		_compressionLabel = new JLabel("Type of Compression:");
		_compressionLabel.setLabelFor(_compressionComboBox);
		_comPaddingLabel = new JLabel("Padding Factor:");
		_comPaddingLabel.setLabelFor(_comPaddingTxtField);
		_minComRatioLabel = new JLabel("Minimum Compression Ratio:");
		_minComRatioLabel.setLabelFor(_minComRatioTxtField);
		_minNumRowsLabel = new JLabel("Minimum Number of Rows:");
		_minNumRowsLabel.setLabelFor(_minNumRowsTxtField);

		_customRadioButton.setSelected(true);
		
		// Defaults are applied before the layout so that showGUIComponents can then disable the
		// compression widgets in grid mode without being overridden.
		setDefaultValues();
		showGUIComponents();
		initialized = true;
	}

	/**
	 * The page is a three-row grid bag: the source choice in row 0, the tabbed settings in row 1,
	 * which takes all extra height (weighty 1), and the restore and reset buttons in row 2.
	 */
	private void showGUIComponents() {
		setBorder(BorderFactory.createTitledBorder(Messages
				.getString("LoadTablesFromOracle.configuration"))); //$NON-NLS-1$

		setLayout(new GridBagLayout());

		initNorthPanel();
		initCenterPanel();
		initSouthPanel();

		// In grid mode the compression combo is disabled as well, so the user cannot fire its
		// action listener to re-enable the three compression fields.
		if (Common.isGrid())
			disableComponentsWhenGrid();
	}

	private void disableComponentsWhenGrid() {
		_basicComPanel.setEnabled(false);
		_compressionComboBox.setEnabled(false);
		_comPaddingTxtField.setEnabled(false);
		_minComRatioTxtField.setEnabled(false);
		_minNumRowsTxtField.setEnabled(false);
	}

	/**
	 * The two radio buttons are stacked in column 0; the path field and browse button sit in
	 * column 1 of the predefined button's row, and only the field stretches.
	 */
	private void initNorthPanel() {
		JPanel panel = new JPanel(new BorderLayout(25, 0));
		panel.add(_predefinedTxtField, BorderLayout.CENTER);
		panel.add(_browseButton, BorderLayout.LINE_END);

		_northPanel = new JPanel(new GridBagLayout());
		_northPanel.add(_customRadioButton, new GridBagConstraints(0, 0, 1, 1,
				0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		_northPanel.add(_predefinedRadioButton, new GridBagConstraints(0, 1, 1,
				1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		_northPanel.add(panel, new GridBagConstraints(1, 1, 1, 1, 1, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		add(_northPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Both tab contents are built first because addTab needs the finished panels.
	 */
	private void initCenterPanel() {
		_tabbedPane = new JTabbedPane();
		
		initBasicPanel();
		initAdvancedPanel();
		
		_tabbedPane.addTab(Messages.getString("LoadTablesFromOracle.basic"), _basicPanel); //$NON-NLS-1$
		_tabbedPane.addTab(Messages.getString("LoadTablesFromOracle.advanced"), _advancedPanel); //$NON-NLS-1$
		
		_centerPanel = new JPanel(new BorderLayout());
		_centerPanel.add(_tabbedPane, BorderLayout.CENTER);

		add(_centerPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
	}
	
	/**
	 * The Basic tab stacks two titled boxes: NUMBER, VARCHAR2 and timestamp mappings, then the
	 * compression combo with its three numeric fields.
	 */
	private void initBasicPanel() {
		_basicPanel = new JPanel(new GridBagLayout());
		
		_basicTMPanel = new JPanel(new GridBagLayout());
		_basicTMPanel.setBorder(BorderFactory
				.createTitledBorder(Messages.getString("LoadTablesFromOracle.typeMapping"))); //$NON-NLS-1$
		
		_basicTMPanel.add(_numberLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(3, 45, 3, 3), 0, 0));
		_basicTMPanel.add(_numberComboBox, new GridBagConstraints(1, 0, 1, 1, 1,
				0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(3, 25, 3, 45), 0, 0));
		
		_basicTMPanel.add(_varchar2Label, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(3, 45, 3, 3), 0, 0));
		_basicTMPanel.add(_varchar2ComboBox, new GridBagConstraints(1, 1, 1, 1, 1,
				0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(3, 25, 3, 45), 0, 0));
		
		_basicTMPanel.add(_timestampLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(3, 45, 3, 3), 0, 0));
		_basicTMPanel.add(_timestampComboBox, new GridBagConstraints(1, 2, 1, 1, 1,
				0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(3, 25, 3, 45), 0, 0));
		
		_basicComPanel = new JPanel(new GridBagLayout());
		_basicComPanel.setBorder(BorderFactory
				.createTitledBorder(Messages.getString("LoadTablesFromOracle.compression"))); //$NON-NLS-1$
		
		_basicComPanel.add(_compressionLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(3, 45, 3, 3), 0, 0));
		_basicComPanel.add(_compressionComboBox, new GridBagConstraints(1, 0, 1, 1, 1,
				0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 45), 0, 0));
		
		_basicComPanel.add(_comPaddingLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(3, 45, 3, 3), 0, 0));
		_basicComPanel.add(_comPaddingTxtField, new GridBagConstraints(1, 1, 1, 1, 1, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 45), 0, 0));
		
		_basicComPanel.add(_minComRatioLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(3, 45, 3, 3), 0, 0));
		_basicComPanel.add(_minComRatioTxtField, new GridBagConstraints(1, 2, 1, 1, 1, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 45), 0, 0));
		
		_basicComPanel.add(_minNumRowsLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(3, 45, 3, 3), 0, 0));
		_basicComPanel.add(_minNumRowsTxtField, new GridBagConstraints(1, 3, 1, 1, 1, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 45), 0, 0));
		
		_basicPanel.add(_basicTMPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		_basicPanel.add(_basicComPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
	}
	
	/**
	 * The Advanced tab's first row puts the LOB/RAW box beside the inline-size/padding box; its
	 * second row holds stop/skip and the parallelism spinner side by side.
	 */
	private void initAdvancedPanel() {
		_advancedPanel = new JPanel(new GridBagLayout());
	
		_advTMPanel = new JPanel(new GridBagLayout());
		_advTMPanel.setBorder(BorderFactory
				.createTitledBorder(Messages.getString("LoadTablesFromOracle.typeMapping"))); //$NON-NLS-1$
		
		_complexTMPanel = new JPanel(new GridBagLayout());
		_complexTMPanel.setBorder(BorderFactory
				.createTitledBorder(Messages.getString("LoadTablesFromOracle.complexTypeMapping"))); //$NON-NLS-1$
		
		_complexTMPanel.add(_lobLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(5, 5, 3, 3), 0, 0));
		_complexTMPanel.add(_lobComboBox, new GridBagConstraints(1, 0, 1, 1, 1,
				0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(3, 10, 3, 10), 0, 0));

		_complexTMPanel.add(_rawLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(5, 5, 3, 3), 0, 0));
		_complexTMPanel.add(_rawComboBox, new GridBagConstraints(1, 1, 1, 1, 1,
				0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(3, 10, 3, 10), 0, 0));
		
		_otherTMPanel = new JPanel(new GridBagLayout());
		_otherTMPanel.setBorder(BorderFactory
				.createTitledBorder(Messages.getString("LoadTablesFromOracle.otherParameters"))); //$NON-NLS-1$
		
		_otherTMPanel.add(_inlineColsLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(3, 5, 3, 3), 0, 0));
		_otherTMPanel.add(_inlineColsTxtField, new GridBagConstraints(1, 0, 1, 1, 1,
				0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 5), 0, 0));
		
		_otherTMPanel.add(_tmPaddingLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(3, 5, 3, 3), 0, 0));
		_otherTMPanel.add(_tmPaddingTxtField, new GridBagConstraints(1, 1, 1, 1, 1,
				0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(3, 3, 3, 5), 0, 0));
		

		_advTMPanel.add(_complexTMPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		_advTMPanel.add(_otherTMPanel, new GridBagConstraints(1, 0, 1, 1, 1, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		
		_analysisParamPanel = new JPanel(new GridBagLayout());
		_analysisParamPanel.setBorder(BorderFactory
				.createTitledBorder(Messages.getString("LoadTablesFromOracle.analysisParameters"))); //$NON-NLS-1$
		
		_analysisParamPanel.add(_stopRadioButton, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, 
				new Insets(5, 5, 5, 5), 0, 0));
		_analysisParamPanel.add(_skipRadioButton, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		_analysisParamPanel.add(_parallelismDegreeLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE,
				new Insets(7, 5, 5, 5), 0, 0));
		_analysisParamPanel.add(_parallelismDegreeSpinner, new GridBagConstraints(3, 0, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_END, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		
		_advancedPanel.add(_advTMPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		_advancedPanel.add(_analysisParamPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
	}
	
	/**
	 * Restore is always visible; reset is shown only in predefined mode.
	 */
	private void initSouthPanel() {
		_southPanel = new JPanel(new GridBagLayout());
		_southPanel.add(_restoreButton, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		_southPanel.add(_resetButton, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
		add(_southPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 5), 0, 0));
	}

	/**
	 * Wizard buttons are configured before the lazy build, so they are set even on the first
	 * entry.
	 */
	@Override
	public void onEntry(TraversableContext ctx) {
		ctx.getWizardCallbacks().wizardEnableButtons(true, true, false);

		if (!initialized)
			init();
	}

	/**
	 * Each field is checked in turn and the first failure throws TraversalException with its own
	 * message, leaving `ap` and the context untouched. The checks run in both directions and also
	 * for disabled compression fields, which still hold their text. Example: a minimum ratio of
	 * "0" is rejected, "100" passes.
	 */
	@Override
	public void onExit(TraversableContext ctx) throws TraversalException {
		// Going back replaces the "TABLES" entry with a new ArrayList holding the same elements,
		// so the context ends up with a distinct list instance.
		if (ctx.getDirection() == TraversableContext.BACKWARD_TRAVERSAL)
			ctx.put("TABLES", new ArrayList(
					(List) ctx.get("TABLES")));
		
		String inlineCols = _inlineColsTxtField.getText().trim();
		String tmPadding = _tmPaddingTxtField.getText().trim();
		String comPadding = _comPaddingTxtField.getText().trim();
		String minComRatio = _minComRatioTxtField.getText().trim();
		String minNumRows = _minNumRowsTxtField.getText().trim();
		
		// Non-numeric text, including an empty field, and an out-of-range number both produce the
		// same message for that field.
		try {
			int temp = Integer.parseInt(inlineCols);
			
			if (temp < 0 || temp > 32768)
				throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidInlineColsSize")); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidInlineColsSize")); //$NON-NLS-1$
		}
		
		try {
			int temp = Integer.parseInt(tmPadding);
			
			if (temp < 0 || temp > 1000)
				throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidTPaddingFactor")); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidTPaddingFactor")); //$NON-NLS-1$
		}
		
		try {
			int temp = Integer.parseInt(comPadding);
			
			if (temp < 0 || temp > 1000)
				throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidCPaddingFactor")); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidCPaddingFactor")); //$NON-NLS-1$
		}
		
		try {
			int temp = Integer.parseInt(minComRatio);
			
			if (temp < 1 || temp > 100)
				throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidMinCompressionRatio")); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidMinCompressionRatio")); //$NON-NLS-1$
		}
		
		// Parsed as an int here although setAnalysisParam stores it as a long, so values above
		// Integer.MAX_VALUE are rejected; the lower bound is 1.
		try {
			int temp = Integer.parseInt(minNumRows);
			
			if (temp < 1)
				throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidMinNumRows")); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidMinNumRows")); //$NON-NLS-1$
		}
		
		// setAnalysisParam parses the text fields with no handling of its own, so it must run only
		// after every check above has passed.
		setAnalysisParam();		
		ctx.put("ANALYSISPARAM", ap);
	}
	
	/**
	 * Each selection becomes the index of the chosen option in its Common array: a default code is
	 * set first and then overridden on a match. Example: NUMBER showing NUMBER_OPT[2] gives code
	 * 2, and NUMBER_OPT[1] or any other item gives 1.
	 */
	private void setAnalysisParam() {
		if (ap == null)
			ap = new AnalysisParam();
		
		if (_stopRadioButton.isSelected())
			ap.setOnBadType(0);
		else
			ap.setOnBadType(1);
		
		ap.setDegreeOfParallelism((Integer) _parallelismDegreeSpinner.getValue());
		
		String selectedNumber = (String) _numberComboBox.getSelectedItem();
		ap.setNumberMapping(1);
		if (selectedNumber.equals(Common.NUMBER_OPT[0]))
			ap.setNumberMapping(0);
		else if (selectedNumber.equals(Common.NUMBER_OPT[2]))
			ap.setNumberMapping(2);
		
		String selectedVarchar2 = (String) _varchar2ComboBox.getSelectedItem();
		ap.setVarchar2Mapping(0);
		if (selectedVarchar2.equals(Common.VARCHAR2_OPT[1]))
			ap.setVarchar2Mapping(1);
		
		String selectedRaw = (String) _rawComboBox.getSelectedItem();
		ap.setRawMapping(1);
		if (selectedRaw.equals(Common.RAW_LOB_TYPES_OPT[0]))
			ap.setRawMapping(0);
		
		// Fixed at 1, the index of the only item in the LOB combo.
		ap.setLOBMapping(1);
		
		String selectedTimestamp = (String) _timestampComboBox.getSelectedItem();
		ap.setTimestampMapping(1);
		if (selectedTimestamp.equals(Common.TIMESTAMP_OPT[0]))
			ap.setTimestampMapping(0);
		
		// The same trimmed text that onExit validated is parsed, so these calls cannot fail after
		// a successful check.
		ap.setTypeMappingPadding(Integer.parseInt(_tmPaddingTxtField.getText().trim()));
		
		String selectedCompression = (String) _compressionComboBox.getSelectedItem();
		ap.setCompression(0);
		if (selectedCompression.equals(Common.COMPRESSION_OPT[1]))
			ap.setCompression(1);
		else if (selectedCompression.equals(Common.COMPRESSION_OPT[2]))
			ap.setCompression(2);
		
		ap.setCompressionPadding(Integer.parseInt(_comPaddingTxtField.getText().trim()));
		
		ap.setCompressionFactor(Integer.parseInt(_minComRatioTxtField.getText().trim()));
		
		ap.setCompressionMinimumRows(Long.parseLong(_minNumRowsTxtField.getText().trim()));
		
		ap.setInlineLimit(Integer.parseInt(_inlineColsTxtField.getText().trim()));
	}

	/**
	 * The transition is the same whatever the selections are.
	 */
	@Override
	public Object getExitTransition() {
		return getTransition();
	}

	private Object getTransition() {
		return "Analyze"; //$NON-NLS-1$
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == _browseButton) {
			JFileChooser fc = new JFileChooser();
			FileNameExtensionFilter filter = new FileNameExtensionFilter("Configuration files (.conf)", "conf"); //$NON-NLS-1$ //$NON-NLS-2$
			fc.addChoosableFileFilter(filter);
			// Index 1 is the added .conf filter, because a JFileChooser lists its accept-all
			// filter first by default.
			fc.setFileFilter(fc.getChoosableFileFilters()[1]);
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				// The path is stored before reading so that reset and reselecting predefined can
				// load the same file again.
				_predefinedTxtField.setText(file.getAbsolutePath());
				readTMCConfigFile(file);
			}
		} else if (ae.getSource() == _restoreButton)
			setDefaultValues();
		else if (ae.getSource() == _resetButton)
			resetConfiguration();
		else if (ae.getSource() == _compressionComboBox) {
			// The compression fields are enabled only when an option other than the first is
			// chosen; their text is kept while they are disabled.
			_comPaddingTxtField.setEnabled(_compressionComboBox.getSelectedIndex() != 0);
			_minComRatioTxtField.setEnabled(_compressionComboBox.getSelectedIndex() != 0);
			_minNumRowsTxtField.setEnabled(_compressionComboBox.getSelectedIndex() != 0);
		}
	}

	/**
	 * When `ap` exists its codes are pushed into the widgets as array indexes, the inverse of
	 * setAnalysisParam. After an exit `ap` holds the values the user left the page with, so reset
	 * restores those rather than the file. Codes must lie within the Common arrays;
	 * readTMCConfigFile range-checks file values to keep this true.
	 */
	private void resetConfiguration() {
		if (ap != null) {
			if (ap.getOnBadType() == 0)
				_stopRadioButton.setSelected(true);
			else
				_skipRadioButton.setSelected(true);
			
			_inlineColsTxtField.setText(ap.getInlineLimitStr());
			// The value is boxed as an Integer to match the SpinnerNumberModel's Integer values,
			// which setAnalysisParam casts back.
			_parallelismDegreeSpinner.setValue(new Integer(ap.getDegreeOfParallelism()));
			_numberComboBox.setSelectedItem(Common.NUMBER_OPT[ap.getNumberMapping()]);
			_varchar2ComboBox.setSelectedItem(Common.VARCHAR2_OPT[ap.getVarchar2Mapping()]);
			_rawComboBox.setSelectedItem(Common.RAW_LOB_TYPES_OPT[ap.getRawMapping()]);
			_timestampComboBox.setSelectedItem(Common.TIMESTAMP_OPT[ap.getTimestampMapping()]);
			_lobComboBox.setSelectedItem(Common.RAW_LOB_TYPES_OPT[ap.getLOBMapping()]);
			_tmPaddingTxtField.setText(ap.getTypeMappingPaddingStr());
			_compressionComboBox.setSelectedItem(Common.COMPRESSION_OPT[ap.getCompression()]);
			_comPaddingTxtField.setText(ap.getCompressionPaddingStr());
			_minComRatioTxtField.setText(ap.getCompressionFactorStr());
			_minNumRowsTxtField.setText(ap.getCompressionMinimumRowsStr());
		} else {
			// With no parameters yet, the file named in the path field is loaded again;
			// readTMCConfigFile handles any failure itself.
			readTMCConfigFile(new File(_predefinedTxtField.getText()));
		}
	}

	/**
	 * Works in three phases: it collects the raw strings by key, validates them into a new
	 * AnalysisParam, and then shows that object in the widgets. An unreadable file, a line without
	 * '=' or a file with no known key is caught at the end. The user then gets an error naming the
	 * file, and the page returns to custom mode with defaults.
	 */
	private void readTMCConfigFile(File file) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));

			String line, temp[];
			String onBadType = null, parallel = null, numMapping = null,
					varMapping = null, inlineLimit = null, rawMapping = null,
					lobMapping = null, tstzMapping = null, tmPadding = null,
					compression = null, cPadding = null, cFactor = null, cMinRows = null;
			
			try {
			while ((line = in.readLine()) != null) {
				line = line.trim();
				
				// After trimming, blank lines and lines starting with '#' are skipped as comments.
				if (line.equals("") || line.startsWith("#"))
					continue;
				
				// The limit of 2 keeps later '=' signs inside the value: "Key=a=b" gives "Key" and
				// "a=b". A line with no '=' yields one element, so reading temp[1] throws and ends
				// the whole load in the outer catch.
				temp = line.split("=", 2);
				
				temp[0] = temp[0].trim();
				temp[1] = temp[1].trim();

				// Keys match regardless of case, unknown keys are ignored, and a repeated key
				// keeps its last value.
				if (temp[0].equalsIgnoreCase("OnBadType"))
					onBadType = temp[1];
				else if (temp[0].equalsIgnoreCase("Parallel"))
					parallel = temp[1];
				else if (temp[0].equalsIgnoreCase("NumMapping"))
					numMapping = temp[1];
				else if (temp[0].equalsIgnoreCase("VarMapping"))
					varMapping = temp[1];
				else if (temp[0].equalsIgnoreCase("RawMapping"))
					rawMapping = temp[1];
				else if (temp[0].equalsIgnoreCase("LOBMapping"))
					lobMapping = temp[1];
				else if (temp[0].equalsIgnoreCase("TSTZMapping"))
					tstzMapping = temp[1];
				else if (temp[0].equalsIgnoreCase("TMPadding"))
					tmPadding = temp[1];
				else if (temp[0].equalsIgnoreCase("Compression"))
					compression = temp[1];
				else if (temp[0].equalsIgnoreCase("CPadding"))
					cPadding = temp[1];
				else if (temp[0].equalsIgnoreCase("CFactor"))
					cFactor = temp[1];
				else if (temp[0].equalsIgnoreCase("CMinRows"))
					cMinRows = temp[1];
				else if (temp[0].equalsIgnoreCase("InlineLimit"))
					inlineLimit = temp[1];
			}
			} finally {
				// The reader is closed once reading ends, even when reading stops early. Keys are checked only
				// after that, so the order of keys in the file does not matter.
				in.close();
			}
			
			// A file with no recognised key is treated as the wrong file; the empty message leaves
			// only the file-name text in the dialog.
			if (onBadType == null && parallel == null && numMapping == null &&
				varMapping == null && inlineLimit == null && rawMapping == null &&
				lobMapping == null && tstzMapping == null && tmPadding == null &&
				compression == null && cPadding == null && cFactor == null && cMinRows == null)
				throw new Exception("");
			
			int intValue;
			long longValue;
			StringBuilder sb = new StringBuilder();
			// A fresh object replaces any earlier one, so values from the panel or a previous file
			// do not carry over into this load.
			ap = new AnalysisParam();
			
			// Each missing or out-of-range value falls back to its default and is reported
			try {
				// The accepted codes are 0 and 1, with 1 (skip) as the fallback. This field has no
				// label, so its report name is written out literally.
				if (onBadType == null)
					throw new Exception();
				
				intValue = Integer.parseInt(onBadType);
				
				if (intValue < 0 || intValue > 1)
					throw new Exception();
				
				ap.setOnBadType(intValue);
			} catch (Exception e) {
				ap.setOnBadType(1);
				sb.append("On Bad Type, ");
			}
			
			try {
				if (parallel == null)
					throw new Exception();
				
				intValue = Integer.parseInt(parallel);
				
				if (intValue < 0 || intValue > 128)
					throw new Exception();
				
				ap.setDegreeOfParallelism(intValue);
			} catch (Exception e) {
				ap.setDegreeOfParallelism(0);
				// The label minus its last character: "Parallelism Degree to Query Oracle
				// Database:" becomes "Parallelism Degree to Query Oracle Database".
				sb.append(_parallelismDegreeLabel.getText().substring(0, _parallelismDegreeLabel.getText().length() - 1));
				sb.append(", ");
			}
			
			try {
				if (numMapping == null)
					throw new Exception();
				
				intValue = Integer.parseInt(numMapping);
				
				if (intValue < 0 || intValue > 2)
					throw new Exception();
				
				ap.setNumberMapping(intValue); 
			} catch (Exception e) {
				ap.setNumberMapping(1);
				sb.append(_numberLabel.getText().substring(0, _numberLabel.getText().length() - 1));
				sb.append(", ");
			}
			
			try {
				if (varMapping == null)
					throw new Exception();
				
				intValue = Integer.parseInt(varMapping);
				
				if (intValue < 0 || intValue > 1)
					throw new Exception();
				
				ap.setVarchar2Mapping(intValue); 
			} catch (Exception e) {
				ap.setVarchar2Mapping(0);
				sb.append(_varchar2Label.getText().substring(0, _varchar2Label.getText().length() - 1));
				sb.append(", ");
			}
			
			try {
				if (inlineLimit == null)
					throw new Exception();
				
				intValue = Integer.parseInt(inlineLimit);
				
				if (intValue < 0 || intValue > 32768)
					throw new Exception();
				
				ap.setInlineLimit(intValue);
			} catch (Exception e) {
				// These fallbacks equal the values setDefaultValues puts in the widgets (128, 0,
				// the same option indexes, 70, 1024), so a partial file gives defaults for its
				// missing keys.
				ap.setInlineLimit(128);
				sb.append(_inlineColsLabel.getText().substring(0, _inlineColsLabel.getText().length() - 1));
				sb.append(", ");
			}			
			
			try {
				if (rawMapping == null)
					throw new Exception();
				
				intValue = Integer.parseInt(rawMapping);
				if (intValue < 0 || intValue > 1)
					throw new Exception();
				
				ap.setRawMapping(intValue);
			} catch (Exception e) {
				ap.setRawMapping(1);
				sb.append(_rawLabel.getText().substring(0, _rawLabel.getText().length() - 1));
				sb.append(", ");
			}
			
			try {
				if (lobMapping == null)
					throw new Exception();
				
				intValue = Integer.parseInt(lobMapping);
				if (intValue < 0 || intValue > 1)
					throw new Exception();
				
				ap.setLOBMapping(intValue);
			} catch (Exception e) {
				ap.setLOBMapping(1);
				sb.append(_lobLabel.getText().substring(0, _lobLabel.getText().length() - 1));
				sb.append(", ");
			}
			
			try {
				if (tstzMapping == null)
					throw new Exception();
				
				intValue = Integer.parseInt(tstzMapping);
				if (intValue < 0 || intValue > 1)
					throw new Exception();
				
				ap.setTimestampMapping(intValue);
			} catch (Exception e) {
				ap.setTimestampMapping(1);
				sb.append(_timestampLabel.getText().substring(0, _timestampLabel.getText().length() - 1));
				sb.append(", ");
			}
			
			try {
				if (tmPadding == null)
					throw new Exception();
				
				intValue = Integer.parseInt(tmPadding);
				if (intValue < 0 || intValue > 1000)
					throw new Exception();
				
				ap.setTypeMappingPadding(intValue);
			} catch (Exception e) {
				ap.setTypeMappingPadding(0);
				sb.append(_tmPaddingLabel.getText().substring(0, _tmPaddingLabel.getText().length() - 1));
				sb.append(", ");
			}
			
			try {
				if (compression == null)
					throw new Exception();
				
				intValue = Integer.parseInt(compression);
				if (intValue < 0 || intValue > 2)
					throw new Exception();
				
				ap.setCompression(intValue); 
			} catch (Exception e) {
				ap.setCompression(0);
				sb.append(_compressionLabel.getText().substring(0, _compressionLabel.getText().length() - 1));
				sb.append(", ");
			}
			
			try {
				if (cPadding == null)
					throw new Exception();
				
				intValue = Integer.parseInt(cPadding);
				if (intValue < 0 || intValue > 1000)
					throw new Exception();
				
				ap.setCompressionPadding(intValue);
			} catch (Exception e) {
				ap.setCompressionPadding(0);
				sb.append(_comPaddingLabel.getText().substring(0, _comPaddingLabel.getText().length() - 1));
				sb.append(", ");
			}
			
			try {
				if (cFactor == null)
					throw new Exception();
				
				intValue = Integer.parseInt(cFactor);
				if (intValue < 1 || intValue > 100)
					throw new Exception();
				
				ap.setCompressionFactor(intValue); 
			} catch (Exception e) {
				ap.setCompressionFactor(70);
				sb.append(_minComRatioLabel.getText().substring(0, _minComRatioLabel.getText().length() - 1));
				sb.append(", ");
			}
			
			try {
				if (cMinRows == null)
					throw new Exception();
				
				longValue = Long.parseLong(cMinRows);
				// Any long of 0 or more is accepted here, while onExit requires an int of at least
				// 1. A loaded value of 0 is therefore shown, but the page cannot be left until it
				// is changed.
				if (longValue < 0)
					throw new Exception();
				
				ap.setCompressionMinimumRows(longValue); 
			} catch (Exception e) {
				ap.setCompressionMinimumRows(1024L);
				sb.append(_minNumRowsLabel.getText().substring(0, _minNumRowsLabel.getText().length() - 1));
				sb.append(", ");
			}
			
			// Each name is followed by ", ", so the last two characters are cut before formatting.
			// Example: failing padding and ratio values give "Padding Factor, Minimum Compression
			// Ratio". Both padding labels read "Padding Factor", so the report does not say which
			// of the two it means.
			if (sb.length() > 0) {
				MessageDialog.information(this,
						MessageFormat.format(Messages.getString("LoadTablesFromOracle.defaultValUsed"),
								sb.toString().substring(0, sb.length() - 2)), Messages.getString("TimesTen.common.error"), 
								null); //$NON-NLS-1$
			}
			
			// `ap` is non-null here, so resetConfiguration takes its first branch and does not
			// read the file again.
			resetConfiguration();
		} catch(Exception e) {
			MessageDialog.error(this,
					MessageFormat.format(Messages.getString("LoadTablesFromOracle.wrongConfigFile"),
							file.getName()) + "\n" + e.getMessage(), Messages.getString("TimesTen.common.error"), 
							null); //$NON-NLS-1$
			// Selecting custom fires itemStateChanged, which hides browse, the path field and
			// reset; the path text stays, so choosing predefined again retries the same file.
			_customRadioButton.setSelected(true);
			setDefaultValues();
		}
	}

	/**
	 * Restores the widget defaults without touching `ap`, so a later reset in predefined mode
	 * still shows the values in `ap`. The compression fields are disabled to match the first
	 * compression option.
	 */
	private void setDefaultValues() {
		_skipRadioButton.setSelected(true);
		_inlineColsTxtField.setText("128");
		_parallelismDegreeSpinner.setValue(0);
		_numberComboBox.setSelectedItem(Common.NUMBER_OPT[1]);
		_rawComboBox.setSelectedItem(Common.RAW_LOB_TYPES_OPT[1]);
		_longRawComboBox.setSelectedItem(Common.RAW_LOB_TYPES_OPT[1]);
		_timestampComboBox.setSelectedItem(Common.TIMESTAMP_OPT[1]);
		_varchar2ComboBox.setSelectedItem(Common.VARCHAR2_OPT[0]);
		_lobComboBox.setSelectedItem(Common.RAW_LOB_TYPES_OPT[1]);
		_tmPaddingTxtField.setText("0");
		_compressionComboBox.setSelectedItem(Common.COMPRESSION_OPT[0]);
		_comPaddingTxtField.setText("0");
		_comPaddingTxtField.setEnabled(false);
		_minComRatioTxtField.setText("70");
		_minComRatioTxtField.setEnabled(false);
		_minNumRowsTxtField.setText("1024");
		_minNumRowsTxtField.setEnabled(false);
	}

	/**
	 * Any event from the custom button, whether it was selected or deselected, hides the
	 * predefined controls; the predefined button shows them only when it becomes selected.
	 */
	@Override
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getSource() == _customRadioButton)
			enablePredefinedComponents(false);
		else if (ie.getSource() == _predefinedRadioButton)
			enablePredefinedComponents(ie.getStateChange() == ItemEvent.SELECTED);
	}

	private void enablePredefinedComponents(boolean enable) {
		_browseButton.setEnabled(enable);
		_browseButton.setVisible(enable);
		_predefinedTxtField.setVisible(enable);
		_resetButton.setEnabled(enable);
		_resetButton.setVisible(enable);
		
		// The file is read again each time predefined is selected with a path present, overwriting
		// the current widget values.
		if (enable && !_predefinedTxtField.getText().trim().isEmpty())
			readTMCConfigFile(new File(_predefinedTxtField.getText().trim()));
	}
}
