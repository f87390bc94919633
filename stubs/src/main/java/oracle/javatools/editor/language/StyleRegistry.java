/* Stand-in for the IDE platform's StyleRegistry: the text styles by name. */
package oracle.javatools.editor.language;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class StyleRegistry {
  private final Map<String, BaseStyle> styles = new HashMap<>();

  public synchronized BaseStyle lookupStyle(String name) {
    return styles.get(name);
  }

  /** A new style of that name, based on another (whose colors fill what the new one leaves null). */
  public synchronized BaseStyle createStyle(String name, String displayName, String baseName, Color fg, Color bg, int fontStyle) {
    BaseStyle base = baseName == null ? null : styles.get(baseName);
    BaseStyle s = new BaseStyle(name, displayName, fg != null || base == null ? fg : base.getForeground(),
        bg != null || base == null ? bg : base.getBackground(), fontStyle);
    styles.put(name, s);
    return s;
  }

  /** A new style of that name, as its base. */
  public BaseStyle createStyle(String name, String displayName, String baseName) {
    BaseStyle base = lookupStyle(baseName);
    return createStyle(name, displayName, baseName, null, null, base == null ? 0 : base.getFontStyle());
  }

  /** A new style of that name, as its base in another font style. */
  public BaseStyle createStyle(String name, String displayName, String baseName, int fontStyle) {
    return createStyle(name, displayName, baseName, null, null, fontStyle);
  }

  /** A new style of that name, as its base in another color. */
  public BaseStyle createStyle(String name, String displayName, String baseName, Color fg) {
    BaseStyle base = lookupStyle(baseName);
    return createStyle(name, displayName, baseName, fg, null, base == null ? 0 : base.getFontStyle());
  }
}
