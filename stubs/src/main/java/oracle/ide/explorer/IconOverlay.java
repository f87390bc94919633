/* Stand-in for the IDE platform's IconOverlay: a small icon drawn over an element's icon, with
   its tool tip and description. */
package oracle.ide.explorer;

import javax.swing.Icon;

public class IconOverlay {
  private final Icon icon;
  private final String toolTip;
  private final String description;

  public IconOverlay(Icon icon, String toolTip, String description) {
    this.icon = icon;
    this.toolTip = toolTip;
    this.description = description;
  }

  public Icon getIcon() { return icon; }
  public String getToolTip() { return toolTip; }
  public String getDescription() { return description; }
}
