/*
 * A wizard page that collects how tables are loaded: type mappings, compression settings, how bad
 * column types are handled, load options and index creation. The wizard calls onEntry, which takes
 * the LoadOptions object from the context and builds the Swing components on the first visit only.
 * On forward exit, onExit checks the text fields, fills an AnalysisParam from the controls and
 * writes it back to the context. It also copies the index settings into the LoadOptions object and
 * puts that back. actionPerformed keeps dependent controls enabled or disabled as the combos
 * change, and the restore button resets every control.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.table.lfo.LoadOptions.IndexCreationPolicy;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Traversable wizard page that is also its own action listener for the restore button, the
 * compression combo and the index combo.
 */
public class AdvancedConfigTraversablePanel extends DefaultTraversablePanel implements ActionListener, ItemListener
{
    private static final long serialVersionUID = 1L;
    private JLabel _inlineColsLabel;
    private JLabel _numberLabel,
                    _rawLabel,
                    _timestampLabel,
                    _varchar2Label,
                    _lobLabel,
                    _tmPaddingLabel,
                    _compressionLabel,
                    _comPaddingLabel,
                    _minComRatioLabel,
                    _minNumRowsLabel;
    private JComboBox<String> _numberComboBox,
                              _rawComboBox,
                              _longRawComboBox,
                              _timestampComboBox,
                              _varchar2ComboBox;
    @SuppressWarnings("rawtypes")
    private JComboBox _lobComboBox;
    private JComboBox<String> _compressionComboBox;
    /**
     * Choose between stopping and skipping when a column has a bad type; setAnalysisParam turns
     * the choice into code 0 or 1.
     */
    private JRadioButton _stopRadioButton,
                         _skipRadioButton;
    /**
     * Makes the stop and skip radio buttons mutually exclusive, so exactly one is selected at any
     * time.
     */
    private ButtonGroup _group2;
    private JButton _restoreButton;
    private JTextField _inlineColsTxtField,
                       _tmPaddingTxtField,
                       _comPaddingTxtField,
                       _minComRatioTxtField,
                       _minNumRowsTxtField;
    private JLabel _indexLabel;
    private JComboBox<IndexCreationPolicy> _indexComboBox;
    private JCheckBox _indexCreationCheckBox;
    private JPanel _southPanel,
                   _centerPanel,
                   _basicPanel,
                   _basicTMPanel,
                   _basicComPanel,
                   _loadOptionsPanel,
                   _analysisParamPanel;
    /**
     * Nested panel built on the current LoadOptions; its own defaults and validation are invoked
     * from setDefaultValues and onExit.
     */
    private LoadOptionsPanel _LOpanel;
    private JPanel _indexPanel;
    private JTabbedPane _tabbedPane;
    /**
     * Set by init so the components are built only once, however often the page is re-entered.
     */
    private boolean initialized;
    /**
     * Created lazily on the first forward exit and then reused, so later exits overwrite the same
     * object.
     */
    private AnalysisParam ap;
    /**
     * Replaced on every onEntry from the context; init and setDefaultValues read it, so it must be
     * assigned before either runs.
     */
    private LoadOptions loadOptions;


