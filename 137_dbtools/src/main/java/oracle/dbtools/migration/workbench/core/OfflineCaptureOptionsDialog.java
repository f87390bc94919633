/*
 * Builds and drives a modal options dialog for offline capture, where the user picks an output
 * directory, a Windows or Linux script target, and a source platform from a combo box that callers
 * fill through addPlugin. The constructor lays out the panel and wraps it in a one-page wizard
 * dialog, show() sizes, centres and opens it, and the getters are read after it closes. The OK
 * button is enabled only while the typed or browsed path exists on disk. The chosen directory is
 * kept in a static URL shared by all instances, so a later dialog starts from the previous choice,
 * and getOutputDir reads that URL rather than the text field. Choosing a plugin whose platform
 * name mentions Microsoft forces the Windows option and disables Linux.
 */
package oracle.dbtools.migration.workbench.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.net.URLTextField;
import oracle.ide.util.IdeUtil;

public class OfflineCaptureOptionsDialog  {

  private JEWTDialog m_dlg;
  private boolean m_cancelled = false;
  private JLabel m_lblOutputDir = new JLabel();
  private URLTextField m_outputDirVal = new URLTextField();
  private JButton m_btnBrowse = new JButton();
  private JLabel m_lblGenerateFor = new JLabel();
  private JRadioButton m_rdoWindows = new JRadioButton();
  private JRadioButton m_rdoLinux = new JRadioButton();
  private JLabel m_lblPlatform = new JLabel();
  private JComboBox m_comboPlatform = new JComboBox();
  private ButtonGroup m_radioGroup = new ButtonGroup();
  /**
   * A single string instance is placed in the combo box, and getPluginChoice recognises it by
   * identity while the renderer treats it as a plain non-descriptor value.
   */
  private final String SYBASE12 = "Sybase 12";
  private final String SQLSERVER = "SQL Server";
  /**
   * Makes sure the Sybase 12 entry is added only once, however many SQL Server descriptors reach
   * addPlugin.
   */
  private boolean m_sybase12Included = false;
  /**
   * Static, so it outlives each dialog instance; it is updated on each key release in the path
   * field and on each browse, and it is the only value getOutputDir reads.
   */
  private static URL s_lastSelection;
  
  public OfflineCaptureOptionsDialog(Frame parent)  {
    super();
    try {
      jbInit(parent);
    }
    catch (Exception e) {
      // If building the UI fails, the error is logged with its first stack frame as the message,
      // and m_dlg is left unset.
      Logger.getLogger(getClass().getName()).log(
            Level.WARNING,(e.getStackTrace()[0].toString()),e);
    }
  }

  public void show()  {
    // The window is sized to the content pane's preferred size plus 20 pixels each way, so a
    // preferred size of 400 by 120 gives a 420 by 140 window.
    Dimension panelSize = m_dlg.getContentPane().getPreferredSize();
    int modPanelHeight = (int)panelSize.getHeight() + 20;
    int modPanelWidth = (int)panelSize.getWidth() + 20;
    m_dlg.setSize(modPanelWidth, modPanelHeight);
    m_dlg.setPreferredSize(modPanelWidth, modPanelHeight);
    IdeUtil.centerWindow(Ide.getMainWindow(), this.m_dlg);
    // Typing bypasses chooseOutputDirectory, so the OK state has to be re-checked after every
    // keystroke in the path field.
    KeyListener l = new KeyListener()  {
      public void keyTyped(KeyEvent e)                { }
      public void keyPressed(KeyEvent e)              { }
      public void keyReleased(KeyEvent e)             { 
        setOKButtonState(m_outputDirVal.getURL());
        //remember the last entered directory in the static variable
        //Later, if the user reruns the capture, it will be initialized with the prior selections.
       s_lastSelection = m_outputDirVal.getURL();
      }
    };
    m_outputDirVal.addKeyListener(l);
    // Sets the OK state from the field's starting text before the dialog appears, so a default
    // path that does not exist leaves OK disabled.
    setOKButtonState(m_outputDirVal.getURL());
    m_dlg.setVisible(true);              
  }

