/*
 * Builds a preferences page of Swing controls that decide how migration scripts are generated, and
 * moves their values to and from a MigrationConfig. The constructor builds every control once:
 * file-output radio buttons, general checkboxes, an IOT combo box and a grid of object-type
 * checkboxes. When the IDE enters the page, onEntry copies values from the MigrationConfig for the
 * context's property storage into the controls. When it leaves, onExit writes them back. A flag
 * set once at build time, by loading the Oracle JDBC driver and reading its major version, decides
 * whether the 12c checkbox is shown and whether its value is kept.
 */
package oracle.dbtools.migration.workbench.core.preferences;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Driver;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import oracle.dbtools.migration.workbench.core.MigrationAddinArb;
import oracle.dbtools.migration.workbench.core.logging.MigrationLogUtil;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * Migration options panel.
 *
 */
public class GeneratePreferencesPanel extends DefaultTraversablePanel {

    /**
     * Page title, read from the resource bundle when the class is loaded.
     */
    public static final String TITLE = MigrationAddinArb.getString("GENERATE_PREFERENCES_TITLE");
    
    private static final long serialVersionUID = 4843227636357117485L;
    
    // Properties
    private JCheckBox m_checkComments;
    private JRadioButton m_radioPerObject;
    private JRadioButton m_radioPerObjectType;
    private JRadioButton m_radioSingle;
    private JCheckBox m_checkSingleSchema;
    private JCheckBox m_generateFailedObjects;
    private JCheckBox m_generateClobToBlob;
    private JCheckBox m_genEntireEmulationPkgField;
    private JCheckBox m_generate12c;
    private JCheckBox m_createUser;
    protected ObjectTypesPanel m_objectTypesPanel = new ObjectTypesPanel();
    /**
     * The order of these labels fixes what each stored IOT value means, because onExit saves the
     * combo's zero-based selected index. Index 0 is the none option, 1 promotes unique keys and 2
     * uses primary keys. Reordering the array changes how existing saved settings are read back.
     */
    private Object[] m_iotOptions = {MigrationAddinArb.getString("MIGRATION_GENERATE_IOT_NONE"),
                                     MigrationAddinArb.getString("MIGRATION_GENERATE_IOT_PROMOTE_UNIQUE"),
                                     MigrationAddinArb.getString("MIGRATION_GENERATE_IOT_PRIMARY_KEYS")};
    
    /**
     * Set only in initComponents, from the loaded JDBC driver's major version. It decides whether
     * the 12c checkbox is laid out, and onExit uses it to force that option off when the box was
     * not shown.
     */
    private boolean m_show12 = false;
    
    /**
     * Shares the options array above, so its indices match the stored IOT option values.
     */
    JComboBox m_IOTCombo = new JComboBox(m_iotOptions);
    
    /**
     * The controls must exist before the IDE calls onEntry or onExit. Those methods dereference
     * every control field, including the ones created by helper methods during initComponents.
     */
    public GeneratePreferencesPanel() {
        super();
        initComponents();
        // Ties this panel to its help topic id, so F1 help on the page opens that topic.
        HelpSystem.getHelpSystem().registerTopic(this, "f1_migprefgeneration_html");
    }

