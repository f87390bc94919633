package oracle.javatools.util;

import javax.swing.Action;

/**
 * Text helpers of the user interface.
 */
public final class StringUtil {
  private StringUtil() {
  }

  /** An action's name without its mnemonic marker ('&amp;'). */
  public static String textWithoutMnemonic(Action action) {
    Object name = action == null ? null : action.getValue(Action.NAME);
    return name == null ? null : textWithoutMnemonic(name.toString());
  }

  /** The text without its mnemonic marker: "&amp;File" gives "File", "&amp;&amp;" gives "&amp;". */
  public static String textWithoutMnemonic(String text) {
    StringBuilder b = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '&' && i + 1 < text.length()) {
        c = text.charAt(++i);
      }
      b.append(c);
    }
    return b.toString();
  }
}