  private void jbInit(Frame parent)  throws Exception  {
    JPanel panel=new JPanel();
    panel.setLayout(new GridBagLayout());
    Dimension aPanelSize=new Dimension(400,120);
    panel.setSize(aPanelSize);
    panel.setPreferredSize(aPanelSize);
    
    // Descriptors are shown as name and version, and the plain Sybase 12 string falls through to
    // default rendering.
    m_comboPlatform.setRenderer(new PluginRenderer());
    // Re-evaluates the Linux option whenever the platform selection changes.
    m_comboPlatform.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        switchOffLinux();
      }
    });
    
    // While the combo is still empty, getPluginChoice returns null and this call changes nothing;
    // the listener above handles selections made once items are added.
    switchOffLinux();				//check whether the linux button needs enabling

    m_lblOutputDir.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_LBL_OUTPUT_DIR"));
    m_lblOutputDir.setBounds(new Rectangle(0, 5, 95, 25));
    m_outputDirVal.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_LBL_OUTPUT_DIR_INITIAL"));
    m_outputDirVal.setBounds(new Rectangle(100, 5, 150, 25));
    m_btnBrowse.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_BTN_BROWSE"));
    m_btnBrowse.setMnemonic(StringUtils.getMnemonicKeyCode(
                         "MNEM_OFFLINE_CAPOPT_BTN_BROWSE"));              
    m_btnBrowse.setBounds(new Rectangle(270, 5, 105, 25));           
    m_btnBrowse.setPreferredSize(new Dimension(76, 25));
    m_btnBrowse.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e)  {
        chooseOutputDirectory();
      }
    });
    m_lblGenerateFor.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_LBL_GENERATE_FOR"));

    m_rdoWindows.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_RDO_WINDOWS"));
    m_rdoWindows.setMnemonic(StringUtils.getMnemonicKeyCode(
                           "MNEM_OFFLINE_CAPOPT_RDO_WINDOWS"));  
    // Windows is the default script target, and both radios share one group so selecting one
    // clears the other.
    m_rdoWindows.setSelected(true);
    m_rdoLinux.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_RDO_LINUX"));
    m_rdoLinux.setMnemonic(StringUtils.getMnemonicKeyCode(
                           "MNEM_OFFLINE_CAPOPT_RDO_LINUX")); 
    m_radioGroup.add(m_rdoLinux);
    m_radioGroup.add(m_rdoWindows);
    
    m_lblPlatform.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_LBL_PLATFORM"));
    m_lblPlatform.setLabelFor(m_comboPlatform);
    m_lblPlatform.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(
                           "MNEM_OFFLINE_CAPOPT_LBL_PLATFORM"));                                     

    
    // Row 0 holds the label, path field and Browse button. The Generate For label spans rows 1 and
    // 2, beside Windows on row 2 and Linux on row 3, and row 4 holds the platform label and combo.
    // Only the path field has horizontal weight, so it takes up any extra width.
    panel.add(m_btnBrowse, new GridBagConstraints(2, 0, 1, 1, 0, 0
                                ,GridBagConstraints.EAST
                                ,GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(m_outputDirVal, new GridBagConstraints(1, 0, 1, 1, 50, 0
                                ,GridBagConstraints.WEST
                                ,GridBagConstraints.HORIZONTAL,new Insets(5, 5, 5, 5), 0, 0));
    panel.add(m_lblOutputDir, new GridBagConstraints(0, 0, 1, 1, 0, 0
                                ,GridBagConstraints.WEST
                                ,GridBagConstraints.NONE,  new Insets(5, 5, 5, 5), 0, 0));
    panel.add(m_lblGenerateFor, new GridBagConstraints(0, 1, 1, 2, 0, 0
                                ,GridBagConstraints.WEST
                                ,GridBagConstraints.NONE, new Insets( 5, 5, 5, 5), 0, 0));
    // A zero bottom inset here and a zero top inset on the Linux radio keep the two options close
    // together.
    panel.add(m_rdoWindows, new GridBagConstraints(1, 2, 2, 1, 0, 0
                                ,GridBagConstraints.WEST
                                ,GridBagConstraints.NONE,new Insets( 5, 5, 0, 5), 0, 0));
    panel.add(m_rdoLinux, new GridBagConstraints(1, 3, 2, 1, 0, 0
                                ,GridBagConstraints.WEST
                                ,GridBagConstraints.NONE, new Insets( 0, 5, 5, 5), 0, 0));
    panel.add(m_lblPlatform, new GridBagConstraints(0, 4, 1, 1, 0, 0
                                ,GridBagConstraints.WEST
                                ,GridBagConstraints.NONE, new Insets( 5, 5, 5, 5), 0, 0));
    panel.add(m_comboPlatform, new GridBagConstraints(1, 4, 2, 1, 0, 0
                                ,GridBagConstraints.CENTER
                                ,GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5), 0, 0)); 
    // Attaches F1 help to the panel before it is wrapped in the dialog.
    HelpSystem.getHelpSystem().registerTopic( panel, "f1_offline_capture_initiator_html");  
    m_dlg = OnePageWizardDialogFactory.createJEWTDialog(           
      parent, panel, null, MigrationAddinArb.getString("OFFLINE_CAPOPT_TITLE"),
      7);
    m_dlg.setOKButtonMnemonic(StringUtils.getMnemonicKeyCode(
        "MNEM_OFFLINE_CAPOPT_BTN_OK"));
    m_dlg.setCancelButtonMnemonic(StringUtils.getMnemonicKeyCode(
        "MNEM_OFFLINE_CAPOPT_BTN_CANCEL"));
    
  }
  
  /**
   * When the chosen plugin's platform name contains "microsoft" in any case, Windows is forced and
   * Linux is disabled; any other plugin re-enables Linux but keeps the current choice. With no
   * plugin chosen, nothing changes.
   */
  protected void switchOffLinux()
  {
    MigrationPlugin plugin = this.getPluginChoice(); 
    if (plugin == null)
      return;
    if (plugin.getPlatformName().toLowerCase().indexOf("microsoft")!= -1)
    {
      m_rdoWindows.setSelected(true);
      m_rdoLinux.setEnabled(false);
    }
    else
      m_rdoLinux.setEnabled(true);
       
  }
  
  /**
   * Opens a directory-only chooser that starts at the stored last selection or, when there is
   * none, at the field's URL, which is then stored as well.
   */
  protected void chooseOutputDirectory()  {
    URLFileChooser urlFileChooser = new URLFileChooser();                                                                                                                                                           
    urlFileChooser.clearChooseableURLFilters();
    urlFileChooser.setSelectionScope(JFileChooser.DIRECTORIES_ONLY);
    urlFileChooser.setSelectionMode(0); 
    if (s_lastSelection != null) {
      urlFileChooser.setSelectedURL(s_lastSelection);
    }
    else {
      urlFileChooser.setSelectedURL(this.m_outputDirVal.getURL());
      s_lastSelection = this.m_outputDirVal.getURL();
    }    
    int returnVal = urlFileChooser.showOpenDialog(Ide.getMainWindow());    
    // Any approved URL is stored, even one that is not a directory. A directory writes its
    // absolute path into the field and re-checks OK, while anything else puts an error message in
    // the field and disables OK.
    if (returnVal == JFileChooser.APPROVE_OPTION)  {
      s_lastSelection = urlFileChooser.getSelectedURL();               
      File selectedFile = new File(s_lastSelection.getFile());
      if (selectedFile.isDirectory()) {     
        m_outputDirVal.setText(selectedFile.getAbsolutePath());  
        m_outputDirVal.setToolTipText(s_lastSelection.getFile());
        setOKButtonState(m_outputDirVal.getURL());
      } else {
        m_outputDirVal.setText(MigrationAddinArb.getString("OFFLINE_CAPOPT_LBL_OUTPUT_DIR_ERROR"));
        m_dlg.setOKButtonEnabled(false);
      }
    }
  }   
  /**
   * Enables OK only when the URL's path names something that exists; a null URL or a missing path
   * disables it. Only existence is checked, not whether the path is a directory.
   */
  private void setOKButtonState(URL url)  {
    File file = null;
    if (url != null) {
      file = new File(url.getPath());   
    }
    if (file != null && file.exists())
      m_dlg.setOKButtonEnabled(true);  
    else
      m_dlg.setOKButtonEnabled(false);
  }   

  public boolean isCancelled()  {
    return m_dlg.isCancelled();
  }
  
  public String getOutputDir()  {
    // Returns the file part of the stored URL, not the field text, so it reflects the last typed
    // or browsed value from any instance, and null if nothing has been stored yet.
    if (s_lastSelection != null)
      return s_lastSelection.getFile();
    else
      return null;  
  }
  
  /**
   * Returns 2 when Linux is selected and 1 otherwise, which includes the default Windows choice.
   */
  public int getOutputScriptChoice()
  {
    if (this.m_rdoLinux.isSelected())
      return 2;
    else
      return 1;
  }
  
  public MigrationPlugin getPluginChoice()
  {
     if (m_cancelled)
      return null;
    // Identity comparison works here because the combo holds the SYBASE12 constant itself.
    if (this.m_comboPlatform.getSelectedItem() == SYBASE12)
    {
      Map plugIns = MigrationAddin.getPlugins();
      // Returns the first registered plugin named "Sybase 12.0" (any case) that has an offline
      // capturer. If none is found, null is returned.
      for (Object key : plugIns.keySet())
      {
        MigrationPlugin plugin = ((PluginDescriptor)plugIns.get(key)).getPlugin();
        if (plugin.getOfflineCapturer() != null && plugin.getPluginName().equalsIgnoreCase("Sybase 12.0"))
          return plugin;
      }
      return null;
    }
    
    // Any other selected item is a PluginDescriptor, whose plugin is created on its first request.
    return this.m_comboPlatform.getSelectedItem() == null ? null: ((PluginDescriptor)this.m_comboPlatform.getSelectedItem()).getPlugin(); 
  }
  
  /**
   * SQL Server descriptors are not listed themselves: the first one adds the Sybase 12 entry
   * instead and later ones are dropped. Every other descriptor is listed as it is.
   */
  public void addPlugin(PluginDescriptor plugin)
  {
    if (plugin.getName().equalsIgnoreCase(SQLSERVER))
    {
      if (!m_sybase12Included)
      {
        this.m_comboPlatform.addItem(SYBASE12);
        m_sybase12Included = true;
      }
    }
    else
      this.m_comboPlatform.addItem(plugin);
  }
  
  private static class PluginRenderer extends DefaultListCellRenderer
  {
    
    public Component getListCellRendererComponent(
                     JList list, 
                     Object value,
                     int index, 
                     boolean isSelected, 
                     boolean cellHasFocus)
    {
      // Values that are not descriptors, such as the Sybase 12 string or null, are rendered the
      // usual way.
      if (value == null || !(value instanceof PluginDescriptor))
      {
        return  super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
      }
      
      PluginDescriptor plugin = (PluginDescriptor)value;
      // Builds "name (version)", so a descriptor named X with version 15 shows "X (15)", and a
      // missing version shows empty parentheses.
      StringBuffer buffer = new StringBuffer();
      buffer.append(plugin.getName());
      buffer.append(" (");
      buffer.append(plugin.getVersion());
      buffer.append(")");
      return super.getListCellRendererComponent(list,buffer.toString(),index,isSelected,cellHasFocus);
    }
  }

  
}
