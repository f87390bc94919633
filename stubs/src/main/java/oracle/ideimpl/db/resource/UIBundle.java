/* Stand-in for the IDE platform's UIBundle: the database UI's texts by key (the keys the
   extensions read), with {0}-style values. */
package oracle.ideimpl.db.resource;

import java.text.MessageFormat;
import java.util.Map;

public final class UIBundle {
  private static final Map<String, String> TEXTS = Map.of(
      "PROPERTIES", "Properties",
      "INDEX_PANEL_LABEL_PROPERTIES", "Properties",
      "TABLE_NO_DATA", "No data",
      "DBOBJECT_CREATE_INVALID_TEMPLATE", "A {0} can not be created from the template {1}.",
      "DBOBJECT_EDIT_OBJ_UNSUPPORTED", "Editing the {0} {1} is not supported.");

  private UIBundle() {
  }

  /** The text of the key; the key itself when the stand-in has no text for it. */
  public static String get(String key) {
    return TEXTS.getOrDefault(key, key);
  }

  public static String format(String key, Object[] values) {
    return MessageFormat.format(get(key), values);
  }
}
