/*
 * Wizard page that gathers the target RDF model, application table, triple column, tablespace and
 * bulk-load options, then copies them into the shared RDFModelWizardModel when the page is left.
 * initializeUI builds a three-column grid (label, control, checkbox) and pre-fills names from the
 * source file already held by the model, so that file must be set before this page is built.
 * getBulkLoadPanel builds the options sub-panel and assigns the option fields that onExit reads.
 * onExit rebuilds the model's bulk-load flag map from scratch on every exit and keeps only the
 * options that differ from their defaults.
 */
package oracle.dbtools.rdfgraph.wizards.rdfmodel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.dbtools.raptor.ui.controls.SqlComboBoxActionControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.wizards.AbstractWizardPanel;

public class RDFModelBulkLoadWizardPanel extends AbstractWizardPanel<RDFModelWizardModel> implements LayoutControl {

    private JLabel rdfModelNameLbl;
    private JLabel appTblNameLbl;
    private JLabel columnNameLbl;
    private JLabel tblSpaceNameLbl;

    private SqlComboBoxActionControl rdfModelName;
    private JTextField appTblName;
    private JTextField columnName;
    private JTextField tblSpaceName;

    private JCheckBox createAppTbl;
    private JCheckBox useDefaultTblSpace;
    private JCheckBox createModel;
    
    private JPanel bulkLoadSettingsPanel;
    /**
     * The option controls from here down are created in getBulkLoadPanel. Their checkbox texts and
     * spinner labels name the bulk-load flags that onExit writes into the model's flag map.
     */
    private JCheckBox DEL_BATCH_DUPS_Chk;
    private JCheckBox MBV_METHOD_SHADOW_Chk;
    private JSpinner SPIN_PARALLEL;
    private JSpinner SPIN_MBV_PARTS;
    private JCheckBox PARALLEL_CREATE_INDEX_Chk;
    private JCheckBox PARSE_Chk;
    private JCheckBox APP_IDX_REBUILD_Chk;

    private JLabel PARALLEL_Lbl;
    private JTextField PARALLEL_Txt;

    private JLabel JOIN_HINT_Lbl;
    private JTextField JOIN_HINT_Txt;

    private JLabel additionalHintsLbl;
    private JTextField additionalHintsTxt;