    /**
     * Lays out three titled sections on the outer grid (file creation options, general options and
     * object types), plus an empty panel p1 in column 1 of row 0. It also probes the JDBC driver
     * to decide whether the 12c option appears. Row numbers within each section are spread out,
     * but GridBagLayout gives empty rows no height, so the controls still sit one directly under
     * another.
     */
    private void initComponents() {
        this.setLayout(new GridBagLayout());

        ButtonGroup radioGroup1 = new ButtonGroup();

        // p1 stays empty. It only occupies row 0, column 1 of the outer grid.
        JPanel p1 = new JPanel();
        p1.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridy = 0;
        gridBagConstraints11.gridx = 1;
        this.add(p1, gridBagConstraints11);

        // Radio option panel
        JPanel panelFileOptions = new JPanel();
        panelFileOptions.setBorder(new TitledBorder(null, MigrationAddinArb.getString("GEN_FILE_CREATION_OPTIONS"), TitledBorder.DEFAULT_JUSTIFICATION,
                TitledBorder.DEFAULT_POSITION, null, null));
        panelFileOptions.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints0 = new GridBagConstraints();
        gridBagConstraints0.insets = new Insets(5, 15, 0, 0);
        gridBagConstraints0.fill = GridBagConstraints.BOTH;
        gridBagConstraints0.gridy = 1;
        gridBagConstraints0.gridx = 0;
        // Row 1 of the outer layout. Fill BOTH lets the section stretch to the width of the
        // sections below it.
        this.add(panelFileOptions, gridBagConstraints0);
        
        m_radioSingle = new JRadioButton();
        m_radioSingle.setText(MigrationAddinArb.getString("GEN_SINGLE_OBJECT"));
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.insets = new Insets(5, 5, 0, 0);
        gridBagConstraints21.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 0;
        panelFileOptions.add(m_radioSingle, gridBagConstraints21);
        
        m_radioPerObjectType = new JRadioButton();
        m_radioPerObjectType.setText(MigrationAddinArb.getString("GEN_SINGLE_OBJECT_TYPE"));
        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.insets = new Insets(5, 5, 0, 0);
        gridBagConstraints22.weightx = 1.0D;
        gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
        // Rows 0, 2 and 4 are used for the three radio buttons. Rows 1 and 3 hold nothing and so
        // take no height.
        gridBagConstraints22.gridy = 2;
        gridBagConstraints22.gridx = 0;
        panelFileOptions.add(m_radioPerObjectType, gridBagConstraints22);
        
        m_radioPerObject = new JRadioButton();
        m_radioPerObject.setText(MigrationAddinArb.getString("GEN_PRE_OBJECT"));
        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
        gridBagConstraints23.insets = new Insets(5, 5, 0, 0);
        gridBagConstraints23.weightx = 1.0D;
        gridBagConstraints23.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints23.gridy = 4;
        gridBagConstraints23.gridx = 0;
        panelFileOptions.add(m_radioPerObject, gridBagConstraints23);
        
        // Add radio buttons to button group
        radioGroup1.add(m_radioSingle);
        radioGroup1.add(m_radioPerObjectType);
        radioGroup1.add(m_radioPerObject);

        // General Options
        JPanel panelGeneral = new JPanel();
        panelGeneral.setBorder(new TitledBorder(null, MigrationAddinArb.getString("GEN_GENERAL_OPTIONS"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null,
                null));
        panelGeneral.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(5, 10, 0, 0);
        gridBagConstraints1.weighty = 1.0D;
        gridBagConstraints1.weightx = 1.0D;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridx = 0;
        // Row 3 of the outer layout. Its weighty of 1 lets this section share any spare vertical
        // space with the object-types section.
        this.add(panelGeneral, gridBagConstraints1);

        // Object Types
        JPanel panelObjectType = new JPanel();
        panelObjectType.setBorder(new TitledBorder(null, MigrationAddinArb.getString("OBJECTTYPES_OPTIONS"), TitledBorder.DEFAULT_JUSTIFICATION,
                        TitledBorder.DEFAULT_POSITION, null, null));     
        panelObjectType.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.insets = new Insets(5, 10, 0, 0);
        gridBagConstraints2.weighty = 1.0D;
        gridBagConstraints2.weightx = 1.0D;
        gridBagConstraints2.anchor  = GridBagConstraints.WEST;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.gridy = 4;
        gridBagConstraints2.gridx = 0;
        this.add(panelObjectType, gridBagConstraints2);
        // An empty filler in column 1 beside the checkbox grid. Its weights and BOTH fill absorb
        // spare space, so the grid stays packed at the northwest.
        JPanel jp = new JPanel();
        jp.setBorder(BorderFactory.createEmptyBorder());
        // getObjectTypePanel runs here, inside initComponents. It can use the object-type checkbox
        // fields declared further down because field initializers run before the constructor body.
        panelObjectType.add(getObjectTypePanel(),      new GridBagConstraints(0,0, 1,1, 1, 1, GridBagConstraints.NORTHWEST,                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,0));
        panelObjectType.add(jp,                         new GridBagConstraints(1,0, 1,1, 1, 1, GridBagConstraints.PAGE_END,                     GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,0));
        
        // Check Comments
        m_checkComments = new JCheckBox();
        m_checkComments.setText(MigrationAddinArb.getString("GEN_CHECK_COMMENTS"));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.insets = new Insets(5, 5, 0, 0);
        gridBagConstraints3.weightx = 1.0D;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.gridx = 0;
        panelGeneral.add(m_checkComments, gridBagConstraints3);

        // Single Schema
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.insets = new java.awt.Insets(0, 5, 0, 0);
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.gridx = 0;
        
        // A sub-panel in row 3 of the general section. It only holds a horizontally stretching
        // empty label in its column 2.
        JPanel password = new JPanel();
        password.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7.fill = GridBagConstraints.BOTH;
        gridBagConstraints7.gridy = 3;
        gridBagConstraints7.gridx = 0;
        panelGeneral.add(password, gridBagConstraints7);
               
        m_checkSingleSchema = new JCheckBox();
        // resButton applies the resource string to the checkbox. The radio buttons' texts are
        // replaced the same way further down, after setText was already called on them.
        ResourceUtils.resButton(m_checkSingleSchema, MigrationAddinArb.getString("GEN_LEAST_PRIVILEGE"));
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints6.weighty = 0.0D;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints6.gridy = 4;
        gridBagConstraints6.gridx = 0;
        panelGeneral.add(m_checkSingleSchema, gridBagConstraints6);
        

        JLabel filler1 = new JLabel();
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.weightx = 1.0D;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.gridy = 0;
        gridBagConstraints9.gridx = 2;
        password.add(filler1, gridBagConstraints9);
        ResourceUtils.resButton(m_radioSingle, MigrationAddinArb.getString("RADIO_SINGLE"));
        ResourceUtils.resButton(m_radioPerObjectType, MigrationAddinArb.getString("RADIO_PEROBJECTTYPE"));
        ResourceUtils.resButton(m_radioPerObject, MigrationAddinArb.getString("RADIO_PEROBJECT"));
        ResourceUtils.resButton(m_checkComments, MigrationAddinArb.getString("CHECK_GENERATE_COMMENTS"));
        // Generate failed objects
        m_generateFailedObjects = new JCheckBox();
        ResourceUtils.resButton(m_generateFailedObjects, MigrationAddinArb.getString("MIGRATION_GENERATE_FAILED_OBJECTS"));
        GridBagConstraints gridBagConstraints7a = new GridBagConstraints();
        gridBagConstraints7a.weighty = 0.0D;
        gridBagConstraints7a.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7a.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints7a.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7a.gridy = 6;
        gridBagConstraints7a.gridx = 0;
        panelGeneral.add(m_generateFailedObjects, gridBagConstraints7a);

        // Generate CLOB to BLOB
        m_generateClobToBlob = new JCheckBox();
        ResourceUtils.resButton(m_generateClobToBlob, MigrationAddinArb.getString("MIGRATION_OFFLINE_DATA_MOVE_USE_CLOBTOBLOB"));
        GridBagConstraints gridBagConstraints7b = new GridBagConstraints();
        gridBagConstraints7b.weighty = 0.0D;
        gridBagConstraints7b.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7b.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints7b.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7b.gridy = 7;
        gridBagConstraints7b.gridx = 0;
        panelGeneral.add(m_generateClobToBlob, gridBagConstraints7b);
        
        GridBagConstraints gridBagConstraints7c = new GridBagConstraints();
        gridBagConstraints7c.weighty = 0.0D;
        gridBagConstraints7c.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7c.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints7c.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7c.gridy = 8;
        gridBagConstraints7c.gridx = 0;
        // getCreateUserPanel also creates m_createUser, which onEntry and onExit read. This call
        // must therefore happen during construction.
        panelGeneral.add(getCreateUserPanel(), gridBagConstraints7c);

        GridBagConstraints gridBagConstraints7d = new GridBagConstraints();
        gridBagConstraints7d.weighty = 0.0D;
        gridBagConstraints7d.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7d.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints7d.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7d.gridy = 9;
        gridBagConstraints7d.gridx = 0;
        // Creates m_genEntireEmulationPkgField as a side effect, for the same reason as the
        // create-user row.
        panelGeneral.add(getGenerateEntireEmulationPkgPanel(), gridBagConstraints7d);

        JLabel jLabel = new JLabel();
        // The label takes its text from the IOT resource string and is passed the combo box as its
        // associated component.
        ResourceUtils.resLabel(jLabel, m_IOTCombo, MigrationAddinArb.getString("MIGRATION_GENERATE_IOT"));
 
       
        // A three-column row: label, combo, then glue with weightx 1 that takes the remaining
        // width, so the label and combo stay at their preferred size on the left.
        JPanel iotPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gridBagConstraints7e = new GridBagConstraints();
        gridBagConstraints7e.weighty = 0.0D;
        gridBagConstraints7e.anchor = GridBagConstraints.CENTER;
        gridBagConstraints7e.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints7e.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7e.gridy = 0;
        gridBagConstraints7e.gridx = 0;
        iotPanel.add(jLabel, gridBagConstraints7e);
        
        gridBagConstraints7e = new GridBagConstraints();
        gridBagConstraints7e.weighty = 0.0D;
        gridBagConstraints7e.anchor = GridBagConstraints.CENTER;
        gridBagConstraints7e.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints7e.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7e.gridy = 0;
        gridBagConstraints7e.gridx = 1;
        iotPanel.add(m_IOTCombo, gridBagConstraints7e);

        gridBagConstraints7e = new GridBagConstraints();
        gridBagConstraints7e.weightx = 1D;
        gridBagConstraints7e.weighty = 0.0D;
        gridBagConstraints7e.anchor = GridBagConstraints.CENTER;
        gridBagConstraints7e.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints7e.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7e.gridy = 0;
        gridBagConstraints7e.gridx = 2;
        iotPanel.add(Box.createHorizontalGlue(), gridBagConstraints7e);
        
        // Loads the Oracle JDBC driver class by name and creates an instance only to read its
        // major version. Version 12 or higher turns on the 12c option. For example, a driver
        // reporting 11 leaves m_show12 false and the checkbox is never added.
        Driver d = null;
        Throwable e = null;
        try {
          d = (Driver)Class.forName("oracle.jdbc.OracleDriver").newInstance();
          if (d != null && d.getMajorVersion() >= 12){
              m_show12 = true;
          }
        }  catch (ExceptionInInitializerError v) {
          e = v;
        }
        catch (LinkageError | ClassNotFoundException | IllegalAccessException | InstantiationException | SecurityException v) {
          e = v;
        } 
        // Logs the failure with this class's name as the source. The panel continues with the 12c
        // option hidden.
        if (e != null){
            MigrationLogUtil.logThrowable(e.getLocalizedMessage(), this.getClass().getName(), e);
        }
        gridBagConstraints7e = new GridBagConstraints();
        gridBagConstraints7e.weightx = 1D;
        // Whichever component is last in the general section gets weighty 1, so the extra vertical
        // space falls below it and the controls stay packed at the top. When the 12c checkbox
        // follows in row 11, it takes that role instead of the IOT row.
        if (m_show12){
            gridBagConstraints7e.weighty = 0.0D;
        }
        else {
            gridBagConstraints7e.weighty = 1D;
        }
        gridBagConstraints7e.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7e.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints7e.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7e.gridy = 10;
        gridBagConstraints7e.gridx = 0;
        panelGeneral.add(iotPanel, gridBagConstraints7e);

        
        
        // Always created, even when it is not shown, so that onEntry and onExit can set and read
        // it without null checks.
        m_generate12c = new JCheckBox();
        if (m_show12){
            ResourceUtils.resButton(m_generate12c, MigrationAddinArb.getString("MIGRATION_TARGET12C"));
            GridBagConstraints gridBagConstraints7f = new GridBagConstraints();
            gridBagConstraints7f.weighty = 1D;
            gridBagConstraints7f.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints7f.insets = new Insets(0, 5, 0, 0);
            gridBagConstraints7f.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints7f.gridy = 11;
            gridBagConstraints7f.gridx = 0;
            panelGeneral.add(m_generate12c, gridBagConstraints7f);
        }

    }

    @Override
    public void onEntry(TraversableContext ctx) {
        // The config is obtained before calling super.onEntry, and every control is then set from
        // it. This overwrites the defaults chosen while building the page, including the
        // all-selected object-type boxes.
        MigrationConfig config = MigrationConfig.getInstance(ctx.getPropertyStorage());
        super.onEntry(ctx);
        // General Options
        m_checkComments.setSelected(config.getGenerateComments());
        // Radio buttons
        switch ( config.getFileOutputOption() ) {
            case MigrationConfig.FILE_OUTPUT_SINGLE: {
                m_radioSingle.setSelected(true);
                break;
            }
            case MigrationConfig.FILE_OUTPUT_PER_OBJECTTYPE: {
                m_radioPerObjectType.setSelected(true);
                break;
            }
            case MigrationConfig.FILE_OUTPUT_PER_OBJECT: {
                m_radioPerObject.setSelected(true);
                break;
            }
        }
        m_checkSingleSchema.setSelected(config.getSingleSchemaLeastPrivilege());
        m_generateFailedObjects.setSelected(config.getGenerateFailedObjects());
        m_generateClobToBlob.setSelected(config.getGenerateClobToBlob());
        // JComboBox rejects an index below -1 or at or beyond the item count with an
        // IllegalArgumentException. The stored value is expected to be 0, 1 or 2, matching
        // m_iotOptions.
        m_IOTCombo.setSelectedIndex(config.getIOTOption());
        m_genEntireEmulationPkgField.setSelected(config.getGenerateEntireEmulationPkg());
        // When the 12c box is hidden, this still sets its selected state from the config. onExit
        // later resets it to false.
        m_generate12c.setSelected(config.getTarget12c());
        m_createUser.setSelected(config.getCreateUser()); 
        
        // Object-type flags are copied last, through the helper that mirrors setSelectObjectTypes.
        getSelectObjectTypes(config);
    }

    @Override
    public void onExit(TraversableContext ctx)
                    throws TraversalException {

        // Reads every control back into the same config object. super.onExit runs first and may
        // throw TraversalException, in which case none of these values are written.
        MigrationConfig config = MigrationConfig.getInstance(ctx.getPropertyStorage());
        super.onExit(ctx);
        config.setGenerateComments(m_checkComments.isSelected());
        // Only one radio button can be selected because they share a ButtonGroup. If none is
        // selected, for example when the stored value matched no constant on entry, the stored
        // file-output option is left unchanged.
        if ( m_radioPerObject.isSelected() ) {
            config.setFileOutputOption(MigrationConfig.FILE_OUTPUT_PER_OBJECT);
        }
        else if ( m_radioSingle.isSelected() ) {
            config.setFileOutputOption(MigrationConfig.FILE_OUTPUT_SINGLE);
        }
        else if ( m_radioPerObjectType.isSelected() ) {
            config.setFileOutputOption(MigrationConfig.FILE_OUTPUT_PER_OBJECTTYPE);
        }
        config.setSingleSchemaLeastPrivilege(m_checkSingleSchema.isSelected());
        config.setGenerateFailedObjects(m_generateFailedObjects.isSelected());
        config.setGenerateClobToBlob(m_generateClobToBlob.isSelected());
        // Stores the combo's zero-based position, so the stored value depends on the order of
        // m_iotOptions.
        config.setIOTOption(m_IOTCombo.getSelectedIndex());
        config.setGenerateEntireEmulationPkg(m_genEntireEmulationPkgField.isSelected());
        config.setCreateUser(m_createUser.isSelected());
        // When the driver check hid the 12c checkbox, its state is cleared first, so a hidden
        // option is always saved as false.
        if (!m_show12){
            m_generate12c.setSelected(false);
        }
        config.setTarget12c(m_generate12c.isSelected());

        
        setSelectObjectTypes(config);        
    }
    
    
    /**
     * Creates the emulation-package checkbox field and wraps it in a row panel. The field is null
     * until this runs from initComponents.
     */
    private JPanel getGenerateEntireEmulationPkgPanel() {
        m_genEntireEmulationPkgField = new JCheckBox();
        ResourceUtils.resButton(m_genEntireEmulationPkgField, Messages.getString("ConfigurationPanelData.9")); //$NON-NLS-1$
        return getPanelWithLabelAndComponent(null, m_genEntireEmulationPkgField);
    }
    
    /**
     * Creates the create-user checkbox field, then returns it inside a left-aligned row panel.
     */
    private JPanel getCreateUserPanel() {
        m_createUser = new JCheckBox();
        ResourceUtils.resButton(m_createUser, Messages.getString("ConfigurationPanelData.10")); //$NON-NLS-1$
        return getPanelWithLabelAndComponent(null, m_createUser);
    }

    /**
     * Lays out an optional label, a 10-pixel gap, the component, then horizontal glue on one line,
     * so the content stays on the left. Both callers pass a null label, giving just the component
     * followed by glue.
     */
    private JPanel getPanelWithLabelAndComponent(JLabel label, JComponent component) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        if ( label != null ) {
            panel.add(label, null);
            panel.add(Box.createRigidArea(new Dimension(10, 10)));
        }
        panel.add(component, null);
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    /**
     * Labels the toggle and nine object-type checkboxes, then places them in a three-column grid.
     * Column 0 holds the toggle in row 0, then tables, views and triggers. Column 1 holds indexes,
     * sequences and synonyms, and column 2 holds packages, procedures and functions. It selects
     * every box by default and wires the toggle to set all nine to its own state.
     */
    private JPanel getObjectTypePanel(){
        
        ResourceUtils.resButton(m_checkAll, UiResources.getString("TOGGLE"));
        ResourceUtils.resButton(m_doTables, UiResources.getString("TAB"));
        ResourceUtils.resButton(m_doView, UiResources.getString("VIEW"));
        ResourceUtils.resButton(m_doTriggers, UiResources.getString("TRIG"));
        ResourceUtils.resButton(m_doSequence, UiResources.getString("SEQ"));
        ResourceUtils.resButton(m_doFunction, UiResources.getString("FUN"));
        ResourceUtils.resButton(m_doProcedure, UiResources.getString("PROC"));
        ResourceUtils.resButton(m_doIndex, UiResources.getString("IND"));
        ResourceUtils.resButton(m_doPackages, UiResources.getString("PACK"));
        ResourceUtils.resButton(m_doSynonymn, UiResources.getString("SYN"));

        
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        int x = 0, y = 0;
        p.add(m_checkAll,    new GridBagConstraints(x, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,   new Insets(5, 7, 5, 0), 0, 0));
        y++;
        p.add(m_doTables,    new GridBagConstraints(x, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,   new Insets(0, 24, 0, 24), 0, 0));
        y++;
        p.add(m_doView,      new GridBagConstraints(x, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,   new Insets(0, 24, 0, 24), 0, 0));
        y++;
        p.add(m_doTriggers,  new GridBagConstraints(x, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,   new Insets(0, 24, 0, 24), 0, 0));
        
        // Moves to the next column. y is reset and then incremented, so each later column starts
        // in row 1, level with the first type under the toggle.
        y=0;x++;
        
        y++;
        p.add(m_doIndex,        new GridBagConstraints(x, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,   new Insets(0, 24, 0, 24), 0, 0));
        y++;
        p.add(m_doSequence,     new GridBagConstraints(x, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,   new Insets(0, 24, 0, 24), 0, 0));
        y++;
        p.add(m_doSynonymn,     new GridBagConstraints(x, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,   new Insets(0, 24, 0, 24), 0, 0));


        
        y=0;x++;
        
        y++;
        p.add(m_doPackages,        new GridBagConstraints(x, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,   new Insets(0, 0, 0, 10), 0, 0));
        y++;
        p.add(m_doProcedure, new GridBagConstraints(x, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,   new Insets(0, 0, 0, 10), 0, 0));
        y++;
        p.add(m_doFunction,      new GridBagConstraints(x, y, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,   new Insets(0, 0, 0, 10), 0, 0));
                
        
        // All boxes start selected. onEntry replaces these defaults with the stored values each
        // time the page is shown.
        m_checkAll.setSelected(true);
        m_doView.setSelected(true);
        m_doTables.setSelected(true);
        m_doSequence.setSelected(true);
        m_doProcedure.setSelected(true);
        m_doFunction.setSelected(true);
        m_doPackages.setSelected(true);
        m_doSynonymn.setSelected(true);
        m_doTriggers.setSelected(true);
        m_doIndex.setSelected(true);
        
        // Only the toggle has a listener. Clicking it copies its new state to all nine boxes,
        // while changing a single box leaves the toggle as it is. The toggle's own state is saved
        // separately as the check-all flag.
        m_checkAll.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                m_doView.setSelected(m_checkAll.isSelected());
                m_doTables.setSelected(m_checkAll.isSelected());
                m_doSequence.setSelected(m_checkAll.isSelected());
                m_doProcedure.setSelected(m_checkAll.isSelected());
                m_doFunction.setSelected(m_checkAll.isSelected());
                m_doPackages.setSelected(m_checkAll.isSelected());
                m_doSynonymn.setSelected(m_checkAll.isSelected());
                m_doTriggers.setSelected(m_checkAll.isSelected());
                m_doIndex.setSelected(m_checkAll.isSelected());
            }                
        }
        );
        
        return p;
    }
    
    /**
     * The object-type checkboxes are created by field initializers, so they already exist when the
     * constructor calls initComponents, even though they are declared after the methods that use
     * them.
     */
    private JCheckBox m_checkAll = new JCheckBox();
    private JCheckBox m_doTables = new JCheckBox();
    private JCheckBox m_doView = new JCheckBox();
    private JCheckBox m_doTriggers = new JCheckBox();
    private JCheckBox m_doSequence = new JCheckBox();
    private JCheckBox m_doProcedure = new JCheckBox();
    private JCheckBox m_doFunction = new JCheckBox();
    private JCheckBox m_doIndex = new JCheckBox();
    private JCheckBox m_doPackages = new JCheckBox();
    private JCheckBox m_doSynonymn = new JCheckBox();

    /**
     * Copies the ten stored object-type flags, the toggle included, into the checkboxes. Setting
     * them programmatically does not fire the toggle's action listener, so each box keeps its own
     * stored value.
     */
    private void getSelectObjectTypes(MigrationConfig config) {

        m_checkAll.setSelected(config.getGenObjectTypeCheckAll());
        m_doView.setSelected(config.getGenObjectTypeViews());
        m_doTables.setSelected(config.getGenObjectTypeTables());
        m_doSequence.setSelected(config.getGenObjectTypeSequences());
        m_doProcedure.setSelected(config.getGenObjectTypeProcedures());
        m_doFunction.setSelected(config.getGenObjectTypeFunctions());
        m_doPackages.setSelected(config.getGenObjectTypePackages());
        m_doSynonymn.setSelected(config.getGenObjectTypeSynonyms());
        m_doTriggers.setSelected(config.getGenObjectTypeTriggers());
        m_doIndex.setSelected(config.getGenObjectTypeIndexes());
    }
    /**
     * The reverse of getSelectObjectTypes. It writes the same ten flags, and the two methods must
     * cover the same set of boxes for settings to round-trip.
     */
    private void setSelectObjectTypes(MigrationConfig config) {
        config.setGenObjectTypeCheckAll(m_checkAll.isSelected());
        config.setGenObjectTypeViews(m_doView.isSelected());
        config.setGenObjectTypeTables(m_doTables.isSelected());
        config.setGenObjectTypeSequences(m_doSequence.isSelected());
        config.setGenObjectTypeProcedures(m_doProcedure.isSelected());
        config.setGenObjectTypeFunctions(m_doFunction.isSelected());
        config.setGenObjectTypePackages(m_doPackages.isSelected());
        config.setGenObjectTypeSynonyms(m_doSynonymn.isSelected());
        config.setGenObjectTypeTriggers(m_doTriggers.isSelected());
        config.setGenObjectTypeIndexes(m_doIndex.isSelected());
    }

    
}
