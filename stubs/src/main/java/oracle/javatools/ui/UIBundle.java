/* Stand-in for the IDE platform's UIBundle: the texts of its user interface widgets. */
package oracle.javatools.ui;

import java.util.Map;

public final class UIBundle {
  private static final Map<String, String> TEXTS = Map.of("TABLE_NO_DATA", "No items to show");

  private UIBundle() {
  }

  public static String get(String key) {
    return TEXTS.getOrDefault(key, key);
  }
}