    @Override
    protected void initializeUI( RDFModelWizardModel model) {
        setLayout(new GridBagLayout());
        // The base name of the source file seeds both the default model name and the default
        // application table name.
        String sourceFileBaseName = model.stripExtension(model.getSourceFile());
        // Hyphens become underscores in the derived names. For example, if stripping yields
        // my-data, the model name offered is MY_DATA and the table name is my_data_atab.
        sourceFileBaseName = sourceFileBaseName.replaceAll("-", "_");

        rdfModelNameLbl = new JLabel(RdfgraphArb.getString("RDFModelBulkLoadWizardPanel.RDF_MODEL_NAME_"));
        add(rdfModelNameLbl, GBC.gbc(0, 0, 1, 1, Inset.FIRST_LINE_START_COMP) );
        
        String networkOwner = model.getNetworkOwner();
        // By default, model names of type 'M' are listed from the MDSYS dictionary. A null network
        // owner also keeps this query.
        String rdfModelQuery = "SELECT model_name from mdsys.rdf_model$ where model_type='M'";

        // For a non-MDSYS owner, the query reads that network's own model table. With owner SCOTT
        // and network NET1 it reads SCOTT.NET1#RDF_MODEL$. The owner and network names are
        // concatenated directly into the SQL text.
        if(networkOwner != null && !networkOwner.equalsIgnoreCase("MDSYS"))
            rdfModelQuery = "SELECT model_name from " + networkOwner + "." + model.getNetworkName() + "#RDF_MODEL$ where model_type='M'";

        rdfModelName = new SqlComboBoxActionControl("selected_model", RdfgraphArb.getString("RDFModelBulkLoadWizardPanel.RDF_MODEL_NAME_"), model.getConnection(),rdfModelQuery );
        // The combo box is editable, so the user can type a model name that the query did not
        // return, for example a new model to be created.
        rdfModelName.getUI().setEditable(true);
        // The uppercased base name is preselected even when it is not among the listed models.
        rdfModelName.getUI().setSelectedItem(sourceFileBaseName.toUpperCase());
        rdfModelNameLbl.setLabelFor(rdfModelName.getUI());
        add(rdfModelName.getUI(),GBC.gbc(1, 0, 1, 1, Inset.FIRST_LINE_LABEL2CONTROL_COMP, Fill.X));

        createModel = new JCheckBox(RdfgraphArb.getString("RDFModelBulkLoadWizardPanel.CREATE_RDF_MODEL"));
        createModel.setSelected(true);
        add(createModel, GBC.gbc(2, 0, 1, 1, Inset.FIRST_LINE_CONTROL2CONTROL_COMP) );

        appTblNameLbl = new JLabel(RdfgraphArb.getString("RDFModelBulkLoadWizardPanel.APPLICATION_TABLE_"));
        add(appTblNameLbl, GBC.gbc(0, 1, 1, 1, Inset.LINE_START_COMP) );

        appTblName = new JTextField(sourceFileBaseName + "_atab");
        add(appTblName, GBC.gbc(1, 1, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X));

        createAppTbl = new JCheckBox(RdfgraphArb.getString("RDFModelBulkLoadWizardPanel.CREATE_APPLICATION_TABLE"));
        createAppTbl.setSelected(true);
        add(createAppTbl, GBC.gbc(2, 1, 1, 1, Inset.LINE_CONTROL2CONTROL_COMP) );

        columnNameLbl = new JLabel(RdfgraphArb.getString("RDFModelBulkLoadWizardPanel.SDO_RDF_TRIPLE_S_COLUMN_"));
        add(columnNameLbl, GBC.gbc(0, 2, 1, 1, Inset.LINE_START_COMP) );

        columnName = new JTextField(RdfgraphArb.getString("RDFModelBulkLoadWizardPanel.TRIPLE"));
        add(columnName, GBC.gbc(1, 2, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X));

        // if DB is 19.3c+ and we are loading to a non-MDSYS network, the app table does not exist so do not display
        // these controls
        if( model.isDB19_3cOrAfter() && !"MDSYS".equalsIgnoreCase(model.getNetworkOwner()) ) {
            // These controls are only hidden, not removed, so onExit still copies their default
            // values (the _atab name, the column text and a selected createAppTbl) into the model.
            appTblNameLbl.setVisible(false);
            appTblName.setVisible(false);
            createAppTbl.setVisible(false);
            columnNameLbl.setVisible(false);
            columnName.setVisible(false);
        }
        
        tblSpaceNameLbl = new JLabel(RdfgraphArb.getString("RDFModelBulkLoadWizardPanel.RDF_MODEL_TABLESPACE_"));
        add(tblSpaceNameLbl, GBC.gbc(0, 3, 1, 1, Inset.LINE_START_COMP) );

        // The tablespace field starts empty and read-only because the default-tablespace box
        // starts selected.
        tblSpaceName = new JTextField("");
        tblSpaceName.setEditable(false);
        add(tblSpaceName, GBC.gbc(1, 3, 1, 1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X));
        
        useDefaultTblSpace = new JCheckBox(RdfgraphArb.getString("USE_DEFAULT_TABLESPACE"));
        useDefaultTblSpace.setSelected(true);
        // Selecting the box makes the field read-only, and clearing it makes the field editable.
        // onExit passes the field text on either way, alongside the checkbox state.
        useDefaultTblSpace.addItemListener(event -> {
        	Boolean uafEnabled = (event.getStateChange() == ItemEvent.SELECTED ? false : true);
        	tblSpaceName.setEditable(uafEnabled);
        });
        
        add(useDefaultTblSpace, GBC.gbc(2, 3, 1, 1, Inset.LINE_CONTROL2CONTROL_COMP) );
        
        // The options sub-panel spans all three columns of row 4 and takes the remaining space in
        // both directions.
        add(GBC.createTitledSubPanel(RdfgraphArb.getString("OPTIONS"), getBulkLoadPanel(model) ),GBC.gbc(0, 4, 3, 1, Inset.SECTION_LINE_START_COMP, Fill.XY, Spring.XY));

    }

