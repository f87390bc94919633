/* Stand-in for the IDE platform's FileOverviewMargin: the colors in which an editor's overview strip
   marks each category of marks (errors, warnings, ...), taken from a highlight style. */
package oracle.javatools.editor;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.javatools.editor.highlight.HighlightStyle;

public class FileOverviewMargin {
  private static final Map<String, Color> COLORS = new ConcurrentHashMap<>();

  public static void setMarkColor(String category, HighlightStyle style) {
    Color c = style.getUnderlineColor() != null ? style.getUnderlineColor()
        : style.getBackground() != null ? style.getBackground() : style.getForeground();
    if (c != null) {
      COLORS.put(category, c);
    }
  }

  public static Color getMarkColor(String category) {
    return COLORS.get(category);
  }
}
