/*
 * Swing preference page holding one check box for the RemoveLocalTables setting. Each time the
 * page is entered, onEntry copies the stored boolean from the traversal context's MigrationConfig
 * into the box. Each time it is left, onExit writes the box's state back under the same key. Both
 * methods reach the config through getConfigFromContext, which builds it from the context's
 * property storage.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import oracle.dbtools.migration.workbench.core.preferences.MigrationConfig;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Preference page for MS Access platform
 */
public class MSAccessPreferencePanel extends DefaultTraversablePanel
{
  /**
   * Looked up from the resource bundle once, when the class is loaded.
   */
  public static final String TITLE = MSAccessMigrationAddinArb.getString("MIGPREFS_ACCESS_OPTIONS");

  private static final long serialVersionUID = 8630362976651886497L;
  private JCheckBox m_removeLocalTablesCheckBox;

  public MSAccessPreferencePanel()
  {
    super();
    setDefaultTitle(TITLE);
    setLayout(new GridBagLayout());

    // The titled panel sits in row 0 and fills its cell in both directions.
    JPanel borderPanel = new JPanel();
    borderPanel.setBorder(new TitledBorder(null, MSAccessMigrationAddinArb.getString("ACCESS_CHANGE_MDB_OPTION"),
                                           TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    borderPanel.setLayout(new GridBagLayout());
    GridBagConstraints grid_b_constraints = new GridBagConstraints();
    grid_b_constraints.weightx = 1.0;
    grid_b_constraints.weighty = 1.0;
    grid_b_constraints.fill = GridBagConstraints.BOTH;
    grid_b_constraints.gridy = 0;
    grid_b_constraints.gridx = 0;
    add(borderPanel, grid_b_constraints);
    

    m_removeLocalTablesCheckBox = new JCheckBox();
    m_removeLocalTablesCheckBox.setToolTipText(MSAccessMigrationAddinArb.getString("MIGPREFS_TIP_REMOVE_LOCAL_TABLES"));
    m_removeLocalTablesCheckBox.setText(MSAccessMigrationAddinArb.getString("MIGPREFS_REMOVE_LOCAL_TABLES"));

    GridBagConstraints grid_bp_constraints = new GridBagConstraints();
    // Insets of 5 pixels at the top and left; the NORTHWEST anchor keeps the box in the top-left
    // corner as the panel grows.
    grid_bp_constraints.insets = new Insets(5, 5, 0, 0);
    grid_bp_constraints.weightx = 1.0;
    grid_bp_constraints.weighty = 1.0;
    grid_bp_constraints.anchor = GridBagConstraints.NORTHWEST;
    grid_bp_constraints.gridy = 0;
    grid_bp_constraints.gridx = 0;
    borderPanel.add(m_removeLocalTablesCheckBox, grid_bp_constraints);

    JPanel formPanel = new JPanel();
    formPanel.setLayout(new GridBagLayout());
    GridBagConstraints grid_f_constraints = new GridBagConstraints();
    grid_f_constraints.weightx = 1.0;
    // This row's weighty of 50, against 1.0 for row 0, gives it 50/51 of any extra height, so the
    // bordered panel stays near the top.
    grid_f_constraints.weighty = 50.0;
    grid_f_constraints.gridy = 1;
    grid_f_constraints.gridx = 0;
    add(formPanel, grid_f_constraints);
    
    HelpSystem.getHelpSystem().registerTopic(this, "f1_migprefmsaccess_html");
  }

  public void onEntry(TraversableContext trav)
  {
    super.onEntry(trav);
    // The check box is reset from the stored value on every entry, so an edit that was never saved
    // on exit is dropped.
    boolean removeLocalTables = getConfigFromContext(trav).getBooleanProperty(MSAccessPlugin.REMOVE_LOCAL_TABLES);
    m_removeLocalTablesCheckBox.setSelected(removeLocalTables);
  }

  public void onExit(TraversableContext trav) throws TraversalException
  {
    // If the superclass throws TraversalException, the property is not written.
    super.onExit(trav);
    getConfigFromContext(trav).setBooleanProperty(MSAccessPlugin.REMOVE_LOCAL_TABLES, m_removeLocalTablesCheckBox.isSelected());
  }

  private static MigrationConfig getConfigFromContext(TraversableContext context)
  {
    return MigrationConfig.getInstance(context.getPropertyStorage()); 
  }
}
