/* Stand-in for the IDE platform's UIArb: the database UI's texts by number (the numbers the
   extensions read). */
package oracle.ide.db;

import java.util.HashMap;
import java.util.Map;

public final class UIArb {
  private static final Map<Integer, String> TEXTS = new HashMap<>();

  static {
    TEXTS.put(874, "Yes");
  }

  private UIArb() {
  }

  /** The text of the number; the number itself when the stand-in has no text for it. */
  public static String getString(int key) {
    return TEXTS.getOrDefault(key, String.valueOf(key));
  }
}
