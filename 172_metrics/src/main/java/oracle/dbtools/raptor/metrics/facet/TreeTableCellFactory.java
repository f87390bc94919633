/*
 * Tree-table cell factory base that records which cell currently renders each row index, so shared
 * cell-factory code can fetch a cell by row. When a cell is initialised, it watches for its
 * TreeTableRow being swapped and for that row's index changing. Either event moves the cell's
 * entry in cellMap from the old index to the new one.
 */
package oracle.dbtools.raptor.metrics.facet;

import java.util.Map;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;

import oracle.dbtools.raptor.metrics.observable.DXRow;

public abstract class TreeTableCellFactory<L extends TreeTableCell<DXRow, ?>> extends AbstractCellFactory<TreeTableColumn<DXRow, Object>, L> {

    /**
     * Maps row index to the cell now showing that row; JavaFX reuses cells, so entries move as
     * cells are reassigned.
     */
    private final Map<Integer, L> cellMap = new HashMap<>();

    @Override
    protected DXRow getRow(L cell) {
        // Resolved through the view's tree item at the cell's index; empty rows past the data give
        // null.
        TreeItem<DXRow> treeItem = cell.getTreeTableView().getTreeItem(cell.getIndex());
        return treeItem != null ? treeItem.getValue() : null;
    }

    @Override
    protected int getRowIndex(L cell) {
        // Uses the index of the enclosing row, which is also the key used in cellMap.
        return cell.getTreeTableRow().getIndex();
    }

    @Override
    protected int getSelectedIndex(L cell) {
        return cell.getTreeTableView().getSelectionModel().getSelectedIndex();
    }

    @Override
    protected L getCell(int rowIndex) {
        return cellMap.get(rowIndex);
    }

    @Override
    protected void initCell(L cell) {
        // A single listener per cell lets it be removed from the old row exactly when the cell
        // moves to another row.
        ChangeListener<Number> indexListener = (value, oldIndex, newIndex) -> {
            updateCellMap(cell, oldIndex, newIndex);
        };
        cell.tableRowProperty().addListener((value, oldRow, newRow) -> {
            Integer oldIndex = null;
            Integer newIndex = null;
            TreeTableRow<DXRow> oldTreeTableRow = oldRow;
            if (oldTreeTableRow != null) {
                oldIndex = oldTreeTableRow.getIndex();
                oldTreeTableRow.indexProperty().removeListener(indexListener);
            }
            TreeTableRow<DXRow> newTreeTableRow = newRow;
            if (newTreeTableRow != null) {
                newIndex = newTreeTableRow.getIndex();
                newTreeTableRow.indexProperty().addListener(indexListener);
            }
            updateCellMap(cell, oldIndex, newIndex);
        });
    }

    private void updateCellMap(L cell, Number oldIndex, Number newIndex) {
        // A missing index becomes -1, meaning the cell is tied to no row.
        int oldRow = oldIndex != null ? oldIndex.intValue() : -1;
        int newRow = newIndex != null ? newIndex.intValue() : -1;
        if (oldRow != newRow) {
            if (oldRow >= 0) {
                // The two-argument remove clears the entry only if it still points at this cell:
                // if cell B already took row 3, cell A leaving row 3 does not evict B.
                cellMap.remove(oldRow, cell);
            }
            if (newRow >= 0) {
                // Overwrites whatever cell was recorded for that row before.
                cellMap.put(newRow, cell);
            }
        }
    }

}
