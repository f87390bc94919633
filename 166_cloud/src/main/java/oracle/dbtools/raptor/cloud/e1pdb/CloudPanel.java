/*
 * Supplies the connection dialog panel for the CLOUD connection type. The user picks a zip file,
 * chooses a service from the connection names read out of it, and can edit extra OSS settings in a
 * separate dialog. generateProperties writes the file, service and OSS settings into connection
 * Properties under sqldev.cloud.configfile, customUrl and the OSSPanel supported keys, and
 * updatePrompts reads them back. The Swing UI is built once, on the first getPanel call; if
 * CloudProcessor.testJCE fails, it shows only a hint with an install link instead of the inputs.
 * mOSSConfig is shared by the OSS dialog, updatePrompts, clear and generateProperties.
 */
package oracle.dbtools.raptor.cloud.e1pdb;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.cloud.CloudResources;
import oracle.dbtools.raptor.cloud.e1pdb.OSSPanel;
import oracle.dbtools.raptor.connections.OracleConnectionPanel;
import oracle.dbtools.raptor.connections.OracleConnectionType;
import oracle.dbtools.raptor.connections.OracleConnectionTypePanel;
import oracle.dbtools.raptor.connections.OracleHttpOptions;
import oracle.dbtools.raptor.connections.OracleOptionsPanel;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.util.Logger;
import oracle.ide.net.URLFactory;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.util.Namespace;
import oracle.ide.util.ResourceUtils;
import oracle.ide.webbrowser.BrowserRunner;
import oracle.javatools.ui.RichHintLabel;

