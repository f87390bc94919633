package oracle.dbtools.raptor.controls.grid;

/**
 * What the edit of a grid cell changes in the grid besides the cell (answered by
 * {@link IRaptorGridCellUpdated}; null for nothing).
 */
public class GridCellUpdateInfo {
}
