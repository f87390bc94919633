package oracle.dbtools.raptor.schemabrowser.model;

/**
 * An item of the Schema Browser (a schema, an object type) whose objects may be filtered.
 */
public interface FilterableObject {
  boolean canHaveFilter();

  boolean isFiltered();

  void clearFilter();

  /** Asks the user for the filter; true when it was changed. */
  boolean promptForFilter();
}