// Wallet location (OracleConnectionTypePanel)
public class CloudPanel
  implements
    OracleConnectionTypePanel
{
  /**
   * Used both in the hint link's href and as the name the link action is registered under, so the
   * two must stay equal.
   */
  private static final String ACTION_ID = "display-jce-instructions";
  /**
   * Looked up once at class initialization; getConnectionType returns it and generateProperties
   * writes its name.
   */
  private static final OracleConnectionType CLOUD_TYPE =
      OracleConnectionType.findType("CLOUD");

  /**
   * Null until getPanel first builds it, then cached, so createUI and its listener registration
   * run only once.
   */
  private Container mPanel;
  /**
   * Created at field initialization even when the JCE hint is shown instead, so
   * generateProperties, updatePrompts and clear always have a chooser to work on.
   */
  private URLFileChooser.URLFileChooserPanel mChooser =
      URLFileChooser.createURLFileChooserPanel(0,
                                               CloudResources.getString(CloudResources.LABEL_CONFIG_FILE),
                                               false);
  /**
   * Its model is replaced by updateServiceList with the sorted connection names of the selected
   * zip.
   */
  private JComboBox<String> mService = new JComboBox<String>();

  /**
   * A fixed one-element array, built once per panel and returned as is by
   * getAdditionalOptionsPanels.
   */
  private OracleOptionsPanel[] additionalPanels =
      new OracleOptionsPanel[]
  {
      new OracleHttpOptions()
  };
  private JButton mOSSConfigBtn = new JButton();
  /**
   * Holds only OSS settings; it is emptied and refilled when prompts are updated or the OSS dialog
   * is confirmed, and is merged into the output properties.
   */
  private Properties mOSSConfig = new Properties();

  public CloudPanel()
  {
    super();
  }

  public void generateProperties(Properties properties)
  {
    File selectedFile = mChooser.getSelectedFile();
    // The key is set only when a file is chosen, so an existing value in the target properties is
    // otherwise left as it was.
    if (selectedFile != null)
      properties.setProperty("sqldev.cloud.configfile",
                             selectedFile.getAbsolutePath());
    String item = (String)mService.getSelectedItem();
    if (item != null)
      properties.setProperty("customUrl", item);
    properties.setProperty("OracleConnectionType", CLOUD_TYPE.name());
    // Merged last, so an OSS key equal to one of the keys set above would overwrite it.
    properties.putAll(mOSSConfig);
  }

  public void updatePrompts(Properties properties)
  {
    String configFilePath =
      properties.getProperty("sqldev.cloud.configfile");
    if (configFilePath != null)
    {
      File configFile = new File(configFilePath);
      mChooser.setSelectedFile(configFile);
    }
    String service = properties.getProperty("customUrl");
    // Called even when the key is missing: a null value clears the selection, and a name not in
    // the current non-editable list leaves the selection as it was.
    mService.setSelectedItem(service);
    // Emptied first so that OSS keys absent from these properties do not carry over from an
    // earlier connection.
    mOSSConfig.clear();
    for (String key : OSSPanel.SUPPORTED_KEYS)
    {
      String value = properties.getProperty(key);
      if (value != null)
        mOSSConfig.setProperty(key, value);
    }
  }

  public void clear()
  {
    // Only the file and the OSS settings are reset; the service selection and list are kept.
    mChooser.setSelectedURL(null);
    mOSSConfig.clear();
  }

  public void setDefaultPrompts()
  {
    clear();
  }

  public Component getPanel()
  {
    if (mPanel == null)
    {
      mPanel = createUI();
    }

    return mPanel;
  }

  public OracleConnectionType getConnectionType()
  {
    return CLOUD_TYPE;
  }

  public void setOwner(OracleConnectionPanel panel)
  {
  }

  /**
   * Rebuilds the service list from the zip's connection names, sorted and de-duplicated by a
   * TreeSet, and keeps the previous selection only if the new list still has it. For example, with
   * names [B, A, A] and A selected, the list becomes [A, B] and A stays selected; with only [C],
   * nothing is reselected.
   */
  private void updateServiceList(File pZipFile)
  {
    String selectedItem = (String)mService.getSelectedItem();
    try
    {
      // Stays empty when no config comes back, which gives an empty combo.
      Collection<String> cloudOptions = Collections.emptyList();
      CloudProcessor.Config cloudConfig = CloudProcessor.getCloudConfigForZip(pZipFile);
      if (cloudConfig != null)
      {
        Collection<String> connectionNames = cloudConfig.getConnectionNames();
        cloudOptions = new TreeSet<String>(connectionNames);
      }

      DefaultComboBoxModel comboBoxModel =
        new DefaultComboBoxModel(cloudOptions.toArray(new String[0]));
      mService.setModel(comboBoxModel);
      if (comboBoxModel.getIndexOf(selectedItem) >= 0)
        mService.setSelectedItem(selectedItem);
    }
    catch (CloudConfigurationException cloudExc)
    {
      // On failure the combo keeps its old model, and the only effect is a logged warning.
      Logger.warn(CloudProcessor.class, cloudExc);
    }

  }

  private Container createUI()
  {
    // JCE is tested only here, so the layout chosen stays fixed for the panel's lifetime.
    boolean jceValid = CloudProcessor.testJCE();
    JPanel panel = LayoutControl.GBC.createPanel();
    if (jceValid)
    {
      // The filters are reset so that only zip files can be chosen.
      mChooser.clearChooseableURLFilters();
      mChooser.addChooseableURLFilter(CloudProcessor.ZIPFILE_FILE);
      mChooser.setSelectionScope(JFileChooser.FILES_ONLY);
      mChooser.setSelectionMode(0);
      mChooser.setShowJarsAsDirs(false);
      // Every chooser change reloads the service list from the newly selected file.
      mChooser.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            File selectedFile = mChooser.getSelectedFile();
            updateServiceList(selectedFile);
          }
        });
      // Grid rows in order: file chooser, service combo, OSS button.
      int row = 0;
      JLabel label = new JLabel();
      ResourceUtils.resLabel(label,
                             mChooser, CloudResources.getString(CloudResources.LABEL_CONFIG_FILE));
      panel.add(label,
                LayoutControl.GBC.gbc(0, row, 1, 1,
                                      LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
      panel.add(mChooser,
                LayoutControl.GBC.gbc(1, row, 1, 1,
                                      LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP,
                                      LayoutControl.GBC.Fill.X,
                                      LayoutControl.GBC.Spring.X));
      row++;
      label = new JLabel();
      ResourceUtils.resLabel(label,
                             mService, CloudResources.getString(CloudResources.LABEL_SERVICE));
      panel.add(label,
                LayoutControl.GBC.gbc(0, row, 1, 1,
                                      LayoutControl.GBC.Inset.LINE_START_COMP));
      panel.add(mService,
                LayoutControl.GBC.gbc(1, row, 1, 1,
                                      LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                                      LayoutControl.GBC.Fill.X));
      row++;
      ResourceUtils.resButton(mOSSConfigBtn, CloudResources.getString(CloudResources.LABEL_OSS_CONFIGURE_BUTTON));
      mOSSConfigBtn.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // The dialog edits a Namespace built from the current settings, so mOSSConfig stays
            // unchanged if the dialog is cancelled.
            Namespace namespace = OSSPanel.createNamespace(mOSSConfig);
            
            OSSPanel ossPanel = new OSSPanel();
            TDialogLauncher tdd =
              new TDialogLauncher(mOSSConfigBtn, CloudResources.getString(CloudResources.TITLE_OSS_CONFIGURE),
                                  ossPanel, namespace);
            tdd.setPackDialog(true);
            tdd.initDialog().setInitialFocus(ossPanel.getInitialFocusComponent());
            boolean result = tdd.showDialog();
            if (result)
            {
              // Emptied before the copy so that keys removed in the dialog are dropped.
              mOSSConfig.clear();
              Properties properties = OSSPanel.createProperties(namespace);
              mOSSConfig.putAll(properties);
            }
          }
        });
      panel.add(mOSSConfigBtn,
                LayoutControl.GBC.gbc(0, row, 1, 1,
                                      LayoutControl.GBC.Inset.LINE_START_COMP,
                                      LayoutControl.GBC.Fill.NONE,
                                      LayoutControl.GBC.Spring.NONE,
                                      LayoutControl.GBC.Anchor.LINE_START));
    }
    else
    {
      RichHintLabel hintLabel = new RichHintLabel();

      StringBuilder sb = new StringBuilder();
      sb.append("<b>");
      // The Java home path appears in bold inside the message.
      sb.append(System.getProperty("java.home"));
      sb.append("</b>");
      String sjavaHome = sb.toString();
      sb = new StringBuilder();
      // The href carries ACTION_ID so that clicking the link runs the action registered under the
      // same id below.
      sb.append("<a href=\"http:");
      sb.append(ACTION_ID);
      sb.append("\">");
      sb.append(CloudResources.getString(CloudResources.JCE_INSTALL_LOCATION));
      sb.append("</a>");
      String httpUrl = sb.toString();
      // Two arguments are passed in this order: first the bold Java home, then the link.
      hintLabel.setHtmlText(CloudResources.format(CloudResources.MSG_MISSING_JCE_CONFIG,
                                                  sjavaHome, httpUrl));
      hintLabel.registerAction(ACTION_ID, new AbstractAction()
        {
          public void actionPerformed(ActionEvent e)
          {
            try
            {
              // Opens the same location string that is shown as the link text.
              URL UrlLoc =
                URLFactory.newURL(CloudResources.getString(CloudResources.JCE_INSTALL_LOCATION));
              if (UrlLoc != null)
              {
                BrowserRunner br = BrowserRunner.getBrowserRunner();
                br.runBrowserOnURL(UrlLoc, null, null);
              }
            }
            catch (Throwable exc)
            {
              // the browser could not be opened; nothing else to do
            }
          }
        });

      // The hint is the panel's only component and fills it in both directions.
      panel.add(hintLabel,
                LayoutControl.GBC.gbc(0, 0, 1, 1,
                                      LayoutControl.GBC.Inset.LINE_START_COMP,
                                      LayoutControl.GBC.Fill.XY,
                                      LayoutControl.GBC.Spring.XY,
                                      LayoutControl.GBC.Anchor.FIRST_LINE_START));
    }
    return panel;
  }


  public OracleOptionsPanel[] getAdditionalOptionsPanels()
  {
    // The same array is returned on each call, so every caller shares it.
    return additionalPanels;
  }

}
