/* Stand-in for the IDE platform's DefaultCustomTabPage: a tab with an icon, a label, a tooltip and
   the object it stands for (usually the panel it shows). */
package oracle.ide.controls.customtab;

import javax.swing.Icon;

public class DefaultCustomTabPage implements CustomTabPage {
  private Icon icon;
  private String label;
  private String tooltip;
  private final Object userObject;
  private boolean closeable;
  private boolean enabled = true;
  private boolean visible = true;

  public DefaultCustomTabPage(Icon icon, String label, Object userObject) {
    this.icon = icon;
    this.label = label;
    this.userObject = userObject;
  }

  public Icon getIcon() { return icon; }
  public void setIcon(Icon icon) { this.icon = icon; }
  public String getLabel() { return label; }
  public void setLabel(String label) { this.label = label; }
  public String getTabLabel() { return label; }
  public String getTooltip() { return tooltip; }
  public void setTooltip(String tooltip) { this.tooltip = tooltip; }
  public Object getUserObject() { return userObject; }
  public boolean isCloseable() { return closeable; }
  public void setCloseable(boolean closeable) { this.closeable = closeable; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean visible) { this.visible = visible; }

  @Override
  public String toString() {
    return label;
  }
}
