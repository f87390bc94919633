/*
 * Builds a dialog page that collects OSS settings: an include checkbox plus identity domain,
 * service name, user name and password fields. Two static helpers copy the five supported keys
 * between a Properties object and a Namespace, skipping keys that have no value. onEntry loads the
 * fields from the traversal context, and onExit checks them and writes all five keys back as
 * strings. The checkbox listener turns the four fields on or off, so their enabled state follows
 * the checkbox.
 */
package oracle.dbtools.raptor.cloud.e1pdb;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.dbtools.raptor.cloud.CloudResources;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.dialogs.DialogTraversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.util.ResourceUtils;

/** Panel to set up OSS identity and credentials. */
class OSSPanel extends DialogTraversable
{
  /**
   * Both static helpers copy exactly these keys. onEntry and onExit use their own string literals,
   * so a key added here is copied but not shown or stored by the panel.
   */
  final static String[] SUPPORTED_KEYS = { "oss.enabled", "oss.identity_domain",
                                           "oss.service_name", "oss.username", "oss.password" };

  /**
   * A key absent from props is left out rather than stored as null, so an empty Properties gives
   * an empty Namespace.
   */
  static Namespace createNamespace(Properties props)
  {
    Namespace namespace = new Namespace();
    String value;
    for (String key : SUPPORTED_KEYS)
    {
      value = props.getProperty(key);
      if (value != null)
        namespace.put(key, value);
    }
    return namespace;
  }

  /**
   * Works in the opposite direction to createNamespace. The cast assumes every supported value in
   * the namespace is a String, and keys with no value are skipped.
   */
  static Properties createProperties(Namespace namespace)
  {
    Properties properties = new Properties();
    String value;
    for (String key : SUPPORTED_KEYS)
    {
      value = (String)namespace.get(key);
      if (null != value)
        properties.setProperty(key, value);
    }
    return properties;
  }

  private JCheckBox mConfigEnabled = new JCheckBox();
  private JTextField mDomain = new JTextField();
  private JTextField mService = new JTextField();
  private JTextField mUser = new JTextField();
  private JPasswordField mPwd = new JPasswordField();

  @Override
  public String getHelpID()
  {
    return null;
  }

  @Override
  protected Component createComponent()
  {
    JPanel dlgPanel = LayoutControl.GBC.createPanel();

    // checkbox to enable OSS config
    ResourceUtils.resButton(mConfigEnabled, CloudResources.getString("LABEL_OSS_INCLUDE"));
    // This listener also runs when onEntry calls setSelected, but only if that call actually
    // changes the checkbox state.
    mConfigEnabled.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        enableControls(e.getStateChange() == ItemEvent.SELECTED);
      }
    });
    // Sets the fields' starting state directly, because the checkbox's default unselected state
    // fires no item event. The four fields therefore start disabled.
    enableControls(mConfigEnabled.isSelected());
    dlgPanel.add(mConfigEnabled, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.NONE,
                                                                      LayoutControl.GBC.Anchor.FIRST_LINE_START));

    // The sub-panel has labels in column 0 and fields in column 1, which stretches horizontally.
    // Rows 0 to 3 hold domain, service, user and password.
    JPanel configPanel = LayoutControl.GBC.createPanel();

    // identity domain
    JLabel label = new JLabel();
    ResourceUtils.resLabel(label, mDomain, CloudResources.getString("LABEL_OSS_IDENTITY_DOMAIN"));
    configPanel.add(label, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
    configPanel.add(mDomain, LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

    // service name
    label = new JLabel();
    ResourceUtils.resLabel(label, mService, CloudResources.getString("LABEL_OSS_SERVICE_NAME"));
    configPanel.add(label, LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
    configPanel.add(mService, LayoutControl.GBC.gbc(1, 1, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

    // user name
    label = new JLabel();
    ResourceUtils.resLabel(label, mUser, CloudResources.getString("LABEL_OSS_USERNAME"));
    configPanel.add(label, LayoutControl.GBC.gbc(0, 2, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
    configPanel.add(mUser, LayoutControl.GBC.gbc(1, 2, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

    // password
    label = new JLabel();
    ResourceUtils.resLabel(label, mPwd, CloudResources.getString("LABEL_OSS_PASSWORD"));
    configPanel.add(label, LayoutControl.GBC.gbc(0, 3, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
    configPanel.add(mPwd, LayoutControl.GBC.gbc(1, 3, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

    // add config panel to main panel
    dlgPanel.add(LayoutControl.GBC.createSubPanel(configPanel), LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));

    return dlgPanel;
  }

  @Override
  public Component getInitialFocusComponent()
  {
    return mDomain;
  }

  @Override
  public void onExit(TraversableContext tc) throws TraversalException
  {
    // The values are read once, so the same strings are both checked and stored.
    boolean enabled = mConfigEnabled.isSelected();
    String domain = mDomain.getText();
    String service = mService.getText();
    String user = mUser.getText();
    // Checks run only when the checkbox is selected, in the order domain, service, user, and the
    // password is never checked. The first failure throws before anything is written to the
    // context.
    if (enabled)
    {
      if (!isValid(domain))
        throw new TraversalException(CloudResources.format("ERROR_INVALID_OSS_CONFIG", new Object[] { CloudResources.getString("ERROR_MISSING_IDENTITY_DOMAIN") }));
      else if (!isValid(service))
        throw new TraversalException(CloudResources.format("ERROR_INVALID_OSS_CONFIG", new Object[] { CloudResources.getString("ERROR_MISSING_SERVICE_NAME") }));
      else if (!isValid(user))
        throw new TraversalException(CloudResources.format("ERROR_INVALID_OSS_CONFIG", new Object[] { CloudResources.getString("ERROR_MISSING_USERNAME") }));
    }
    // The field values are stored even when the checkbox is cleared, so they come back the next
    // time the page is entered.
    tc.put("oss.enabled", Boolean.toString(enabled));
    tc.put("oss.identity_domain", domain);
    tc.put("oss.service_name", service);
    tc.put("oss.username", user);
    // An empty password field becomes an empty string, not a missing key.
    char[] pwd = mPwd.getPassword();
    tc.put("oss.password", pwd != null ? new String(pwd) : new String());
  }

  @Override
  public void onEntry(TraversableContext tc)
  {
    // contents
    String value = (String)tc.get("oss.identity_domain");
    if (value != null)
      mDomain.setText(value);
    value = (String)tc.get("oss.service_name");
    if (value != null)
      mService.setText(value);
    value = (String)tc.get("oss.username");
    if (value != null)
      mUser.setText(value);
    value = (String)tc.get("oss.password");
    if (value != null)
      mPwd.setText(value);
    // parseBoolean returns false for null or for anything other than "true" (ignoring case). A
    // missing key therefore clears the checkbox, and the listener disables the fields if the state
    // changed.
    boolean enabled = Boolean.parseBoolean((String)tc.get("oss.enabled"));
    mConfigEnabled.setSelected(enabled);
  }

  private void enableControls(boolean enabled)
  {
    mDomain.setEnabled(enabled);
    mService.setEnabled(enabled);
    mUser.setEnabled(enabled);
    mPwd.setEnabled(enabled);
  }

  /**
   * Null, empty and whitespace-only values are invalid; for example "  " trims to length 0.
   */
  private static boolean isValid(String value)
  { return value == null || 0 == value.trim().length() ? false : true; }
}