    /**
     * Stacks the options in a single column, rows 0 to 6, and adds a glue row 7 that absorbs extra
     * height. It replaces the option fields on each call.
     */
    protected JPanel getBulkLoadPanel( RDFModelWizardModel model ) {
        bulkLoadSettingsPanel = new JPanel(new GridBagLayout());
        
        // The spinner range is 1 to 512 in steps of 1. The starting value 1 means onExit adds no
        // PARALLEL flag.
        SPIN_PARALLEL = new JSpinner(new SpinnerNumberModel(1,1,512,1));
        SPIN_PARALLEL.setPreferredSize(new Dimension(50,20));
        JPanel spLeft = new JPanel();
        JLabel parallelLabel = new JLabel("PARALLEL");
        parallelLabel.setPreferredSize(new Dimension(100, 20));
        spLeft.add(parallelLabel);
        spLeft.add(SPIN_PARALLEL);
        GridBagConstraints gbc0 = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0);
        bulkLoadSettingsPanel.add(spLeft, gbc0);
        
        MBV_METHOD_SHADOW_Chk = new JCheckBox("MBV_METHOD=SHADOW");
        MBV_METHOD_SHADOW_Chk.setPreferredSize(new Dimension(220, 20));
        GridBagConstraints gbc1 = new GridBagConstraints(0, 1, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0);
        bulkLoadSettingsPanel.add(MBV_METHOD_SHADOW_Chk, gbc1);
        
        DEL_BATCH_DUPS_Chk = new JCheckBox("DEL_BATCH_DUPS=USE_INSERT");
        DEL_BATCH_DUPS_Chk.setPreferredSize(new Dimension(220, 20));
        GridBagConstraints gbc2 = new GridBagConstraints(0, 2, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0);
        bulkLoadSettingsPanel.add(DEL_BATCH_DUPS_Chk, gbc2);

        // The MBV_PARTITIONS spinner uses the same 1 to 512 range, and its value 1 likewise adds
        // no flag.
        SPIN_MBV_PARTS = new JSpinner(new SpinnerNumberModel(1,1,512,1));
        SPIN_MBV_PARTS.setPreferredSize(new Dimension(50,20));
        JPanel spRight = new JPanel();
        JLabel mbvPartitionsLabel = new JLabel("MBV_PARTITIONS");
        mbvPartitionsLabel.setPreferredSize(new Dimension(100, 20));
        spRight.add(mbvPartitionsLabel);
        spRight.add(SPIN_MBV_PARTS);
        GridBagConstraints gbc3 = new GridBagConstraints(0, 3, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0);
        bulkLoadSettingsPanel.add(spRight, gbc3);
        
        // PARSE starts selected and is disabled, so the user cannot clear it and onExit always
        // adds the PARSE flag.
        PARSE_Chk = new JCheckBox("PARSE=T");
        PARSE_Chk.setPreferredSize(new Dimension(220, 20));
        PARSE_Chk.setSelected(true);
        PARSE_Chk.setEnabled(false);
        GridBagConstraints gbc4 = new GridBagConstraints(0, 4, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0);
        bulkLoadSettingsPanel.add(PARSE_Chk, gbc4);     
        
