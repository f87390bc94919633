/* Stand-in for the IDE platform's UIArb: the database UI's texts by number (the numbers the
   extensions read). */
package oracle.ide.db;

import java.util.HashMap;
import java.util.Map;

public final class UIArb {
  private static final Map<Integer, String> TEXTS = new HashMap<>();

  static {
    TEXTS.put(79, "New Table...");
    TEXTS.put(131, "DDL:");
    TEXTS.put(132, "Save...");
    TEXTS.put(133, "Save DDL");
    TEXTS.put(134, "The DDL could not be saved.");
    TEXTS.put(141, "Save DDL");
    TEXTS.put(142, "SQL Files (*.sql)");
    TEXTS.put(524, "Create Table");
    TEXTS.put(525, "Edit Table");
    TEXTS.put(559, "Table");
    TEXTS.put(874, "Yes");
  }

  private UIArb() {
  }

  /** The text of the number; the number itself when the stand-in has no text for it. */
  public static String getString(int key) {
    return TEXTS.getOrDefault(key, String.valueOf(key));
  }
}
