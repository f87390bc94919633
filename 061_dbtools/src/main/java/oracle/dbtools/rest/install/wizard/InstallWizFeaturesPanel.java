package oracle.dbtools.rest.install.wizard;

import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.rest.RestArb;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

/**
 * The configurator panel for installing features:
 *   1.) SDW
 *   2.) REST API + DB API
 *   3.) REST API only
 *   4.) DB API
 *   5.) None
 * 
 * This panel populates the install parameter map with the selected features.
 */
@SuppressWarnings("unchecked")
public class InstallWizFeaturesPanel extends DefaultTraversablePanel {

  /**
   * One button per feature choice; they share a ButtonGroup, so exactly one is selected at any
   * time once the SDW default is set.
   */
  private JRadioButton m_sdwBtn;
  private JRadioButton m_restSqlBtn;
  private JRadioButton m_dbApiBtn;
  private JRadioButton m_restSqlDbApiBtn;
  private JRadioButton m_noneBtn;

  public InstallWizFeaturesPanel() {
    super();
    buildPanel();
  }


  private void buildPanel() {
      // set the layout manager
      setLayout(new GridBagLayout());
      
      m_sdwBtn = new JRadioButton();
      m_restSqlBtn = new JRadioButton();
      m_dbApiBtn = new JRadioButton();
      m_restSqlDbApiBtn = new JRadioButton();
      m_noneBtn = new JRadioButton();
      
      ButtonGroup buttonGroup = new ButtonGroup();
      
      buttonGroup.add(m_sdwBtn);
      buttonGroup.add(m_restSqlBtn);
      buttonGroup.add(m_dbApiBtn);
      buttonGroup.add(m_restSqlDbApiBtn);
      buttonGroup.add(m_noneBtn);
      
      // SDW is the default selected
      m_sdwBtn.setSelected(true);
                  
      // set the labels for the feature radio buttons
      ResourceUtils.resButton(m_sdwBtn, RestArb.getString("SQL_DEVELOPER_WEB"));
      ResourceUtils.resButton(m_restSqlBtn, RestArb.getString("REST_ENABLE_SQL"));
      ResourceUtils.resButton(m_dbApiBtn, RestArb.getString("DB_API"));
      ResourceUtils.resButton(m_restSqlDbApiBtn, RestArb.getString("REST_ENABLE_SQL_DB_API"));
      ResourceUtils.resButton(m_noneBtn, RestArb.getString("NONE"));
      
      // add a text pane with the explanation, which looks like a label, but can
      // word wrap
      JTextPane featuresDesrip = new JTextPane();
      featuresDesrip.setText(RestArb.getString("SELECT_DESC"));
      // make the text pane look like a label
      featuresDesrip.setEditable(false);
      featuresDesrip.setOpaque(false);
      featuresDesrip.setRequestFocusEnabled(false);
      featuresDesrip.setFocusable(false);
      
      int line = 0;
      
      // now create the container panel & place the components in it 
      JPanel titledPanelContainer = LayoutControl.GBC.createPanel();
      titledPanelContainer.add(featuresDesrip, LayoutControl.GBC.gbc(0, line, 2, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
      titledPanelContainer.add(m_sdwBtn, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
      titledPanelContainer.add(m_restSqlBtn, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
      titledPanelContainer.add(m_dbApiBtn, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
      titledPanelContainer.add(m_restSqlDbApiBtn, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
      titledPanelContainer.add(m_noneBtn, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));

      LayoutControl.GBC.addVSpring(titledPanelContainer, ++line);
      
      // now create title and hoist the container panel
      JPanel titledPanel = LayoutControl.GBC.createTitledSubPanel(
                                        RestArb.getString("FEATURES") , titledPanelContainer);
      
      line = 0;
      add(titledPanel, LayoutControl.GBC.gbc(0, line, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                            LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
      
      // fill in the remaining space at the bottom (Y) direction
      LayoutControl.GBC.addVSpring(this, ++line);
  }

  /**
   * @see oracle.ide.panels.Traversable#onEntry
   */
  public void onEntry(final TraversableContext traversableContext)
  {
      // Back and Next are enabled and Finish is disabled; this panel cannot end the wizard.
      traversableContext.getWizardCallbacks().wizardEnableButtons(true, true, false);

      // Every lookup is null-guarded, so with no stored parameters the buttons keep their current
      // selection (SDW on first entry).
      Map ordsParams = (Map)traversableContext.get("ORDS_PARAMS");
      if (ordsParams != null ) {
          
          if ( ordsParams.containsKey("INSTALL_KEY_PARAMS")) {
              Map installParams = (Map)ordsParams.get("INSTALL_KEY_PARAMS");
              
              // populate values from params
              if (installParams != null) {

                  // Values are compared as strings with "true".equals, so a missing key or any
                  // other text counts as not enabled.
                  String restEnabledSqlAct = (String)installParams.get("restEnabledSql.active");
                  String sdwEnabled = (String)installParams.get("feature.sdw");
                  String dbApiEnabled = (String)installParams.get("database.api.enabled");
                  
                  // SDW is selected when both SDW and REST enabled SQL are active
                  if (  "true".equals(sdwEnabled) &&
                        "true".equals(restEnabledSqlAct)  ) { 

                      // The order of these checks matters: SDW needs REST enabled SQL as well, and
                      // the combined REST + DB API case must be tested before REST-only or DB
                      // API-only would match it.
                      m_sdwBtn.setSelected(true);
                      
                  }  
                  else if (  "true".equals(restEnabledSqlAct) &&
                              "true".equals(dbApiEnabled)   ) {
                      m_restSqlDbApiBtn.setSelected(true);
                      
                  }
                  else if (        "true".equals(restEnabledSqlAct)  ) {
                      m_restSqlBtn.setSelected(true);
                      
                  }
                  else if (        "true".equals(dbApiEnabled)   ) {
                      m_dbApiBtn.setSelected(true);
                      
                  }
                  else if (  "false".equals(restEnabledSqlAct) ||
                        "false".equals(dbApiEnabled)   )  {
                      m_noneBtn.setSelected(true);
                  }
              }
          }
      }

  }

  /**
   * Populate the parameter map from the selected feature.
   * 
   * @see oracle.ide.panels.Traversable#onExit  
   */
  public void onExit(final TraversableContext traversableContext)
    throws
      TraversalException
  {
      // Parameters are written only on forward traversal, so going Back leaves the map as it was.
      int sDir = traversableContext.getDirection();
      // 1 = forward traversal
      if (sDir == 1) {

          Map ordsParams = (Map)traversableContext.get("ORDS_PARAMS");
          // Unlike onEntry, nothing here is null-checked; the parameter maps must exist before the
          // user moves forward.
          Map installParams = (Map)ordsParams.get("INSTALL_KEY_PARAMS");
          
          // Some combinations of enabled features require the addition or removal of
          // implicitly enabled features (SDW = REST enabled SQL + DB API + SDW) etc..
          if ( m_sdwBtn.isSelected() ) {
              // SDW writes all three flags so that onEntry's first check (SDW and REST enabled SQL
              // both "true") reselects SDW on return.
              installParams.put("feature.sdw", "true");
              installParams.put("restEnabledSql.active", "true");
              installParams.put("database.api.enabled", "true");
          }
          else if ( m_restSqlBtn.isSelected() ) {
              // Keys for features that are not chosen are removed rather than set to "false", so
              // stale values from an earlier choice are dropped.
              installParams.put("restEnabledSql.active", "true");
              installParams.remove("feature.sdw");
              installParams.remove("database.api.enabled");
          }
          else if ( m_dbApiBtn.isSelected() ) {
              installParams.put("database.api.enabled", "true");
              installParams.remove("feature.sdw");
              installParams.remove("restEnabledSql.active");
          }
          else if ( m_restSqlDbApiBtn.isSelected() ) {
              installParams.put("restEnabledSql.active", "true");
              installParams.put("database.api.enabled", "true");
              installParams.remove("feature.sdw");
          }
          else if ( m_noneBtn.isSelected() ) {
              // None writes an explicit "false" for REST enabled SQL; onEntry relies on that
              // value, since removing every key would leave the selection unchanged on re-entry.
              installParams.put("restEnabledSql.active", "false");
              installParams.remove("feature.sdw");
              installParams.remove("database.api.enabled");
          }
      }
  }

    @Override
    public Object getExitTransition() {
        // After feature selection the wizard always continues to the standalone step.
        return "Transition.Standalone";
    }

}