    /**
     * Builds all controls, lays them out and applies the default values, in that order.
     * setDefaultValues needs _LOpanel, which is only created during layout. Precondition:
     * loadOptions is already set, because the index checkbox and the load options panel read from
     * it.
     */
    public void init()
    {
        _numberComboBox = new JComboBox<String>(Common.NUMBER_OPT);

        _rawComboBox = new JComboBox<String>(Common.RAW_LOB_TYPES_OPT);
        _longRawComboBox = new JComboBox<String>(Common.RAW_LOB_TYPES_OPT);
        _timestampComboBox = new JComboBox<String>(Common.TIMESTAMP_OPT);
        _varchar2ComboBox = new JComboBox<String>(Common.VARCHAR2_OPT);
        _lobComboBox = new JComboBox();
        // The LOB combo holds a single entry, so the user cannot change the LOB mapping, and
        // setAnalysisParam always writes LOB code 1.
        _lobComboBox.addItem(Common.RAW_LOB_TYPES_OPT[1]);

        _compressionComboBox = new JComboBox<String>(Common.COMPRESSION_OPT);
        _compressionComboBox.addActionListener(this);

        _stopRadioButton = new JRadioButton("Stop on Any Bad Type");
        _skipRadioButton = new JRadioButton("Skip Columns with Bad Types");
        // Skip is preselected here and again by setDefaultValues, so a fresh page and a restored
        // page start the same way.
        _skipRadioButton.setSelected(true);

        _group2 = new ButtonGroup();
        _group2.add(_stopRadioButton);
        _group2.add(_skipRadioButton);

        _restoreButton = new JButton(Messages.getString("LoadTablesFromOracle.restore"));
        _restoreButton.addActionListener(this);

        _inlineColsTxtField = new JTextField(15);
        _tmPaddingTxtField = new JTextField(15);
        _comPaddingTxtField = new JTextField(15);
        _minComRatioTxtField = new JTextField(15);
        _minNumRowsTxtField = new JTextField(15);

        _inlineColsLabel = new JLabel("Inline Columns Size Limit:");
        _inlineColsLabel.setLabelFor(_inlineColsTxtField);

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

        // Index Creation
        _indexComboBox = new JComboBox<IndexCreationPolicy>();
        // Insertion order matters: actionPerformed and the defaults refer to these entries by
        // position, with index 2 being NO_COPY_IDXS.
        _indexComboBox.addItem(IndexCreationPolicy.COPY_ALL_IDXS);
        _indexComboBox.addItem(IndexCreationPolicy.COPY_UNIQUE_IDXS);
        _indexComboBox.addItem(IndexCreationPolicy.NO_COPY_IDXS);

        _indexComboBox.setSelectedIndex(0);
        _indexComboBox.addActionListener(this);

        _indexCreationCheckBox = new JCheckBox(Messages.getString("LoadTablesFromOracle.indexCreationCond"));

        // Starts from the value already held in the shared LoadOptions instead of a fixed default.
        _indexCreationCheckBox.setSelected(loadOptions.createIndexesIfNoErrors());

        _indexLabel = new JLabel(Messages.getString("LoadTablesFromOracle.indexCreationLabel"));
        _indexLabel.setLabelFor(_indexComboBox);

        // Set before the layout and default steps, so a failure in them still prevents init from
        // running again on the next entry.
        initialized = true;

        showGUIComponents();

        setDefaultValues();
    }

    private void showGUIComponents()
    {
        // The page uses a GridBagLayout: the tabbed centre panel goes in row 1 and the restore
        // button in row 2.
        setLayout(new GridBagLayout());

        initCenterPanel();
        initSouthPanel();
    }