        // This choice goes to the model through setRebuildAppIdx, not into the bulk-load flag map.
        APP_IDX_REBUILD_Chk = new JCheckBox("Rebuild application table indexes");
        APP_IDX_REBUILD_Chk.setPreferredSize(new Dimension(220, 20));
        APP_IDX_REBUILD_Chk.setSelected(true);
        GridBagConstraints gbc5 = new GridBagConstraints(0, 5, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0);
        bulkLoadSettingsPanel.add(APP_IDX_REBUILD_Chk, gbc5);

        JPanel spBottom = new JPanel();
        additionalHintsLbl = new JLabel("Additional flags:");
        additionalHintsTxt = new JTextField("");
        additionalHintsTxt.setPreferredSize(new Dimension(300, 20));
        spBottom.add(additionalHintsLbl);
        spBottom.add(additionalHintsTxt);
        GridBagConstraints gbc9 = new GridBagConstraints(0, 6, 1, 1, 0.2, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(1,1,1,1), 0, 0);
        bulkLoadSettingsPanel.add(spBottom, gbc9);
        
        // Gridwidth and gridheight 0 equal GridBagConstraints.RELATIVE. The weighty of 2.0 lets
        // the glue take the spare vertical space, which keeps the option rows packed at the top.
        GridBagConstraints gbc11 = new GridBagConstraints(0, 7, 0, 0, 1.0, 2.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(1,1,1,1), 0, 0);
        bulkLoadSettingsPanel.add(Box.createGlue(), gbc11);

        return bulkLoadSettingsPanel;
    }

    /**
     * Copies every control into the model, including controls hidden for 19.3 and later non-MDSYS
     * networks.
     */
    @Override
    protected void onExit( RDFModelWizardModel model ) {
        // With the editable combo box, the selected item can be text the user typed rather than a
        // listed model name.
        model.setRDFModelName((String)rdfModelName.getUI().getSelectedItem());
        model.setAppTableName(appTblName.getText());    
        model.setColunmName(columnName.getText());
        model.setTblSpaceName(tblSpaceName.getText());

        model.setCreateModel(createModel.isSelected());
        model.setCreateAppTbl(createAppTbl.isSelected());
        model.setUseDefaultTblSpace(useDefaultTblSpace.isSelected());
        model.setRebuildAppIdx(APP_IDX_REBUILD_Chk.isSelected());
        
        // The map is cleared first, so flags set on an earlier visit to this page do not survive
        // after the user changes the options and leaves again.
        model.getBulkLoadFlags().clear();
        // The spinner value is read through its string form and parsed back to an int.
        int parallel = Integer.valueOf(SPIN_PARALLEL.getValue().toString());
        // The parallel degree is always stored on the model, but it becomes a flag only above 1.
        // For example, 4 adds PARALLEL with the value 4, while 1 adds nothing.
        model.setParallel(parallel);
        if (parallel > 1 )
        	model.getBulkLoadFlags().put("PARALLEL", Integer.toString(parallel));

        // Partitions follow the same rule: a value of 1 leaves MBV_PARTITIONS out of the flags.
        int mbvParts = Integer.valueOf(SPIN_MBV_PARTS.getValue().toString());
        if (mbvParts > 1 )
        	model.getBulkLoadFlags().put("MBV_PARTITIONS", Integer.toString(mbvParts));
        
        if (DEL_BATCH_DUPS_Chk.isSelected())
        	model.getBulkLoadFlags().put("DEL_BATCH_DUPS", "USE_INSERT");
        
        if (MBV_METHOD_SHADOW_Chk.isSelected())
        	model.getBulkLoadFlags().put("MBV_METHOD", "SHADOW");
        				
        // PARSE is put with a null value, unlike the other flags, which all carry text.
        if (PARSE_Chk.isSelected())
        	model.getBulkLoadFlags().put("PARSE", null);
        
        // Blank or whitespace-only input becomes empty (the model trims it and writes it into the flags); otherwise the trimmed text is stored.
        if( !additionalHintsTxt.getText().trim().isEmpty() )
        	model.setAdditionalFlags(additionalHintsTxt.getText().trim());
        else
            model.setAdditionalFlags("");
    }

}
