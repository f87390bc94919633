/*
 * Lets the user pick one of five mutually exclusive listener feature options, and maps that choice
 * to and from three string properties in the model's environment settings. init builds the radio
 * buttons inside a titled panel. assignSettings reads feature.sdw, restEnabledSql.active and
 * database.api.enabled to choose a button, and getSettings rewrites those properties from the
 * selected button. One option stays selected at a time, starting with the first.
 */
package oracle.dbtools.listener.ui;

import java.awt.GridBagLayout;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerEnvironmentSettings;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.util.ResourceUtils;

public class ListenerFeaturesPanel extends ListenerSettings {
    private JRadioButton sdwBtn;
    private JRadioButton restSqlBtn;
    private JRadioButton dbApiBtn;
    private JRadioButton restSqlDbApiBtn;
    private JRadioButton noneBtn;

    public ListenerFeaturesPanel() {
        init();
    }

    private void init() {
        setLayout(new GridBagLayout());

        // Creating JRadioButton
        sdwBtn = new JRadioButton();
        restSqlBtn = new JRadioButton();
        dbApiBtn = new JRadioButton();
        restSqlDbApiBtn = new JRadioButton();
        noneBtn = new JRadioButton();
        
        // Only one can be selected at a time, so use a ButtonGroup.
        ButtonGroup radioButtonGroup = new ButtonGroup();
        // Grouping makes setSelected(true) on any button deselect the others, which assignSettings
        // relies on when it selects a single button without clearing the rest.
        radioButtonGroup.add(sdwBtn);
        radioButtonGroup.add(restSqlBtn);
        radioButtonGroup.add(dbApiBtn);
        radioButtonGroup.add(restSqlDbApiBtn);
        radioButtonGroup.add(noneBtn);

        // Creating labels for JRadioButton
        sdwBtn.setSelected(true);
        ResourceUtils.resButton(sdwBtn, ListenerArb.getString("FEATURE_SDW"));
        ResourceUtils.resButton(restSqlBtn, ListenerArb.getString("FEATURE_RESTSQL"));
        ResourceUtils.resButton(dbApiBtn, ListenerArb.getString("FEATURE_DBAPI"));
        ResourceUtils.resButton(restSqlDbApiBtn, ListenerArb.getString("FEATURE_RESTSQL_DBAPI"));
        ResourceUtils.resButton(noneBtn, ListenerArb.getString("FEATURE_NONE"));

        // Creating title description
        JTextPane textPane = new JTextPane();
        textPane.setText(ListenerArb.getString("FEATURE_SELECT"));
        // Read-only, transparent and not focusable, so the description reads as a label on the
        // panel background and keyboard traversal skips it.
        textPane.setEditable(false);
        textPane.setOpaque(false);
        textPane.setRequestFocusEnabled(false);
        textPane.setFocusable(false);

        // row is pre-incremented before each add, so the description sits on row 0, the five
        // buttons on rows 1 to 5 and the vertical spring on row 6, which pushes the buttons to the
        // top.
        int row = 0;
        int cols = 0;
        JPanel typePanel = LayoutControl.GBC.createPanel();
        // The description spans two grid columns and stretches horizontally, while each button
        // occupies column 0 only.
        typePanel.add(textPane,
                LayoutControl.GBC.gbc(cols, row, 2, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                        LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        typePanel.add(sdwBtn, LayoutControl.GBC.gbc(cols, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        typePanel.add(restSqlBtn,
                LayoutControl.GBC.gbc(cols, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        typePanel.add(dbApiBtn, LayoutControl.GBC.gbc(cols, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        typePanel.add(restSqlDbApiBtn,
                LayoutControl.GBC.gbc(cols, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        typePanel.add(noneBtn, LayoutControl.GBC.gbc(cols, ++row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
        LayoutControl.GBC.addVSpring(typePanel, ++row);

        JPanel landingTypePanel = LayoutControl.GBC.createTitledSubPanel(ListenerArb.getString("FEATURE_TITLE"), typePanel);

        // row restarts at 0 for the outer pane: the titled panel goes on row 0 and a spring on row
        // 1 takes the remaining height.
        row = 0;
        JPanel pane = new JPanel(new GridBagLayout());
        pane.add(landingTypePanel,
                LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                        LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        LayoutControl.GBC.addVSpring(pane, ++row);

        // The assembled pane is handed to the inherited addSettingsPanel rather than being added
        // to this panel directly.
        addSettingsPanel(pane);
    }

    @Override
    public void assignSettings(ListenerModel parentModel, ListenerModel model) {
        // Calls the inherited initSettings with the section key "Features", then fills the buttons
        // from whatever the inherited _model field holds afterwards.
        initSettings(parentModel, model, "Features");
        assignSettings(_model);
    }

    @Override
    public void assignSettings(ListenerModel model) {

        // Returns without touching the selection when there is no model or no environment
        // settings; a null features Properties is skipped the same way below.
        if (model == null || model.getEnvironmentSettings() == null) {
            return;
        }

        ListenerEnvironmentSettings es = model.getEnvironmentSettings();

        if (es != null) {
            Properties featuresProperties = es.getFeatures();

            if (featuresProperties != null) {
                String featureSDW = featuresProperties.getProperty("feature.sdw");
                String featureRestEnabledSQL = featuresProperties
                        .getProperty("restEnabledSql.active");
                String featureDBAPI = featuresProperties.getProperty("database.api.enabled");
                
                // Selects the first option when all three flags are "true", or when feature.sdw
                // and restEnabledSql.active are "true" and database.api.enabled is absent or
                // empty. For example, sdw=true, restEnabledSql=true and dbapi=null picks it. The
                // comparisons are case-sensitive against the string "true".
                if ((Boolean.TRUE.toString().equals(featureSDW)
                        && Boolean.TRUE.toString().equals(featureRestEnabledSQL)
                        && Boolean.TRUE.toString().equals(featureDBAPI)) 
                        || (
                        Boolean.TRUE.toString().equals(featureSDW)
                        && Boolean.TRUE.toString().equals(featureRestEnabledSQL)
                        && (featureDBAPI == null || featureDBAPI.isEmpty())
                        )) 
                
                {
                    sdwBtn.setSelected(true);
                } else if (Boolean.TRUE.toString().equals(featureRestEnabledSQL)
                        && Boolean.TRUE.toString().equals(featureDBAPI)) {
                    // Reached when both REST-enabled SQL and the database API are "true" but the
                    // first case did not match. This check must stay ahead of the two single-flag
                    // checks, or restEnabledSql=true with dbapi=true would select only the
                    // REST-enabled SQL option.
                    restSqlDbApiBtn.setSelected(true);               
                } else if (Boolean.TRUE.toString().equals(featureRestEnabledSQL)) {
                    restSqlBtn.setSelected(true);
                } else if (Boolean.TRUE.toString().equals(featureDBAPI)) {
                    dbApiBtn.setSelected(true);
                } else if (Boolean.FALSE.toString().equals(featureRestEnabledSQL)
                        || Boolean.FALSE.toString().equals(featureDBAPI)) {
                    // The fifth option needs an explicit "false" on either flag. Because the
                    // "true" checks run first, restEnabledSql=false with dbapi=true still selects
                    // the database API option.
                    noneBtn.setSelected(true);
                } 
                
            }
        }
    }

    @Override
    public ListenerModel getSettings() {
        if (_model == null || _model.getEnvironmentSettings() == null)
            return _model;

        ListenerEnvironmentSettings es = _model.getEnvironmentSettings();
        Properties featuresProperties = es.getFeatures();
        // An existing Properties object is cleared, so any key not written below is removed, such
        // as feature.sdw after switching away from the first option. A null one is replaced by a
        // fresh object.
        if (featuresProperties == null)
            featuresProperties = new Properties();
        else
            featuresProperties.clear();

        // Each option writes only its own keys. The first four write "true" values and omit the
        // flags they leave off, while the fifth writes explicit "false" for both flags, which is
        // what assignSettings needs to select it again on the next load.
        if (sdwBtn.isSelected()) {
            featuresProperties.put("feature.sdw", Boolean.TRUE.toString());
            featuresProperties.put("restEnabledSql.active", Boolean.TRUE.toString());
            featuresProperties.put("database.api.enabled", Boolean.TRUE.toString());
            
        } else if (restSqlBtn.isSelected()) {
            featuresProperties.put("restEnabledSql.active", Boolean.TRUE.toString());
        } else if (dbApiBtn.isSelected()) {
            featuresProperties.put("database.api.enabled", Boolean.TRUE.toString());
        } else if (restSqlDbApiBtn.isSelected()) {
            featuresProperties.put("restEnabledSql.active", Boolean.TRUE.toString());
            featuresProperties.put("database.api.enabled", Boolean.TRUE.toString());
        } else if (noneBtn.isSelected()) {
            featuresProperties.put("restEnabledSql.active", Boolean.FALSE.toString());
            featuresProperties.put("database.api.enabled", Boolean.FALSE.toString());
            
        }
        
        // This call is what attaches a newly created Properties object to the settings; for a
        // cleared existing object it passes the same object back.
        es.setFeatures(featuresProperties);

        return _model;
    }
}
