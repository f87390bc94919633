/* Stand-in for the IDE platform's HighlightStyle: how highlighted text is drawn (its colors). */
package oracle.javatools.editor.highlight;

import java.awt.Color;

public class HighlightStyle {
  private final String name;
  private final String displayName;
  private final int priority;
  private final Color foreground;
  private final Color background;

  public HighlightStyle(String name, String displayName, int priority, Color foreground, Color background) {
    this.name = name;
    this.displayName = displayName;
    this.priority = priority;
    this.foreground = foreground;
    this.background = background;
  }

  private int underlineStyle;
  private Color underlineColor;

  public HighlightStyle(String name, String displayName, int priority, Color foreground, Color background,
      int underlineStyle, Color underlineColor) {
    this(name, displayName, priority, foreground, background);
    this.underlineStyle = underlineStyle;
    this.underlineColor = underlineColor;
  }

  public Color getUnderlineColor() { return underlineColor; }
  public String getName() { return name; }
  public String getDisplayName() { return displayName; }
  public int getPriority() { return priority; }
  public Color getForeground() { return foreground; }
  public Color getBackground() { return background; }
}
