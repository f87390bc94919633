/* Stand-in for the IDE platform's DBTypeDisplayRegistry: the names an object type is shown by
   (TABLE: Table, MATERIALIZED VIEW: Materialized View) in menus and dialog titles. */
package oracle.ide.db;

public final class DBTypeDisplayRegistry {
  private DBTypeDisplayRegistry() {
  }

  public static String getSingularDisplayName(String type) {
    StringBuilder b = new StringBuilder();
    for (String word : type.toLowerCase().split("[ _]+")) {
      b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
    }
    return b.toString();
  }

  public static String getNewMenuItemText(String type) {
    return "New " + getSingularDisplayName(type) + "...";
  }

  /** The title of the dialog that edits (or creates) an object of the type. */
  public static String getDialogTitle(String type, boolean edit, boolean flat) {
    return (edit ? "Edit " : "Create ") + getSingularDisplayName(type);
  }
}
