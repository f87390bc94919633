/*
 * Gives the generic cell factory its table-specific lookups and keeps a map from row index to the
 * cell showing that row, so a cell can be found by index. initCell watches which TableRow each
 * cell sits in and moves one index listener from the old row to the new. Every row change or index
 * change goes through updateCellMap, which drops the cell's old index and records the new one. An
 * index of -1 stands for "no row" and is never stored.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.Map;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;

import oracle.dbtools.raptor.metrics.observable.DXRow;

public abstract class TableCellFactory<L extends TableCell<DXRow, ?>> extends AbstractCellFactory<TableColumn<DXRow, Object>, L>
{
    /**
     * Maps a row index to the cell showing it; entries follow the cells' index changes.
     */
    private final Map<Integer, L> cellMap = new HashMap<>();

    @Override
    protected DXRow getRow(L cell)
    {
        int index = cell.getIndex();
        // Empty cells have index -1, and indexes past the end return null; with 3 items, index 3
        // yields null.
        if (index < 0 || index >= cell.getTableView().getItems().size())
        {
            return null;
        }

        return cell.getTableView().getItems().get(index);
    }

    @Override
    protected int getRowIndex(L cell)
    {
        // Read from the cell's TableRow, not from the cell itself.
        return cell.getTableRow().getIndex();
    }

    @Override
    protected int getSelectedIndex(L cell)
    {
        return cell.getTableView().getSelectionModel().getSelectedIndex();
    }

    @Override
    protected L getCell(int i)
    {
        // Null when no cell currently holds index i.
        return cellMap.get(i);
    }

    @Override
    protected void initCell(L cell)
    {
        // One listener per cell, kept so that the same instance can be removed from the old row.
        ChangeListener<? super Number> indexListener = (value, oldValue, newValue) ->
        {
            updateCellMap(cell, oldValue, newValue);
        };

        cell.tableRowProperty().addListener((ChangeListener<TableRow>)(value, oldRow, newRow) ->
        {
            Integer indexOld = null;
            Integer indexNew = null;

            // The row is being changed - add or remove the cell listener for index changes
            if (oldRow != null)
            {
                indexOld = oldRow.getIndex();
                oldRow.indexProperty().removeListener(indexListener);
            }

            if (newRow != null)
            {
                indexNew = newRow.getIndex();
                newRow.indexProperty().addListener(indexListener);
            }

            // Covers the cell changing rows: for example, old row 2 and new row 7 move the entry
            // from 2 to 7.
            updateCellMap(cell, indexOld, indexNew);
        });
    }

    private void updateCellMap(L cell, Number indexOld, Number indexNew)
    {
        // Update the cell
        int old = indexOld != null ? indexOld.intValue() : -1;
        int nu = indexNew != null ? indexNew.intValue() : -1;

        // An unchanged index, such as 4 to 4, leaves the map as it is.
        if (old != nu)
        {
            if (old >= 0)
            {
                // The old index is removed only if this cell still holds it.
                cellMap.remove(old, cell);
            }
            if (nu >= 0)
            {
                // put replaces any cell already mapped to nu, so the last cell to claim an index
                // wins.
                cellMap.put(nu, cell);
            }
        }
    }
}
