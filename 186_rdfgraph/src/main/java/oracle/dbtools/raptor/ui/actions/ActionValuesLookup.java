package oracle.dbtools.raptor.ui.actions;

/**
 * Reads the entries of a set of action controls by control name.
 */
public interface ActionValuesLookup {
  /** The entry of the control named name, or null when no control has that name. */
  String get(String name);
}
