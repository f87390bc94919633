/* Stand-in for the IDE platform's BuiltInStyles: the base styles the languages' styles derive from
   (plain, comment, keyword, identifier, string, number, brace, operator), put in the registry. */
package oracle.javatools.editor.language;

import java.awt.Color;
import java.awt.Font;

public class BuiltInStyles {
  public final BaseStyle plainStyle;

  public BuiltInStyles(StyleRegistry registry) {
    plainStyle = base(registry, "base-plain-style", Color.BLACK, Font.PLAIN);
    base(registry, "base-comment-style", new Color(0x808080), Font.ITALIC);
    base(registry, "base-keyword-style", new Color(0x0000c0), Font.BOLD);
    base(registry, "base-identifier-style", Color.BLACK, Font.PLAIN);
    base(registry, "base-string-style", new Color(0x008000), Font.PLAIN);
    base(registry, "base-number-style", new Color(0xc06000), Font.PLAIN);
    base(registry, "base-brace-style", Color.BLACK, Font.BOLD);
    base(registry, "base-operator-style", Color.BLACK, Font.PLAIN);
  }

  private static BaseStyle base(StyleRegistry registry, String name, Color fg, int fontStyle) {
    BaseStyle style = registry.lookupStyle(name);
    return style != null ? style : registry.createStyle(name, name, null, fg, null, fontStyle);
  }
}
