package oracle.dbtools.raptor.controls.grid;

/**
 * Told of each cell edited in an editable grid; answers what the edit changes in the grid, or null
 * for nothing.
 */
public interface IRaptorGridCellUpdated {

    GridCellUpdateInfo cellUpdated(String connectionName, RaptorGridRowModel rowModel, int row, int column,
            Object value);
}