    /**
     * Puts both tab contents into a tabbed pane. The GridBag weights of 1.0 in both directions let
     * the tabs take all spare space on the page.
     */
    private void initCenterPanel()
    {
        _tabbedPane = new JTabbedPane();

        initMappingCompressionPanel();
        initLoadOptionsPanel();

        _tabbedPane.addTab(Messages.getString("LoadTablesFromOracle.mappingCompression"), _basicPanel);
        _tabbedPane.addTab(Messages.getString("LoadTablesFromOracle.options"), _loadOptionsPanel);

        _centerPanel = new JPanel(new BorderLayout());
        _centerPanel.add(_tabbedPane, BorderLayout.CENTER);

        this.add(_centerPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Builds the first tab. The type-mapping grid comes first, then the compression box unless
     * Common.isGrid() is true, then the analysis box. The row variable i is the analysis box's
     * row: 2 with compression shown, 1 without.
     */
    private void initMappingCompressionPanel()
    {
        // Row for the analysis panel. It is lowered to 1 below when the compression panel is left
        // out, so that no empty row appears.
        int i = 2;

        _basicPanel = new JPanel(new GridBagLayout());

        // Type Mapping panel
        _basicTMPanel = new JPanel(new GridBagLayout());

        _basicTMPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("LoadTablesFromOracle.typeMapping")));

        // Two column pairs: label and combo for each type mapping at grid columns 0–1, and the
        // inline size and padding fields at columns 2–3 in rows 0 and 1.
        _basicTMPanel.add(_numberLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.NONE, new Insets(3, 45, 3, 3), 0, 0));
        _basicTMPanel.add(_numberComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, new Insets(3, 25, 3, 45), 0, 0));
        _basicTMPanel.add(_varchar2Label, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.NONE, new Insets(3, 45, 3, 3), 0, 0));
        _basicTMPanel.add(_varchar2ComboBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, new Insets(3, 25, 3, 45), 0, 0));
        _basicTMPanel.add(_timestampLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.NONE, new Insets(3, 45, 3, 3), 0, 0));
        _basicTMPanel.add(_timestampComboBox, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, new Insets(3, 25, 3, 45), 0, 0));
        _basicTMPanel.add(_lobLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.NONE, new Insets(3, 45, 3, 3), 0, 0));
        _basicTMPanel.add(_lobComboBox, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, new Insets(3, 25, 3, 45), 0, 0));
        _basicTMPanel.add(_rawLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.NONE, new Insets(3, 45, 3, 3), 0, 0));
        _basicTMPanel.add(_rawComboBox, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, new Insets(3, 25, 3, 45), 0, 0));
        _basicTMPanel.add(_inlineColsLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        _basicTMPanel.add(_inlineColsTxtField, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, new Insets(3, 25, 3, 45), 0, 0));
        _basicTMPanel.add(_tmPaddingLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        _basicTMPanel.add(_tmPaddingTxtField, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, new Insets(3, 25, 3, 45), 0, 0));

        // Compression panel
        if (!Common.isGrid())
        {
            // The compression controls are created in every mode but placed only here. In grid
            // mode they stay hidden, yet onExit still validates and reads their default texts.
            _basicComPanel = new JPanel(new GridBagLayout());

            _basicComPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("LoadTablesFromOracle.compression")));

            _basicComPanel.add(_compressionLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.NONE, new Insets(3, 45, 3, 3), 0, 0));
            _basicComPanel.add(_compressionComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.HORIZONTAL, new Insets(3, 25, 3, 45), 0, 0));
            _basicComPanel.add(_comPaddingLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.NONE, new Insets(3, 45, 3, 3), 0, 0));
            _basicComPanel.add(_comPaddingTxtField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.HORIZONTAL, new Insets(3, 25, 3, 45), 0, 0));
            _basicComPanel.add(_minComRatioLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.NONE, new Insets(3, 45, 3, 3), 0, 0));
            _basicComPanel.add(_minComRatioTxtField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.HORIZONTAL, new Insets(3, 25, 3, 45), 0, 0));
            _basicComPanel.add(_minNumRowsLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.NONE, new Insets(3, 45, 3, 3), 0, 0));
            _basicComPanel.add(_minNumRowsTxtField, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.HORIZONTAL, new Insets(3, 25, 3, 45), 0, 0));
        }

        // Analysis Param Panel
        _analysisParamPanel = new JPanel(new GridBagLayout());
        _analysisParamPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("LoadTablesFromOracle.analysisParameters")));
        _analysisParamPanel.add(_stopRadioButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        _analysisParamPanel.add(_skipRadioButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        _basicPanel.add(_basicTMPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // without the compression panel the analysis panel moves up one row
        if (!Common.isGrid()) _basicPanel.add(_basicComPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        else i--;

        _basicPanel.add(_analysisParamPanel, new GridBagConstraints(0, i, 2, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Builds the second tab: the LoadOptionsPanel above an index creation box. Which index
     * controls appear depends on Common.isAcadia() and Common.isGrid().
     */
    private void initLoadOptionsPanel()
    {
        _loadOptionsPanel = new JPanel(new GridBagLayout());
        _LOpanel = new LoadOptionsPanel(loadOptions);
        _LOpanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("LoadTablesFromOracle.loadOptionsConfiguration")));

        // Index creation
        _indexPanel = new JPanel(new GridBagLayout());
        _indexPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("LoadTablesFromOracle.indexCreation")));

        // When Common.isAcadia() is false, only the policy label and combo are added. The
        // conditional-creation checkbox is left off the page, though setIndexParam still stores
        // its state.
        if (!Common.isAcadia()) // is normal TT
        {
            _indexPanel.add(_indexLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
            _indexPanel.add(_indexComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));
        } else if (Common.isGrid()) // Grid
        {
            _indexPanel.add(_indexLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                            GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
            _indexPanel.add(_indexComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                            GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));
            _indexPanel.add(_indexCreationCheckBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                            GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));
        } else // acadia
        {
            _indexPanel.add(_indexLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                            GridBagConstraints.NONE, new Insets(5, 45, 5, 3), 0, 0));
            _indexPanel.add(_indexComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                            GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));
            _indexPanel.add(_indexCreationCheckBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                            GridBagConstraints.HORIZONTAL, new Insets(5, 25, 5, 45), 0, 0));
        }

        _loadOptionsPanel.add(_LOpanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        _loadOptionsPanel.add(_indexPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Adds the restore button in page row 2, below the tabs, with no stretch weight, so it keeps
     * its preferred size.
     */
    private void initSouthPanel()
    {
        _southPanel = new JPanel(new GridBagLayout());

        _southPanel.add(_restoreButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
            GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        this.add(_southPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5,
            5, 5, 5), 0, 0));
    }

    /**
     * Runs each time the page is shown. It refreshes loadOptions from the context before the
     * one-time init, so the first build sees the shared object.
     */
    @Override
    public void onEntry(TraversableContext context)
    {
        loadOptions = (LoadOptions) context.get("LOAD_OPTIONS");

        // Passes fixed flags to the wizard's button state every time the page is entered.
        context.getWizardCallbacks().wizardEnableButtons(true, true, false);

        if (!initialized) init();
    }

    @Override
    public void onExit(TraversableContext context) throws TraversalException
    {
        // Going back skips validation and saving. Edits stay in the fields, but nothing is written
        // to the context.
        if (context.getDirection() == TraversableContext.BACKWARD_TRAVERSAL) return;

        // All five fields are trimmed and checked, whether or not they are enabled or visible. The
        // defaults 128, 0, 0, 70 and 1024 fall inside every range below.
        String inlineColsText = _inlineColsTxtField.getText().trim();

        String tmPaddingText = _tmPaddingTxtField.getText().trim();
        String comPaddingText = _comPaddingTxtField.getText().trim();
        String minComRatioText = _minComRatioTxtField.getText().trim();
        String minNumRowsText = _minNumRowsTxtField.getText().trim();

        try
        {
            // Accepts integers from 0 to 32768 inclusive. Non-numeric or empty text fails parseInt
            // and gets the same message as an out-of-range value.
            int inline = Integer.parseInt(inlineColsText);

            if (inline < 0 || inline > 32768) throw new TraversalException(
                Messages.getString("LoadTablesFromOracle.invalidInlineColsSize"));
        } catch (NumberFormatException nfe)
        {
            throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidInlineColsSize"));
        }

        try
        {
            // Type-mapping padding must be an integer from 0 to 1000. For example "1000" passes
            // and "1001" or "-1" is rejected.
            int tmp = Integer.parseInt(tmPaddingText);

            if (tmp < 0 || tmp > 1000) throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidTPaddingFactor"));
        } catch (NumberFormatException nfe)
        {
            throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidTPaddingFactor"));
        }

        try
        {
            // Compression padding uses the same 0 to 1000 range and has its own message.
            int padding = Integer.parseInt(comPaddingText);

            if (padding < 0 || padding > 1000) throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidCPaddingFactor"));
        } catch (NumberFormatException nfe)
        {
            throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidCPaddingFactor"));
        }

        try
        {
            // The minimum compression ratio must be an integer from 1 to 100, so the default 70
            // passes and 0 is rejected.
            int factor = Integer.parseInt(minComRatioText);

            if (factor < 1 || factor > 100) throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidMinCompressionRatio"));
        } catch (NumberFormatException nfe)
        {
            throw new TraversalException(Messages.getString("LoadTablesFromOracle.invalidMinCompressionRatio"));
        }

        try
        {
            // Parsed as an int, so any value above Integer.MAX_VALUE fails parseInt. Together with
            // the check for values below 1, that gives the range 1 to Integer.MAX_VALUE, which is
            // formatted into the message.
            int rows = Integer.parseInt(minNumRowsText);

            if (rows < 1) throw new TraversalException(MessageFormat.format(
                Messages.getString("LoadTablesFromOracle.invalidMinNumRows"), Integer.MAX_VALUE));
        } catch (NumberFormatException nfe)
        {
            throw new TraversalException(MessageFormat.format(Messages.getString("LoadTablesFromOracle.invalidMinNumRows"),
                Integer.MAX_VALUE));
        }

        try
        {
            // The nested panel reports bad input as a NumberFormatException. Its message is passed
            // through so the wizard shows it and stays on this page.
            _LOpanel.validInput();
        } catch (NumberFormatException nfe)
        {
            throw new TraversalException(nfe.getMessage());
        }

        // Runs only after every check has passed, so the parseInt and parseLong calls inside
        // cannot fail on these texts.
        setAnalysisParam();

        context.put("ANALYSISPARAM", ap);

        // Writes the index policy into the same LoadOptions object that is then put back under
        // LOAD_OPTIONS.
        setIndexParam();

        context.put("LOAD_OPTIONS", this.loadOptions);
    }

    /**
     * Turns each combo choice into an integer code by comparing the selected string with the
     * Common option arrays. Each code starts at a fallback and is overwritten when a specific
     * option matches. For example, NUMBER_OPT[2] gives code 2, NUMBER_OPT[0] gives 0, and anything
     * else stays 1.
     */
    private void setAnalysisParam()
    {
        if (ap == null) ap = new AnalysisParam();

        if (_stopRadioButton.isSelected())
        {
            ap.setOnBadType(0);// stop
        } else
        {
            ap.setOnBadType(1);// skip
        }

        String tmp = (String) _numberComboBox.getSelectedItem();

        // Fallback of 1 covers NUMBER_OPT[1], the default selection.
        ap.setNumberMapping(1);

        if (tmp.equals(Common.NUMBER_OPT[0]))
        {
            ap.setNumberMapping(0);
        } else
        {
            if (tmp.equals(Common.NUMBER_OPT[2])) ap.setNumberMapping(2);
        }

        tmp = (String) _varchar2ComboBox.getSelectedItem();
        // VARCHAR2 is 0 unless VARCHAR2_OPT[1] is selected, which gives 1.
        ap.setVarchar2Mapping(0);

        if (tmp.equals(Common.VARCHAR2_OPT[1])) ap.setVarchar2Mapping(1);

        tmp = (String) _rawComboBox.getSelectedItem();

        // RAW mapping is 1 unless the first RAW/LOB option is chosen.
        ap.setRawMapping(1);

        if (tmp.equals(Common.RAW_LOB_TYPES_OPT[0])) ap.setRawMapping(0);

        // Always 1, because the LOB combo only ever holds RAW_LOB_TYPES_OPT[1].
        ap.setLOBMapping(1);

        tmp = (String) _timestampComboBox.getSelectedItem();
        // TIMESTAMP WITH TIME ZONE is 1 unless TIMESTAMP_OPT[0] is selected.
        ap.setTimestampMapping(1);

        if (tmp.equals(Common.TIMESTAMP_OPT[0])) ap.setTimestampMapping(0);

        ap.setTypeMappingPadding(Integer.parseInt(_tmPaddingTxtField.getText().trim()));

        tmp = (String) _compressionComboBox.getSelectedItem();
        // Compression code equals the position of the selected option (0, 1 or 2) and falls back
        // to 0.
        ap.setCompression(0);

        if (tmp.equals(Common.COMPRESSION_OPT[1])) ap.setCompression(1);
        else
        {
            if (tmp.equals(Common.COMPRESSION_OPT[2])) ap.setCompression(2);
        }

        ap.setCompressionPadding(Integer.parseInt(_comPaddingTxtField.getText().trim()));
        ap.setCompressionFactor(Integer.parseInt(_minComRatioTxtField.getText().trim()));
        // Read as a long, although onExit has already limited it to the int range.
        ap.setCompressionMinimumRows(Long.parseLong(_minNumRowsTxtField.getText().trim()));

        ap.setInlineLimit(Integer.parseInt(_inlineColsTxtField.getText().trim()));
    }

    /**
     * Copies the selected policy and the checkbox state into loadOptions, even when the checkbox
     * is disabled or not on the page.
     */
    private void setIndexParam()
    {
        loadOptions.setIndexCreationPolicy((IndexCreationPolicy) _indexComboBox.getSelectedItem());
        loadOptions.setCreateIndexesIfNoErrors(_indexCreationCheckBox.isSelected());
    }

    @Override
    public Object getExitTransition()
    {
        return "LoadSelected";
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getSource() == _restoreButton)
        {
            setDefaultValues();
        } else if (ae.getSource() == _compressionComboBox)
        {
            // Compression option 0 disables its padding, ratio and row-count fields. Any other
            // choice enables all three. Their texts are kept either way.
            _comPaddingTxtField.setEnabled(!(_compressionComboBox.getSelectedIndex() == 0));
            _minComRatioTxtField.setEnabled(!(_compressionComboBox.getSelectedIndex() == 0));
            _minNumRowsTxtField.setEnabled(!(_compressionComboBox.getSelectedIndex() == 0));
        } else if (ae.getSource() == _indexComboBox)
        {
            // Index 2 is NO_COPY_IDXS. With no indexes copied, the conditional-creation checkbox
            // is disabled and also cleared, so setIndexParam stores false.
            _indexCreationCheckBox.setEnabled(!(_indexComboBox.getSelectedIndex() == 2));

            if (!_indexCreationCheckBox.isEnabled()) _indexCreationCheckBox.setSelected(false);
        }
    }

    /**
     * Resets every control to its starting value. It runs at the end of init and from the restore
     * button, and needs _LOpanel to exist already.
     */
    private void setDefaultValues()
    {
        _skipRadioButton.setSelected(true);
        _inlineColsTxtField.setText("128");
        _numberComboBox.setSelectedItem(Common.NUMBER_OPT[1]);
        _rawComboBox.setSelectedItem(Common.RAW_LOB_TYPES_OPT[1]);
        _longRawComboBox.setSelectedItem(Common.RAW_LOB_TYPES_OPT[1]);
        _timestampComboBox.setSelectedItem(Common.TIMESTAMP_OPT[1]);
        _varchar2ComboBox.setSelectedItem(Common.VARCHAR2_OPT[0]);
        _lobComboBox.setSelectedItem(Common.RAW_LOB_TYPES_OPT[1]);
        _tmPaddingTxtField.setText("0");
        _compressionComboBox.setSelectedItem(Common.COMPRESSION_OPT[0]);
        _comPaddingTxtField.setText("0");
        // Disables the three compression fields directly to match compression option 0. This is
        // the same state the combo listener sets for that option.
        _comPaddingTxtField.setEnabled(false);
        _minComRatioTxtField.setText("70");
        _minComRatioTxtField.setEnabled(false);
        _minNumRowsTxtField.setText("1024");
        _minNumRowsTxtField.setEnabled(false);

        _LOpanel.setDefaultValues();

        _indexComboBox.setSelectedIndex(0);
        // The checkbox goes back to the value in loadOptions, which may already include changes
        // made on earlier exits, rather than to a fixed value.
        _indexCreationCheckBox.setSelected(loadOptions.createIndexesIfNoErrors());
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
    }
}
