/* Stand-in for the IDE platform's database model messages, by number; the texts callers show are
   written here. */
package oracle.javatools.db;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public final class DBArb {
  private static final Map<Integer, String> TEXTS = new HashMap<>();

  static {
    TEXTS.put(127, "Column {0} does not exist in table {1}.");
    TEXTS.put(131, "The expression of index {0} is not valid: {1}");
    TEXTS.put(133, "A column may appear only once in an index.");
    TEXTS.put(134, "The name {0} is already used by another object of schema {1}.");
  }

  private DBArb() {
  }

  public static String getString(int id) {
    return TEXTS.getOrDefault(id, "!" + id + "!");
  }

  public static String format(int id, Object... args) {
    return MessageFormat.format(getString(id), args);
  }
}
