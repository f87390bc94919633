/* Stand-in for the IDE platform's BaseStyle: a named text style (colors, font style). */
package oracle.javatools.editor.language;

import java.awt.Color;

/**
 * Holds a style's name, display name, colors and font style, fixed at construction.
 */
public class BaseStyle {
  private final String name;
  private final String displayName;
  private final Color foreground;
  private final Color background;
  private final int fontStyle;

  public BaseStyle(String name, String displayName, Color foreground, Color background, int fontStyle) {
    this.name = name;
    this.displayName = displayName;
    this.foreground = foreground;
    this.background = background;
    this.fontStyle = fontStyle;
  }

  public String getName() { return name; }
  public String getDisplayName() { return displayName; }
  public Color getForeground() { return foreground; }
  public Color getBackground() { return background; }
  public int getFontStyle() { return fontStyle; }
}
