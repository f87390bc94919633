/* Stand-in for the IDE platform's versioning API: one column of a versioning table, its label,
   icon, alignment, a prototype value that sizes it, tool tip, value type and width. */
package oracle.jdeveloper.vcs.vop;

import javax.swing.Icon;

public class DisplayProperty {
  private final String label;
  private final Icon icon;
  private final int alignment;
  private final Object prototype;
  private final String toolTip;
  private final Class<?> type;
  private final int width;

  public DisplayProperty(String label, Icon icon, int alignment, Object prototype, String toolTip, Class<?> type, int width) {
    this.label = label;
    this.icon = icon;
    this.alignment = alignment;
    this.prototype = prototype;
    this.toolTip = toolTip;
    this.type = type;
    this.width = width;
  }

  public String getLabel() { return label; }
  public Icon getIcon() { return icon; }
  public int getAlignment() { return alignment; }
  public Object getPrototypeValue() { return prototype; }
  public String getToolTip() { return toolTip; }
  public Class<?> getType() { return type; }
  public int getWidth() { return width; }

  /** Whether the column's values can be edited in place. */
  public boolean isEditable() {
    return false;
  }
}
