package oracle.dbtools.rest.install.wizard;

import java.awt.GridBagLayout;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.install.RestInstallConstants;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

@SuppressWarnings("unchecked")
public class InstallWizMigrateAPEXPanel extends DefaultTraversablePanel {

  /**
   * The checkbox starts selected; onEntry overwrites it from "migrate.apex.rest" whenever the
   * install parameters are present.
   */
  private JCheckBox m_migrateAPEX;
  JTextPane m_migratedescrip;
  /**
   * Stays null until "apex.version" appears in the parameters; it only changes the description
   * text.
   */
  private String m_apexVersion;
  /**
   * Read from "config.status" in onEntry; getExitTransition uses it to decide whether the features
   * panel comes next.
   */
  private RestInstallConstants.InstallType m_installType;

  public InstallWizMigrateAPEXPanel() {
    super();
    m_migrateAPEX = new JCheckBox();
    m_migratedescrip = new JTextPane();
    m_apexVersion = null;
    buildPanel();
  }


  private void buildPanel() {
      // set the layout manager
      setLayout(new GridBagLayout());
      m_migrateAPEX.setSelected(true);
      // set the checkbox label and the explanation text, which looks like a label, but can
      // word wrap
      ResourceUtils.resButton(m_migrateAPEX, RestArb.getString("WIZ_MIGRATE_APEX"));
      m_migratedescrip.setText(RestArb.getString("WIZ_MIGRATE_DESCRIP"));
      // make the text pane look like a label
      m_migratedescrip.setEditable(false);
      m_migratedescrip.setOpaque(false);
      m_migratedescrip.setRequestFocusEnabled( false );
      m_migratedescrip.setFocusable( false );

      int line = 0;
      // now create the container panel & place the components in it 
      JPanel titledPanelContainer = LayoutControl.GBC.createPanel();
      titledPanelContainer.add(m_migratedescrip, LayoutControl.GBC.gbc(0, line, 2, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
      
      titledPanelContainer.add(m_migrateAPEX, LayoutControl.GBC.gbc(0, ++line, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP, LayoutControl.GBC.Fill.NONE));

      LayoutControl.GBC.addVSpring(titledPanelContainer, ++line);

      
      // now create title and hoist the container panel
      JPanel titledPanel = LayoutControl.GBC.createTitledSubPanel(
            RestArb.getString("WIZ_TITLE_MIGRATE_APEX") , titledPanelContainer);
      
      line = 0;
      add(titledPanel, LayoutControl.GBC.gbc(0, line, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                                            LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
      // fill in the remaining space at the bottom (Y) direction
      LayoutControl.GBC.addVSpring(this, ++line);
  }

  /**
   * Does nothing now, but onExit calls it only while migration is selected, so checks added here
   * apply to that case only.
   */
  private void validateValues() throws TraversalException 
  {
      // no additional validation required    
  }

  /**
   * @see oracle.ide.panels.Traversable#onEntry
   */
  public void onEntry(final TraversableContext traversableContext)
  {
      traversableContext.getWizardCallbacks().wizardEnableButtons(true, true, false);

      Map ordsParams = (Map)traversableContext.get("ORDS_PARAMS");
      if (ordsParams != null ) {
          if ( ordsParams.containsKey("INSTALL_KEY_PARAMS")) {
              
              Map installParams = (Map)ordsParams.get("INSTALL_KEY_PARAMS");
              // populate values from params
              if (installParams != null) {
                  // Boolean.parseBoolean gives false for a missing key, so a parameter map without
                  // "migrate.apex.rest" clears the checkbox.
                  boolean migrateApexVal = 
                          Boolean.parseBoolean((String)installParams.get("migrate.apex.rest"));
                    m_migrateAPEX.setSelected( migrateApexVal );
                    m_installType = (RestInstallConstants.InstallType)ordsParams.get("config.status");
              }
          }
          // This is checked outside the INSTALL_KEY_PARAMS block, so the description can change
          // even when no install parameters exist.
          if (ordsParams.containsKey("apex.version")) {

              m_apexVersion = (String)ordsParams.get("apex.version");
              
              // include the APEX version in the description when known
              String text = RestArb.getString("WIZ_MIGRATE_DESCRIP");
              if (  m_apexVersion  != null           ) {
                  // When the key exists but its value is null, the plain description is used
                  // instead of the version-specific one.
                  text = RestArb.format("WIZ_MIGRATE_DESCRIP2", m_apexVersion);
              }

              m_migratedescrip.setText(text);                   
          }
      }
  }

  /**
   * Validate the field values, and on SUCCESS, populate the parameter map.
   * 
   * @see oracle.ide.panels.Traversable#onExit  
   */
  public void onExit(final TraversableContext traversableContext)
    throws
      TraversalException
  {
      int sDir = traversableContext.getDirection();
      // 1 = forward traversal
      if (sDir == 1) {
          
        Map ordsParams = (Map)traversableContext.get("ORDS_PARAMS");
        Map installParams = (Map)ordsParams.get("INSTALL_KEY_PARAMS");
        
          // validate values
        if ( m_migrateAPEX.isSelected() ) {
          validateValues();
        }

          // record whether APEX REST should be migrated
        installParams.put("migrate.apex.rest", Boolean.toString(m_migrateAPEX.isSelected()));
      }
  }

    @Override
    public Object getExitTransition() {
        // Only REQUIRES_CONFIG goes to the features panel; a null or any other install type skips
        // it.
        if ( m_installType != null && m_installType == RestInstallConstants.InstallType.REQUIRES_CONFIG ) {
            return "Transition.Features";
        } 
        return "Transition.Standalone";
    }

}
