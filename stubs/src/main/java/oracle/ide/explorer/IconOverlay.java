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
  public String getToolTipText() { return toolTip; }

  /** The overlay as the IDE shows it: its icon and texts. */
  public oracle.ide.model.Displayable getDisplayable() {
    return new oracle.ide.model.Displayable() {
      public Icon getIcon() { return icon; }
      public String getShortLabel() { return description; }
      public String getToolTipText() { return toolTip; }
    };
  }
  public String getDescription() { return description; }
}
