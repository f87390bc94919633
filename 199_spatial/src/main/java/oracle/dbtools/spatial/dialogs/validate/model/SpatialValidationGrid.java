package oracle.dbtools.spatial.dialogs.validate.model;

import oracle.dbtools.raptor.controls.grid.ResultSetTable;

/**
 * Result grid for the geometry validation dialog.
 * @see oracle.dbtools.raptor.controls.grid
 */

public class SpatialValidationGrid extends ResultSetTable {
  
  private static final long serialVersionUID = 1L;

  public SpatialValidationGrid() {
    super();
  }

  /**
   * Disable the auto filter option on all columns.
   */
  @Override
  public boolean canAutoFilter(int column) {
    // Returned for every column index, so no column offers a filter.
    return false;
  }

}
