/*
 * Preference panel with two spinners for the minimum and maximum session counts kept in DBConfig
 * under TERADATAFEXPMINSESSIONS and TERADATAFEXPMAXSESSIONS. onEntry loads both values and enables
 * or disables the controls from the TERADATAUSEFEXP flag, and onExit writes the spinner values
 * back. Change listeners on both spinners keep the minimum no greater than the maximum. Static
 * getters read the same keys from the default DBConfig instance, and getInstance hands out one
 * shared panel created on first use.
 */
package oracle.dbtools.migration.workbench.plugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class TeradataPreferencePanel extends DefaultTraversablePanel
{
  private static final long serialVersionUID = 0L;
  public static final String TITLE = "Teradata";
  /**
   * Built on the first getInstance call and reused afterwards.
   */
  private static TeradataPreferencePanel s_instance = null;
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JSpinner fexpMinSessionsSpinner = new JSpinner();
  private JLabel fexpMinSessionsLabel = new JLabel();
  /**
   * Both models accept 1 up to Integer.MAX_VALUE in steps of 1; the minimum starts at 1 and the
   * maximum at 4.
   */
  private SpinnerNumberModel fexpMinSessionsModel = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
  private JSpinner fexpMaxSessionsSpinner = new JSpinner();
  private JLabel fexpMaxSessionsLabel = new JLabel();
  private SpinnerNumberModel fexpMaxSessionsModel = new SpinnerNumberModel(4, 1, Integer.MAX_VALUE, 1);
  private JPanel fillPanel = new JPanel();
  
  public static TeradataPreferencePanel getInstance()
  {
    if (s_instance == null) {
      s_instance = new TeradataPreferencePanel();
    }
    return s_instance;
  }
  
  public void onEntry(TraversableContext context)
  {
    DBConfig config = DBConfig.getInstance(context);
    
    // The flag only enables or disables the controls here; onExit stores it back as it was.
    boolean useFExp = config.getBoolean("TERADATAUSEFEXP");
    
    this.fexpMaxSessionsLabel.setEnabled(useFExp);
    this.fexpMaxSessionsSpinner.setEnabled(useFExp);
    // Setting the maximum first fires its listener against the old minimum: with stored values min
    // 5 and max 2, the later minimum update raises the maximum to 5, so the panel never shows a
    // minimum above the maximum.
    this.fexpMaxSessionsModel.setValue(Integer.valueOf(config.getInt("TERADATAFEXPMAXSESSIONS")));
    this.fexpMinSessionsLabel.setEnabled(useFExp);
    this.fexpMinSessionsSpinner.setEnabled(useFExp);
    this.fexpMinSessionsModel.setValue(Integer.valueOf(config.getInt("TERADATAFEXPMINSESSIONS")));
  }
  
  public void onExit(TraversableContext context)
    throws TraversalException
  {
    DBConfig config = DBConfig.getInstance(context);
    config.putBoolean("TERADATAUSEFEXP", config.getBoolean("TERADATAUSEFEXP"));
    // The min-before-max rule is already kept by the listeners, so the two values are written as
    // shown.
    config.putInt("TERADATAFEXPMAXSESSIONS", fexpMaxSessionsModel.getNumber().intValue());
    config.putInt("TERADATAFEXPMINSESSIONS", fexpMinSessionsModel.getNumber().intValue());
  }
  
  private void jbInit()
    throws Exception
  {
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    this.fexpMinSessionsSpinner.setName("fexpMinSessionsSpinner");
    this.fexpMinSessionsLabel.setName("fexpMinSessionsLabel");
    this.fexpMaxSessionsSpinner.setName("fexpMaxSessionsSpinner");
    this.fexpMaxSessionsLabel.setName("fexpMaxSessionsLabel");
    this.fillPanel.setName("fillPanel");
    
    setLayout(this.gridBagLayout1);
    this.fexpMaxSessionsLabel.setText(TeradataArb.getString("TERADATA_PREFS_FEXP_MAX_SESSIONS"));
    this.fexpMaxSessionsSpinner.setModel(this.fexpMaxSessionsModel);
    this.fexpMaxSessionsSpinner.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent event)
      {
        TeradataPreferencePanel.this.sessionsMinMaxUpdated(event);
      }
    });
    this.fexpMinSessionsLabel.setText(TeradataArb.getString("TERADATA_PREFS_FEXP_MIN_SESSIONS"));
    this.fexpMinSessionsSpinner.setModel(this.fexpMinSessionsModel);
    ResourceUtils.resSpinner(this.fexpMinSessionsLabel, this.fexpMinSessionsSpinner, TeradataArb.getString("TERADATA_PREFS_FEXP_MIN_SESSIONS"));
    
    ResourceUtils.resSpinner(this.fexpMaxSessionsLabel, this.fexpMaxSessionsSpinner, TeradataArb.getString("TERADATA_PREFS_FEXP_MAX_SESSIONS"));
    
    this.fexpMinSessionsSpinner.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent event)
      {
        TeradataPreferencePanel.this.sessionsMinMaxUpdated(event);
      }
    });
    // Labels go in column 0 and spinners in column 1, with the minimum on row 0 and the maximum on
    // row 1; the fill panel on row 2 takes all extra space with weight 1, keeping the rows at the
    // top.
    add(this.fexpMinSessionsSpinner, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    add(this.fexpMinSessionsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    add(this.fexpMaxSessionsSpinner, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    add(this.fexpMaxSessionsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    add(this.fillPanel, new GridBagConstraints(0, 2, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }
  
  public TeradataPreferencePanel()
  {
    setHelpID("f1_dbteradatasparams_html");
    setDefaultTitle("Teradata");
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      // A failure while building the controls is only logged, using the first stack frame as the
      // message, so the panel is still created.
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    }
  }
  
  /**
   * Guards against re-entry: the setValue calls inside the listener fire change events again, and
   * this flag makes those nested calls do nothing.
   */
  private boolean ignoreUpdate = false;
  
  // Keeps min <= max by adjusting the spinner that was not changed
  private void sessionsMinMaxUpdated(ChangeEvent event)
  {
    if (!this.ignoreUpdate)
    {
      this.ignoreUpdate = true;
      try
      {
        Object source = event.getSource();
        if ((source instanceof JSpinner))
        {
          int minSessions = this.fexpMinSessionsModel.getNumber().intValue();
          int maxSessions = this.fexpMaxSessionsModel.getNumber().intValue();
          JSpinner spinner = (JSpinner)source;
          // Spinners are told apart by the names set in jbInit, so those names must stay distinct;
          // with min 3 and max 4, lowering the maximum to 2 sets the minimum to 2.
          if (spinner.getName().equals(this.fexpMaxSessionsSpinner.getName()))
          {
            if (maxSessions < minSessions) {
              this.fexpMinSessionsModel.setValue(maxSessions);
            }
          }
          else if (spinner.getName().equals(this.fexpMinSessionsSpinner.getName()) && 
            (maxSessions < minSessions)) {
            this.fexpMaxSessionsModel.setValue(minSessions);
          }
        }
      }
      finally
      {
        this.ignoreUpdate = false;
      }
    }
  }
  
  /**
   * These getters read the stored configuration, not the panel, so they see spinner values only
   * after onExit has written them.
   */
  public static boolean isUseFExp()
  {
    return DBConfig.getInstance().getBoolean("TERADATAUSEFEXP");
  }
  
  public static int getFexpMaxSessions()
  {
    return DBConfig.getInstance().getInt("TERADATAFEXPMAXSESSIONS");
  }
  
  public static int getFexpMinSessions()
  {
    return DBConfig.getInstance().getInt("TERADATAFEXPMINSESSIONS");
  }
}
