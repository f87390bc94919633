package oracle.dbtools.raptor.ui.actions;

/**
 * Reads the entries of a set of action controls by control name.
 */
public interface ActionValuesLookup {
  /** The entry of the control named name, or null when no control has that name. */
  String get(String name);

  /** The column (or other named list) of the entry of the control named name; null if none. */
  java.util.List<String> getList(String name, String column);

  /** The names of the controls. */
  java.util.Set<String> getNames();

  /** The names of the controls whose entries hold lists. */
  java.util.Set<String> getListNames();
}
