/* Stand-in for the IDE platform's HighlightRegistry: the highlight styles of an editor by name. */
package oracle.javatools.editor.highlight;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class HighlightRegistry {
  private final Map<String, HighlightStyle> styles = new HashMap<>();

  public synchronized HighlightStyle lookupStyle(String name) {
    return styles.get(name);
  }

  public synchronized HighlightStyle createStyle(String name, String displayName, int priority, Color fg, Color bg) {
    HighlightStyle s = new HighlightStyle(name, displayName, priority, fg, bg);
    styles.put(name, s);
    return s;
  }
}
